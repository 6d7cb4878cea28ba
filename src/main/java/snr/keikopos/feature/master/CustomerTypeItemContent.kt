/*
 * Draws one row of a lazy list of customer types, as a function object whose (LazyItemScope, Int)
 * shape matches the item content that LazyListScope.items expects. The list and all MutableState
 * holders come from the caller. The row only reads the entity at the given index and hands those
 * states on to the edit and delete action objects it builds. Default types get a badge instead of
 * buttons, so no edit or delete control is offered for them.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton

/**
 * Keeps no state of its own, so the caller's screen sees any change the actions make to these
 * holders.
 */
class CustomerTypeItemContent(
    private val items: List<CustomerTypeEntity>,
    private val editItem: MutableState<CustomerTypeEntity?>,
    private val formNama: MutableState<String>,
    private val formSortOrder: MutableState<String>,
    private val showForm: MutableState<Boolean>,
    private val showDeleteDialog: MutableState<CustomerTypeEntity?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be below items.size, or this throws, so the count given to items must
        // come from this same list.
        val type = items[index]
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column the leftover width, which keeps the badge or
            // buttons pinned at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = type.nama,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
                // isActive is an Int flag and only 1 reads as Aktif; for example, sortOrder 3 with
                // isActive 0 shows "Urutan: 3 | Nonaktif".
                Text(
                    text = "Urutan: ${type.sortOrder} | ${if (type.isActive == 1) "Aktif" else "Nonaktif"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Only isDefault == 1 counts as default; any other value shows both buttons.
            if (type.isDefault == 1) {
                BadgeBox(text = "Default", color = MaterialTheme.colorScheme.primary)
            } else {
                // remember(type) keeps one action object across recompositions and builds a new
                // one only when this row's entity changes.
                CustomIconButton(
                    icon = Icons.Default.Edit,
                    onClick = remember(type) {
                        CustomerTypeEditAction(
                            type,
                            editItem,
                            formNama,
                            formSortOrder,
                            showForm
                        )
                    },
                    contentDescription = "Edit",
                    size = 32.dp,
                    padding = 4.dp,
                    tooltip = "Edit tipe pelanggan"
                )
                // Keyed on type like the edit button; only showDeleteDialog is passed, so this
                // action gets no form state.
                CustomIconButton(
                    icon = Icons.Default.Delete,
                    onClick = remember(type) {
                        CustomerTypeDeleteAction(
                            type,
                            showDeleteDialog
                        )
                    },
                    contentDescription = "Hapus",
                    tint = MaterialTheme.colorScheme.error,
                    size = 32.dp,
                    padding = 4.dp,
                    tooltip = "Hapus tipe customer"
                )
            }
        }
        // The divider is outside the Row, so it appears under every item, including the last.
        HorizontalDivider()
    }
}
