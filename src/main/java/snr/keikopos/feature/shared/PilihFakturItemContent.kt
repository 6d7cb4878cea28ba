/*
 * Draws one invoice entry of a lazy list as a full-width clickable card, coloured as selected when
 * its index matches a shared selected-index state, with the card body drawn by PilihFakturRow.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.theme.isianTegas

class PilihFakturItemContent(
    private val items: List<FakturPilihan>,
    private val onPilih: (FakturPilihan) -> Unit,
    private val pilihan: MutableIntState,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val faktur = items[index]
        // Selection is by position: reading intValue here makes the row recompose when the shared
        // index changes, and a click only calls onPilih without setting it.
        val terpilih = index == pilihan.intValue
        // Keyed on onPilih and faktur so the same lambda survives recompositions.
        val aksiPilihFaktur = remember(onPilih, faktur) { { onPilih(faktur) } }
        CommonSurfaceCard(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(onClick = aksiPilihFaktur),
            containerColor =
                if (terpilih) {
                    MaterialTheme.colorScheme.primaryContainer.isianTegas()
                } else {
                    MaterialTheme.colorScheme.surface
                },
        ) { PilihFakturRow(faktur).Content() }
    }
}
