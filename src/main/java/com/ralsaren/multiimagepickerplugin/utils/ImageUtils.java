/*
 * Bitmap helpers: one converts an NV21 preview frame to an ARGB_8888 bitmap with integer
 * arithmetic, and one compresses a bitmap to a file.
 */
package com.ralsaren.multiimagepickerplugin.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /**
     * Turns an NV21 camera frame (w x h luma bytes, then interleaved V and U for each 2 x 2 block)
     * into an ARGB bitmap.
     */
    public static Bitmap getBitmapFromByte(byte[] nv21, int w, int h) {
        int[] colors = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Each chroma row serves two luma rows, so rows 4 and 5 both read the row starting at
            // w*h + 2*w.
            int uv = w * h + (y >> 1) * w;
            for (int x = 0; x < w; x++) {
                int luma = (nv21[y * w + x] & 0xff) - 16;
                // x & ~1 rounds x down to an even number, so pixels x and x+1 read the same V,U
                // pair.
                int v = (nv21[uv + (x & ~1)] & 0xff) - 128;
                int u = (nv21[uv + (x & ~1) + 1] & 0xff) - 128;
                // Coefficients are fixed point with 10 fraction bits, which clamp removes with
                // >>10. For example, luma byte 235 with neutral chroma of 128 gives c = 1192*219 =
                // 261048, which shifts to 254 for r, g and b.
                int c = 1192 * Math.max(luma, 0);
                int r = clamp(c + 1634 * v);
                int g = clamp(c - 833 * v - 400 * u);
                int b = clamp(c + 2066 * u);
                colors[y * w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // Shifts out the fraction bits and pins the result to 0..255, so out-of-range sums can't
        // spill into the neighbouring channel's bits.
        return Math.min(Math.max(value >> 10, 0), 255);
    }

    /**
     * True when the bitmap was written to path in that format.
     */
    public static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Uses quality 90 and returns what compress reports. Try-with-resources closes the
            // stream on both paths.
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            Log.e("ImageUtils", "保存图片失败 " + e.getLocalizedMessage());
            return false;
        }
    }
}
