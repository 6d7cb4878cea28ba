/*
 * A callback that, when run, hands the captured unit and the edit form's MutableState holders to
 * startEdit, and it adds no logic of its own.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity

internal class StartEditAction(
    private val unit: BarangUnitEntity,
    private val editIdState: MutableState<String?>,
    private val formBarcodeState: MutableState<String>,
    private val formNamaState: MutableState<String>,
    private val formStokState: MutableState<String>,
    private val formHargaState: MutableState<String>,
    private val formKodeProduksiState: MutableState<String>,
    private val formLokasiState: MutableState<String>,
    private val showFormState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Named arguments bind each state to its own parameter by name, so the many same-typed
        // String states cannot be swapped by position.
        startEdit(
            editIdState = editIdState,
            formBarcodeState = formBarcodeState,
            formNamaState = formNamaState,
            formStokState = formStokState,
            formHargaState = formHargaState,
            formKodeProduksiState = formKodeProduksiState,
            formLokasiState = formLokasiState,
            showFormState = showFormState,
            unit = unit,
        )
    }
}
