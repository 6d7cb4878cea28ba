package snr.keikopos.global

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Keadaan layar yang dibaca layar-layar: lebar jendela (lebar mulai 840.dp) dan keyboard fisik.
 * Titik mulai memanggil [perbaruiLebar] setiap kali lebar jendela berubah; sebelum itu dianggap lebar.
 */
object AppViewportState {
    /**
     * Starts as wide, so screens draw the wide layout until the first perbaruiLebar call.
     */
    private val lebarLayar = mutableStateOf(true)

    /**
     * Returns the same State object every time, so readers update as soon as the width changes.
     */
    @Composable
    fun isWideScreenState(): State<Boolean> = lebarLayar

    /** Desktop selalu punya keyboard fisik. */
    fun isHardwareKeyboardAvailable(): Boolean = true

    fun perbaruiLebar(lebar: Dp) {
        // The bound is inclusive: 840.dp counts as wide and 839.dp as narrow.
        lebarLayar.value = lebar >= 840.dp
    }

    /**
     * Read during composition, this records a dependency on the width state.
     */
    internal val isWide: Boolean get() = lebarLayar.value
}
