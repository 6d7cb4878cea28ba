package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CommonFormSheet

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangVarianSheet(
    visible: Boolean,
    onDismiss: () -> Unit,
    kodeBarang: String,
    snackbarHostState: SnackbarHostState
) {
    // Returning before any remember call drops all of this state whenever the sheet is hidden, so
    // reopening starts with an empty form and a fresh load.
    if (!visible) return

    val scope = rememberCoroutineScope()
    val isWideScreen by AppViewportState.isWideScreenState()

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // ── Daftar varian ──
    val varianList = remember { mutableStateOf<List<BarangVarianEntity>>(emptyList()) }
    // Starts true so the first frame shows loading rather than an empty list.
    val isLoading = remember { mutableStateOf(true) }

    // ── Form input ──
    val showForm = remember { mutableStateOf(false) }
    val editId = remember { mutableStateOf<String?>(null) }

    val formAtribut1 = remember { mutableStateOf("") }
    val formNilai1 = remember { mutableStateOf("") }
    val formAtribut2 = remember { mutableStateOf("") }
    val formNilai2 = remember { mutableStateOf("") }
    val formBarcode = remember { mutableStateOf("") }
    val formHarga = remember { mutableStateOf("") }
    val formStok = remember { mutableStateOf("") }
    val statusExpanded = remember { mutableStateOf(false) }

    val showDeleteConfirmId = remember { mutableStateOf<String?>(null) }

    // ── Derive atribut key list dari data varian yang ada ──
    val atribut1List = remember(varianList.value) {
        // Variants without an attribute are skipped and repeats collapse, keeping first-seen
        // order, e.g. Warna, Warna, Ukuran gives Warna, Ukuran.
        varianList.value.mapNotNull { it.atribut1 }.distinct()
    }
    val atribut2List = remember(varianList.value) {
        varianList.value.mapNotNull { it.atribut2 }.distinct()
    }

    // ── Load data ──
    fun loadData() {
        // Runs in the composable's scope, so the load is cancelled once the sheet leaves
        // composition.
        scope.launch {
            isLoading.value = true
            varianList.value = BarangVarianDao.getVarianByKodeBarang(kodeBarang)
            isLoading.value = false
        }
    }

    // Keyed on kodeBarang so the list reloads whenever the item code changes.
    LaunchedEffect(kodeBarang) {
        loadData()
    }


    // Always true because hiding is handled by the early return.
    CommonFormSheet(
        visible = true,
        onDismiss = onDismiss,
        title = "Varian Barang: $kodeBarang",
        sheetState = sheetState,
        isWideScreen = isWideScreen,
        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing),
        footerContent = { FormRowScope ->
            formFields(showForm, editId, formAtribut1, formNilai1, formAtribut2, formNilai2, formBarcode, formHarga, formStok, FormRowScope)
        },
        content = { sheetColumnScope ->
            sheetContent(scope, kodeBarang, snackbarHostState, showForm, atribut1List, editId, formAtribut1, formNilai1, atribut2List, formAtribut2, formNilai2, formBarcode, formHarga, formStok, isLoading, varianList, showDeleteConfirmId, sheetColumnScope)
        }
    )
}
