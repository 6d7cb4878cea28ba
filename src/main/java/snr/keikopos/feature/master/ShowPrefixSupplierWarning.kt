/*
 * Marks the shared toast level as Warning, then shows the supplier-prefix warning snackbar.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel

internal suspend fun showPrefixSupplierWarning(
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    // Set first, because showSnackbar suspends until the snackbar closes.
    toastLevel.value = ToastLevel.Warning
    snackbarHostState.showSnackbar(
        message = "Prefix Supplier belum diatur di Pengaturan > Umum — memakai penomoran lama S0001"
    )
}
