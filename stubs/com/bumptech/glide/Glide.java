// Stand-in for Glide (not served): the one chain called, with(activity).load(model).into(view). The
// image (a file path or an http(s) URL) is read and decoded on its own thread and set on the UI thread.
package com.bumptech.glide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Glide {
    private final Activity activity;
    private Object model;

    private Glide(Activity activity) {
        this.activity = activity;
    }

    public static Glide with(Activity activity) {
        return new Glide(activity);
    }

    public Glide load(Object model) {
        this.model = model;
        return this;
    }

    public void into(final ImageView view) {
        final String source = model == null ? null : model.toString();
        if (source == null || source.isEmpty()) {
            return;
        }
        // This stub starts a new thread and decodes the full image every time with no cache; Glide
        // instead caches results and scales images down to the view's size.
        new Thread(() -> {
            try (InputStream in = source.startsWith("http") ? new URL(source).openStream() : new FileInputStream(source)) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                activity.runOnUiThread(() -> view.setImageBitmap(bitmap));
            } catch (IOException e) {
                Log.w("Glide", "load failed: " + source + " " + e);
            }
        }).start();
    }
}
