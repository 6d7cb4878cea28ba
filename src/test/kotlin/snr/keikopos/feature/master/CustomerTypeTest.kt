/*
 * Walks the customer type manager from CustomerTypeFullScreenBinding through adding, sorting,
 * searching, editing and deleting on a temporary database. tambah fills the form, saves, and
 * checks that the form has closed while the confirmation shows. It then advances the clock 10
 * seconds so the message clears before waiting for the new row. Screen order is compared by the
 * top edge of each text node. tipeDb reads the raw table, including deleted rows, ordered by name.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.db.DatabaseHelper

/** Tipe customer lewat CustomerTypeFullScreenBinding, database sementara. */
class CustomerTypeTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * A new file per test instance, deleted again in tutup.
     */
    private val berkas = File.createTempFile("tipe", ".db")

    @Before
    fun buka() = DatabaseHelper.open(berkas.path)

    @After
    fun tutup() {
        berkas.delete()
    }

    private fun ada(teks: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(teks)).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Counterpart of ada: waits up to 5 seconds for the text to disappear, as after filtering or
     * deleting.
     */
    private fun tidakAda(teks: String) = rule.waitUntil(5_000) { rule.onAllNodes(hasText(teks)).fetchSemanticsNodes().isEmpty() }
    /**
     * Vertical position in the root layout, where a smaller value means higher on screen. The sort
     * checks compare these values.
     */
    private fun atas(teks: String) = rule.onNodeWithText(teks).fetchSemanticsNode().boundsInRoot.top
    private fun tipeDb() = DatabaseHelper.database.kueri("SELECT nama, isDeleted FROM CustomerType ORDER BY nama") {
        it.getString(1) to it.getInt(2)
    }

    private fun tambah(nama: String, urutan: String) {
        rule.onNodeWithText("Tambah").performClick()
        rule.onNodeWithContentDescription("Nama tipe customer").performTextReplacement(nama)
        rule.onNodeWithContentDescription("Urutan tampilan tipe customer").performTextReplacement(urutan)
        rule.onNodeWithText("SIMPAN").performClick()
        ada("Tipe ditambahkan.")
        // Form sudah tertutup selagi pesan tampil: SIMPAN tidak bisa ditekan dua kali.
        rule.onNodeWithText("SIMPAN").assertDoesNotExist()
        rule.mainClock.advanceTimeBy(10_000)
        ada(nama)
    }

    @Test
    fun tambahUrutCariUbahHapus() {
        rule.setContent { MaterialTheme { Box(Modifier.size(1000.dp, 900.dp)) { Navigator(CustomerTypeFullScreenBinding()) } } }
        ada("Kelola Tipe Customer")
        tambah("Grosir", "1")
        tambah("Agen", "2")
        // Waits until Agen's order value is shown before comparing positions.
        ada("urut 2")
        // Urutan naik: Grosir (1) di atas Agen (2); nama turun: Grosir di atas Agen; nama naik: Agen di atas.
        assertTrue(atas("Grosir") < atas("Agen"))
        rule.onNodeWithContentDescription("Pilih kolom untuk mengurutkan daftar").performClick()
        rule.onNodeWithText("Nama").performClick()
        rule.waitForIdle()
        // After choosing Nama, Agen is placed above Grosir.
        assertTrue(atas("Agen") < atas("Grosir"))
        rule.onNodeWithContentDescription("Urut naik").performClick()
        rule.waitForIdle()
        // Pressing the direction toggle puts Grosir above Agen again.
        assertTrue(atas("Grosir") < atas("Agen"))
        // Cari tanpa beda huruf.
        rule.onNodeWithContentDescription("Cari tipe customer berdasarkan nama").performTextReplacement("aGe")
        tidakAda("Grosir")
        // Clearing the search text brings every type back.
        rule.onNodeWithContentDescription("Cari tipe customer berdasarkan nama").performTextReplacement("")
        ada("Grosir")
        // Ubah.
        rule.onNodeWithContentDescription("Edit tipe Agen").performClick()
        rule.onNodeWithContentDescription("Nama tipe customer").performTextReplacement("Agen Besar")
        rule.onNodeWithText("SIMPAN").performClick()
        ada("Tipe diperbarui.")
        rule.mainClock.advanceTimeBy(10_000)
        ada("Agen Besar")
        // Hapus dengan konfirmasi: baris tetap ada, isDeleted = 1.
        rule.onNodeWithContentDescription("Hapus tipe Grosir").performClick()
        rule.onNodeWithText("Hapus tipe 'Grosir'?").assertExists()
        rule.onNodeWithText("YA").performClick()
        ada("Tipe dihapus.")
        rule.mainClock.advanceTimeBy(10_000)
        tidakAda("Grosir")
        // The raw table still lists Grosir, so the delete only marked the row.
        assertEquals(listOf("Agen Besar" to 0, "Grosir" to 1), tipeDb())
    }
}
