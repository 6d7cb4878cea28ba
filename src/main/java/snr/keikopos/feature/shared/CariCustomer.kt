/*
 * Connects the shared paged picker to the customer repository. Counting, page loading and filtered
 * search are each one repository call. Each row is drawn by CariCustomerItem, and the add action
 * opens CustomerScreen with the picker's close callback as its pop action.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.master.CustomerScreen
import snr.keikopos.models.CustomerModel
import snr.sollero.feature.shared.ComposableSingletonsCariCustomer

/**
 * Pemilih customer: kembaran [CariSupplier] (halaman, panah/Enter/Esc, tombol tambah) lewat
 * [CariMasterBerhalaman]; baris digambar [CariCustomerItem], tambah lewat CustomerScreen.
 */
@Composable
fun CariCustomer(
    autoFocus: Boolean = true,
    onClose: () -> Unit = {},
    onItemClick: (CustomerModel) -> Unit
) {
    // The repository is read from the composition local on each composition, so the lambdas below
    // call whichever repository the switcher currently provides.
    val customerRepo = LocalRepositorySwitcher.current.customerRepository

    // The unfiltered total is the size of the full customer list, while pages come from the paged
    // query. Each lazy row is keyed by its id, or by kode when the id is blank; for example, id ""
    // with kode "C01" gives key "C01". The second argument passed to isiTambah is ignored.
    CariMasterBerhalaman(
        autoFocus = autoFocus,
        judul = "Cari Customer",
        subjudul = "Pilih Customer untuk transaksi",
        labelCari = "Pencarian Customer",
        onClose = onClose,
        onItemClick = onItemClick,
        hitungSemua = { customerRepo.getCustomerList().size },
        muatHalaman = { limit, offset -> customerRepo.getCustomerPaged(limit, offset) },
        hitungCari = { pola -> customerRepo.getFilteredCount(pola) },
        muatCari = { pola, limit, offset -> customerRepo.getFilteredCustomerPaged(pola, limit, offset) },
        ikonTambah = { ComposableSingletonsCariCustomer.ikonTambah(currentComposer, 0) },
        ikonClear = { ComposableSingletonsCariCustomer.ikonClear(currentComposer, 0) },
        ikonCari = { ComposableSingletonsCariCustomer.ikonCari(currentComposer, 0) },
        barisDaftar = { customers, pilihan ->
            items(
                count = customers.size,
                key = CariCustomerItemKey(customers) { _, c -> c.id.ifBlank { c.kode } },
                contentType = CariCustomerContentType(customers),
            ) { index ->
                CariCustomerItem(customers, onItemClick, pilihan)(this, index)
            }
        },
        isiTambah = { tutup, _ -> CustomerScreen(popScreen = tutup) }
    )
}
