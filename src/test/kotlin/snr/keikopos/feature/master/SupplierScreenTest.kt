/*
 * Tests the supplier master screen on a temporary database, both as a narrow form and as a wide
 * grid, and calls the next-code function directly. The width in AppViewportState is global and
 * decides which layout appears, so each screen test sets it first and tutup restores 1200 dp.
 * Snackbars are left to run out by advancing the clock 10 seconds before pressing buttons they
 * could cover. Outcomes are confirmed through SupplierRepository or raw SQL as well as on screen.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.unit.dp
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.AppViewportState
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.SupplierRepository

/** Master supplier lewat SupplierScreen, database sementara. */
@OptIn(ExperimentalTestApi::class)
class SupplierScreenTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * A new temp file per test instance, deleted in tutup.
     */
    private val berkas = File.createTempFile("supplier", ".db")
    private val repo = SupplierRepository()

    @Before
    fun buka() = DatabaseHelper.open(berkas.path)

    @After
    fun tutup() {
        AppViewportState.perbaruiLebar(1200.dp)
        berkas.delete()
    }

    /**
     * Waits up to 5 seconds for matching text, whole or, with substring, in part.
     */
    private fun ada(teks: String, substring: Boolean = false) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(teks, substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Only editable nodes match, so Kode finds the code field rather than a label elsewhere.
     */
    private fun isian(label: String) = rule.onNode(hasSetTextAction() and hasText(label))

    @Test
    fun layarSempit_kodeOtomatis_simpan_enterKodeMembuka_hapusSoft_dipulihkan() {
        AppViewportState.perbaruiLebar(600.dp)
        rule.setContent { MaterialTheme { Box(Modifier.size(600.dp, 900.dp)) { SupplierScreen() } } }
        // Tanpa prefix: penomoran lama S0001 dan peringatannya.
        ada("S0001")
        ada("Prefix Supplier belum diatur", substring = true)
        isian("Nama").performTextInput("Toko Jaya")
        rule.mainClock.advanceTimeBy(10_000) // snackbar peringatan hilang, tombol tidak tertutup
        rule.onNodeWithText("SIMPAN").performClick()
        // Waits on the stored row rather than on the screen to confirm the save.
        rule.waitUntil(5_000) { repo.getSupplierList().size == 1 }
        ada("S0002")
        // Enter di kode dengan kode yang sudah ada (beda huruf, spasi) membuka supplier itu.
        isian("Kode").performTextReplacement(" s0001 ")
        isian("Kode").performClick().performKeyInput { pressKey(Key.Enter) }
        ada("Ubah Supplier")
        ada("Toko Jaya")
        rule.mainClock.advanceTimeBy(10_000)
        rule.onNodeWithText("HAPUS").performClick()
        rule.onNodeWithText("Hapus Supplier?").assertExists()
        // With the dialog open there are two HAPUS nodes, and the second one confirms.
        rule.onAllNodes(hasText("HAPUS"))[1].performClick()
        rule.waitUntil(5_000) { repo.getSupplierList().isEmpty() }
        // The deleted supplier is still in the table, marked isDeleted 1.
        val hapus = DatabaseHelper.database.kueri("SELECT isDeleted FROM Supplier") { it.getInt(1) }
        assertEquals(listOf(1), hapus)
        // Kode yang dihapus tidak diberikan lagi; di grid baris itu DELETED, UPDATE memulihkannya.
        ada("S0002")
        rule.mainClock.advanceTimeBy(10_000)
        // Widening while composed swaps the form for the grid, where the deleted row is marked
        // DELETED.
        AppViewportState.perbaruiLebar(1200.dp)
        ada("DELETED")
        rule.onNodeWithText("Toko Jaya").performClick()
        rule.onNodeWithText("UPDATE").performClick()
        ada("AKTIF")
        rule.waitUntil(5_000) { repo.getSupplierList().size == 1 }
    }

    @Test
    fun layarLebar_gridMenyerahkanPilihan_tanpaYangDihapus_danKodeBerprefix() {
        // The prefix is written under KUNCI_PREFIX_SUPPLIER before the screen reads it.
        AppSettingService().setItem(KUNCI_PREFIX_SUPPLIER, "SP-")
        repo.saveSupplier(SupplierModel(id = "a", kode = "SP-0007", nama = "Andalas"))
        repo.saveSupplier(SupplierModel(id = "d", kode = "SP-0009", nama = "Lama", isDeleted = 1))
        // Holds whatever the grid hands to onSupplierSelected.
        var dipilih: SupplierModel? = null
        rule.setContent {
            MaterialTheme { Box(Modifier.size(1200.dp, 800.dp)) { SupplierScreen(onSupplierSelected = { dipilih = it }) } }
        }
        ada("Andalas")
        rule.onNodeWithText("Andalas").performClick()
        rule.waitUntil(5_000) { dipilih?.kode == "SP-0007" }
        // Sebagai pemilih, supplier yang dihapus tidak ditawarkan; kodenya tetap terpakai.
        rule.onNodeWithText("Lama").assertDoesNotExist()
        rule.onNodeWithText("TAMBAH").performClick()
        // SP-0009 is the highest number in use, so 9 + 1 gives SP-0010.
        ada("SP-0010")
    }

    @Test
    fun kodeBerikutnya_denganDanTanpaPrefix() {
        // With no codes yet, number 1 is padded to four digits after the prefix.
        assertEquals("S0001", kodeMasterBerikutnya(emptyList(), "S"))
        // s0009 counts despite its case. SP-0050 and Sxx have no digits right after S, so the
        // highest number is 9 and the result is S0010.
        assertEquals("S0010", kodeMasterBerikutnya(listOf("S0002", "s0009", "SP-0050", "Sxx"), "S"))
        // With prefix SP- only SP-0050 counts, so the result is SP-0051.
        assertEquals("SP-0051", kodeMasterBerikutnya(listOf("S0002", "SP-0050"), "SP-"))
    }
}
