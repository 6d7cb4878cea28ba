/*
 * Saves a new point balance for one customer and then refreshes the screen state that shows it.
 * The saved model is a copy of the target with the new point, the current time as modifiedDate and
 * a rowVersion passed through versiSimpanOperator. After saving, it starts a master sync, reloads
 * the open form when it shows the same customer, reloads the list and reports the result in a
 * snackbar. isSimpanPoint stays true for the whole call, and toastLevel is set before each
 * snackbar so the message style matches the outcome.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.versiSimpanOperator
import snr.keikopos.util.DateTimeUtils

suspend fun simpanPointCustomer(
    customerRepo: CustomerRepository,
    target: CustomerModel,
    nilaiBaru: Double,
    snackbarHostState: SnackbarHostState,
    loadData: suspend () -> Unit,
    isSimpanPoint: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>,
    isEdit: MutableState<Boolean>,
    customerItem: MutableState<CustomerModel>
) {
    // This is set before the try so that finally clears it on both success and failure.
    isSimpanPoint.value = true
    try {
        val model = target.copy(
            point = nilaiBaru,
            modifiedDate = DateTimeUtils.getCurrentDateTimeString(),
            rowVersion = target.rowVersion.versiSimpanOperator()
        )

        customerRepo.saveCustomer(model)
        toastLevel.value = ToastLevel.Success
        // The name falls back to kode when nama is blank, so nama "" with kode "C01" gives "Point
        // C01 diubah menjadi …".
        val displayName = target.nama.ifBlank { target.kode }

        BackgroundSyncManager.triggerMasterSync()

        // Refresh the customer being edited so the form shows the saved point
        if (isEdit.value && customerItem.value.id == target.id) {
            // The list is fetched again and matched by id. If nothing matches, customerItem keeps
            // its old value.
            customerRepo.getCustomerList(denganDihapus = true).find { it.id == target.id }?.let {
                customerItem.value = it
            }
        }
        
        loadData()
        // showSnackbar suspends until the message is dismissed, so it comes after the sync and
        // reload: leaving the screen meanwhile loses nothing.
        snackbarHostState.showSnackbar("Point $displayName diubah menjadi ${nilaiBaru.formatThousandSeparator()}")
    } catch (e: Exception) {
        // An exception from any step above lands here and shows its message.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error ubah point: ${e.message}")
    } finally {
        isSimpanPoint.value = false
    }
}
