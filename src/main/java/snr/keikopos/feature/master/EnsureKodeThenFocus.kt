/*
 * Calls getAutoCode when the customer's kode is empty, otherwise enterKodeCustomer, then requests
 * focus on focusNama in both cases.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import snr.keikopos.models.CustomerModel

internal suspend fun ensureKodeThenFocus(
    getAutoCode: suspend () -> Unit,
    enterKodeCustomer: suspend () -> Unit,
    focusNama: FocusRequester,
    customerItem: MutableState<CustomerModel>
) {
    if (customerItem.value.kode.isEmpty()) {
        getAutoCode()
    } else {
        enterKodeCustomer()
    }
    // Unlike autoCodeThenFocusIfKeyboard, no hardware keyboard check gates this.
    focusNama.requestFocus()
}
