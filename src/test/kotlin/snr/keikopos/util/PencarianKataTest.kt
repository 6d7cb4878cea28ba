package snr.keikopos.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import snr.keikopos.shared.point.PointPelanggan

class PencarianKataTest {
    /** Setiap kata harus ada utuh di salah satu bidang; urutan dan huruf besar/kecil bebas; null dilewati. */
    @Test
    fun cocokKataUrutanBebas() {
        val bidang = arrayOf("PJ-0012", null, "Budi Santoso", "2024-05-01")
        assertTrue(cocokKata(bidang, "santoso pj-0012"))
        // Extra spaces and case are ignored, and "2024-05" matches as part of "2024-05-01".
        assertTrue(cocokKata(bidang, "  BUDI   2024-05 "))
        // An empty query matches any row.
        assertTrue(cocokKata(bidang, ""))
        assertFalse(cocokKata(bidang, "budi rina"))
        // Kata tidak boleh menyeberang dua bidang.
        assertFalse(cocokKata(bidang, "santoso2024"))
    }

    @Test
    fun polaLikeDariKata() {
        // Each word is wrapped in % and kept in order, so "jaya budi" would not match "budi jaya".
        assertEquals("%budi%jaya%", polaLikeKata("  budi   jaya "))
        // A blank query gives "%", which matches every row.
        assertEquals("%", polaLikeKata("   "))
    }

    /** Tanggal saja berlaku sampai akhir hari itu; non point dan tanpa tanggal tidak berketerangan. */
    @Test
    fun masaBerlakuPoint() {
        val sekarang = "2024-05-01 10:00:00"
        // A date with no time stays valid until the end of that day.
        assertFalse(PointPelanggan.pointKedaluwarsa("2024-05-01", sekarang))
        assertTrue(PointPelanggan.pointKedaluwarsa("2024-04-30", sekarang))
        // A full timestamp is compared exactly, so 09:59:59 counts as expired at 10:00:00.
        assertTrue(PointPelanggan.pointKedaluwarsa("2024-05-01 09:59:59", sekarang))
        assertFalse(PointPelanggan.pointKedaluwarsa(null, sekarang))
        assertEquals("Exp 2024-04-30 (kedaluwarsa)", PointPelanggan.keteranganKedaluwarsa("2024-04-30", sekarang, 0))
        // The label drops the time part.
        assertEquals("Exp 2024-06-01", PointPelanggan.keteranganKedaluwarsa("2024-06-01 00:00:00", sekarang, 0))
        // A nonzero third argument gives empty text, even for a past date.
        assertEquals("", PointPelanggan.keteranganKedaluwarsa("2024-04-30", sekarang, 1))
        assertEquals("", PointPelanggan.keteranganKedaluwarsa(" ", sekarang, 0))
    }
}
