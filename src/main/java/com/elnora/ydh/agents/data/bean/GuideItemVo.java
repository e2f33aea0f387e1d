package com.elnora.ydh.agents.data.bean;

import android.view.View;

/**
 * 引导页: background (or title) image, picture, and the listener of the begin button (null hides
 * it).
 */
public class GuideItemVo {

    /**
     * Drawable resource ids. There are no setters, so they are fixed once built.
     */
    private int bgImageRes;
    private int imageRes;
    private View.OnClickListener onClickBeginListener;

    public GuideItemVo(int bgImageRes, int imageRes, View.OnClickListener onClickBeginListener) {
        this.bgImageRes = bgImageRes;
        this.imageRes = imageRes;
        this.onClickBeginListener = onClickBeginListener;
    }

    public int getBgImageRes() {
        return bgImageRes;
    }

    public int getImageRes() {
        return imageRes;
    }

    public View.OnClickListener getOnClickBeginListener() {
        return onClickBeginListener;
    }
}
