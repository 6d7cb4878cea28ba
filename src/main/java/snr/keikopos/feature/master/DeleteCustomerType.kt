/*
 * Deletes one customer type by id, then closes the delete dialog, reloads the list through
 * loadData and shows a confirmation snackbar.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.CustomerTypeEntity

private suspend fun deleteCustomerType(
    db: KeikoDatabase,
    t: CustomerTypeEntity,
    snackbarHostState: SnackbarHostState,
    showDeleteDialog: MutableState<CustomerTypeEntity?>,
    scope: CoroutineScope,
    types: MutableState<List<CustomerTypeEntity>>
) {
    db.customerTypeDao().deleteById(t.id)
    // Runs only after deleteById returns, so if it throws, the dialog stays open.
    showDeleteDialog.value = null
    loadData(scope, db, types)
    snackbarHostState.showSnackbar("Tipe berhasil dihapus")
}
