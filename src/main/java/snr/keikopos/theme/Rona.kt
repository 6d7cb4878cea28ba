package snr.keikopos.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp

/** Nada warna sebuah status: [ink] untuk teks, [latar] untuk latar badge. */
data class StatusRona(val ink: Color, val latar: Color)

/** AKTIF hijau, NONAKTIF jingga, DELETED dan "habis" merah; selain itu abu-abu. */
fun statusRona(status: String): StatusRona {
    /**
     * Uppercasing lets "habis" or "Aktif" match too.
     */
    val ink = when (status.uppercase()) {
        "AKTIF" -> Color(0xFF2E7D32)
        "NONAKTIF" -> Color(0xFFB26A00)
        "DELETED", "HABIS" -> Color(0xFFC62828)
        else -> Color(0xFF616161)
    }
    /**
     * The badge background is the same hue at 12% opacity.
     */
    return StatusRona(ink, ink.copy(alpha = 0.12f))
}

/** Garis yang lebih tegas dari warna asalnya. */
fun Color.garisTegas(): Color = lerp(this, Color.Black, 0.2f)

/** Isian (latar terpilih) yang lebih tegas dari warna asalnya. */
fun Color.isianTegas(): Color = lerp(this, Color.Black, 0.1f)
