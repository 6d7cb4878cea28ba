/*
 * Callback that opens the form prefilled for editing one customer type. It copies the name and the
 * sort order (as text) into the form fields, then shows the form.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.CustomerTypeEntity

internal class CustomerTypeEditAction(
    private val type: CustomerTypeEntity,
    private val editItem: MutableState<CustomerTypeEntity?>,
    private val formNama: MutableState<String>,
    private val formSortOrder: MutableState<String>,
    private val showForm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A non-null editItem marks the form as editing, so saveCustomerType keeps this row's id.
        editItem.value = type
        formNama.value = type.nama
        formSortOrder.value = type.sortOrder.toString()
        showForm.value = true
    }
}
