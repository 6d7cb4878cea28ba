/*
 * Opens the delete confirmation for one variant by writing that variant's id into the shared
 * confirm-id state.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangVarianEntity

private class BarangVarianDeleteAction(
    private val varian: BarangVarianEntity,
    private val showDeleteConfirmId: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmId.value = varian.id
    }
}
