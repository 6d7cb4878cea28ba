/*
 * Declares an enum with exactly three constants: SudahSesuai, Sisipkan and TidakAda.
 */
package snr.keikopos.feature.master

enum class HasilCariMaster { SudahSesuai, Sisipkan, TidakAda }
