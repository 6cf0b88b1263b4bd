// Stand-in for SmartCropper's crop view (not served): shows the image with the outline of the crop
// points (image pixels, kept inside the image) over it; a touch drags the nearest corner, and the
// area inside the points is cut out as an upright rectangle.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

public class CropImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean autoScan = true;
    private Bitmap image;
    private Point[] cropPoints;
    private int dragged = -1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void setAutoScanEnable(boolean autoScan) {
        this.autoScan = autoScan;
    }

    /** Shows the image; with auto scan on, the crop points become the paper found in it. */
    public void setImageToCrop(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
        setCropPoints(autoScan && bitmap != null ? SmartCropper.scan(bitmap) : null);
    }

    public void setCropPoints(Point[] points) {
        cropPoints = null;
        if (points != null && image != null) {
            cropPoints = new Point[points.length];
            for (int i = 0; i < points.length; i++) {
                cropPoints[i] = inside(points[i].x, points[i].y);
            }
        }
        invalidate();
    }

    private Point inside(float x, float y) {
        return new Point((int) Math.max(0, Math.min(image.getWidth() - 1, x)),
                (int) Math.max(0, Math.min(image.getHeight() - 1, y)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the outline is drawn here; SmartCropper's view also draws a mask, guide lines and a
        // magnifier.
        if (cropPoints == null) {
            return;
        }
        float[] shown = new float[cropPoints.length * 2];
        for (int i = 0; i < cropPoints.length; i++) {
            shown[2 * i] = cropPoints[i].x;
            shown[2 * i + 1] = cropPoints[i].y;
        }
        getImageMatrix().mapPoints(shown);
        Path path = new Path();
        path.moveTo(shown[0], shown[1]);
        for (int i = 2; i < shown.length; i += 2) {
            path.lineTo(shown[i], shown[i + 1]);
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    /** A touch takes the nearest corner; it follows the finger until the finger is lifted. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cropPoints == null) {
            return super.onTouchEvent(event);
        }
        float[] touch = {event.getX(), event.getY()};
        Matrix toImage = new Matrix();
        getImageMatrix().invert(toImage);
        toImage.mapPoints(touch);
        // Any touch grabs the nearest corner however far away; SmartCropper's view drags only a
        // point touched near it, edge midpoints included.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = 0;
            for (int i = 1; i < cropPoints.length; i++) {
                if (distance(cropPoints[i], touch) < distance(cropPoints[dragged], touch)) {
                    dragged = i;
                }
            }
        }
        if (dragged >= 0) {
            cropPoints[dragged] = inside(touch[0], touch[1]);
            invalidate();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            dragged = -1;
        }
        return true;
    }

    private static double distance(Point point, float[] touch) {
        return Math.hypot(point.x - touch[0], point.y - touch[1]);
    }

    /**
     * The area inside the crop points (top-left, top-right, bottom-right, bottom-left), turned
     * upright; the whole image without points.
     */
    public Bitmap crop() {
        if (image == null) {
            return null;
        }
        if (cropPoints == null) {
            return image;
        }
        Point[] p = cropPoints;
        int width = (int) Math.max(Math.hypot(p[1].x - p[0].x, p[1].y - p[0].y), Math.hypot(p[2].x - p[3].x, p[2].y - p[3].y));
        int height = (int) Math.max(Math.hypot(p[3].x - p[0].x, p[3].y - p[0].y), Math.hypot(p[2].x - p[1].x, p[2].y - p[1].y));
        Matrix matrix = new Matrix();
        // A perspective warp in Java takes the place of the library's native crop.
        matrix.setPolyToPoly(new float[]{p[0].x, p[0].y, p[1].x, p[1].y, p[2].x, p[2].y, p[3].x, p[3].y}, 0,
                new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4);
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }
}
