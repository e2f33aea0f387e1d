/*
 * Shows a ZXing camera scanner and passes each decoded code both to the host activity through
 * IAction and, as an activity result under the "code" extra, to whoever started the activity. The
 * host must implement IAction, since onAttach casts it. The camera starts in onResume and stops in
 * onPause, so it runs only while the fragment is in the foreground, and the first result finishes
 * the host activity.
 */
package com.elnora.ydh.hybrid.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.elnora.ydh.agents.ui.view.ZXingScannerView;
import com.elnora.ydh.agents.utils.simple.LogUtils;

public class CordovaScannerFragment extends Fragment implements
        ZXingScannerView.ResultHandler {

    public static final String CODE = "code";
    IAction action;
    private ZXingScannerView mScannerView;

    public interface IAction {
        void onHandleResult(CordovaScannerFragment fragment, String barCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException here if the host activity does not implement IAction.
        action = (IAction) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mScannerView = new ZXingScannerView(getActivity());
        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set on each resume together with starting the camera, before any result
        // can arrive.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        LogUtils.d("处理扫描结果");
        String code = rawResult.getText();
        String format = rawResult.getBarcodeFormat().toString();
        LogUtils.d("Contents = " + code + ", Format = " + format);
        Intent intent = new Intent();
        intent.putExtra(CODE, code);
        // The result is set before onHandleResult, whose host may finish the activity, so the
        // returned intent carries the code either way.
        setResult(Activity.RESULT_OK, intent);
        action.onHandleResult(this, code);
        finish();
    }

    protected void finish() {
        getActivity().finish();
    }

    public final void setResult(int resultCode, Intent intent) {
        getActivity().setResult(resultCode, intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startCamera in onResume and stops the camera whenever the fragment leaves the
        // foreground.
        mScannerView.stopCamera();
    }
}
