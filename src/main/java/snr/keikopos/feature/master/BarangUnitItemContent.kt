/*
 * Draws one entry of a lazy list: the list passes a scope and an index, and the element at that
 * index is taken as a BarangUnitEntity and shown in a Card around BarangUnitCard. Each call builds
 * new edit and delete action objects. They hold the same MutableState instances given to the
 * constructor, so tapping them writes into state shared with the owning screen.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.glassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

class BarangUnitItemContent(
    private val items: List<Any>,
    private val editIdState: MutableState<String?>,
    private val formBarcodeState: MutableState<String>,
    private val formNamaState: MutableState<String>,
    private val formStokState: MutableState<String>,
    private val formHargaState: MutableState<String>,
    private val formKodeProduksiState: MutableState<String>,
    private val formLokasiState: MutableState<String>,
    private val showFormState: MutableState<Boolean>,
    private val showDeleteConfirmIdState: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
    ) {
        // Every index the list passes must hold a BarangUnitEntity, because any other element
        // throws ClassCastException here.
        val unit = items[index] as BarangUnitEntity
        // Edit goes through StartEditAction with every form state, while delete needs only
        // showDeleteConfirmIdState.
        BarangUnitItem(
            unit = unit,
            onEdit = StartEditAction(unit, editIdState, formBarcodeState, formNamaState, formStokState, formHargaState, formKodeProduksiState, formLokasiState, showFormState),
            onDelete = DeleteConfirmAction(unit, showDeleteConfirmIdState),
        )
    }
}

/**
 * The card drawn for one unit in the sheet's list, around the unit's row.
 */
@Composable
internal fun BarangUnitItem(
    unit: BarangUnitEntity,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
) {
    // Glass style picks glassSurfaceColor for the container and otherwise the theme's surface,
    // while the border is glassCardBorder either way.
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = if (isGlassStyle()) glassSurfaceColor else MaterialTheme.colorScheme.surface,
        ),
        border = glassCardBorder,
    ) {
        BarangUnitCard(
            unit = unit,
            onEdit = onEdit,
            onDelete = onDelete,
        )
    }
}
