/*
 * Builds three icon composables once, on first use of the object, so callers reuse the same lambda
 * instances across recompositions; none of them captures outside values.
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

object ComposableSingletonsCariCustomer {
    /**
     * The key identifies this lambda to the Compose runtime; tracked = false because the block
     * captures nothing that could change.
     */
    internal val ikonTambah = composableLambdaInstance(
        key = -2034603457,
        tracked = false,
        block = @Composable {
            Icon(
                Icons.Default.AddCircle,
                contentDescription = "Tambah",
                tint = MaterialTheme.colorScheme.primary
            )
        }
    )

    internal val ikonClear = composableLambdaInstance(
        key = -507870716,
        tracked = false,
        block = @Composable {
            // With no tint given, Icon falls back to its default content colour.
            Icon(
                Icons.Default.Cancel,
                contentDescription = "Clear"
            )
        }
    )

    internal val ikonCari = composableLambdaInstance(
        key = -2119160256,
        tracked = false,
        block = @Composable {
            // A null description marks the icon as decorative, so accessibility services skip it.
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    )
}
