/*
 * Provides card styling from the theme: a glass check fixed at false, the surface colour at 85%
 * opacity, and a 1 dp outline in outlineVariant at 60% opacity.
 */
package snr.keikopos.global.style

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Gaya kaca tidak dinyalakan di program ini; kartu memakai permukaan tema. */
@Composable
fun isGlassStyle(): Boolean = false

val glassSurfaceColor: Color
    @Composable get() = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f)

val glassCardBorder: BorderStroke
    @Composable get() = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f))
