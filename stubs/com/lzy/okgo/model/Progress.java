// Stand-in for OkGo (not served): the state of a download.
package com.lzy.okgo.model;

public class Progress {
    public static final int LOADING = 2;

    public int status;
    public long currentSize;
    /** -1 when the server sends no length. */
    public long totalSize;
}
