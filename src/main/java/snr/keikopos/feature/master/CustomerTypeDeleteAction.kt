/*
 * Click callback that opens the delete confirmation by storing its customer type in
 * showDeleteDialog, which the dialog reads.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.CustomerTypeEntity

internal class CustomerTypeDeleteAction(
    private val type: CustomerTypeEntity,
    private val showDeleteDialog: MutableState<CustomerTypeEntity?>
) : () -> Unit {
    override fun invoke() {
        showDeleteDialog.value = type
    }
}
