/*
 * Keeps the inflated root view so findViewById can search it. The view is inflated without
 * attaching to the container, because the fragment manager adds it.
 */
package com.elnora.ydh.agents.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the native fragments: inflates initLayout, then runs initListener once the view exists.
 */
public abstract class BaseSimpleFragment extends Fragment {

    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(initLayout(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListener();
    }

    protected abstract int initLayout();

    protected void initListener() {
    }

    /**
     * Valid only after onCreateView has run; before that mRootView is null and this throws a
     * NullPointerException.
     */
    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }
}
