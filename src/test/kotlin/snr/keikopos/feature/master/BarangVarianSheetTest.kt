/*
 * Drives BarangVarianSheet for item B01 against a fresh SQLite file and checks both the messages
 * it shows and what ends up in the database. Each test gets its own file from the temporary
 * folder. The file is seeded with item B01 at stock 0 and a MultiPrice row whose barcode 999
 * belongs to B02. The helpers fill fields by label, press SIMPAN and read the snackbar message.
 * Reading the message also dismisses it, so each step starts with no message pending. stokBarang
 * and varianDb read results back through DatabaseHelper.sumberDataStok.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import java.sql.DriverManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangVarianEntity

class BarangVarianSheetTest {
    @get:Rule val rule = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    /**
     * The sheet gets this host state directly and no SnackbarHost is composed, so the tests read
     * messages from the state itself.
     */
    private val snackbar = SnackbarHostState()

    @Before fun buka() {
        val file = tmp.newFile("varian.db").path
        DatabaseHelper.open(file)
        // Rows are written over a separate JDBC connection to the same file that
        // DatabaseHelper.open was given. The MultiPrice row makes barcode 999 already taken by
        // another item.
        DriverManager.getConnection("jdbc:sqlite:$file").use { c ->
            c.createStatement().use {
                it.executeUpdate("INSERT INTO Barang (kode, nama, stok) VALUES ('B01', 'Kaos', 0)")
                it.executeUpdate("INSERT INTO BarangMultiPrice (id, kode, barcode, harga) VALUES ('M1', 'B02', '999', 1000)")
            }
        }
        // Content is set after seeding, so the seeded rows exist before the sheet is composed.
        rule.setContent { MaterialTheme { BarangVarianSheet(true, {}, "B01", snackbar) } }
    }

    private fun stokBarang() = DatabaseHelper.sumberDataStok.daftarBarang().first { it.kode == "B01" }.stok
    private fun varianDb() = DatabaseHelper.sumberDataStok.varianBarang("B01")

    /**
     * Returns the current message or null. Dismissing it and waiting again clears the slot, so a
     * later call cannot return the same message twice.
     */
    private fun pesan(): String? {
        rule.waitForIdle()
        val data = snackbar.currentSnackbarData
        data?.dismiss()
        rule.waitForIdle()
        return data?.visuals?.message
    }

    /**
     * Matching only nodes with a set-text action keeps the lookup on the editable field, not on
     * plain text showing the same words.
     */
    private fun isi(label: String, teks: String) =
        rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(teks)

    private fun simpan(): String? {
        rule.onNodeWithText("SIMPAN").performClick()
        return pesan()
    }

    @Test fun tambahUbahHapusVarianDanStokIkutVarian() {
        rule.onNodeWithText("TAMBAH").performClick()
        isi("Atribut 1", "Warna")
        isi("Nilai 1 *", "Merah")
        isi("Stok (qty/panjang)", "3")
        assertEquals("Varian disimpan", simpan())
        rule.onNodeWithText("Warna: Merah").assertExists()

        // Atribut yang sudah ada kini dipilih dari daftar.
        rule.onNodeWithText("TAMBAH").performClick()
        rule.onNode(hasText("Atribut 1") and hasSetTextAction()).performClick()
        rule.onNodeWithText("Warna").performClick()
        isi("Nilai 1 *", "Biru")
        isi("Stok (qty/panjang)", "2")
        assertEquals("Varian disimpan", simpan())
        // The parent stock follows the variants: 3 from Merah plus 2 from Biru gives 5.0.
        assertEquals(5.0, stokBarang())
        rule.onNodeWithText("Warna: Biru").assertExists()

        // Daftar urut nilai1: Biru, Merah. Ubah Merah: id tetap, stok barang mengikuti.
        rule.onAllNodesWithContentDescription("Edit")[1].performClick()
        isi("Stok (qty/panjang)", "7")
        assertEquals("Varian disimpan", simpan())
        assertEquals(listOf("Biru" to 2.0, "Merah" to 7.0), varianDb().map { it.nilai1 to it.stok })
        // Merah went from 3 to 7, so the sum is 2 + 7 = 9.0.
        assertEquals(9.0, stokBarang())

        // Index 0 is Biru, the first row in nilai1 order. The HAPUS click after it confirms.
        rule.onAllNodesWithContentDescription("Hapus")[0].performClick()
        rule.onNodeWithText("HAPUS").performClick()
        assertEquals("Varian dihapus", pesan())
        assertEquals(listOf("Merah"), varianDb().map { it.nilai1 })
        // Only Merah's 7 remains, so the item stock drops to 7.0.
        assertEquals(7.0, stokBarang())
        rule.onNodeWithText("Warna: Merah").assertExists()
    }

    @Test fun nilai1WajibDanBarcodeTerpakaiDitolak() {
        // V1 is written straight through the DAO, so barcode 888 is taken before the form is
        // opened.
        DatabaseHelper.database.barangVarianDao().upsert(
            BarangVarianEntity(id = "V1", kode = "B01", barcode = "888", nilai1 = "Hitam", stok = 4.0)
        )
        rule.onNodeWithText("TAMBAH").performClick()
        isi("Stok (qty/panjang)", "1")
        assertEquals("Nilai atribut 1 harus diisi", simpan())

        isi("Nilai 1 *", "Putih")
        isi("Barcode", "999")
        assertEquals("Barcode '999' sudah terdaftar sebagai MultiPrice untuk B02", simpan())

        isi("Barcode", "888")
        assertEquals("Barcode '888' sudah dipakai varian lain", simpan())
        assertEquals(listOf("V1"), varianDb().map { it.id })
        // Every rejected save leaves only V1 in the table and the item stock at its seeded 0.0,
        // even though V1 carries 4.0.
        assertEquals(0.0, stokBarang())
    }
}
