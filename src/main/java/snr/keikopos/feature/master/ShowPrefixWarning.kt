/*
 * Warns in a snackbar that the customer prefix is not set, so the old C0001 numbering is used.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

internal suspend fun showPrefixWarning(
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    // Set before the snackbar because showSnackbar suspends until it is dismissed.
    toastLevel.value = ToastLevel.Warning
    snackbarHostState.showSnackbar(
        message = "Prefix Customer belum diatur di Pengaturan > Umum — memakai penomoran lama C0001"
    )
}
