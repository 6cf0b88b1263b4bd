// Stand-in for SmartCropper (not served): plain Java on the pixels instead of its native scanner.
package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

public class SmartCropper {
    /** How much brighter, in mean luminance, the paper must be than the rest of the frame. */
    private static final int MIN_CONTRAST = 64;

    /**
     * The corners of the bright paper on a darker ground, in the order top-left, top-right,
     * bottom-right, bottom-left; null when no such area (at least 1% of the image) stands clearly
     * brighter than the rest, as on an empty desk with sensor noise.
     */
    public static Point[] scan(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] histogram = new int[256];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
            histogram[pixels[i]]++;
        }
        int threshold = otsuThreshold(histogram, pixels.length);
        if (threshold < 0) {
            return null;
        }
        // Takes the bright pixels farthest along the two diagonals as corners; the library finds
        // the paper by edge and contour detection instead.
        Point topLeft = null, topRight = null, bottomRight = null, bottomLeft = null;
        int bright = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (pixels[y * w + x] <= threshold) {
                    continue;
                }
                bright++;
                if (topLeft == null || x + y < topLeft.x + topLeft.y) topLeft = new Point(x, y);
                if (bottomRight == null || x + y > bottomRight.x + bottomRight.y) bottomRight = new Point(x, y);
                if (topRight == null || x - y > topRight.x - topRight.y) topRight = new Point(x, y);
                if (bottomLeft == null || y - x > bottomLeft.y - bottomLeft.x) bottomLeft = new Point(x, y);
            }
        }
        if (bright * 100 < pixels.length) {
            return null;
        }
        return new Point[]{topLeft, topRight, bottomRight, bottomLeft};
    }

    /**
     * Otsu's threshold of a luminance histogram; -1 when the levels above it are not MIN_CONTRAST
     * brighter on average than those below.
     */
    private static int otsuThreshold(int[] histogram, int total) {
        long sum = 0;
        for (int t = 0; t < 256; t++) {
            sum += (long) t * histogram[t];
        }
        long sumBelow = 0;
        int countBelow = 0;
        double best = 0;
        double contrast = 0;
        int threshold = -1;
        for (int t = 0; t < 256; t++) {
            countBelow += histogram[t];
            if (countBelow == 0) continue;
            int countAbove = total - countBelow;
            if (countAbove == 0) break;
            sumBelow += (long) t * histogram[t];
            double meanBelow = (double) sumBelow / countBelow;
            double meanAbove = (double) (sum - sumBelow) / countAbove;
            double between = (double) countBelow * countAbove * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                contrast = meanAbove - meanBelow;
                threshold = t;
            }
        }
        return contrast < MIN_CONTRAST ? -1 : threshold;
    }
}
