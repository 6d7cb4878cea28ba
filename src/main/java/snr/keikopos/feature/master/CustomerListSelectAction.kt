/*
 * Click handler for picking a customer from the list. It first passes the customer to onApply,
 * then closes the list dialog unless the two-pane layout is active. It opens the customer form
 * only when the form is shown as a sheet.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.models.CustomerModel

internal class CustomerListSelectAction(
    private val onApply: (CustomerModel) -> Unit,
    private val item: CustomerModel,
    private val useTwoPane: Boolean,
    private val formAsSheet: Boolean,
    private val showListDialog: MutableState<Boolean>,
    private val showFormCustomer: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onApply(item)
        if (!useTwoPane) showListDialog.value = false
        if (formAsSheet) showFormCustomer.value = true
    }
}
