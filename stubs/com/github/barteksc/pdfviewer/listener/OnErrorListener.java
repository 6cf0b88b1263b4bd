// Stand-in for AndroidPdfViewer (not served).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
