/*
 * Calls terapkanSupplierKeForm with item, then clears showListDialogState unless isWideScreenState
 * is true, and sets showFormSupplierState when formDiSheet is true.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.SupplierModel

internal class SupplierSelectAction(
    private val terapkanSupplierKeForm: (SupplierModel) -> Unit,
    private val item: SupplierModel,
    private val formDiSheet: Boolean,
    private val isWideScreenState: State<Boolean>,
    private val showListDialogState: MutableState<Boolean>,
    private val showFormSupplierState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        terapkanSupplierKeForm(item)

        // The wide-screen flag is read at each invoke, not at construction, so a later screen
        // change alters whether the dialog stays open.
        if (!isWideScreenState.value) {
            showListDialogState.value = false
        }

        if (formDiSheet) {
            showFormSupplierState.value = true
        }
    }
}
