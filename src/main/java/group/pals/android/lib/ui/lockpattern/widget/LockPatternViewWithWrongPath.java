package group.pals.android.lib.ui.lockpattern.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A variant of {@link LockPatternView} with extra "wrong" path color.
 */
public class LockPatternViewWithWrongPath extends LockPatternViewRoot {

    private Integer aplColorPatternPathForWrong;

    public LockPatternViewWithWrongPath(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockPatternViewWithWrongPath(Context context) {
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
        final int prevColor = mPathPaint.getColor();
        switch (getDisplayMode()) {
            case Wrong:
                if (aplColorPatternPathForWrong != null && aplColorPatternPathForWrong.intValue() != prevColor) {
                    mPathPaint.setColor(aplColorPatternPathForWrong.intValue());
                }
                break;
            default:
                if (aplColorPatternPath != prevColor) {
                    mPathPaint.setColor(aplColorPatternPath);
                }
                break;
        }
    }
}
