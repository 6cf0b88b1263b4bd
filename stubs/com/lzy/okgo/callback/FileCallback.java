// Stand-in for OkGo (not served): a download into destFileDir/destFileName. Every call comes on the
// UI thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;

public abstract class FileCallback {
    public final String destFileDir;
    public final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onSuccess(Response<File> response);

    /** After a download that failed: no connection or an HTTP status other than 2xx. */
    public void onError(Response<File> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** After success or failure. */
    public void onFinish() {
    }
}
