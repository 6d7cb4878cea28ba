/*
 * Provides a supplier search-and-pick screen built on a generic paged master search. CariSupplier
 * passes the supplier repository's count and page queries into CariMasterBerhalaman.
 * CariMasterBerhalaman keeps the typed text, the committed search term, the page number and the
 * highlighted row in Compose state. A debounced flow turns typing into a committed term, and any
 * change of page or term reloads one page through loadPagedData. Arrow keys move the highlight,
 * and Enter or the keyboard search action picks a row. A bottom sheet hosts SupplierScreen for
 * adding a supplier and reloads the list when it closes.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.master.SupplierScreen
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.SupplierModel
import snr.keikopos.util.polaLikeKata

/**
 * Search screen bound to the supplier repository; a chosen supplier goes to onItemClick, whether
 * it was picked from the list or from the add sheet.
 */
@Composable
fun CariSupplier(
    autoFocus: Boolean = true,
    onClose: () -> Unit = {},
    onItemClick: (SupplierModel) -> Unit
) {
    // Repository supplier dari LocalRepositorySwitcher
    val supplierRepo = LocalRepositorySwitcher.current.supplierRepository

    // The unfiltered count is the size of the full supplier list, so every supplier is loaded just
    // to count them. The filtered count comes back as a Long and is turned into an Int in
    // loadPagedData. Each row key is the supplier id, or its kode when the id is blank.
    CariMasterBerhalaman(
        autoFocus = autoFocus,
        judul = "Cari Supplier",
        subjudul = "Pilih Supplier untuk transaksi",
        labelCari = "Pencarian Supplier",
        onClose = onClose,
        onItemClick = onItemClick,
        hitungSemua = { supplierRepo.getSupplierList().size },
        muatHalaman = { limit, offset -> supplierRepo.getSupplierPaged(limit, offset) },
        hitungCari = { pola -> supplierRepo.getFilteredCount(pola) },
        muatCari = { pola, limit, offset -> supplierRepo.getFilteredSupplierPaged(pola, limit, offset) },
        ikonTambah = {
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = "Tambah Supplier",
            )
        },
        ikonClear = {
            Icon(
                imageVector = Icons.Default.Clear,
                contentDescription = "Clear Search",
            )
        },
        ikonCari = {
            Icon(
                imageVector = Icons.Default.Search,
                contentDescription = null
            )
        },
        barisDaftar = { supplierList, pilihan ->
            items(
                count = supplierList.size,
                key = CariSupplierItemKey(supplierList) { _, s -> s.id.ifBlank { s.kode } },
                contentType = CariSupplierContentType(supplierList),
            ) { index ->
                CariSupplierItemContent(supplierList, onItemClick, pilihan)(this, index)
            }
        },
        isiTambah = { tutup, pilih ->
            // Panggil UI kelola supplier
            SupplierScreen(
                onClose = tutup,
                isInitialSetup = false,
                onSupplierSelected = pilih
            )
        }
    )
}

