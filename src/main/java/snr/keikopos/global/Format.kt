package snr.keikopos.global

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

// Pemisah ribuan titik, desimal koma (gaya Indonesia), paling banyak dua angka desimal.
private val formatRibuan = DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.forLanguageTag("id-ID")))

/**
 * Example: 1234567.891 → "1.234.567,89"; rounding drops digits after the second decimal.
 */
fun formatNumber(nilai: Double): String = formatRibuan.format(nilai)

fun Double.formatThousandSeparator(): String = formatRibuan.format(this)

/**
 * Always a single space after "Rp"; negative values come out as "Rp -1.000".
 */
fun Double.formatCurrency(): String = "Rp " + formatRibuan.format(this)

/** Angka polos yang bisa dibaca lagi oleh toDoubleOrNull: 12.0 → "12", 12.5 → "12.5". */
fun Double.formatDecimal(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()
