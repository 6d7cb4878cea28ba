/*
 * Shared Material 3 building blocks used by the screens. Several of them wrap their body in
 * DenganTooltip, so a tooltip appears only when a non-blank text is given. An accessibility
 * description is attached through a semantics modifier only when a non-null one is passed;
 * otherwise the caller's modifier is used unchanged. The dropdown and the dialog hold no state
 * beyond an open flag, and they report choices back through callbacks for the caller to store.
 */
package snr.keikopos.global

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.HelpOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.theme.StatusRona

/** Membungkus [content] dengan tooltip saat kursor di atasnya; tanpa teks, tanpa tooltip. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun DenganTooltip(tooltip: String?, content: @Composable () -> Unit) {
    // For null, empty or whitespace-only text, the content is drawn bare with no TooltipArea
    // around it, so it gets no hover handling at all. The `return` returns the Unit result of
    // content().
    if (tooltip.isNullOrBlank()) return content()
    // The tooltip uses inverse surface colours with small rounded corners, so it contrasts with
    // whatever lies underneath.
    TooltipArea(
        tooltip = {
            Surface(shape = RoundedCornerShape(4.dp), color = MaterialTheme.colorScheme.inverseSurface, shadowElevation = 2.dp) {
                Text(tooltip, Modifier.padding(6.dp), color = MaterialTheme.colorScheme.inverseOnSurface, fontSize = 12.sp)
            }
        },
        content = content,
    )
}

/** Label kecil berwarna; latar dari [rona] bila ada, selain itu warna teks yang dipudarkan. */
@Composable
fun BadgeBox(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 11.sp,
    description: String? = null,
    tooltip: String? = null,
    rona: StatusRona? = null,
) {
    DenganTooltip(tooltip) {
        // With a rona, its latar colour fills the background. Without one, the text colour at 12%
        // alpha is used; for example, red text gets a faint red tint behind it.
        Box(
            modifier
                .background(rona?.latar ?: color.copy(alpha = 0.12f), RoundedCornerShape(6.dp))
                .padding(horizontal = 6.dp, vertical = 2.dp)
                .then(if (description != null) Modifier.semantics { contentDescription = description } else Modifier),
        ) {
            // The badge is kept to one line so it stays a compact label inside rows.
            Text(text, color = color, fontSize = fontSize, fontWeight = FontWeight.Medium, maxLines = 1)
        }
    }
}

/** Tombol ikon; dengan [text] menjadi tombol teks berikon. */
@Composable
fun CustomIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current,
    size: Dp = 36.dp,
    padding: Dp = 0.dp,
    text: String? = null,
    tooltip: String? = null,
) {
    DenganTooltip(tooltip) {
        // With text, a TextButton is drawn and the size parameter has no effect. Without text, a
        // fixed-size IconButton is used.
        if (text != null) {
            TextButton(onClick, modifier.padding(padding)) {
                Icon(icon, contentDescription, tint = tint)
                Spacer(Modifier.width(4.dp))
                Text(text, color = tint)
            }
        } else {
            // Padding is applied before size, so the button occupies size plus padding on each
            // side; for example, 36.dp with 4.dp padding takes 44.dp. The icon is scaled to 60% of
            // size, so 36.dp gives a 21.6.dp icon.
            IconButton(onClick, modifier.padding(padding).size(size)) {
                Icon(icon, contentDescription, tint = tint, modifier = Modifier.size(size * 0.6f))
            }
        }
    }
}

/**
 * Primary draws a filled button; Neutral draws an outlined one.
 */
enum class CustomButtonVariant { Primary, Neutral }

