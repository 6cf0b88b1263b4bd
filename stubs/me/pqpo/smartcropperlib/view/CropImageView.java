// Stand-in for SmartCropper's crop view (not served): shows the image and cuts out the area inside
// the crop points (image pixels); no dragging of the corners.
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

public class CropImageView extends ImageView {
    private boolean autoScan = true;
    private Bitmap image;
    private Point[] cropPoints;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScanEnable(boolean autoScan) {
        this.autoScan = autoScan;
    }

    /** Shows the image; with auto scan on, the crop points become the paper found in it. */
    public void setImageToCrop(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
        cropPoints = autoScan && bitmap != null ? SmartCropper.scan(bitmap) : null;
    }

    public void setCropPoints(Point[] points) {
        cropPoints = points;
    }

    /** The part of the image within the crop points' bounds; the whole image when they miss it. */
    public Bitmap crop() {
        if (image == null) {
            return null;
        }
        Rect area = new Rect(0, 0, image.getWidth(), image.getHeight());
        if (cropPoints != null) {
            Rect bounds = new Rect(cropPoints[0].x, cropPoints[0].y, cropPoints[0].x, cropPoints[0].y);
            for (Point point : cropPoints) {
                bounds.union(point.x, point.y);
            }
            if (bounds.intersect(area)) {
                area = bounds;
            }
        }
        return Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height());
    }
}
