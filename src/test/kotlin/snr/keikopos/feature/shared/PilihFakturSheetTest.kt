/*
 * Tests PilihFakturSheet over purchase invoices inserted straight into BeliHead of a temporary
 * database. The rows are read back through fakturBeliBelumLunas and mapped with toFakturPilihan.
 * The sheet's list comes from the mutable state daftar, so assigning it later recomposes the sheet
 * with new data. A separate test expects tanggalFakturRingkas to trim its input and keep the first
 * ten characters, or give "-" for null or blank.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.pressKey
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import snr.keikopos.db.DatabaseHelper

/** Pemilih faktur hutang lewat PilihFakturSheet atas faktur belum lunas di database sementara. */
@OptIn(ExperimentalTestApi::class)
class PilihFakturSheetTest {
    @get:Rule
    val rule = createComposeRule()
    private val berkas = File.createTempFile("faktur", ".db")

    @Before
    fun buka() = DatabaseHelper.open(berkas.path)

    @After
    fun hapus() {
        berkas.delete()
    }

    /**
     * Waits until exactly n nodes contain teks as a substring; with "PB-00" this counts the
     * invoice rows currently listed.
     */
    private fun jumlah(teks: String, n: Int) = rule.waitUntil(5_000) {
        rule.onAllNodesWithText(teks, substring = true).fetchSemanticsNodes().size == n
    }

    @Test
    fun fakturBelumLunas_cariUrutBebas_panahEnter_esc_kosong() {
        val sql = "INSERT INTO BeliHead VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
        // Of the three inserted invoices only two are expected as unpaid; the search and selection
        // steps below show PB-003 is the one left out.
        DatabaseHelper.database.ubah(sql, "1", "PB-001", "2024-01-05 09:00:00", "2024-02-05", "S1", "Toko Jaya", 100.0, 50.0)
        DatabaseHelper.database.ubah(sql, "2", "PB-002", "2024-01-06", null, "S2", "Sinar Baru", 200.0, 200.0)
        DatabaseHelper.database.ubah(sql, "3", "PB-003", "2024-01-07", null, "S2", "Sinar Baru", 300.0, 0.0)
        var daftar by mutableStateOf(DatabaseHelper.fakturBeliBelumLunas().map { it.toFakturPilihan() })
        var dipilih: FakturPilihan? = null
        var ditutup = false
        rule.setContent { PilihFakturSheet("Pilih Faktur Hutang", daftar, { dipilih = it }, { ditutup = true }) }
        rule.onNodeWithText("2 faktur belum lunas").assertExists()
        // Only PB-001 has a due date, and its date-time is shortened to the date; PB-002's null
        // due date is shown as "JT -".
        jumlah("Tgl 2024-01-05  •  JT 2024-02-05", 1)
        jumlah("JT -", 1)
        val cari = rule.onNode(hasSetTextAction())
        // Kata dalam urutan bebas, tiap kata cukup ada di salah satu bidang.
        cari.performTextInput("baru pb")
        jumlah("PB-00", 1)
        cari.performTextReplacement("")
        jumlah("PB-00", 2)
        // With the filter cleared and both invoices listed, two Down presses then Enter are
        // expected to select the second one, PB-002.
        cari.performKeyInput { pressKey(Key.DirectionDown); pressKey(Key.DirectionDown); pressKey(Key.Enter) }
        rule.waitUntil(5_000) { dipilih?.noTrx == "PB-002" }
        cari.performTextInput("zzz")
        rule.onNodeWithText("Tidak ada faktur yang cocok dengan pencarian.").assertExists()
        cari.performKeyInput { pressKey(Key.Escape) }
        assertTrue(ditutup)
        // An empty list must show its own message, distinct from the no-match message checked
        // above.
        daftar = emptyList()
        rule.onNodeWithText("Tidak ada faktur yang belum lunas.").assertExists()
    }

    @Test
    fun tanggalFakturRingkas_sepuluhKarakterAtauStrip() {
        assertEquals("-", tanggalFakturRingkas(null))
        assertEquals("-", tanggalFakturRingkas("   "))
        assertEquals("2024-01-05", tanggalFakturRingkas(" 2024-01-05 09:00:00"))
        assertEquals("05/01", tanggalFakturRingkas("05/01"))
    }
}
