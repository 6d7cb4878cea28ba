/*
 * Draws one row of a customer search list inside a lazy list. The caller supplies the customer
 * list, a click callback and a shared MutableIntState that holds the selected index, and calls
 * invoke once per index. Each row is highlighted when its index matches that state. It shows a
 * header with the name and the balance, then a row of optional badges ending with the address,
 * then a divider. A click only reports the item through onItemClick, and this class never writes
 * selectedIndex itself.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.point.PointPelanggan
import snr.keikopos.theme.garisTegas
import snr.keikopos.theme.isianTegas
import snr.keikopos.util.DateTimeUtils

/**
 * The same instance can serve every row, because all per-row data comes from the index passed to
 * invoke.
 */
internal class CariCustomerItem(
    private val items: List<CustomerModel>,
    private val onItemClick: (CustomerModel) -> Unit,
    private val selectedIndex: MutableIntState,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this lookup throws IndexOutOfBoundsException.
        val item = items[index]
        // Reading intValue during composition subscribes this row to the state, so a new selection
        // recomposes the rows whose highlight changes.
        val isSelected = index == selectedIndex.intValue
        val bgColor =
            if (isSelected) {
                MaterialTheme.colorScheme.primaryContainer.isianTegas()
            } else {
                Color.Transparent
            }

        // The background and clickable are applied before the padding, so the highlight and the
        // touch area both cover the padded space.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .background(bgColor)
                    .clickable { onItemClick(item) }
                    .padding(
                        horizontal = CommonUiDimens.spacingMd,
                        vertical = CommonUiDimens.spacingSm,
                    ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header: nama pelanggan
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With weight(1f) the name only takes the width left after the balance text is
                // measured. A long name is cut to one ellipsized line and never pushes the balance
                // off the row.
                Text(
                    text = item.nama,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
                // A null balance counts as 0.0. Any positive balance, such as 1500.0, is drawn in
                // red, while 0.0 or a negative value uses the primary color.
                val saldo = item.saldo ?: 0.0
                Text(
                    text = saldo.formatCurrency(),
                    color = if (saldo > 0.0) Color.Red else MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Row detail: kode, telepon, point, tgl, alamat
            Row(
                modifier =
                    Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Kode pelanggan
                BadgeBox(
                    text = item.kode,
                    color = MaterialTheme.colorScheme.outline,
                )

                // Telepon
                if ((item.telepon ?: "").isNotBlank()) {
                    // This badge is skipped when the phone is null, empty or only whitespace.
                    BadgeBox(
                        text = item.telepon ?: "",
                        color = MaterialTheme.colorScheme.secondary,
                    )
                }

                // Point
                val pointPelanggan = item.point ?: 0.0
                // A null point value becomes 0.0, so both a missing value and a value of zero or
                // below hide this badge.
                if (pointPelanggan > 0) {
                    BadgeBox(
                        text = "Point ${pointPelanggan.formatThousandSeparator()}",
                        color = MaterialTheme.colorScheme.tertiary,
                        description = "Point pelanggan saat ini",
                    )
                }

                // Warna badge masa berlaku point mengikuti kondisi kedaluwarsa relatif terhadap sekarang.
                val waktuSekarang = DateTimeUtils.getCurrentDateTimeString()
                // One timestamp string is passed to both PointPelanggan calls, so the label text
                // and its color are judged against the same moment.
                val keteranganMasaBerlaku =
                    PointPelanggan.keteranganKedaluwarsa(
                        pointExpired = item.pointExpired,
                        waktuSekarang = waktuSekarang,
                        nonPoint = item.nonPoint,
                    )
                // A blank label hides the validity badge entirely, and then the expiry check below
                // is not run.
                if (keteranganMasaBerlaku.isNotBlank()) {
                    val isKedaluwarsa =
                        PointPelanggan.pointKedaluwarsa(
                            pointExpired = item.pointExpired,
                            waktuSekarang = waktuSekarang,
                        )
                    // The badge uses the error color when the points are expired and the tertiary
                    // color otherwise.
                    BadgeBox(
                        text = keteranganMasaBerlaku,
                        color =
                            if (isKedaluwarsa) {
                                MaterialTheme.colorScheme.error
                            } else {
                                MaterialTheme.colorScheme.tertiary
                            },
                        description = "Masa berlaku point pelanggan",
                    )
                }

                // Tanggal registrasi
                val tglRegister = item.registered
                // Null or blank registration values show no badge.
                if (!tglRegister.isNullOrBlank()) {
                    // take(10) keeps at most the first 10 characters. A 19-character value shows
                    // its first 10, and a shorter value is shown whole.
                    BadgeBox(
                        text = "Daftar ${tglRegister.take(10)}",
                        color = MaterialTheme.colorScheme.outline,
                        description = "Tanggal pelanggan terdaftar",
                    )
                }

                // Nilai konversi per pelanggan
                val konversi = item.pointKonversi
                // Any non-null conversion value is shown, including zero. This differs from the
                // point badge, which needs a value above zero.
                if (konversi != null) {
                    BadgeBox(
                        text = "Konv ${konversi.formatThousandSeparator()}",
                        color = MaterialTheme.colorScheme.secondary,
                        description = "Rasio rupiah → point khusus pelanggan ini",
                    )
                }

                // Alamat (opsional)
                if ((item.alamat ?: "").isNotBlank()) {
                    // A weighted child is measured after the unweighted badges, so the address
                    // fills only the width that is left and is ellipsized to one line.
                    Text(
                        text = item.alamat ?: "",
                        modifier = Modifier.weight(1f).padding(start = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            // The divider sits inside the padded column, so every row ends with its own separator
            // line.
            HorizontalDivider(
                modifier = Modifier.fillMaxWidth().padding(top = CommonUiDimens.spacingSm),
                color = MaterialTheme.colorScheme.outlineVariant.garisTegas(),
            )
        }
    }
}
