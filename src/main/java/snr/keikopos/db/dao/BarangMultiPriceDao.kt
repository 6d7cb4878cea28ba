/*
 * Looks up BarangMultiPrice rows by barcode through the shared KeikoDatabase query path.
 */
package snr.keikopos.db.dao

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.angka
import snr.keikopos.db.entities.BarangMultiPriceEntity
import snr.keikopos.db.teks

class BarangMultiPriceDao(private val db: KeikoDatabase) {
    /**
     * Returns every row with exactly this barcode, possibly none or several.
     */
    fun selectByBarcode(barcode: String): List<BarangMultiPriceEntity> =
        db.kueri("SELECT id, kode, barcode, harga FROM BarangMultiPrice WHERE barcode = ?", barcode) { rs ->
            BarangMultiPriceEntity(rs.getString("id"), rs.getString("kode"), rs.teks("barcode"), rs.angka("harga"))
        }
}
