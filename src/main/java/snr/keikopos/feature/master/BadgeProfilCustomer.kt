/*
 * Shows up to three small badges for one customer: registration date, point expiry date and point
 * conversion value. Each badge is left out when its field is null or blank (null only, for the
 * conversion value). The expiry badge turns to the error color and gets a warning mark once
 * PointPelanggan.pointKedaluwarsa reports that the expiry is past the current date-time.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.util.DateTimeUtils

@Composable
internal fun BadgeProfilCustomer(item: CustomerModel) {
    val tglDaftar = item.registered
    if (!tglDaftar.isNullOrBlank()) {
        // take(10) shows only the first ten characters of the stored value. Dates shorter than
        // that are shown whole.
        BadgeBox(
            text = "Daftar: ${tglDaftar.take(10)}",
            color = MaterialTheme.colorScheme.outline,
            fontSize = 10.sp
        )
    }
    val tglExpired = item.pointExpired
    if (!tglExpired.isNullOrBlank()) {
        // Compares the stored expiry with the current date-time string. Both the text and the
        // color of the badge depend on this one result.
        val lewat = PointPelanggan.pointKedaluwarsa(tglExpired, DateTimeUtils.getCurrentDateTimeString())
        val teks = if (lewat) "Exp: ${tglExpired.take(10)} ⚠" else "Exp: ${tglExpired.take(10)}"
        val warna = if (lewat) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary
        BadgeBox(text = teks, color = warna, fontSize = 10.sp)
    }
    val konversi = item.pointKonversi
    if (konversi != null) {
        BadgeBox(
            text = "Konversi: ${konversi.formatThousandSeparator()}",
            color = MaterialTheme.colorScheme.secondary,
            fontSize = 10.sp
        )
    }
}
