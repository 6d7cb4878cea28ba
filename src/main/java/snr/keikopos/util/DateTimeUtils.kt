package snr.keikopos.util

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

object DateTimeUtils {
    /**
     * Zero-padded, fixed-width fields make text comparison follow time order.
     */
    private val formatWaktu = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** Waktu lokal sekarang, "yyyy-MM-dd HH:mm:ss" (urutan teksnya sama dengan urutan waktunya). */
    fun getCurrentDateTimeString(): String = LocalDateTime.now().format(formatWaktu)
}
