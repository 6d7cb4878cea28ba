package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.style.getGlassCardBorder
import snr.keikopos.global.style.getGlassSurfaceColor
import snr.keikopos.global.style.isGlassStyle

class BarangUnitItemContent(
    private val items: List<Any>,
    private val editIdState: MutableState<String>,
    private val formBarcodeState: MutableState<String>,
    private val formNamaState: MutableState<String>,
    private val formStokState: MutableState<String>,
    private val formHargaState: MutableState<String>,
    private val formKodeProduksiState: MutableState<String>,
    private val formLokasiState: MutableState<String>,
    private val showFormState: MutableState<Boolean>,
    private val showDeleteConfirmIdState: MutableState<String?>,
) : ((LazyItemScope, Int, Composer, Int) -> Unit) {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        // In changed, bits 1-2 describe itemScope and bits 5-6 describe index; a zero pair means
        // the caller did not know, so the composer is asked.
        var dirty = changed
        if (changed and 0b0110 == 0) {
            // 0b0100 marks the scope as changed, 0b0010 as unchanged.
            dirty = dirty or if (composer.changed(itemScope)) 0b0100 else 0b0010
        }
        // Same two-bit pattern for index, shifted four places: 0b00100000 changed, 0b00010000
        // unchanged.
        if (changed and 0b00110000 == 0) {
            dirty = dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // Skip when neither the scope nor the index changed since the last composition
        if (composer.shouldExecute(dirty and 0b10010011 != 0b10010010, dirty and 0b0001)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws ClassCastException if items holds anything but BarangUnitEntity.
            val unit = items[index] as BarangUnitEntity
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(
                    containerColor = if (isGlassStyle()) getGlassSurfaceColor() else MaterialTheme.colorScheme.surface,
                ),
                border = getGlassCardBorder(),
            ) {
                // New action objects are made on each run of this body, so they always carry the
                // current unit and states.
                BarangUnitCard(
                    unit = unit,
                    onEdit = StartEditAction(unit, editIdState, formBarcodeState, formNamaState, formStokState, formHargaState, formKodeProduksiState, formLokasiState, showFormState),
                    onDelete = DeleteConfirmAction(unit, showDeleteConfirmIdState),
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the group's slot layout intact when the body is skipped.
            composer.skipToGroupEnd()
        }
    }
}
