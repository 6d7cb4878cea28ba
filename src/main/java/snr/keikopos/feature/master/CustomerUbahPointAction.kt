/*
 * Click handler that prepares the point-edit sheet for one customer. It stores the customer as the
 * target and fills the input with its point formatted by formatDecimal, using 0.0 when the point
 * is null.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.global.formatDecimal
import snr.keikopos.models.CustomerModel

internal class CustomerUbahPointAction(
    private val item: CustomerModel,
    private val ubahPointTarget: MutableState<CustomerModel?>,
    private val ubahPointInput: MutableState<String>,
    private val showUbahPointSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        ubahPointTarget.value = item
        ubahPointInput.value = (item.point ?: 0.0).formatDecimal()
        // Set last, so the sheet opens with the target and input already filled.
        showUbahPointSheet.value = true
    }
}
