/*
 * Runs getAutoCode when the supplier's kode is empty and enterKodeSupplier otherwise, then always
 * moves focus to focusNama once that finishes.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import snr.keikopos.models.SupplierModel

internal suspend fun focusSupplierNama(
    supplierItem: MutableState<SupplierModel>,
    getAutoCode: suspend () -> Unit,
    enterKodeSupplier: suspend () -> Unit,
    focusNama: FocusRequester,
) {
    if (supplierItem.value.kode.isEmpty()) {
        getAutoCode()
    } else {
        enterKodeSupplier()
    }

    focusNama.requestFocus()
}
