package me.dm7.barcodescanner.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

public class ViewFinderView2 extends ViewFinderView1 {


    public ViewFinderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFinderView2(Context context) {
        super(context);
    }

    @Override
    public void drawViewFinderBorder(Canvas canvas) {
        Paint paint = new Paint();
        Resources resources = getResources();
        //底色
        paint.setColor(resources.getColor(R.color.viewfinder_border));
        paint.setStyle(Paint.Style.FILL);
        int defaultLineWidth = resources.getInteger(R.integer.viewfinder_border_width);
        int defaultLineLength = resources.getInteger(R.integer.viewfinder_border_length);
        Rect frame = getFramingRect();
        Point p1 = new Point(frame.left - defaultLineWidth, frame.top - defaultLineWidth);
        Point p2 = new Point(frame.left - defaultLineWidth, frame.bottom + defaultLineWidth);
        Point p3 = new Point(frame.right + defaultLineWidth, frame.top - defaultLineWidth);
        Point p4 = new Point(frame.right + defaultLineWidth, frame.bottom + defaultLineWidth);
        canvas.drawRect(p1.x, p1.y, p1.x + defaultLineWidth, p1.y + defaultLineLength, paint);
        canvas.drawRect(p1.x, p1.y, p1.x + defaultLineLength, p1.y + defaultLineWidth, paint);
        canvas.drawRect(p2.x, p2.y - defaultLineLength, p2.x + defaultLineWidth, p2.y, paint);
        canvas.drawRect(p2.x, p2.y - defaultLineWidth, p2.x + defaultLineLength, p2.y, paint);
        canvas.drawRect(p3.x - defaultLineLength, p3.y, p3.x, p3.y + defaultLineWidth, paint);
        canvas.drawRect(p3.x - defaultLineWidth, p3.y, p3.x, p3.y + defaultLineLength, paint);
        canvas.drawRect(p4.x - defaultLineLength, p4.y - defaultLineWidth, p4.x, p4.y, paint);
        canvas.drawRect(p4.x - defaultLineWidth, p4.y - defaultLineLength, p4.x, p4.y, paint);
    }
}