/** Tombol utama; varian Neutral digambar bergaris dengan [containerColor] sebagai warna isi. */
@Composable
fun CustomButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    variant: CustomButtonVariant = CustomButtonVariant.Primary,
    contentDescription: String? = null,
) {
    // The button's semantics are changed only when a description is given.
    val m = if (contentDescription != null) modifier.semantics { this.contentDescription = contentDescription } else modifier
    // Both button styles share this body. The optional icon is 18.dp with a 6.dp gap and has no
    // description of its own, so the text carries its meaning.
    val isi: @Composable () -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (icon != null) {
                Icon(icon, null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
            }
            Text(text)
        }
    }
    if (variant == CustomButtonVariant.Neutral) {
        // In the Neutral variant, containerColor becomes the text and icon colour of the outlined
        // button, and contentColor is not applied.
        OutlinedButton(onClick, m, colors = ButtonDefaults.outlinedButtonColors(contentColor = containerColor)) { isi() }
    } else {
        // The Primary variant fills the button with containerColor and draws the content in
        // contentColor.
        Button(onClick, m, colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor)) { isi() }
    }
}

/**
 * Unlike CustomButton, this outlined button can be disabled and has no icon.
 */
@Composable
fun CustomOutlinedButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // The enabled flag is passed straight to OutlinedButton, so a disabled button ignores clicks.
    OutlinedButton(onClick, modifier, enabled = enabled) { Text(text) }
}

/** Isian teks bergaris dengan label. */
@Composable
fun CustomInput(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    contentDescription: String? = null,
    singleLine: Boolean = true,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
) {
    // The field is fully controlled: it shows value and reports every edit through onValueChange,
    // so the caller must store the new text for typing to appear. A placeholder slot is created
    // only when placeholder text is given.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = if (contentDescription != null) modifier.semantics { this.contentDescription = contentDescription } else modifier,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it) } },
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        singleLine = singleLine,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
    )
}

/** Pilihan dari daftar; bila [keys] ada, [onValueChange] menerima kunci pilihan, bukan labelnya. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomExposedDropdown(
    value: String,
    onValueChange: (String) -> Unit,
    options: List<String>,
    label: String?,
    modifier: Modifier = Modifier,
    fontSize: Int = 14,
    keys: List<String>? = null,
    contentDescriptionField: String? = null,
) {
    // The open state lives in this call site and starts closed on first composition.
    var terbuka by remember { mutableStateOf(false) }
    // The box reports clicks on the anchor through onExpandedChange, which simply stores the
    // requested open state.
    ExposedDropdownMenuBox(terbuka, { terbuka = it }, modifier) {
        // The field is read-only and ignores typing. It only shows the value passed in, so a
        // caller that stores keys must supply the matching label here itself.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            singleLine = true,
            textStyle = TextStyle(fontSize = fontSize.sp),
            label = label?.let { { Text(it) } },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(terbuka) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                .then(if (contentDescriptionField != null) Modifier.semantics { contentDescription = contentDescriptionField } else Modifier),
        )
        // Dismissing the menu, for example by clicking outside it, only closes the menu and
        // reports no choice.
        ExposedDropdownMenu(terbuka, { terbuka = false }) {
            options.forEachIndexed { i, opsi ->
                DropdownMenuItem(
                    text = { Text(opsi, fontSize = fontSize.sp) },
                    onClick = { terbuka = false; onValueChange(keys?.getOrNull(i) ?: opsi) },
                )
            }
        }
    }
}

/**
 * Selects the dialog icon; QUESTION shows a help icon.
 */
enum class DialogType { QUESTION }

/**
 * Dialog konfirmasi. Tombol batal memanggil [onCancel] bila ada, selain itu [onDismiss];
 * [buttonCount] 1 hanya menampilkan tombol konfirmasi.
 */
@Composable
fun CustomDialog(
    title: String,
    message: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    type: DialogType,
    onCancel: (() -> Unit)? = null,
    confirmText: String = "YA",
    dismissText: String = "BATAL",
    buttonCount: Int = 2,
) {
    // The confirm button only calls onConfirm, so the caller must hide the dialog itself. With
    // buttonCount below 2 there is no cancel button, but clicking outside or pressing Esc still
    // calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        icon = { if (type == DialogType.QUESTION) Icon(Icons.AutoMirrored.Filled.HelpOutline, null) },
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = { Button(onConfirm) { Text(confirmText) } },
        dismissButton = if (buttonCount >= 2) ({ TextButton(onCancel ?: onDismiss) { Text(dismissText) } }) else null,
    )
}
