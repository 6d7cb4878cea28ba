package snr.keikopos.feature.master

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class CropImageDialogTest {
    @get:Rule val rule = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /** Letak sumber (x, y) yang tersandi di piksel: merah = 2x, hijau = 2y; JPEG menggeser warna sedikit. */
    private fun dekat(img: BufferedImage, x: Int, y: Int, sx: Int, sy: Int) =
        Color(img.getRGB(x, y)).let { abs(it.red / 2 - sx) <= 3 && abs(it.green / 2 - sy) <= 3 }

    @Test fun geserKotakLaluCropMenulisPotonganDiSampingSumberDanBatalMenutup() {
        val gambar = BufferedImage(100, 80, BufferedImage.TYPE_INT_RGB)
        // Each pixel stores its own position: red = 2x (at most 198) and green = 2y (at most 158),
        // both inside 0..255.
        for (x in 0 until 100) for (y in 0 until 80) gambar.setRGB(x, y, Color(x * 2, y * 2, 100).rgb)
        val sumber = tmp.newFile("sumber.png").also { ImageIO.write(gambar, "png", it) }
        var hasil: String? = null
        var tutup = false
        rule.setContent { MaterialTheme { CropImageDialog(true, sumber.path, { hasil = it }, { tutup = true }) } }

        // Tengah kotak crop = tengah area gambar di antara judul dan keterangan; digeser jauh ke
        // kiri sehingga tertahan di tepi kiri, tingginya tetap di tengah.
        val judul = rule.onNodeWithText("Crop Gambar").fetchSemanticsNode().boundsInRoot
        val geser = rule.onNodeWithText("Geser area crop").fetchSemanticsNode().boundsInRoot
        // Touch coordinates in performTouchInput are local to the title node, so the point is
        // shifted by its top-left.
        val tengah = Offset(judul.center.x, (judul.bottom + geser.top) / 2) - judul.topLeft
        // 400 px is further than the box can travel, so it stops against the left edge.
        rule.onNodeWithText("Crop Gambar").performTouchInput { swipe(tengah, tengah - Offset(400f, 0f), 300) }
        rule.onNodeWithText("Crop").performClick()

        val keluar = File(hasil!!)
        // The cropped file is written in the source's folder.
        assertEquals(sumber.parentFile, keluar.parentFile)
        val img = ImageIO.read(keluar)
        // Gambar 100x80 tampil utuh (Fit) di kotak persegi, dengan pita hitam 10 % di atas dan
        // bawah. Kotak 85 % sisi: kolom sumber 0..84; barisnya melewati gambar, jadi 0..79.
        assertEquals(85 to 80, img.width to img.height)
        // The top-left corner maps to source (0, 0) and the bottom-right to (84, 79), which proves
        // the box sits flush left.
        assertTrue(dekat(img, 0, 0, 0, 0) && dekat(img, 84, 79, 84, 79))

        rule.onNodeWithText("Batal").performClick()
        // Batal only calls the dismiss callback.
        assertTrue(tutup)
    }
}
