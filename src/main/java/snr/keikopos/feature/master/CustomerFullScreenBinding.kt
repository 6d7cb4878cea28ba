/*
 * Shows the customer screen on the shared gradient background, with a callback that pops back off
 * the current Voyager navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class CustomerFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow

        CommonGradientBackground {
            // Keyed on navigator, so recompositions reuse one lambda until the navigator changes.
            val popScreen: () -> Unit = remember(navigator) { { navigator.pop() } }
            CustomerScreen(popScreen = popScreen)
        }
    }
}
