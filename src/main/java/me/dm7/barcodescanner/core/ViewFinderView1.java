package me.dm7.barcodescanner.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view finder over the camera preview: darkens the preview outside the framing rectangle,
 * marks the rectangle's corners and moves the scanner line down through it.
 */
public class ViewFinderView1 extends View {

    private static final long ANIMATION_DELAY = 30L;
    private static final int LASER_STEP = 6;

    private final Paint mMaskPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private final Drawable mLaser;
    private Rect mFramingRect;
    private int mLaserOffset;

    public ViewFinderView1(Context context) {
        this(context, null);
    }

    public ViewFinderView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        mMaskPaint.setColor(resources.getColor(R.color.viewfinder_mask));
        mBorderPaint.setColor(resources.getColor(R.color.viewfinder_border));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(resources.getInteger(R.integer.viewfinder_border_width_1));
        mLaser = resources.getDrawable(R.drawable.ic_scanner_line2);
        mLaser.setColorFilter(resources.getColor(R.color.viewfinder_laser), PorterDuff.Mode.SRC_IN);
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
        int side = Math.min(w, h) * 3 / 4;
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        mFramingRect = new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();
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
        canvas.drawRect(0, 0, width, frame.top, mMaskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mMaskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, mMaskPaint);
        canvas.drawRect(0, frame.bottom, width, height, mMaskPaint);
    }

    public void drawViewFinderBorder(Canvas canvas) {
        int length = getResources().getInteger(R.integer.viewfinder_border_length_1);
        Rect frame = getFramingRect();
        canvas.drawLine(frame.left, frame.top, frame.left + length, frame.top, mBorderPaint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + length, mBorderPaint);
        canvas.drawLine(frame.right, frame.top, frame.right - length, frame.top, mBorderPaint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + length, mBorderPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + length, frame.bottom, mBorderPaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - length, mBorderPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - length, frame.bottom, mBorderPaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - length, mBorderPaint);
    }

    /**
     * The scanner line, one step lower on each frame, starting again at the top.
     */
    public void drawLaser(Canvas canvas) {
        Rect frame = getFramingRect();
        int lineHeight = Math.max(mLaser.getIntrinsicHeight(), 1);
        mLaserOffset = (mLaserOffset + LASER_STEP) % Math.max(frame.height() - lineHeight, 1);
        int top = frame.top + mLaserOffset;
        mLaser.setBounds(frame.left, top, frame.right, top + lineHeight);
        mLaser.draw(canvas);
    }
}
