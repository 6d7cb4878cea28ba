/*
 * Builds a customer type from the form fields and upserts it, then closes the form, clears the
 * edit state, reloads the list and shows a success snackbar. The name is trimmed, and a sort order
 * that is not an integer, such as "1a", is saved as 0. When editItem is set, its isDefault and
 * isActive carry over; otherwise they default to 0 and 1.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import java.util.UUID

import kotlinx.coroutines.CoroutineScope

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.CustomerTypeEntity

private suspend fun saveCustomerType(
    db: KeikoDatabase,
    snackbarHostState: SnackbarHostState,
    editItem: MutableState<CustomerTypeEntity?>,
    formNama: MutableState<String>,
    formSortOrder: MutableState<String>,
    showForm: MutableState<Boolean>,
    scope: CoroutineScope,
    types: MutableState<List<CustomerTypeEntity>>
) {
    val tDao = db.customerTypeDao()
    // Reuses the edited id and creation time so upsert overwrites that row; a new random UUID is
    // generated only when no item is being edited.
    tDao.upsert(
        CustomerTypeEntity(
            id = editItem.value?.id ?: UUID.randomUUID().toString(),
            nama = formNama.value.trim(),
            isDefault = editItem.value?.isDefault ?: 0,
            sortOrder = formSortOrder.value.toIntOrNull() ?: 0,
            isActive = editItem.value?.isActive ?: 1,
            createdAt = editItem.value?.createdAt ?: System.currentTimeMillis()
        )
    )
    showForm.value = false
    // Cleared only after the upsert, because the entity built above reads editItem for its id and
    // flags.
    editItem.value = null
    loadData(scope, db, types)
    snackbarHostState.showSnackbar("Tipe berhasil disimpan")
}
