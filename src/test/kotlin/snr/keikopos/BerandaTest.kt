/*
 * Opens a temporary database and seeds one item with per-location stock and two purchase invoices.
 * It then drives the home screen through Compose UI tests: picking an unpaid invoice and opening
 * an item's variant view. Each check waits for text instead of asserting at once, because results
 * appear only after loading.
 */
package snr.keikopos

import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import cafe.adriel.voyager.navigator.Navigator
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import snr.keikopos.db.DatabaseHelper

class BerandaTest {
    @get:Rule val rule = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Polls the semantics tree for up to 5000 ms for any node containing teks, and fails by
     * timeout otherwise.
     */
    private fun ada(teks: String) = rule.waitUntil(5_000) {
        rule.onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun berandaMembukaPemilihFakturDanBarangDariDatabase() {
        DatabaseHelper.open(tmp.newFile("beranda.db").path)
        DatabaseHelper.database.ubah("INSERT INTO Barang (kode, nama, stok) VALUES (?, ?, ?)", "B01", "Kaos Polos", 4.0)
        DatabaseHelper.database.ubah("INSERT INTO Stock (kode, lokasi, stok) VALUES (?, ?, ?)", "B01", "TK", 3.0)
        // PB-0001 still owes 5000 and PB-0002 owes 0, so only the first counts as unpaid.
        DatabaseHelper.database.ubah("INSERT INTO BeliHead (id, noTrx, sisaFaktur) VALUES (?, ?, ?)", "F1", "PB-0001", 5000.0)
        DatabaseHelper.database.ubah("INSERT INTO BeliHead (id, noTrx, sisaFaktur) VALUES (?, ?, ?)", "F2", "PB-0002", 0.0)
        rule.setContent { MaterialTheme { Navigator(BerandaScreen) } }

        // Hanya faktur yang masih bersisa yang bisa dipilih; pilihannya tampil di snackbar.
        rule.onNodeWithText("Faktur Hutang").performClick()
        ada("1 faktur belum lunas")
        rule.onNodeWithText("PB-0001").performClick()
        ada("Faktur dipilih: PB-0001")

        rule.onNodeWithText("Barang").performClick()
        ada("Kaos Polos")
        // The Stock row gives TK 3 while Barang.stok is 4, so this shows the per-location source
        // is used.
        ada("TK:3") // stok per lokasi dari tabel Stock
        rule.onNodeWithText("Kaos Polos").performClick()
        rule.onAllNodesWithText("Varian").onFirst().performClick() // tombol; kolom grid juga bernama Varian
        ada("Varian Barang: B01")
    }
}
