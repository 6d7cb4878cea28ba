/*
 * Creates add, clear and search icon composables once, on first access to the object, and hands
 * out the same lambda instances on every use; the customer set keeps its own copies under
 * different keys.
 */
package snr.sollero.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsCariSupplier {
    internal val ikonTambah = composableLambdaInstance(
        key = 1830896895,
        tracked = false,
        block = @Composable {
            // The tint is read from MaterialTheme when the icon composes, so it follows whichever
            // colour scheme is active at that moment.
            Icon(
                Icons.Default.AddCircle,
                contentDescription = "Tambah",
                tint = MaterialTheme.colorScheme.primary
            )
        }
    )

    internal val ikonClear = composableLambdaInstance(
        key = -937337660,
        tracked = false,
        block = @Composable {
            Icon(
                Icons.Default.Cancel,
                contentDescription = "Clear"
            )
        }
    )

    /**
     * Untracked like the others, since the block reads no captured values that the runtime would
     * need to watch.
     */
    internal val ikonCari = composableLambdaInstance(
        key = 1746340096,
        tracked = false,
        block = @Composable {
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    )
}
