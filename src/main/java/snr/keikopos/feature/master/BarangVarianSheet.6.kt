package snr.keikopos.feature.master

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput

/**
 * Bottom sheet that lists and edits the variants of one item, given by kodeBarang. Messages go to
 * the caller's snackbarHostState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarangVarianSheet(
    kodeBarang: String, onDismiss: () -> Unit, snackbarHostState: SnackbarHostState
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // These lists start empty and stay empty until the load in LaunchedEffect finishes.
    var varianList by remember { mutableStateOf<List<String>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var atribut1List by remember { mutableStateOf<List<String>>(emptyList()) }
    var atribut2List by remember { mutableStateOf<List<String>>(emptyList()) }

    // Form state
    var editId by remember { mutableStateOf<String?>(null) }
    var formNilai1 by remember { mutableStateOf("") }
    var formNilai2 by remember { mutableStateOf("") }
    var formAtribut1 by remember { mutableStateOf("") }
    var formAtribut2 by remember { mutableStateOf("") }
    var formStok by remember { mutableStateOf("") }
    var formHarga by remember { mutableStateOf("") }
    var formBarcode by remember { mutableStateOf("") }
    // Toggles the add/edit sub-form. It also changes what a dismiss request does.
    var showForm by remember { mutableStateOf(false) }

    // Load data
    LaunchedEffect(kodeBarang) {
        // The flag is cleared only after both the variants and the attribute lists have been
        // assigned.
        isLoading = true

        varianList = MasterDataRepository.loadVarianBarang(context, kodeBarang)
        // Both attribute lists come from one call. They are replaced together, so the dropdowns
        // never mix results from two loads.
        MasterDataRepository.loadAttributesLists(context).let {
            atribut1List = it.atribut1List
            atribut2List = it.atribut2List
        }

        isLoading = false
    }

    ModalBottomSheet(
        onDismissRequest = { if (showForm) showForm = false else onDismiss() },
        sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true
        ),
        dragHandle = {
            BottomSheetDefaults.DragHandle(
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }) {
        // Scrolls as one column, because the open sub-form plus the header can be taller than the
        // sheet.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = CommonUiDimens.contentHorizontalPadding, vertical = CommonUiDimens.cardVerticalPadding),
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.contentSpacing)
        ) {
            Text(
                text = "Varian Barang ${kodeBarang}",
                style = commonDialogTitleStyle(),
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.fillMaxWidth()
            )

            // Forms (sub-forms)
            AnimatedVisibility(visible = showForm) {
                // Drawn with a doubled primary border and a tinted fill so it stands apart from
                // the rest of the sheet.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    elevation = CardDefaults.cardElevation(defaultElevation = CommonUiDimens.cardElevation),
                    border = BorderStroke(
                        CommonUiDimens.cardBorderThickness * 2, MaterialTheme.colorScheme.primary
                    ),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer.copy(
                            alpha = 0.3f
                        )
                    )
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
                    ) {
                        Text(
                            "Atribut", style = MaterialTheme.typography.labelMedium
                        )
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // The dropdown appears only when adding (editId is null) and known
                            // attribute names exist. Otherwise a free-text field is used, so a
                            // first attribute name can still be typed when the list is empty.
                            if (atribut1List.isNotEmpty() && editId == null) { // Hide dropdown on edit
                                // This state is remembered inside the if branch. It resets to
                                // collapsed whenever the branch leaves composition, such as when
                                // switching into edit mode.
                                var expanded by remember { mutableStateOf(false) }
                                ExposedDropdownMenuBox(
                                    expanded = expanded,
                                    onExpandedChange = { expanded = it },
                                    modifier = Modifier.weight(1f)
                                ) {
                                    CustomDropdown(selectedOption = formAtribut1,
                                        onOptionSelected = { formAtribut1 = it },
                                        options = atribut1List,
                                        expanded = expanded,
                                        label = "Atribut 1",
                                        onExpandedChange = { expanded = it },
                                        placeholder = ""
                                    )
                                }
                            } else {
                                CustomInput(value = formAtribut1,
                                    onValueChange = { formAtribut1 = it },
                                    label = "Atribut 1",
                                    modifier = Modifier.weight(1f),
                                    placeholder = "Masukkan nama atribut 1 (misal: Warna)")
                            }

                            // Marked with * as required. Atribut 2 and Nilai 2 are labelled
                            // optional.
                            CustomInput(value = formNilai1,
                                onValueChange = { formNilai1 = it },
                                label = "Nilai 1 *",
                                modifier = Modifier.weight(1f),
                                placeholder = "Nilai atribut 1 (wajib diisi)")
                        }

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Same rule as Atribut 1. Each row decides separately, so one can be a
                            // dropdown while the other is free text.
                            if (atribut2List.isNotEmpty() && editId == null) {
                                // Kept apart from the Atribut 1 menu state so that opening one
                                // menu does not open the other.
                                var expanded by remember { mutableStateOf(false) }
                                ExposedDropdownMenuBox(
                                    expanded = expanded,
                                    onExpandedChange = { expanded = it },
                                    modifier = Modifier.weight(1f)
                                ) {
                                    CustomDropdown(selectedOption = formAtribut2,
                                        onOptionSelected = { formAtribut2 = it },
                                        options = atribut2List,
                                        expanded = expanded,
                                        label = "Atribut 2",
                                        onExpandedChange = { expanded = it },
                                        placeholder = ""
                                    )
                                }
                            } else {
                                CustomInput(value = formAtribut2,
                                    onValueChange = { formAtribut2 = it },
                                    label = "Atribut 2",
                                    modifier = Modifier.weight(1f),
                                    placeholder = "Masukkan nama atribut 2 (opsional)")
                            }

                            CustomInput(value = formNilai2,
                                onValueChange = { formNilai2 = it },
                                label = "Nilai 2",
                                modifier = Modifier.weight(1f),
                                placeholder = "Nilai atribut 2 (opsional)")
                        }

                        // Barcode and Harga
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            CustomInput(value = formBarcode,
                                onValueChange = { formBarcode = it },
                                label = "Barcode",
                                modifier = Modifier.weight(1f),
                                placeholder = "Barcode khusus untuk varian ini")
                            // Kept as a String so that blank, which per its label means use the
                            // parent's price, stays distinct from "0". The Number keyboard is only
                            // a hint, so the text may still be non-numeric.
                            CustomInput(value = formHarga,
                                onValueChange = { formHarga = it },
                                label = "Harga (kosong=induk)",
                                modifier = Modifier.weight(1f),
                                placeholder = "Harga varian (kosong = gunakan harga induk)",
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                            )
                        }

                        // Stok
                        CustomInput(value = formStok,
                            onValueChange = { formStok = it },
                            label = "Stok (qty/panjang)",
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = "Jumlah stok varian (qty atau panjang)",
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))

                        // Save button
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The lambda reads the form fields when the button is clicked, not
                            // when it is built, because delegated `by` vars read through their
                            // State. So the form fields need not be remember keys. isLoading,
                            // varianList and showForm reach the save call as plain values, so the
                            // call cannot reassign these locals.
                            val onSave = remember(
                                scope,
                                snackbarHostState,
                                kodeBarang
                            ) {
                                {
                                    barangVarianSheetSave(
                                        scope,
                                        snackbarHostState,
                                        kodeBarang,
                                        formNilai1,
                                        formBarcode,
                                        editId,
                                        formNilai2,
                                        formAtribut1,
                                        formAtribut2,
                                        formStok,
                                        formHarga,
                                        isLoading,
                                        varianList,
                                        showForm
                                    )
                                }
                            }
                            CustomButton(
                                text = "SIMPAN",
                                onClick = onSave,
                                icon = Icons.Default.CheckCircle,
                                backgroundColor = MaterialTheme.colorScheme.primary,
                                contentColor = MaterialTheme.colorScheme.onPrimary,
                                contentDescription = "Simpan data varian barang"
                            )
                        }
                    }
                }
            }
        }
    }
}
