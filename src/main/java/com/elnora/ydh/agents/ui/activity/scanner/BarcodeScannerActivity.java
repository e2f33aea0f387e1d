/*
 * Hosts a single barcode scanner fragment and relays the barcodes it reports to one registered
 * listener. The fragment casts its host context to OnBarcodeListener when attached, so its camera
 * scans and manual entries arrive at onBarcodeUpdate here. From there they are passed to whichever
 * listener setOnBarcodeUpdateListener stored last.
 */
package com.elnora.ydh.agents.ui.activity.scanner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.elnora.ydh.agents.R;
import com.elnora.ydh.agents.base.BaseSimpleActivity;
import com.elnora.ydh.hybrid.interfaces.OnBarcodeListener;
import com.elnora.ydh.hybrid.interfaces.OnBarcodeUpdateListener;

public class BarcodeScannerActivity extends BaseSimpleActivity implements OnBarcodeListener{

    private BarcodeScannerFragment mBarcodeScannerFragment;
    private OnBarcodeUpdateListener mOnBarcodeUpdateListener;

    public static void start(Context context){
        Intent intent = new Intent(context, BarcodeScannerActivity.class);
        context.startActivity(intent);
    }

    public String getBarcode() {
        return mBarcodeScannerFragment != null ? mBarcodeScannerFragment.getBarcode() : null ;
    }

    @Override
    public void hideCamera() {
    }

    @Override
    public void showCamera(int scanPanelHeight) {
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_barcode_scanner;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fresh start adds a new fragment with an empty tip. After recreation the
        // FragmentManager has already restored the fragment, so it is looked up by the same
        // class-name tag instead of adding a second copy.
        if(savedInstanceState == null){
            mBarcodeScannerFragment = BarcodeScannerFragment.newInstance("");
            fragmentManager.beginTransaction()
                    .add(R.id.container, mBarcodeScannerFragment, BarcodeScannerFragment.class.getName())
                    .commit();
        }else{
            Fragment barcodeScannerFragment = fragmentManager.findFragmentByTag(BarcodeScannerFragment.class.getName());
            mBarcodeScannerFragment = (BarcodeScannerFragment) barcodeScannerFragment;
            fragmentManager.beginTransaction()
                    .show(barcodeScannerFragment)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the listener here means the activity stops holding a reference to it once
        // destroyed.
        mOnBarcodeUpdateListener = null;
    }

    @Override
    public void onBarcodeUpdate(String barcode) {
        // With no listener set, the barcode is simply discarded.
        if(mOnBarcodeUpdateListener != null){
            mOnBarcodeUpdateListener.onBarcodeUpdate(barcode);
        }
    }

    @Override
    public void setOnBarcodeUpdateListener(OnBarcodeUpdateListener barcodeUpdateListener) {
        // A later call replaces the earlier listener; only one is kept at a time.
        this.mOnBarcodeUpdateListener = barcodeUpdateListener;
    }
}
