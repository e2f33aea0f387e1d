package com.elnora.ydh.agents.utils.simple;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框工具类
 */
public class DialogUtils {

    private DialogUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Sizes the dialog window to a share of the screen width and sets its opacity; it takes effect
     * on a dialog that is already shown.
     */
    public static void setDialogWidthSize(Context context, Dialog dialog, float widthScale, float alpha) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // E.g. a 1080-pixel-wide screen with widthScale 0.8 gives 864 pixels. The height is left
        // as it is.
        params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * widthScale);
        // Alpha runs from 0, fully transparent, to 1, opaque.
        params.alpha = alpha;
        window.setAttributes(params);
    }
}
