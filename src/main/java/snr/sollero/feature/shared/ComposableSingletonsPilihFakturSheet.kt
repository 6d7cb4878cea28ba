/*
 * Keeps one search icon composable, created on first access and reused by every caller instead of
 * being rebuilt on each recomposition.
 */
package snr.sollero.feature.shared

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

object ComposableSingletonsPilihFakturSheet {
    internal val ikonCari = composableLambdaInstance(
        key = -89201645,
        tracked = false,
        block = @Composable {
            // It is tinted with the primary colour and has no description, so it shows in the
            // theme colour and accessibility services skip it.
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary
            )
        }
    )
}
