/*
 * A callback that, when run, stores the captured unit's id in showDeleteConfirmIdState, so readers
 * of that state see which unit the delete request is for.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangUnitEntity

internal class DeleteConfirmAction(
    private val unit: BarangUnitEntity,
    private val showDeleteConfirmIdState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirmIdState.value = unit.id
    }
}
