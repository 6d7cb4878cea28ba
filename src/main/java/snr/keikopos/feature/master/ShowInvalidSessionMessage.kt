/*
 * Shows a snackbar reporting an invalid session and suspends until it is dismissed.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun showInvalidSessionMessage(
    snackbarHostState: SnackbarHostState
) {
    snackbarHostState.showSnackbar(
        message = "Sesi tidak valid",
    )
}
