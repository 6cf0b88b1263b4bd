/*
 * Robolectric tests of the gallery plugin's method channel, driven through HostActivity.call with
 * a Reply that waits for the answer. The first test checks getPlatformVersion, and that save
 * copies a cache file byte for byte into the public Pictures directory and broadcasts a media scan
 * for the copy. The second checks that save answers false and broadcasts nothing for a missing,
 * empty or absent filePath. It also checks that every plugin channel reports notImplemented for an
 * unknown method.
 */
package com.ralsaren.galleryplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.ralsaren.example.HostActivity;
import com.ralsaren.example.Reply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GalleryPluginTest {
    /**
     * A fresh activity per test, since JUnit creates a new instance of the class for each test
     * method.
     */
    private final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

    private Reply call(String method, Object arguments) throws InterruptedException {
        Reply reply = new Reply();
        host.call("gallery_plugin", method, arguments, reply);
        // Blocks up to 5000 ms for the channel's answer before the caller reads the value.
        return reply.await(5000);
    }

    @Test
    public void versionAndSaveCopyTheImageIntoPictures() throws Exception {
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value);

        // A fixed seed gives the same 40 KiB of random bytes each run, so the copy can be compared
        // exactly.
        byte[] image = new byte[40 * 1024];
        new java.util.Random(7).nextBytes(image);
        File source = new File(host.getCacheDir(), "shot.jpg");
        Files.write(source.toPath(), image);

        assertEquals(true, call("save", Collections.singletonMap("filePath", source.getPath())).value);

        // The copy keeps the source's file name, shot.jpg, in the Pictures directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "shot.jpg");
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
        List<Intent> broadcasts = shadowOf(host.getApplication()).getBroadcastIntents();
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(saved), broadcasts.get(0).getData());
    }

    @Test
    public void saveWithoutAReadableFileAnswersFalseAndUnknownMethodsAreNotImplemented() throws Exception {
        // Three failing cases: the key absent, an empty string, and a path to a file that does not
        // exist.
        assertEquals(false, call("save", new HashMap<String, Object>()).value);
        assertEquals(false, call("save", Collections.singletonMap("filePath", "")).value);
        Map<String, Object> missing = Collections.singletonMap("filePath", new File(host.getCacheDir(), "none.jpg").getPath());
        assertEquals(false, call("save", missing).value);
        assertTrue(shadowOf(host.getApplication()).getBroadcastIntents().isEmpty());

        // Every channel the host registers must answer notImplemented rather than fail for a
        // method it does not know.
        for (String channel : new String[]{"gallery_plugin", "qr_plugin", "multi_image_picker_plugin", "pdf_plugin", "video_plugin"}) {
            Reply reply = new Reply();
            host.call(channel, "noSuchMethod", null, reply);
            assertTrue(channel, reply.notImplemented);
        }
    }
}
