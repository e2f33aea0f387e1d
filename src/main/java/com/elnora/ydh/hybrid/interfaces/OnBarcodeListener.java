package com.elnora.ydh.hybrid.interfaces;

/**
 * Implemented by the screens that host the scanner: the scanner fragment reports barcodes here,
 * and BarcodePlugin shows or hides the camera and registers itself for the barcodes.
 */
public interface OnBarcodeListener extends OnBarcodeUpdateListener {

    void hideCamera();

    /**
     * @param marginTop top margin of the scanner panel, as the page sends it
     */
    void showCamera(int marginTop);

    /**
     * BarcodePlugin passes itself here so each barcode reaches the page through it.
     */
    void setOnBarcodeUpdateListener(OnBarcodeUpdateListener barcodeUpdateListener);
}
