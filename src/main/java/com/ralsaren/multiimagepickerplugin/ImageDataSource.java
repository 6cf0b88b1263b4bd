/*
 * Loading starts in the constructor. A new thread queries MediaStore for image paths ordered by
 * DATE_ADDED descending, filtered to paths beginning with path when one is given, and builds the
 * folder list. The list is posted back with runOnUiThread, so onImagesLoaded runs on the UI
 * thread. No handle to the thread is kept, so a started load can't be cancelled.
 */
package com.ralsaren.multiimagepickerplugin;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 加载手机图片。Reads the device's images from MediaStore, newest first, on a background thread
 * (all of them when path is null, else those under path), groups them by the folder that holds
 * them and hands the folders to the listener on the UI thread.
 */
public class ImageDataSource {

    public ImageDataSource(final Activity activity, final String path, final OnImagesLoadedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = load(activity, path);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onImagesLoaded(folders);
                    }
                });
            }
        }).start();
    }

    private static List<ImageFolder> load(Activity activity, String path) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        // The LIKE pattern is path followed by %, so a path of "/sdcard/DCIM" matches
        // "/sdcard/DCIM/a.jpg". A null path means no WHERE clause and every image.
        String selection = path == null ? null : MediaStore.Images.Media.DATA + " like ?";
        String[] selectionArgs = path == null ? null : new String[]{path + "%"};
        // LinkedHashMap keeps folders in first-seen order, and with the descending sort that puts
        // the folder holding the newest image first.
        Map<String, ImageFolder> folders = new LinkedHashMap<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor yields an empty list, so the listener is still called.
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                // Column 0 is DATA, the first entry of the projection.
                item.path = cursor.getString(0);
                File dir = new File(item.path).getParentFile();
                // Folders are keyed by absolute parent path, so two folders with the same name in
                // different places stay apart.
                ImageFolder folder = folders.get(dir.getAbsolutePath());
                if (folder == null) {
                    // the first row of a folder is its newest image
                    folder = new ImageFolder();
                    folder.name = dir.getName();
                    folder.path = dir.getAbsolutePath();
                    folder.cover = item;
                    folder.images = new ArrayList<>();
                    folders.put(folder.path, folder);
                }
                // Images within a folder keep the query's newest-first order.
                folder.images.add(item);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return new ArrayList<>(folders.values());
    }

    public interface OnImagesLoadedListener {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }
}
