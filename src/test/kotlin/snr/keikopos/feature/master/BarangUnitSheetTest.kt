/*
 * Drives BarangUnitSheet for item B01 on a fresh database per test. The tests add, edit and delete
 * a unit, check that an edit keeps sold stock and status, and check that empty stock or a barcode
 * held by an active unit is refused. Results are checked both on screen, through the snackbar
 * message, and in the database through barangUnitDao. Fields are found by their content
 * descriptions and filled by replacing their text.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity

class BarangUnitSheetTest {
    @get:Rule val rule = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    /**
     * Shared with the sheet, so the test can read and dismiss the sheet's messages.
     */
    private val snackbar = SnackbarHostState()

    /**
     * A new file per test keeps rows from leaking between tests.
     */
    @Before fun buka() = DatabaseHelper.open(tmp.newFile("unit.db").path)

    /**
     * Shows the sheet for B01 with a no-op callback and the shared snackbar host.
     */
    private fun tampil() = rule.setContent { MaterialTheme { BarangUnitSheet(true, {}, "B01", snackbar) } }

    private fun unitDb() = DatabaseHelper.database.barangUnitDao().selectByBarang("B01")

    /** Pesan snackbar terakhir, lalu ditutup agar pesan berikutnya bisa tampil. */
    private fun pesan(): String? {
        // Waits so the save has posted its message before it is read.
        rule.waitForIdle()
        val data = snackbar.currentSnackbarData
        data?.dismiss()
        rule.waitForIdle()
        // Reads from the captured data, since dismissing clears currentSnackbarData.
        return data?.visuals?.message
    }

    private fun isi(keterangan: String, teks: String) =
        rule.onNodeWithContentDescription(keterangan).performTextReplacement(teks)

    @Test fun tambahUbahHapusUnit() {
        tampil()
        rule.onNodeWithText("TAMBAH").performClick()
        isi("Barcode unit barang (opsional)", "111")
        isi("Nama atau keterangan unit", "Unit A")
        isi("Jumlah stok unit barang (wajib diisi)", "5")
        rule.onNodeWithText("SIMPAN").performClick()
        assertEquals("Unit disimpan", pesan())
        rule.onNodeWithText("Unit A").assertExists()

        rule.onNodeWithContentDescription("Edit").performClick()
        isi("Nama atau keterangan unit", "Unit B")
        rule.onNodeWithText("UPDATE").performClick()
        assertEquals("Unit disimpan", pesan())
        rule.onNodeWithText("Unit B").assertExists()
        // The edit kept the stok of 5 entered at creation and changed only the name.
        assertEquals(listOf("Unit B" to 5.0), unitDb().map { it.nama to it.stok })

        // The icon opens a confirmation, and the HAPUS button confirms it.
        rule.onNodeWithContentDescription("Hapus").performClick()
        rule.onNodeWithText("HAPUS").performClick()
        assertEquals("Unit dihapus", pesan())
        rule.onNodeWithText("Belum ada unit").assertExists()
        // Hapus lunak: baris tetap ada, isDeleted = 1 dan belum tersinkron.
        assertEquals(listOf(1 to 0), unitDb().map { it.isDeleted to it.isSynced })
    }

    @Test fun ubahUnitMempertahankanStokTerjualDanStatus() {
        DatabaseHelper.database.barangUnitDao().upsert(
            BarangUnitEntity(id = "U1", kodeBarang = "B01", nama = "Unit A", stok = 5.0, stokTerjual = 2.0, status = "TERJUAL")
        )
        tampil()
        rule.onNodeWithContentDescription("Edit").performClick()
        // Saving without changes must not reset the seeded stokTerjual 2.0 or status TERJUAL.
        rule.onNodeWithText("UPDATE").performClick()
        assertEquals("Unit disimpan", pesan())
        assertEquals(listOf(2.0 to "TERJUAL"), unitDb().map { it.stokTerjual to it.status })
    }

    @Test fun stokKosongDanBarcodeUnitAktifDitolak() {
        tampil()
        rule.onNodeWithText("TAMBAH").performClick()
        isi("Barcode unit barang (opsional)", "111")
        // The barcode is filled but stock is left blank, so nothing is written.
        rule.onNodeWithText("SIMPAN").performClick()
        assertEquals("Stok harus diisi", pesan())
        assertEquals(0, unitDb().size)

        // U1 now holds 111 as an active unit, so the next save clashes with it.
        DatabaseHelper.database.barangUnitDao().upsert(BarangUnitEntity(id = "U1", kodeBarang = "B01", barcode = "111", stok = 1.0))
        isi("Jumlah stok unit barang (wajib diisi)", "2")
        rule.onNodeWithText("SIMPAN").performClick()
        assertEquals("Barcode 111 sudah dipakai unit aktif", pesan())
        // Only the seeded U1 exists, because the refused unit was not saved.
        assertEquals(listOf("U1"), unitDb().map { it.id })
        // Form tetap terbuka dengan isiannya.
        rule.onNodeWithText("SIMPAN").assertExists()
    }
}
