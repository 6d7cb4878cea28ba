package snr.keikopos

import androidx.compose.runtime.staticCompositionLocalOf
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.SupplierRepository

/** Repository yang dipakai layar; di program ini selalu yang lokal. */
class RepositorySwitcher {
    val customerRepository = CustomerRepository()
    val supplierRepository = SupplierRepository()
}

/**
 * The default applies only outside a provider. main supplies one remembered instance per window,
 * so every screen shares the same repositories.
 */
val LocalRepositorySwitcher = staticCompositionLocalOf { RepositorySwitcher() }
