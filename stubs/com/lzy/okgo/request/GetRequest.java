// Stand-in for OkGo (not served): an HTTP GET run on its own thread with the platform's
// HttpURLConnection; the body goes to a temporary file that becomes the callback's file once complete.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetRequest<T> {
    private final String url;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Object tag;
    private volatile boolean cancelled;

    public GetRequest(String url) {
        this.url = url;
    }

    public GetRequest<T> tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** No callback comes after this. */
    public void cancel() {
        cancelled = true;
    }

    public void execute(final FileCallback callback) {
        OkGo.getInstance().add(this);
        new Thread(() -> {
            File file = null;
            try {
                file = download(callback);
            } catch (IOException e) {
                // Unlike OkGo, whose error response carries the exception, the failure only
                // reaches this log and onError gets a bare null body.
                Log.w("OkGo", "download failed: " + url + " " + e);
            }
            final File result = file;
            main.post(() -> {
                OkGo.getInstance().remove(this);
                if (cancelled) {
                    return;
                }
                if (result != null) {
                    callback.onSuccess(new Response<>(result));
                } else {
                    callback.onError(new Response<>(null));
                }
                callback.onFinish();
            });
        }).start();
    }

    private File download(final FileCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            File file = new File(callback.destFileDir, callback.destFileName);
            File part = new File(callback.destFileDir, callback.destFileName + ".part");
            file.getParentFile().mkdirs();
            long total = connection.getContentLengthLong();
            long current = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                for (int n; (n = in.read(buffer)) != -1 && !cancelled; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    final Progress progress = new Progress();
                    progress.status = Progress.LOADING;
                    progress.currentSize = current;
                    progress.totalSize = total;
                    // One progress update per buffer read; OkGo throttles its progress callbacks
                    // by time instead.
                    main.post(() -> {
                        if (!cancelled) {
                            callback.downloadProgress(progress);
                        }
                    });
                }
            }
            if (cancelled || !part.renameTo(file)) {
                part.delete();
                return null;
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
