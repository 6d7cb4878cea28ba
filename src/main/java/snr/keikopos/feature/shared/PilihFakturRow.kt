/*
 * Renders one FakturPilihan as a single Compose row for choosing an invoice. A left column shows
 * the transaction number, an optional party line and a date line. A right-aligned column shows the
 * remaining amount over the total. The class only keeps the item it was built with and reads it
 * while composing, so Content must be called from a composable scope.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatThousandSeparator

internal class PilihFakturRow(private val faktur: FakturPilihan){
    @Composable
    fun Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(CommonUiDimens.spacingSm),
            horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1f gives this column whatever width is left after the amount column is
            // measured, so long numbers or names are ellipsized here rather than pushing the
            // amounts off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = faktur.noTrx,
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // Null and blank party names are both skipped, so the column never shows an empty
                // line between the number and the dates.
                if (!faktur.pihak.isNullOrBlank()) {
                    Text(
                        text = faktur.pihak,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                Text(
                    text = buildString {
                        append("Tanggal: ")
                        append(tanggalFakturRingkas(faktur.tanggal))
                        // The due-date part is appended only when present; for example, with
                        // jatuhTempo null the line ends right after the invoice date.
                        if (!faktur.jatuhTempo.isNullOrBlank()) {
                            append(" • JT: ")
                            append(tanggalFakturRingkas(faktur.jatuhTempo))
                        }
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // This column has no weight, so the Row measures it first and it keeps its full
            // content width.
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = "Sisa",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                Text(
                    text = faktur.sisa.formatThousandSeparator(),
                    color = MaterialTheme.colorScheme.tertiary,
                    fontWeight = FontWeight.ExtraBold
                )
                Text(
                    text = "Total: ${faktur.total.formatThousandSeparator()}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}
