/*
 * Drives the CariCustomer picker against a temporary database file. Two customers are saved
 * through CustomerRepository and the composable is shown. The test then waits for the rows, a
 * registration-date label and the page indicator. Finally it types a lowercase code to filter the
 * list and clicks the one remaining row, expecting onItemClick to receive that customer.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository

/** Pemilih customer lewat CariCustomer, database sementara. */
class CariCustomerTest {
    @get:Rule
    val rule = createComposeRule()
    private val berkas = File.createTempFile("caricust", ".db")

    @Before
    fun buka() = DatabaseHelper.open(berkas.path)

    @After
    fun hapus() {
        berkas.delete()
    }

    /**
     * Polls for up to 5 seconds until an exact-text node is present (ada true) or absent (ada
     * false), since rows are loaded asynchronously after composition.
     */
    private fun tunggu(teks: String, ada: Boolean) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty() == ada
    }

    @Test
    fun barisCustomer_cariKode_klikMemilih() {
        val repo = CustomerRepository()
        repo.saveCustomer(CustomerModel(id = "1", kode = "C0001", nama = "Budi", registered = "2024-03-01 10:00:00"))
        repo.saveCustomer(CustomerModel(id = "2", kode = "C0002", nama = "Ani"))
        var dipilih: CustomerModel? = null
        rule.setContent { CariCustomer(onItemClick = { dipilih = it }) }
        tunggu("Budi", true)
        // The registered timestamp "2024-03-01 10:00:00" is expected to appear cut to its date
        // part behind the "Daftar" label.
        tunggu("Daftar 2024-03-01", true)
        tunggu("Page 1 of 1", true)
        // The lowercase input must still match kode "C0002", so the search is expected to ignore
        // case; Budi disappearing confirms the filter ran before Ani is clicked.
        rule.onNode(hasSetTextAction()).performTextInput("c0002")
        tunggu("Budi", false)
        rule.onNodeWithText("Ani").performClick()
        rule.waitUntil(5_000) { dipilih?.kode == "C0002" }
    }
}
