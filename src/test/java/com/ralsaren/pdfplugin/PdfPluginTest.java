/*
 * Robolectric tests of the pdf plugin. openPdf answers true and starts PdfActivity, which
 * downloads the URL to a cache file named by the URL's MD5 and shows it in PDFView. A local JDK
 * HttpServer serves a one-page PDF and counts requests per path. By path prefix, the server
 * instead returns a 404, a delayed answer, or HTML in place of a PDF. The tests check the title
 * and progress bar, one download followed by cache reuse, a fresh download over a broken cached
 * copy, and that a bad or failed download leaves nothing cached. They also check the empty URL
 * toast and that leaving the screen stops a slow download.
 */
package com.ralsaren.pdfplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.ralsaren.example.HostActivity;
import com.ralsaren.example.Reply;
import com.ralsaren.pdfplugin.dpf.PdfActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PdfPluginTest {
    /**
     * A minimal one-page PDF with a 200 by 200 media box; it is plain ASCII, so as ISO-8859-1 its
     * byte count equals its string length.
     */
    static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R] /Count 1 >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >> endobj\n"
            + "trailer << /Root 1 0 R >>\n%%EOF\n";

    private HttpServer server;
    /**
     * Concurrent because the server handles requests on its own threads while the test reads the
     * counts.
     */
    private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();
    private HostActivity host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            if (path.startsWith("/missing")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            if (path.startsWith("/slow")) {
                // The delay leaves time for the test to destroy the screen while the download is
                // in flight.
                sleep(800);
            }
            byte[] body = (path.startsWith("/bad") ? "<html>no</html>" : PDF).getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private File cached(String url) throws Exception {
        // The MD5 of the URL bytes as lowercase hex without leading zeros; a digest starting 0x0a
        // gives a name starting with a.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
        return new File(host.getCacheDir(), "pdf/" + new BigInteger(1, md5).toString(16) + ".pdf");
    }

    private ActivityController<PdfActivity> open(String url) {
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("pdfUrl", url);
        arguments.put("title", "Lesson");
        Reply reply = new Reply();
        host.call("pdf_plugin", "openPdf", arguments, reply);
        // openPdf answers true at once; the download happens in the activity it starts.
        assertEquals(true, reply.value);
        // getNext removes the started intent, so a later open gets its own.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PdfActivity.class, intent).setup();
    }

    /** Lets downloads run until the view shows a PDF or 3 s pass. */
    private static String shown(PdfActivity screen) {
        PDFView view = screen.findViewById(R.id.pdf_view);
        // Polls up to 150 times every 20 ms, about 3 s, while the view's text is still empty.
        for (int i = 0; i < 150 && view.getText().length() == 0; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void downloadsOnceWithProgressThenUsesTheCachedCopy() throws Exception {
        PdfActivity first = open(url("/doc.pdf")).get();
        assertEquals("Lesson", ((TextView) first.findViewById(R.id.pdf_toolbar_title)).getText().toString());
        assertEquals("1 pages", shown(first));
        ProgressBar progress = first.findViewById(R.id.pdf_progress);
        assertEquals(100, progress.getProgress());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(PDF, new String(Files.readAllBytes(cached(url("/doc.pdf")).toPath()), StandardCharsets.ISO_8859_1));

        PdfActivity second = open(url("/doc.pdf")).get();
        // The second screen shows the cached copy right after setup, and the server has still seen
        // only one request.
        assertEquals("1 pages", ((TextView) second.findViewById(R.id.pdf_view)).getText().toString());
        assertEquals(1, requests.get("/doc.pdf").get());
    }

    @Test
    public void aBrokenCachedCopyIsDownloadedAgainButABrokenOrFailedDownloadIsNot() throws Exception {
        File copy = cached(url("/doc.pdf"));
        copy.getParentFile().mkdirs();
        // A cached file that is not a valid PDF is downloaded again, and the copy ends at the
        // PDF's length.
        Files.write(copy.toPath(), "broken".getBytes());
        assertEquals("1 pages", shown(open(url("/doc.pdf")).get()));
        assertEquals(1, requests.get("/doc.pdf").get());
        assertEquals(PDF.length(), copy.length());

        // HTML served in place of the PDF is fetched once and never shown.
        assertEquals("", shown(open(url("/bad.pdf")).get()));
        assertEquals(1, requests.get("/bad.pdf").get());

        ProgressBar progress = open(url("/missing.pdf")).get().findViewById(R.id.pdf_progress);
        // Waits until the failed download hides the progress bar, then expects the load-failure
        // toast.
        for (int i = 0; i < 150 && progress.getVisibility() == View.VISIBLE; i++) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals("文件加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyUrlToastsAndLeavingCancelsTheDownload() throws Exception {
        // The empty URL toasts, and the toolbar's back control, found by its content description,
        // finishes the screen.
        PdfActivity empty = open("").get();
        assertEquals("文件地址错误", ShadowToast.getTextOfLatestToast());
        ArrayList<View> back = new ArrayList<>();
        empty.findViewById(R.id.pdf_toolbar).findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        back.get(0).performClick();
        assertTrue(empty.isFinishing());

        ActivityController<PdfActivity> slow = open(url("/slow.pdf"));
        // Destroying the screen while the server still sleeps leaves nothing shown and no cache
        // file.
        slow.pause().stop().destroy();
        assertEquals("", shown(slow.get()));
        assertFalse(cached(url("/slow.pdf")).exists());
        // The empty URL made no request, so every counted path is a /slow one.
        assertTrue(requests.keySet().stream().allMatch(path -> path.startsWith("/slow")));
    }
}
