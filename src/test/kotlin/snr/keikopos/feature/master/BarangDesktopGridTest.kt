/*
 * Checks that BarangDesktopGrid redraws both a stock cell and the total row when per-location
 * stock arrives after the first draw. The stock map lives in Compose state and is read into peta
 * inside setContent, so changing it recomposes the grid.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.unit.dp
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.models.v_BarangModel

class BarangDesktopGridTest {
    @get:Rule val rule = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    @Test fun totalStokMemakaiDataYangDimuatKemudian() {
        DatabaseHelper.open(tmp.newFile("grid.db").path)
        // Starts empty, and with it the grid shows 4 in two places: the cell and the total.
        var stok by mutableStateOf(emptyMap<String, List<Pair<String, Double>>>())
        val daftar = listOf(v_BarangModel(kode = "B01", nama = "Kaos", stok = 4.0))
        rule.setContent {
            val peta = stok
            MaterialTheme {
                Box(Modifier.size(1200.dp, 600.dp)) {
                    // The stock lambda closes over peta, so each recomposition hands the grid the
                    // current map.
                    BarangDesktopGrid(daftar, { "" }, { "" }, { peta[it].orEmpty() }, { 0 }, { 0 }, { 0 }, {})
                }
            }
        }
        rule.onAllNodesWithText("4").assertCountEquals(2)
        // Replaces the map with TK at 7. Both the cell and the total must then show 7.
        rule.runOnIdle { stok = mapOf("B01" to listOf("TK" to 7.0)) }
        // Sel dan baris total sama-sama memakai stok per lokasi yang baru.
        rule.onAllNodesWithText("7").assertCountEquals(2)
    }
}
