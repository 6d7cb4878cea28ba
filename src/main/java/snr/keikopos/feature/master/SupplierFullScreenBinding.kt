/*
 * Shows the supplier screen as a Voyager screen over the shared gradient background, and closing
 * it pops this screen off the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.global.CommonGradientBackground

class SupplierFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        // Throws unless a Voyager Navigator provides this screen.
        val navigator = LocalNavigator.currentOrThrow
        CommonGradientBackground {
            SupplierScreen(
                onClose = { navigator.pop() }
            )
        }
    }
}
