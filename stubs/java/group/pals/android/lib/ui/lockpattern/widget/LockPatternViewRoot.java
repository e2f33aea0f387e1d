/*
 * Stand-in for the base widget of the lock-pattern library (group.pals.android.lib.ui.lockpattern) that the
 * project carried: a 3x3 pattern view drawn on a canvas and driven by touch events, with only the members
 * the app's LockPatternView and the gesture screens use.
 */
package group.pals.android.lib.ui.lockpattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LockPatternViewRoot extends View {

    /**
     * One dot of the 3x3 grid; there is one instance per dot, so equal cells are the same object.
     */
    public static class Cell {
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /**
     * How the drawn pattern is shown; Animate is drawn like Correct here.
     */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /** Paint of the lines between the chosen dots; subclasses recolour it in onBeforeDrawPath(). */
    protected final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Path colour in the normal display mode. */
    protected int aplColorPatternPath = 0xFF03B8CC;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Cell> mPattern = new ArrayList<Cell>();
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mOnPatternListener;
    private boolean mPatternInProgress;
    private float mFingerX;
    private float mFingerY;

    public LockPatternViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        mPathPaint.setColor(aplColorPatternPath);
    }

    public LockPatternViewRoot(Context context) {
        this(context, null);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public DisplayMode getDisplayMode() {
        return mDisplayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        mPattern.clear();
        mPatternInProgress = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    /**
     * Called before the path is drawn, so a subclass can set the colour of mPathPaint.
     */
    protected void onBeforeDrawPath() {
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    /**
     * The dot whose hit circle (70% of the cell) holds the point, or null.
     */
    private Cell cellAt(float x, float y) {
        float radius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    /**
     * Unlike the library's widget, which follows the platform lock screen, this stub adds no
     * skipped middle dot: a stroke from cell (0,0) straight to (0,2) records only those two cells,
     * where the library would also insert (0,1).
     */
    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        if (cell == null || mPattern.contains(cell)) {
            return;
        }
        if (!mPatternInProgress) {
            mPatternInProgress = true;
            mDisplayMode = DisplayMode.Correct;
            if (mOnPatternListener != null) {
                mOnPatternListener.onPatternStart();
            }
        }
        mPattern.add(cell);
        if (mOnPatternListener != null) {
            mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are handled even when the view is disabled. The library's widget returns false
        // there and ignores the touch.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPattern.clear();
                mPatternInProgress = false;
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                if (mPatternInProgress) {
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mPatternInProgress) {
                    mPattern.clear();
                    mPatternInProgress = false;
                    if (mOnPatternListener != null) {
                        mOnPatternListener.onPatternCleared();
                    }
                }
                break;
            default:
                return false;
        }
        mFingerX = event.getX();
        mFingerY = event.getY();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onBeforeDrawPath();
        for (int i = 1; i < mPattern.size(); i++) {
            Cell from = mPattern.get(i - 1);
            Cell to = mPattern.get(i);
            canvas.drawLine(centerX(from.getColumn()), centerY(from.getRow()),
                    centerX(to.getColumn()), centerY(to.getRow()), mPathPaint);
        }
        if (mPatternInProgress && !mPattern.isEmpty()) {
            Cell last = mPattern.get(mPattern.size() - 1);
            canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mFingerX, mFingerY, mPathPaint);
        }

        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.1f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Chosen dots take the path colour, so a wrong pattern shows in the wrong colour too.
                mDotPaint.setColor(mPattern.contains(Cell.of(row, column)) ? mPathPaint.getColor() : Color.LTGRAY);
                canvas.drawCircle(centerX(column), centerY(row), dotRadius, mDotPaint);
            }
        }
    }
}
