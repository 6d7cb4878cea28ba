package snr.keikopos.feature.master

import snr.keikopos.models.BiayaModel
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.EDCModel
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.UsersModel

/**
 * Maps a customer to the kode and id pair that masterUntukKode compares, so one lookup serves
 * every master type.
 */
fun CustomerModel.sebagaiDicari() = DicariMaster(kode = kode, id = id)

/** Lihat [masterUntukKode] — sinyal kunci untuk customer adalah `kode`. */
fun customerUntukKode(sumber: List<List<CustomerModel>>, kode: String, idTerkunci: String?): CustomerModel? =
    masterUntukKode(sumber, kode, idTerkunci, CustomerModel::sebagaiDicari)

/**
 * Same mapping for suppliers: kode is matched, id is what idTerkunci is checked against.
 */
fun SupplierModel.sebagaiDicari() = DicariMaster(kode = kode, id = id)

/** Lihat [masterUntukKode] — sinyal kunci untuk supplier adalah `kode`. */
fun supplierUntukKode(sumber: List<List<SupplierModel>>, kode: String, idTerkunci: String?): SupplierModel? =
    masterUntukKode(sumber, kode, idTerkunci, SupplierModel::sebagaiDicari)

fun BiayaModel.sebagaiDicari() = DicariMaster(kode = kode, id = id)

/** Lihat [masterUntukKode] — sinyal kunci untuk biaya adalah `kode`. */
fun biayaUntukKode(sumber: List<List<BiayaModel>>, kode: String, idTerkunci: String?): BiayaModel? =
    masterUntukKode(sumber, kode, idTerkunci, BiayaModel::sebagaiDicari)

fun JenisModel.sebagaiDicari() = DicariMaster(kode = kode, id = id)

/** Lihat [masterUntukKode] — sinyal kunci untuk jenis adalah `kode`. */
fun jenisUntukKode(sumber: List<List<JenisModel>>, kode: String, idTerkunci: String?): JenisModel? =
    masterUntukKode(sumber, kode, idTerkunci, JenisModel::sebagaiDicari)

fun LokasiModel.sebagaiDicari() = DicariMaster(kode = kode, id = id)

/** Lihat [masterUntukKode] — sinyal kunci untuk lokasi adalah `kode`. */
fun lokasiUntukKode(sumber: List<List<LokasiModel>>, kode: String, idTerkunci: String?): LokasiModel? =
    masterUntukKode(sumber, kode, idTerkunci, LokasiModel::sebagaiDicari)

/**
 * For EDC the matching key is noAccount, not a kode field, so callers pass an account number as
 * kode.
 */
fun EDCModel.sebagaiDicari() = DicariMaster(kode = noAccount, id = id)

/** Lihat [masterUntukKode] — sinyal kunci untuk EDC adalah `noAccount`. */
fun edcUntukKode(sumber: List<List<EDCModel>>, kode: String, idTerkunci: String?): EDCModel? =
    masterUntukKode(sumber, kode, idTerkunci, EDCModel::sebagaiDicari)

/**
 * For users the matching key is userId; the id field still goes to id as for every other master.
 */
fun UsersModel.sebagaiDicari() = DicariMaster(kode = userId, id = id)

/** Lihat [masterUntukKode] — sinyal kunci untuk user adalah `userId`. */
fun userUntukKode(sumber: List<List<UsersModel>>, kode: String, idTerkunci: String?): UsersModel? =
    masterUntukKode(sumber, kode, idTerkunci, UsersModel::sebagaiDicari)
