/*
 * Renders one customer row of a Compose lazy list as a callable object that the list invokes with
 * its item scope and position. Each call looks up the customer by index and lays it out in up to
 * three rows: name and balance; code, tipeHarga, phone, point badge and star button; and, on
 * narrow screens, a profile badge row. The row ends with a divider. Tapping the row and tapping
 * the star each pass the item and the shared state holders to a separate action object, cached
 * with remember. Reading isWideScreen during composition decides where the profile badge goes, so
 * a change in that state recomposes the row.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.CustomerModel
import snr.keikopos.theme.garisTegas

/**
 * Because it implements the composable lambda type (LazyItemScope, Int) -> Unit, an instance can
 * be passed directly as the item content of a lazy list. The MutableState parameters are held
 * rather than copied, so the actions write into the caller's state.
 */
internal class CustomerListItemContent(
    private val items: List<CustomerModel>,
    private val useTwoPane: Boolean,
    private val formDiSheet: Boolean,
    private val terapkanCustomerKeForm: (CustomerModel) -> Unit,
    private val showListDialog: MutableState<Boolean>,
    private val showFormCustomer: MutableState<Boolean>,
    private val isWideScreen: State<Boolean>,
    private val ubahPointTarget: MutableState<CustomerModel?>,
    private val ubahPointInput: MutableState<String>,
    private val showUbahPointSheet: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this throws IndexOutOfBoundsException; the lazy list's
        // item count therefore has to match items.size.
        val item = items[index]
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(item, useTwoPane, formDiSheet) {
                        // Because of the remember keys, this action object is rebuilt only when
                        // item, useTwoPane or formDiSheet changes, not on every recomposition.
                        CustomerListSelectAction(
                            onApply = terapkanCustomerKeForm,
                            item = item,
                            useTwoPane = useTwoPane,
                            formAsSheet = formDiSheet,
                            showListDialog = showListDialog,
                            showFormCustomer = showFormCustomer
                        )
                    }
                )
                .padding(horizontal = 4.dp, vertical = 12.dp)
        ) {
            // The profile badge is built once as a lambda so that the wide layout (row two) and
            // the narrow layout (row three) share it. Their isWideScreen conditions are opposite,
            // so it is shown at most once.
            val badgeProfilCustomer: @Composable () -> Unit = {
                BadgeProfilCustomer(item)
            }

            // Row 1: Nama pajang + Saldo
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = item.nama,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // A null saldo is shown as 0.0 after formatting, never as an empty text.
                Text(
                    text = (item.saldo ?: 0.0).formatThousandSeparator(),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.primary
                )
            }

            // Row 2: Tag relasi + Kode + Telepon + Point
            Row(
                modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Badge kode
                BadgeBox(
                    text = item.kode,
                    color = MaterialTheme.colorScheme.outline
                )

                // Badge relasi harga (skema)
                val relasi = item.tipeHarga
                // Both null and whitespace-only tipeHarga values skip the badge, so the spacing
                // never shows an empty box.
                if (!relasi.isNullOrBlank()) {
                    BadgeBox(
                        text = relasi,
                        color = MaterialTheme.colorScheme.secondary
                    )
                }

                // This reads the State value during composition, so switching screen width
                // recomposes this row.
                if (isWideScreen.value) badgeProfilCustomer()

                // Telepon inline
                val telepon = item.telepon
                if (!telepon.isNullOrBlank()) {
                    BadgeBox(
                        text = telepon,
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 10.sp
                    )
                }
                // The weighted spacer takes the remaining width, pushing the point badge and star
                // button to the right end. This works because the other children in the row are
                // unweighted.
                Spacer(modifier = Modifier.weight(1f))
                // Point
                val point = item.point ?: 0.0
                // A null point is shown as 0.0, so this badge always appears, unlike the phone and
                // tipeHarga badges.
                BadgeBox(
                    text = "Point: ${point.formatThousandSeparator()}",
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 10.sp
                )
                CustomIconButton(
                    icon = Icons.Default.Star,
                    onClick = remember(item) {
                        // Cached per item, so recompositions reuse the same action until the row
                        // shows a different customer.
                        CustomerUbahPointAction(
                            item = item,
                            ubahPointTarget = ubahPointTarget,
                            ubahPointInput = ubahPointInput,
                            showUbahPointSheet = showUbahPointSheet
                        )
                    },
                    contentDescription = "Edit Point",
                    tint = MaterialTheme.colorScheme.tertiary,
                    size = 28.dp,
                    tooltip = "Edit point pelanggan ini"
                )
            }

            // Row 3: BadgeProfil di layar sempit, bila ada data terdaftar / expired / konversi
            if (!isWideScreen.value && (
                        !item.registered.isNullOrBlank() ||
                                !item.pointExpired.isNullOrBlank() ||
                                item.pointKonversi != null
                        )
            ) {
                // On narrow screens this row appears only if at least one profile value exists: a
                // non-blank registered or pointExpired, or a non-null pointKonversi. Otherwise no
                // empty row is added.
                Row(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    badgeProfilCustomer()
                }
            }
        }
        // The divider sits outside the clickable Column, so it gets neither the click target nor
        // the 4/12 dp padding.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.garisTegas())
    }
}
