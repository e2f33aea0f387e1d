/*
 * Recolors the inherited path paint before the pattern path is drawn. In Wrong display mode it
 * uses the optional wrong-path color. In every other mode it uses the inherited
 * aplColorPatternPath.
 */
package group.pals.android.lib.ui.lockpattern.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A variant of {@link LockPatternViewRoot} with extra "wrong" path color.
 */
public class LockPatternView extends LockPatternViewRoot {

    /**
     * Null means no separate wrong color, so in Wrong mode the paint keeps whatever color it
     * already had.
     */
    private Integer aplColorPatternPathForWrong;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPatternView(Context context) {
        super(context);
    }

    public Integer getAplColorPatternPathForWrong() {
        return aplColorPatternPathForWrong;
    }

    public void setAplColorPatternPathForWrong(Integer aplColorPatternPathForWrong) {
        this.aplColorPatternPathForWrong = aplColorPatternPathForWrong;
    }

    @Override
    protected void onBeforeDrawPath() {
        // The paint's current color is compared first so that setColor runs only when the color
        // actually changes.
        final int prevColor = mPathPaint.getColor();
        switch (getDisplayMode()) {
            case Wrong:
                if (aplColorPatternPathForWrong != null && aplColorPatternPathForWrong.intValue() != prevColor) {
                    mPathPaint.setColor(aplColorPatternPathForWrong.intValue());
                }
                break;
            default:
                // Resetting to aplColorPatternPath here keeps a wrong color from a previous
                // Wrong-mode draw from lingering.
                if (aplColorPatternPath != prevColor) {
                    mPathPaint.setColor(aplColorPatternPath);
                }
                break;
        }
    }
}
