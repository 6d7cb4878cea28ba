/*
 * Draws one row of a lazy supplier search list. The class holds the supplier list, a click
 * callback and a shared selected index, and invoking it with an index draws the supplier at that
 * position. The row is highlighted when the shared index equals its position, so whoever updates
 * selectedIndex controls the highlight; a click only passes the supplier to onItemClick. The row
 * shows the name and balance on top, then the code, phone and address, then a divider.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.SupplierModel
import snr.keikopos.theme.garisTegas
import snr.keikopos.theme.isianTegas

internal class CariSupplierItemContent(
    private val items: List<SupplierModel>,
    private val onItemClick: (SupplierModel) -> Unit,
    private val selectedIndex: MutableIntState
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val item = items[index]
        // Reading intValue here subscribes the row to selectedIndex, so changing it recomposes
        // rows that read it.
        val isSelected = (selectedIndex.intValue == index)

        val bgColor = if (isSelected) {
            MaterialTheme.colorScheme.primaryContainer.isianTegas()
        } else {
            Color.Transparent
        }

        // Keyed on the callback and the item, so the same lambda is reused across recompositions
        // until either one changes.
        val onClick = remember(onItemClick, item) {
            { onItemClick(item) }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(bgColor)
                .clickable(onClick = onClick)
                .padding(horizontal = CommonUiDimens.spacingMd, vertical = CommonUiDimens.spacingSm)
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // A null name shows as empty text, and weight(1f) makes the name yield space to
                // the balance.
                Text(item.nama ?: "", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)

                // A null balance is treated as zero.
                val sisaSaldo = item.saldo ?: 0.0

                // Any positive balance is drawn red, for example 1500.0, while zero or negative
                // uses the primary color, so a null balance (0.0) is never red.
                Text(
                    text = sisaSaldo.formatCurrency(),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = if (sisaSaldo > 0) Color.Red else MaterialTheme.colorScheme.primary
                )
            }

            Row(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // The code badge is drawn on every row, whereas the phone and address appear only
                // when present.
                BadgeBox(item.kode, MaterialTheme.colorScheme.outline)
                // A blank string is treated like null, so no empty badge or label is drawn.
                val telp = item.telepon?.takeIf { it.isNotBlank() }
                val addr = item.alamat?.takeIf { it.isNotBlank() }
                if (telp != null) BadgeBox(telp, MaterialTheme.colorScheme.secondary)

                // The address takes the remaining width and is cut to one ellipsized line.
                if (addr != null) Text(
                    addr, style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .padding(start = 4.dp)
                )
            }

            HorizontalDivider(modifier = Modifier.fillMaxWidth().padding(top = CommonUiDimens.spacingSm), color = MaterialTheme.colorScheme.outlineVariant.garisTegas())
        }

    }
}
