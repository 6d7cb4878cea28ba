/*
 * Exercises the CariSupplier picker on a temporary database. It covers paging around the 20-row
 * boundary, the three meanings of Enter in the search field, and case-insensitive word-pattern
 * search over name and code. It also checks that the list reloads after the add-supplier screen
 * closes. Rows are seeded through the shared SupplierRepository by isi, and ada and tiada poll the
 * semantics tree because results appear asynchronously.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import java.io.File
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.SupplierModel
import snr.keikopos.shared.repository.SupplierRepository

/** Pemilih supplier lewat CariSupplier, database sementara. */
@OptIn(ExperimentalTestApi::class)
class CariSupplierTest {
    @get:Rule
    val rule = createComposeRule()
    private val berkas = File.createTempFile("cari", ".db")
    private val repo = SupplierRepository()

    @Before
    fun buka() = DatabaseHelper.open(berkas.path)

    @After
    fun hapus() {
        berkas.delete()
    }

    /**
     * Saves one supplier per number n with id n, a kode of S plus four zero-padded digits (7 gives
     * "S0007") and a name from the nama lambda, which defaults to "Supplier n".
     */
    private fun isi(vararg nomor: Int, nama: (Int) -> String = { "Supplier $it" }) = nomor.forEach {
        repo.saveSupplier(SupplierModel(id = "$it", kode = "S%04d".format(it), nama = nama(it)))
    }

    private fun ada(teks: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty() }

    private fun tiada(teks: String) =
        rule.waitUntil(5_000) { rule.onAllNodesWithText(teks).fetchSemanticsNodes().isEmpty() }

    @Test
    fun halaman_0_20_21Baris() {
        var putaran by mutableStateOf(0)
        // Changing putaran changes the key, which discards and recreates CariSupplier so it loads
        // rows seeded after the previous composition.
        rule.setContent { key(putaran) { CariSupplier(onItemClick = {}) } }
        ada("Page 1 of 1")
        rule.onNodeWithText("Next").assertIsNotEnabled()
        // Twenty rows still fit on one page, so Next stays disabled; the 21st row below creates
        // "Page 1 of 2", putting the page size at 20.
        isi(*(1..20).toList().toIntArray())
        putaran++
        ada("S0001")
        ada("Page 1 of 1")
        rule.onNodeWithText("Next").assertIsNotEnabled()
        isi(21)
        putaran++
        ada("Page 1 of 2")
        rule.onNodeWithText("Next").assertIsEnabled().performClick()
        ada("Page 2 of 2")
        ada("S0021")
        rule.onNodeWithText("Prev").assertIsEnabled()
    }

    @Test
    fun enterTigaKasus_danPolaCari() {
        isi(1, 2) { if (it == 1) "Toko Jaya Abadi" else "Sinar Baru" }
        var dipilih: SupplierModel? = null
        rule.setContent { CariSupplier(onItemClick = { dipilih = it }) }
        val cari = rule.onNode(hasSetTextAction())
        ada("Sinar Baru")
        // Tanpa sorotan dan hasil sesuai teks: Enter hanya menyorot baris 0.
        cari.performKeyInput { pressKey(Key.Enter) }
        // Lets any pending selection callback run, so the null check really shows that the first
        // Enter selected nothing.
        rule.waitForIdle()
        assertNull(dipilih)
        // Baris tersorot: Enter memilihnya.
        cari.performKeyInput { pressKey(Key.Enter) }
        rule.waitUntil(5_000) { dipilih?.kode == "S0001" }
        // Teks baru: Enter langsung mencari; kata berurutan dengan sela ("%toko%abadi%").
        cari.performTextInput("toko abadi")
        cari.performKeyInput { pressKey(Key.Enter) }
        // Tiada first waits for the non-matching row to vanish, so ada does not pass on the list
        // from before the search.
        tiada("Sinar Baru")
        ada("Toko Jaya Abadi")
        // Kode juga dicari, tanpa beda huruf besar/kecil.
        cari.performTextReplacement("s0002")
        tiada("Toko Jaya Abadi")
        ada("Sinar Baru")
        // Urutan kata terbalik tidak cocok dengan pola LIKE.
        cari.performTextReplacement("baru sinar")
        tiada("Sinar Baru")
    }

    @Test
    fun tombolTambahMembukaSupplierScreen_dimuatUlangSaatDitutup() {
        rule.setContent { CariSupplier(onItemClick = {}) }
        rule.onNodeWithContentDescription("Tambah Supplier").performClick()
        ada("Master Supplier")
        // Saved while the supplier screen is open, so "Baru Masuk" can only appear if the picker
        // reloads its rows after that screen closes.
        isi(5) { "Baru Masuk" }
        // Two nodes carry the "Tutup" description while the supplier screen is open; the second is
        // clicked and the Master Supplier title must then disappear.
        rule.onAllNodesWithContentDescription("Tutup")[1].performClick()
        tiada("Master Supplier")
        ada("Baru Masuk")
    }
}
