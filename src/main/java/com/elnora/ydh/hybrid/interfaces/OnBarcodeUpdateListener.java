package com.elnora.ydh.hybrid.interfaces;

/**
 * Receives each barcode that was scanned or typed.
 */
public interface OnBarcodeUpdateListener {
    /**
     * barcode is the scanned or typed text.
     */
    void onBarcodeUpdate(String barcode);
}
