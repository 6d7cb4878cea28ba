package snr.sollero.feature.master
