-- Skema database lokal; dijalankan setiap kali database dibuka (semua IF NOT EXISTS).
CREATE TABLE IF NOT EXISTS Customer (
    id TEXT PRIMARY KEY, kode TEXT NOT NULL, nama TEXT NOT NULL DEFAULT '', alamat TEXT, telepon TEXT,
    email TEXT, npwp TEXT, region TEXT, tipeHarga TEXT, saldo REAL, point REAL, pointExpired TEXT,
    pointJoined TEXT, pointKonversi REAL, registered TEXT, nonPoint INTEGER NOT NULL DEFAULT 0,
    isDeleted INTEGER NOT NULL DEFAULT 0, isSynced INTEGER NOT NULL DEFAULT 0, modifiedDate TEXT,
    rowVersion INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Supplier (
    id TEXT PRIMARY KEY, kode TEXT NOT NULL, nama TEXT, alamat TEXT, telepon TEXT, cp TEXT, email TEXT,
    npwp TEXT, saldo REAL, isDeleted INTEGER NOT NULL DEFAULT 0, isSynced INTEGER NOT NULL DEFAULT 0,
    modifiedDate TEXT, rowVersion INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS CustomerType (
    id TEXT PRIMARY KEY, nama TEXT NOT NULL, isDefault INTEGER NOT NULL DEFAULT 0,
    sortOrder INTEGER NOT NULL DEFAULT 0, isActive INTEGER NOT NULL DEFAULT 1, createdAt INTEGER,
    isDeleted INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS Barang (
    kode TEXT PRIMARY KEY, nama TEXT, jenis TEXT, supplier TEXT, satuan TEXT, harga REAL, hpp REAL,
    stok REAL, status INTEGER NOT NULL DEFAULT 1, isDeleted INTEGER NOT NULL DEFAULT 0
);
CREATE VIEW IF NOT EXISTS v_Barang AS
    SELECT kode, nama, jenis, supplier, satuan, harga, hpp, stok, status, isDeleted FROM Barang;
CREATE TABLE IF NOT EXISTS Stock (
    kode TEXT NOT NULL, lokasi TEXT NOT NULL, stok REAL NOT NULL DEFAULT 0, PRIMARY KEY (kode, lokasi)
);
CREATE TABLE IF NOT EXISTS BarangUnit (
    id TEXT PRIMARY KEY, kodeBarang TEXT NOT NULL, barcode TEXT, nama TEXT, stok REAL NOT NULL DEFAULT 0,
    stokTerjual REAL NOT NULL DEFAULT 0, harga REAL, lokasi TEXT, status TEXT, kodeProduksi TEXT,
    createdAt TEXT, modifiedAt TEXT, rowVersion INTEGER NOT NULL DEFAULT 0,
    isDeleted INTEGER NOT NULL DEFAULT 0, isSynced INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS BarangVarian (
    id TEXT PRIMARY KEY, kode TEXT NOT NULL, barcode TEXT, atribut1 TEXT, nilai1 TEXT, atribut2 TEXT,
    nilai2 TEXT, reserved_str1 TEXT, reserved_str2 TEXT, stok REAL NOT NULL DEFAULT 0, reserved_num1 REAL,
    harga REAL, rowVersion INTEGER NOT NULL DEFAULT 0, isDeleted INTEGER NOT NULL DEFAULT 0,
    isSynced INTEGER NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS BarangMultiPrice (
    id TEXT PRIMARY KEY, kode TEXT NOT NULL, barcode TEXT, harga REAL
);
CREATE TABLE IF NOT EXISTS BeliHead (
    id TEXT PRIMARY KEY, noTrx TEXT, tanggal TEXT, jTempo TEXT, supplier TEXT, namaSupplier TEXT,
    total REAL, sisaFaktur REAL
);
CREATE TABLE IF NOT EXISTS JualHead (
    id TEXT PRIMARY KEY, noTrx TEXT NOT NULL, tanggal TEXT, jTempo TEXT, customer TEXT, namaCustomer TEXT,
    total REAL, sisaFaktur REAL
);
CREATE TABLE IF NOT EXISTS AppSetting (
    kunci TEXT PRIMARY KEY, nilai TEXT
);
