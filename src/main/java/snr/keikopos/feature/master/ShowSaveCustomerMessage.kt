/*
 * Shows a snackbar confirming that a customer was saved. The wording depends on whether the form
 * was editing an existing customer.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

internal suspend fun showSaveCustomerMessage(
    snackbarHostState: SnackbarHostState,
    isEditState: MutableState<Boolean>
) {
    // Read once, before the call suspends, so a later change does not alter the message.
    val isEdit = isEditState.value
    snackbarHostState.showSnackbar(
        message = if (isEdit) "Data berhasil diupdate" else "Data berhasil disimpan",
    )
}