/**
 * Kerangka pencarian master berhalaman yang dipakai bersama CariSupplier dan CariCustomer:
 * [hitungSemua]/[muatHalaman] tanpa kata kunci, [hitungCari]/[muatCari] dengan pola LIKE,
 * baris daftar dari [barisDaftar], dan [isiTambah] di dalam sheet tambah (tutup = tutup sheet
 * lalu muat ulang; pilih = teruskan ke onItemClick lalu tutup sheet).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun <T> CariMasterBerhalaman(
    autoFocus: Boolean,
    judul: String,
    subjudul: String,
    labelCari: String,
    onClose: () -> Unit,
    onItemClick: (T) -> Unit,
    hitungSemua: suspend () -> Int,
    muatHalaman: suspend (limit: Long, offset: Int) -> List<T>,
    hitungCari: suspend (pola: String) -> Long,
    muatCari: suspend (pola: String, limit: Long, offset: Int) -> List<T>,
    ikonTambah: @Composable () -> Unit,
    ikonClear: @Composable () -> Unit,
    ikonCari: @Composable () -> Unit,
    barisDaftar: LazyListScope.(daftar: List<T>, pilihan: MutableIntState) -> Unit,
    isiTambah: @Composable (tutup: () -> Unit, pilih: (T) -> Unit) -> Unit,
) {
    // Used only to reload the list after the add sheet closes, because that callback runs outside
    // any effect.
    val coroutineScope = rememberCoroutineScope()

    // Menggunakan -1 untuk menandakan NO SELECTION di awal
    val pilihan = remember { mutableIntStateOf(-1) }
    // Delegates to the same state object as pilihan, which is passed to barisDaftar, so the rows
    // and the key handling read and write one highlighted index. The value -1 means no row is
    // highlighted.
    var selectedIndex by pilihan

    // FOKUS HANYA PADA TEXTFIELD UTAMA
    val keyInputRequester = remember { FocusRequester() }

    // Waits one frame so the text field is attached before focus is requested; asking for focus
    // earlier may not move focus to the field. Without autoFocus the field is left alone.
    LaunchedEffect(Unit) {
        if (!autoFocus) return@LaunchedEffect
        withFrameNanos { }

        keyInputRequester.requestFocus()
    }

    // The add sheet is composed only while this is true.
    var showAddDialog by remember { mutableStateOf(false) }

    // Variabel Pagination & Search
    var searchInput by remember { mutableStateOf(TextFieldValue("")) }
    // The term the list was last loaded for. It trails searchInput until the debounce fires, Enter
    // is pressed, the search action runs or the field is cleared. It is one of the load effect's
    // keys.
    var searchTerm by remember { mutableStateOf("") }
    // Holds only the current page of results, at most pageSize items.
    var itemList by remember { mutableStateOf(listOf<T>()) }
    var isRefreshing by remember { mutableStateOf(false) }
    // One-based page number and the other key of the load effect; every assignment that changes it
    // triggers a reload.
    var currentPage by remember { mutableIntStateOf(1) }
    val pageSize = 20
    var totalCount by remember { mutableIntStateOf(0) }
    // Never below 1, even when there are no results, so the pager reads "Page 1 of 1".
    var totalPages by remember { mutableIntStateOf(1) }

    // Kept outside the loading branch, so the scroll position survives while the spinner replaces
    // the list.
    val listState = rememberLazyListState()

    // State sheet tambah
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Sinkronisasi Input ke Search
    LaunchedEffect(Unit) {
        // Only text that stays unchanged for 300 ms reaches collectLatest. The equality check
        // avoids a redundant reset when Enter or the clear button has already committed the same
        // text.
        snapshotFlow { searchInput.text }
            .debounce(300L)
            .collectLatest { text ->
                if (searchTerm != text) {
                    // Both keys of the load effect change in the same snapshot, so one reload
                    // follows.
                    searchTerm = text
                    currentPage = 1
                }
            }
    }

    // Fungsi load data yang bisa dipanggil berulang (pagination)
    val loadPagedData: suspend () -> Unit = {
        isRefreshing = true
        try {
            // Computed from the page number before it is clamped below. For example, page 3 with
            // pageSize 20 gives offset 40.
            val offset = (currentPage - 1) * pageSize

            // Tanpa kata kunci: hitung dari seluruh daftar; dengan kata kunci: hitung dari hasil filter
            val hasil = if (searchTerm.isBlank()) {
                // The page count rounds up. For example, 45 items give (44 / 20) + 1 = 3 pages, 40
                // items give 2 pages, and 0 items give 1 page.
                totalCount = hitungSemua()
                totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / pageSize) + 1
                // When results shrink below the current page, the page is lowered. Because
                // currentPage is an effect key, the load effect then relaunches with the clamped
                // page.
                if (currentPage > totalPages) currentPage = totalPages

                muatHalaman(pageSize.toLong(), offset)
            } else {
                // The same pattern is passed to both the count and the page query, so the page
                // count matches the filtered rows.
                val pola = polaLikeKata(searchTerm)
                totalCount = hitungCari(pola).toInt()
                totalPages = if (totalCount == 0) 1 else ((totalCount - 1) / pageSize) + 1
                if (currentPage > totalPages) currentPage = totalPages

                muatCari(pola, pageSize.toLong(), offset)
            }

            itemList = hasil
            // With a search term, the first result is highlighted so that one Enter picks it.
            // Without a term, nothing is highlighted. A term of only spaces is blank, so it loads
            // the unfiltered list, but it is not empty, so row 0 is still highlighted.
            selectedIndex = if (searchTerm.isNotEmpty() && itemList.isNotEmpty()) 0 else -1
        } catch (e: Exception) {
            // On failure, itemList and the selection keep their previous values. totalCount and
            // totalPages may already hold the new count.
            println("Error loading supplier: ${e.message}")
        } finally {
            // Runs on success and on failure, so the spinner never stays up after a load ends.
            isRefreshing = false
        }
    }

    // Load Data Pagination otomatis
    LaunchedEffect(currentPage, searchTerm) {
        // Runs once at start and again whenever currentPage or searchTerm changes. A new key value
        // cancels a load that is still running.
        loadPagedData()
    }

    // Muat ulang setiap kali isyarat sinkronisasi naik
    LaunchedEffectIsyarat {
        loadPagedData()
    }

    // Scroll List
    LaunchedEffect(selectedIndex) {
        // Keyed only on selectedIndex, so a new page that keeps the same index does not scroll
        // again. The -1 and empty-list guards keep the scroll index valid.
        if (selectedIndex >= 0 && itemList.isNotEmpty()) {
            listState.animateScrollToItem(selectedIndex)
        }
    }

    // imePadding keeps the pager and the list above the on-screen keyboard.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(CommonUiDimens.spacingSm)
            .imePadding()
    ) {
        LocalHeaderSection(
            title = judul,
            subtitle = subjudul,
            onClose = onClose
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Each keystroke returns to page 1 right away, while the term itself waits for the
            // debounce. Emptying the field drops the highlight before the reload.
            CustomInput(
                value = searchInput.text,
                onValueChange = { newValue ->
                    searchInput = TextFieldValue(newValue)
                    currentPage = 1
                    if (newValue.isEmpty()) selectedIndex = -1
                },
                label = labelCari,
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(keyInputRequester)
                    .onPreviewKeyEvent { keyEvent ->
                        if (keyEvent.type == KeyEventType.KeyDown) {
                            // Handled in the preview pass, so arrow and Enter keys act on the list
                            // before the text field sees them. Returning true consumes the key.
                            when (keyEvent.key) {
                                Key.DirectionDown -> {
                                    if (itemList.isNotEmpty()) {
                                        // Stops at the last row. From -1, the highlight moves to
                                        // row 0. For example, with 5 items at index 4, it stays at
                                        // 4.
                                        selectedIndex = (selectedIndex + 1).coerceAtMost(itemList.size - 1)
                                        true
                                    } else false
                                }
                                Key.DirectionUp -> {
                                    if (itemList.isNotEmpty()) {
                                        // Stops at row 0. From -1, coerceAtLeast also yields 0, so
                                        // Up starts a highlight too.
                                        selectedIndex = (selectedIndex - 1).coerceAtLeast(0)
                                        true
                                    } else false
                                }
                                // Enter first picks the highlighted row. If nothing is highlighted
                                // but the results match the typed text, it highlights row 0.
                                // Otherwise it commits the typed text at once without waiting for
                                // the debounce.
                                Key.Enter, Key.NumPadEnter -> {
                                    when {
                                        selectedIndex >= 0 && selectedIndex < itemList.size -> {
                                            onItemClick(itemList[selectedIndex])
                                            true
                                        }
                                        itemList.isNotEmpty() && searchInput.text == searchTerm -> {
                                            selectedIndex = 0
                                            true
                                        }
                                        else -> {
                                            searchTerm = searchInput.text
                                            currentPage = 1
                                            true
                                        }
                                    }
                                }
                                // Escape and Back close the screen without picking anything.
                                Key.Escape, Key.Back -> {
                                    onClose()
                                    true
                                }
                                else -> false
                            }
                        } else false
                    },
                placeholder = "Cari nama atau kode...",
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    when {
                        // The order here differs from hardware Enter: uncommitted text is searched
                        // first, so a highlight left from older results is not picked. Typing and
                        // pressing search can therefore take up to three presses: commit,
                        // highlight, pick.
                        searchInput.text != searchTerm -> {
                            searchTerm = searchInput.text
                            currentPage = 1
                        }
                        itemList.isNotEmpty() && selectedIndex == -1 -> {
                            selectedIndex = 0
                        }
                        selectedIndex >= 0 && selectedIndex < itemList.size -> {
                            onItemClick(itemList[selectedIndex])
                        }
                    }
                }),
                leadingIcon = ikonCari,
                trailingIcon = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Tombol Tambah
                        IconButton(onClick = { showAddDialog = true }, content = ikonTambah)
                        // Tombol Clear Search
                        if (searchInput.text.isNotEmpty()) {
                            // Clears both the typed text and the committed term directly, so the
                            // list reloads without waiting for the debounce.
                            IconButton(onClick = {
                                searchInput = TextFieldValue("")
                                searchTerm = ""
                                currentPage = 1
                                selectedIndex = -1
                            }, content = ikonClear)
                        }
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(CommonUiDimens.spacingMd))

        Box(modifier = Modifier.weight(1f)) {
            // While loading, the list and the pager are swapped for a spinner, so the page buttons
            // cannot change the page mid-load.
            if (isRefreshing) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    LazyColumn(
                        modifier = Modifier.weight(1f),
                        state = listState,
                        contentPadding = PaddingValues(bottom = 8.dp),
                    ) {
                        // The row builder receives the shared highlight state, so rows can show
                        // and change the highlighted index.
                        barisDaftar(itemList, pilihan)
                    }

                    // Navigasi Pagination
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(top = CommonUiDimens.spacingXs),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Prev is disabled on page 1. The click handler checks the bound again.
                        val isPrevEnabled = currentPage > 1
                        CustomOutlinedButton(
                            text = "Prev",
                            onClick = { if (currentPage > 1) currentPage-- },
                            modifier = Modifier.width(100.dp),
                            enabled = isPrevEnabled
                        )
                        // Shows the one-based page number and the clamped page count.
                        Text(
                            text = "Page $currentPage of $totalPages",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.outline,
                        )
                        // Next is disabled on the last page. Because totalPages is at least 1, an
                        // empty result keeps both buttons disabled.
                        val isNextEnabled = currentPage < totalPages
                        CustomOutlinedButton(
                            text = "Next",
                            onClick = { if (currentPage < totalPages) currentPage++ },
                            modifier = Modifier.width(100.dp),
                            enabled = isNextEnabled
                        )
                    }
                }
            }
        }
    }

    // Sheet tambah data master
    if (showAddDialog) {
        // The sheet stays composed only while showAddDialog is true; showSheet is always
        // passed as true here.
        CommonResponsiveSheet(
            showSheet = true,
            onDismiss = { showAddDialog = false },
            sheetState = sheetState,
            isCompact = AppViewportState.isWideScreenState().value,
            heightRatio = 0.6f,
            content = {
                Surface(
                    modifier = Modifier
                        .padding(16.dp)
                        .clickable(enabled = false) {},
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surface,
                    tonalElevation = 4.dp,
                ) {
                    // The first callback is the close action, and the second is the pick action.
                    isiTambah(
                        {
                            showAddDialog = false
                            // Muat ulang daftar biar data baru langsung terdeteksi di pencarian
                            coroutineScope.launch {
                                // The reload runs in this composable's scope, so it continues
                                // after the sheet is gone and lists a newly added item on the
                                // current page.
                                loadPagedData()
                            }
                        },
                        { item ->
                            // Teruskan item terpilih ke pemanggil lalu tutup sheet
                            onItemClick(item)
                            // This path does not reload, because the picked item has already been
                            // handed to onItemClick.
                            showAddDialog = false
                        }
                    )
                }
            }
        )
    }
}
