/*
 * Renders SupplierDesktopGrid inside a fixed 1000 by 600 dp box over a temporary database. It
 * checks row order, header-click sorting, the total row, row selection and the empty state. It
 * also checks the column layout stored in AppSettingService under kunci. Row order is read from
 * each name's vertical position on screen. The layout tests rely on a fresh grid instance reading
 * the stored string, forced either by changing key(versi) or by writing the setting before
 * composing.
 */
package snr.keikopos.global

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.master.SupplierDesktopGrid
import snr.keikopos.models.SupplierModel

/** Grid supplier (komponen DesktopDataGrid) lewat rule Compose, dengan database sementara. */
class SupplierDesktopGridTest {
    @get:Rule
    val rule = createComposeRule()

    private lateinit var berkas: File
    private val kunci = "desktop_grid_layout_supplier"

    /**
     * The list is out of order by kode and by saldo, so the unsorted display and each sort
     * direction give different name orders. The saldo sum 500 + 1500 + 250.5 = 2250.5 is expected
     * as "2.250,5".
     */
    private val daftar = listOf(
        SupplierModel(id = "2", kode = "S0002", nama = "Budi", saldo = 500.0),
        SupplierModel(id = "1", kode = "S0001", nama = "Andi", saldo = 1500.0),
        SupplierModel(id = "3", kode = "S0003", nama = "Citra", saldo = 250.5),
    )

    @Before
    fun buka() {
        berkas = File.createTempFile("grid", ".db")
        DatabaseHelper.open(berkas.path)
    }

    @After
    fun hapus() {
        berkas.delete()
    }

    private fun tampilkan(data: List<SupplierModel>, onSelect: (SupplierModel) -> Unit = {}) = rule.setContent {
        MaterialTheme { Box(Modifier.size(1000.dp, 600.dp)) { SupplierDesktopGrid(data, onSelect) } }
    }

    /**
     * Orders the three names by the y coordinate of their text nodes relative to the root, giving
     * the top-to-bottom row order as drawn.
     */
    private fun urutanNama(): List<String> =
        listOf("Andi", "Budi", "Citra").sortedBy { rule.onNodeWithText(it).fetchSemanticsNode().positionInRoot.y }

    @Test
    fun barisDigambarDiurutkanDanDijumlahkan() {
        var dipilih: SupplierModel? = null
        tampilkan(daftar) { dipilih = it }

        // Satu baris per supplier, urutan data apa adanya sebelum ada klik judul.
        assertEquals(listOf("Budi", "Andi", "Citra"), urutanNama())
        rule.onNodeWithText("S0001").assertExists()
        rule.onNodeWithText("1.500").assertExists()

        // Saldo diurutkan menurut angkanya (teks "1.500" < "250,5" < "500" akan salah urut).
        rule.onNodeWithText("Saldo").performClick()
        assertEquals(listOf("Citra", "Budi", "Andi"), urutanNama())
        rule.onNodeWithText("Saldo").performClick()
        assertEquals(listOf("Andi", "Budi", "Citra"), urutanNama())

        // Kolom teks: urut menurut teks.
        rule.onNodeWithText("Nama").performClick()
        assertEquals(listOf("Andi", "Budi", "Citra"), urutanNama())

        // Baris total menjumlahkan angka saldo.
        rule.onNodeWithText("Total").assertExists()
        rule.onNodeWithText("2.250,5").assertExists()

        // Klik baris memanggil onSelect dengan item baris itu.
        rule.onNodeWithText("Citra").performClick()
        assertEquals("S0003", dipilih?.kode)
    }

    @Test
    fun daftarKosongMenampilkanPesan() {
        tampilkan(emptyList())
        rule.onNodeWithText("Belum ada supplier").assertExists()
        rule.onNodeWithText("Tambahkan supplier baru, atau ubah kata kunci pencarian di atas.").assertExists()
        rule.onNodeWithText("Total").assertDoesNotExist()
    }

    @Test
    fun tataLetakTersimpanDibacaGridBaru() {
        var versi by mutableStateOf(0)
        rule.setContent {
            MaterialTheme { Box(Modifier.size(1000.dp, 600.dp)) { key(versi) { SupplierDesktopGrid(daftar, {}) } } }
        }
        // "Contact Person" tersembunyi bawaan; dinyalakan lewat menu kolom.
        rule.onAllNodesWithText("Contact Person").assertCountEquals(0)
        rule.onNodeWithContentDescription("Atur kolom").performClick()
        // Toggling Contact Person in the column menu is expected to save the layout at once.
        // Bumping versi inside runOnIdle then builds a new grid that must restore the column from
        // the saved string.
        rule.onNodeWithText("Contact Person").performClick()
        rule.waitForIdle()
        // Grid baru (state baru) membaca tata letak dari AppSettingService.
        rule.runOnIdle { versi++ }
        rule.onNodeWithText("Contact Person").assertExists()
        // The cp entry changes from "cp:1.2:0" in the default layout to "cp:1.2:1", so the last
        // field is the visibility flag.
        assertTrue(AppSettingService().getItem(kunci)!!.contains("cp:1.2:1"))
    }

    @Test
    fun tataLetakRusakMemakaiBawaan() {
        // Bagian pertama sah, bagian kedua rusak: seluruh teks diabaikan, bukan setengahnya.
        AppSettingService().setItem(kunci, "cp:1.2:1;nama:lebar:1")
        tampilkan(daftar)
        rule.onAllNodesWithText("Contact Person").assertCountEquals(0)
        rule.onNodeWithText("Kode").assertExists()
        rule.onNodeWithText("Nama").assertExists()
        // After the malformed value is rejected, the full default layout is expected to be written
        // back. It has one key:number:flag entry per column in display order, and cp, email, npwp
        // and alamat are flagged 0, hidden.
        assertEquals(
            "kode:1.0:1;nama:2.2:1;telepon:1.1:1;cp:1.2:0;saldo:1.1:1;email:1.2:0;npwp:1.0:0;alamat:1.6:0;status:0.8:1",
            rule.runOnIdle { AppSettingService().getItem(kunci) },
        )
    }
}
