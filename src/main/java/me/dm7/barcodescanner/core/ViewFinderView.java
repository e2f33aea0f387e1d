package me.dm7.barcodescanner.core;

import android.content.Context;
import android.util.AttributeSet;

public class ViewFinderView extends ViewFinderView2  {

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFinderView(Context context) {
        super(context);
    }
}
