/*
 * Overlay view that strokes a closed green polygon through the points last passed to setPoints, in
 * the view's pixel coordinates. setPoints triggers a redraw through invalidate.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: the outline of the paper found in the frame, nothing for null.
 */
public class MyPreview extends View {
    /**
     * Stroke only, 6 px wide, so the camera image inside the outline stays visible.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Point[] points;

    public MyPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setPoints(Point[] points) {
        this.points = points;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) {
            return;
        }
        Path path = new Path();
        // Starts at the first point and joins the rest in array order. close adds the edge back to
        // the first point, so four corners draw a quadrilateral.
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
