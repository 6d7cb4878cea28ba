package snr.keikopos.shared.point

/** Aturan masa berlaku point pelanggan; waktu berupa teks "yyyy-MM-dd[ HH:mm:ss]". */
object PointPelanggan {
    /**
     * Benar bila [pointExpired] sudah lewat pada [waktuSekarang]. Tanggal saja berlaku sampai akhir
     * hari itu; kosong atau null berarti tidak pernah kedaluwarsa.
     */
    fun pointKedaluwarsa(pointExpired: String?, waktuSekarang: String): Boolean {
        val exp = pointExpired?.trim()?.ifBlank { null } ?: return false
        // A date-only value is compared with today's date, so it stays valid through that whole
        // day. This relies on text order matching time order.
        return if (exp.length <= 10) exp < waktuSekarang.take(10) else exp < waktuSekarang
    }

    /** Teks badge masa berlaku point; kosong bila tanpa tanggal atau pelanggan non point (nonPoint = 1). */
    fun keteranganKedaluwarsa(pointExpired: String?, waktuSekarang: String, nonPoint: Int): String {
        // Non-point customers get no badge even when a date is stored.
        if (nonPoint == 1 || pointExpired.isNullOrBlank()) return ""
        val tgl = pointExpired.trim().take(10)
        return if (pointKedaluwarsa(pointExpired, waktuSekarang)) "Exp $tgl (kedaluwarsa)" else "Exp $tgl"
    }
}
