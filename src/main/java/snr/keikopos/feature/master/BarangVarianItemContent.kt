/*
 * Draws one lazy-list row for a variant: the item at the given index is cast to a variant entity
 * and shown inside a rounded card. The card's background follows the glass-style check. Every form
 * state and the confirm-id state are held by reference and handed unchanged to the row content.
 * Edit and delete taps from any row therefore write into the same shared state that the enclosing
 * screen reads.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.style.glassCardBorder
import snr.keikopos.global.style.glassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

/**
 * Holds the whole item list plus the shared states, so one instance can serve every index of the
 * list.
 */
private class BarangVarianItemContent(
    private val items: List<Any?>,
    private val editId: MutableState<String?>,
    private val formAtribut1: MutableState<String>,
    private val formNilai1: MutableState<String>,
    private val formAtribut2: MutableState<String>,
    private val formNilai2: MutableState<String>,
    private val formBarcode: MutableState<String>,
    private val formHarga: MutableState<String>,
    private val formStok: MutableState<String>,
    private val showForm: MutableState<Boolean>,
    private val showDeleteConfirmId: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The list must hold only variant entities, because any other element at this index makes
        // the cast throw ClassCastException.
        val varian = items[index] as BarangVarianEntity
        // The container uses glassSurfaceColor in glass style and the theme surface otherwise,
        // while glassCardBorder is passed in both cases.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (isGlassStyle()) glassSurfaceColor else MaterialTheme.colorScheme.surface,
            ),
            border = glassCardBorder,
        ) {
            // The BarangVarianSheetContent row is drawn immediately in this card, and the same form
            // state is passed on so that edit and delete can write to it.
            BarangVarianSheetContent(
                varian = varian,
                editId = editId,
                formAtribut1 = formAtribut1,
                formNilai1 = formNilai1,
                formAtribut2 = formAtribut2,
                formNilai2 = formNilai2,
                formBarcode = formBarcode,
                formHarga = formHarga,
                formStok = formStok,
                showForm = showForm,
                showDeleteConfirmId = showDeleteConfirmId
            ).invoke(this)
        }
    }
}
