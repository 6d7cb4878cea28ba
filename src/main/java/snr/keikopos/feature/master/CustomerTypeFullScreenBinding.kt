/*
 * Hosts CustomerTypeContent as a full Voyager screen. A remembered SnackbarHostState is shared by
 * the Scaffold's host and the content, so the content's messages appear here. Dismissing pops this
 * screen off the navigator.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow

class CustomerTypeFullScreenBinding : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        // remember keeps one host state across recompositions, so messages already queued are not
        // lost.
        val snackbarHostState = remember { SnackbarHostState() }

        Scaffold(
            snackbarHost = { SnackbarHost(snackbarHostState) }
        ) { padding ->
            CustomerTypeContent(
                onDismiss = { navigator.pop() },
                snackbarHostState = snackbarHostState
            )
        }
    }
}
