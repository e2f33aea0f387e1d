/*
 * Draws a scanning overlay. Once the view has a size, onSizeChanged computes a centered square
 * frame. Each onDraw then dims everything outside that frame, draws L-shaped corner marks just
 * outside it, and moves the laser drawable down one step. Finally onDraw schedules another redraw
 * of the frame area, so the laser keeps animating while the view keeps drawing.
 */
package me.dm7.barcodescanner.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view finder over the camera preview: darkens the preview outside the framing rectangle,
 * marks the rectangle's corners and moves the scanner line down through it.
 */
public class ViewFinderView extends View {

    /**
     * Delay in milliseconds between laser animation frames, passed to postInvalidateDelayed.
     */
    private static final long ANIMATION_DELAY = 30L;
    /**
     * Pixels the laser moves down on each frame.
     */
    private static final int LASER_STEP = 6;

    private final Paint mMaskPaint = new Paint();
    private final Drawable mLaser;
    private Rect mFramingRect;
    /**
     * Laser's distance below frame.top; drawLaser wraps it back near zero with a modulo.
     */
    private int mLaserOffset;

    public ViewFinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        mMaskPaint.setColor(resources.getColor(R.color.viewfinder_mask));
        mLaser = resources.getDrawable(R.drawable.ic_scanner_line2);
        mLaser.setColorFilter(resources.getColor(R.color.viewfinder_laser), PorterDuff.Mode.SRC_IN);
    }

    public ViewFinderView(Context context) {
        this(context, null);
    }

    /**
     * A square of three quarters of the view's shorter side, in the middle of the view; null
     * before the view has a size.
     */
    public Rect getFramingRect() {
        return mFramingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080x1920 view gives side 810, left 135 and top 555, so the frame spans x
        // 135..945 and y 555..1365.
        int side = Math.min(w, h) * 3 / 4;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        mFramingRect = new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
        // onDraw can run before onSizeChanged, and the draw helpers use the frame without null
        // checks, so nothing is drawn until it exists.
        if (frame == null) {
            return;
        }
        drawViewFinderMask(canvas);
        drawViewFinderBorder(canvas);
        drawLaser(canvas);
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }

    public void drawViewFinderMask(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        Rect frame = getFramingRect();
        // Four bands cover the view: full width above, left and right beside the frame, and full
        // width below, leaving the frame itself undimmed.
        canvas.drawRect(0, 0, width, frame.top, mMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mMaskPaint);
        canvas.drawRect(0, frame.bottom, width, height, mMaskPaint);
    }

    public void drawViewFinderBorder(Canvas canvas) {
        Paint paint = new Paint();
        Resources resources = getResources();
        //底色
        paint.setColor(resources.getColor(R.color.viewfinder_border));
        paint.setStyle(Paint.Style.FILL);
        int defaultLineWidth = resources.getInteger(R.integer.viewfinder_border_width);
        int defaultLineLength = resources.getInteger(R.integer.viewfinder_border_length);
        Rect frame = getFramingRect();
        // The four corner points sit one line width outside the frame on each axis, so the marks
        // surround the frame instead of covering it.
        Point p1 = new Point(frame.left - defaultLineWidth, frame.top - defaultLineWidth);
        Point p2 = new Point(frame.left - defaultLineWidth, frame.bottom + defaultLineWidth);
        Point p3 = new Point(frame.right + defaultLineWidth, frame.top - defaultLineWidth);
        Point p4 = new Point(frame.right + defaultLineWidth, frame.bottom + defaultLineWidth);
        // Each corner gets two rectangles starting from its outer point. A bar lineWidth wide and
        // lineLength tall, plus a bar lineLength wide and lineWidth tall, together form an L.
        canvas.drawRect(p1.x, p1.y, p1.x + defaultLineWidth, p1.y + defaultLineLength, paint);
        canvas.drawRect(p1.x, p1.y, p1.x + defaultLineLength, p1.y + defaultLineWidth, paint);
        canvas.drawRect(p2.x, p2.y - defaultLineLength, p2.x + defaultLineWidth, p2.y, paint);
        canvas.drawRect(p2.x, p2.y - defaultLineWidth, p2.x + defaultLineLength, p2.y, paint);
        canvas.drawRect(p3.x - defaultLineLength, p3.y, p3.x, p3.y + defaultLineWidth, paint);
        canvas.drawRect(p3.x - defaultLineWidth, p3.y, p3.x, p3.y + defaultLineLength, paint);
        canvas.drawRect(p4.x - defaultLineLength, p4.y - defaultLineWidth, p4.x, p4.y, paint);
        canvas.drawRect(p4.x - defaultLineWidth, p4.y - defaultLineLength, p4.x, p4.y, paint);
    }

    /**
     * The scanner line, one step lower on each frame, starting again at the top.
     */
    public void drawLaser(Canvas canvas) {
        Rect frame = getFramingRect();
        // getIntrinsicHeight returns -1 for a drawable without an intrinsic height, so the value
        // is clamped to at least 1.
        int lineHeight = Math.max(mLaser.getIntrinsicHeight(), 1);
        // Example: frame height 810 and line height 10 give a modulus of 800, so the offset runs
        // 6, 12 … 798 and then 804 % 800 = 4. The max keeps the divisor positive when the line is
        // as tall as the frame.
        mLaserOffset = (mLaserOffset + LASER_STEP) % Math.max(frame.height() - lineHeight, 1);
        int top = frame.top + mLaserOffset;
        // The line spans the full frame width.
        mLaser.setBounds(frame.left, top, frame.right, top + lineHeight);
        mLaser.draw(canvas);
    }
}
