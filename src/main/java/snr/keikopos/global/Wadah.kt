/*
 * Layout wrappers for sheets, cards, backgrounds and section headers, with padding taken from
 * CommonUiDimens. Both sheet wrappers return before composing anything when hidden, so a sheet
 * leaves the composition entirely rather than staying collapsed. The SheetState is supplied by the
 * caller and outlives each show and hide. Callers pass the wide or compact flag in, for example
 * from AppViewportState.
 */
package snr.keikopos.global

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sheet form: judul dengan [headerAction] di kanannya, lalu [content]. Pada layar lebar sheet
 * dibatasi 720.dp dan berada di tengah.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonFormSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    title: String,
    sheetState: SheetState,
    isWideScreen: Boolean,
    verticalArrangement: Arrangement.Vertical = Arrangement.Top,
    headerAction: @Composable (RowScope) -> Unit = {},
    content: @Composable (ColumnScope) -> Unit,
) {
    // Returning early removes the ModalBottomSheet from the composition. Showing it again composes
    // a fresh sheet that uses the caller's sheetState.
    if (!visible) return
    // Dp.Unspecified removes the width cap, so on narrow screens the sheet spans the full width.
    ModalBottomSheet(onDismiss, sheetState = sheetState, sheetMaxWidth = if (isWideScreen) 720.dp else Dp.Unspecified) {
        // The column adds horizontal and vertical padding around both the header and the content.
        Column(
            Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.contentHorizontalPadding, vertical = CommonUiDimens.cardVerticalPadding),
            verticalArrangement = verticalArrangement,
        ) {
            // The title takes weight 1f, which pushes headerAction to the right edge of the row.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
                // The row and column scopes are passed on so headerAction and content can use
                // scope modifiers such as weight.
                headerAction(this)
            }
            content(this)
        }
    }
}

/**
 * Bottom sheet setinggi [heightRatio] dari layar. [isCompact] membuat sheet sempit (paling lebar
 * 640.dp, di tengah); tanpa itu sheet selebar layar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CommonResponsiveSheet(
    showSheet: Boolean,
    onDismiss: () -> Unit,
    sheetState: SheetState,
    isCompact: Boolean,
    heightRatio: Float,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Hiding works the same way as in CommonFormSheet: nothing is composed while showSheet is
    // false.
    if (!showSheet) return
    // Only the compact sheet gets a 640.dp width cap; otherwise the sheet spans the whole width.
    ModalBottomSheet(onDismiss, sheetState = sheetState, sheetMaxWidth = if (isCompact) 640.dp else Dp.Unspecified) {
        // heightRatio is a fraction of the height available to the sheet; for example, 0.9 fills
        // 90%. Unlike the form sheet, no vertical padding is added.
        Column(Modifier.fillMaxWidth().fillMaxHeight(heightRatio).padding(horizontal = CommonUiDimens.contentHorizontalPadding), content = content)
    }
}

/**
 * A Card whose only override is the container colour; shape and elevation stay at the Card
 * defaults.
 */
@Composable
fun CommonSurfaceCard(
    modifier: Modifier = Modifier,
    containerColor: Color = MaterialTheme.colorScheme.surface,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The content lambda runs in the Card's ColumnScope, so children stack vertically.
    Card(modifier, colors = CardDefaults.cardColors(containerColor = containerColor), content = content)
}

/** Latar layar penuh bergradasi lembut dari warna tema. */
@Composable
fun CommonGradientBackground(content: @Composable BoxScope.() -> Unit) {
    val warna = MaterialTheme.colorScheme
    // The gradient runs from primaryContainer at 35% alpha at the top down to the plain background
    // colour at the bottom.
    Box(
        Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(warna.primaryContainer.copy(alpha = 0.35f), warna.background))),
        content = content,
    )
}

/** Kepala bagian: judul, subjudul, dan tombol tutup. */
@Composable
fun LocalHeaderSection(title: String, subtitle: String? = null, onClose: () -> Unit) {
    // The column of texts takes all the width left over after the close button, so long titles
    // never push the button off the row.
    Row(Modifier.fillMaxWidth().padding(vertical = CommonUiDimens.spacingSm), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleLarge, color = MaterialTheme.colorScheme.primary)
            // The subtitle line is composed only when a subtitle is given.
            if (subtitle != null) Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The close button carries the same text as its description and its tooltip.
        CustomIconButton(Icons.Default.Close, onClose, contentDescription = "Tutup", tooltip = "Tutup")
    }
}
