// Stand-in for AndroidPdfViewer (not served): no renderer. It reads the file, reports a file that is
// not a PDF to the error listener and shows a PDF plainly, as its page count.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Reads the whole file on the calling thread and only shows a page count; AndroidPdfViewer
         * decodes in the background and renders the pages.
         */
        public void load() {
            try {
                String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) {
                    throw new IOException("not a PDF: " + file);
                }
                int pages = 0;
                for (Matcher matcher = PAGE.matcher(text); matcher.find(); ) {
                    pages++;
                }
                setText(pages + " pages");
            } catch (IOException e) {
                setText(null);
                if (onErrorListener != null) {
                    onErrorListener.onError(e);
                }
            }
        }
    }
}
