/*
 * Robolectric tests of the multi image picker flow. A picker call from HostActivity opens
 * PhotoFolderActivity, which opens PhotoActivity for one folder, which can open BigPhotoActivity
 * as a full-size pager. A fake MediaStore provider serves five image files in two folders. Each
 * screen's result is handed back by hand up the chain until the plugin answers the Reply with a
 * list of path maps. The tests check folder grouping and counts, pick numbering and the maxLength
 * limit. They also check that a denied permission or a back press answers null, while a second
 * call made during a pending one is never answered.
 */
package com.ralsaren.multiimagepickerplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralsaren.example.HostActivity;
import com.ralsaren.example.Reply;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /** MediaStore as the device would serve it: one row per image file, newest first. */
    public static class Images extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates sees the rows setUp fills; it is
         * cleared in each setUp because static state outlives a test.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.size(); i++) {
                // Each row is the path and a value counting down from 1000, so the first path is
                // the newest; addRow needs exactly as many values as the requested projection has
                // columns.
                cursor.addRow(new Object[]{paths.get(i), 1000 - i});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private HostActivity host;
    /**
     * Paths of the three Camera folder files in provider order, used to check which files the
     * picker returns.
     */
    private final List<String> camera = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Registers the fake under MediaStore's authority so the picker's image queries reach it.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        Images.paths.clear();
        // Folders follow the parent directories, so these five files give Camera with 3 images and
        // Screenshots with 2.
        for (String name : new String[]{"Camera/c1.jpg", "Camera/c2.jpg", "Camera/c3.jpg", "Screenshots/s1.png", "Screenshots/s2.png"}) {
            File file = new File(host.getFilesDir(), name);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Writes a few bytes so each path names a real, non-empty file.
                out.write(name.getBytes());
            }
            Images.paths.add(file.getPath());
        }
        camera.addAll(Images.paths.subList(0, 3));
    }

    /**
     * Starts the picker with maxLength and returns the Reply unanswered; it is answered only after
     * the screens' results travel back to the host.
     */
    private Reply picker(int max) {
        Reply reply = new Reply();
        host.call("multi_image_picker_plugin", "picker", Collections.singletonMap("maxLength", max), reply);
        return reply;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // peek leaves the started request queued so returnResult can take it later; the class
        // check proves which screen was opened.
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the screen's result back to the one that started it, as the system does. */
    private static void returnResult(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        // getNext removes the request from the queue, so each screen's result is delivered once,
        // and only after the screen has finished.
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static View cell(RecyclerView grid, int position) {
        // Runs pending main-looper work so the RecyclerView has laid out its holders; a holder
        // that is not laid out would be null.
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String label(RecyclerView grid, int position) {
        return ((TextView) cell(grid, position).findViewById(R.id.tv_check)).getText().toString();
    }

    private static void check(RecyclerView grid, int position) {
        cell(grid, position).findViewById(R.id.tv_check).performClick();
    }

    private PhotoFolderActivity folders() throws InterruptedException {
        PhotoFolderActivity folders = open(host, PhotoFolderActivity.class);
        RecyclerView list = folders.findViewById(R.id.rcy_photo_floder);
        // The folder list needs real time to load, so this polls up to 250 times every 20 ms,
        // about 5 s, until the adapter is set.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return folders;
    }

    @Test
    public void picksFromAFolderInOrderUpToTheLimit() throws Exception {
        // Granting storage first means the picker opens the folder screen without asking for
        // permission.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Reply reply = picker(2);
        PhotoFolderActivity folders = folders();
        RecyclerView list = folders.findViewById(R.id.rcy_photo_floder);
        // Two folders from five files: Camera first with (3), then Screenshots with (2).
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) cell(list, 0).findViewById(R.id.tv_floder)).getText().toString());
        assertEquals("(3)", ((TextView) cell(list, 0).findViewById(R.id.tv_count)).getText().toString());
        assertEquals("(2)", ((TextView) cell(list, 1).findViewById(R.id.tv_count)).getText().toString());

        cell(list, 0).performClick();
        PhotoActivity album = open(folders, PhotoActivity.class);
        TextView sum = album.findViewById(R.id.tv_picksum);
        RecyclerView grid = album.findViewById(R.id.rcy_photo_floder);
        assertEquals("已选择0/2张", sum.getText().toString());
        assertFalse(album.findViewById(R.id.tv_complete).isEnabled());

        // Pick order, not grid position, sets the numbers: picking position 2 then 0 labels them 1
        // and 2.
        check(grid, 2);
        check(grid, 0);
        assertEquals("1", label(grid, 2));
        assertEquals("2", label(grid, 0));
        assertEquals("已选择2/2张", sum.getText().toString());
        // at the limit the third image is dimmed and refused
        assertEquals(0.3f, cell(grid, 1).getAlpha(), 0.001);
        check(grid, 1);
        assertEquals("", label(grid, 1));
        // unpicking renumbers
        check(grid, 2);
        assertEquals("1", label(grid, 0));
        assertEquals(1f, cell(grid, 1).getAlpha(), 0.001);

        // The pager opens at the tapped position 1; checking there makes it pick number 2, so
        // moving to position 2 and checking is refused at the limit of 2.
        cell(grid, 1).findViewById(R.id.iv_thumb).performClick();
        BigPhotoActivity pager = open(album, BigPhotoActivity.class);
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.vp)).getCurrentItem());
        pager.findViewById(R.id.tv_check).performClick();
        assertEquals("2", ((TextView) pager.findViewById(R.id.tv_check)).getText().toString());
        ((ViewPager) pager.findViewById(R.id.vp)).setCurrentItem(2);
        pager.findViewById(R.id.tv_check).performClick();
        assertEquals("已到选择数量上限", ShadowToast.getTextOfLatestToast());
        assertFalse(pager.findViewById(R.id.tv_check).isSelected());

        // Complete in the pager ends all three screens; results are returned innermost first, and
        // the host's result finally answers the reply.
        pager.findViewById(R.id.tv_complete).performClick();
        returnResult(album, pager);
        returnResult(folders, album);
        returnResult(host, folders);
        List<?> paths = (List<?>) reply.value;
        assertEquals(2, paths.size());
        // The picks are Camera positions 0 and 1, returned in pick order as maps with a path key.
        assertEquals(camera.get(0), ((Map<?, ?>) paths.get(0)).get("path"));
        assertEquals(camera.get(1), ((Map<?, ?>) paths.get(1)).get("path"));
    }

    @Test
    public void deniedOrBackAnswersNullAndASecondCallWaits() throws Exception {
        // Without READ_EXTERNAL_STORAGE, the picker first requests it under the delegate's request
        // code.
        Reply denied = picker(3);
        assertEquals(ImagePickerDelegate.REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION,
                shadowOf(host).getLastRequestedPermission().requestCode);
        // Denying the request answers the pending reply with null.
        host.onRequestPermissionsResult(ImagePickerDelegate.REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(denied.answered);
        assertNull(denied.value);

        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Reply back = picker(3);
        // This second call comes while the first is still pending, and it stays unanswered even
        // after the first ends.
        Reply second = picker(1);
        PhotoFolderActivity folders = folders();
        // The folder screen's back control ends the flow, and the plugin answers the first call
        // with null.
        folders.findViewById(R.id.iv_bcak).performClick();
        returnResult(host, folders);
        assertTrue(back.answered);
        assertNull(back.value);
        assertFalse(second.answered);
    }
}
