/*
 * Shows a PDF named by the launching intent's "pdfUrl" extra, with an optional "title" extra in
 * the toolbar. The URL is hashed with MD5 to name a file under the app cache's pdf folder. A
 * non-empty file there is rendered straight away; otherwise OkGo downloads it to that path behind
 * a progress bar and renders it on success. The isCacheLoad flag records which path fed the
 * viewer, so a render error on a cached copy deletes it and downloads afresh, while an error after
 * a download stops there. Downloads are tagged with the activity and cancelled in onDestroy.
 */
package com.ralsaren.pdfplugin.dpf;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.ralsaren.pdfplugin.R;
import com.ralsaren.videoplugin.video.utils.AndroidBarUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class PdfActivity extends SwipeBackActivity {
    private Toolbar toolbar;
    private TextView tv_title;
    PDFView pdfView;
    private String pdfUrl;
    private ProgressBar pb_progress;
    /**
     * Set true before a cached file is rendered and false before a downloaded one; the render
     * error listener reads it to decide whether to download again.
     */
    Boolean isCacheLoad;

    public PdfActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_pdf);
        // initView must run first, as initTitleBar and initData use the views it looks up.
        initView();
        initTitleBar();
        initData();
    }

    private void initTitleBar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfActivity.this.finish();
            }
        });
    }

    private void initView() {
        toolbar = findViewById(R.id.pdf_toolbar);
        tv_title = findViewById(R.id.pdf_toolbar_title);
        pdfView = findViewById(R.id.pdf_view);
        pb_progress = findViewById(R.id.pdf_progress);
    }

    private void initData() {
        String title = getIntent().getStringExtra("title");
        if (title != null && !title.isEmpty()) {
            tv_title.setText(title);
        }
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        handlePdfUrl();
    }

    private void handlePdfUrl() {
        if (pdfUrl == null || pdfUrl.isEmpty()) {
            Toast.makeText(this, "文件地址错误", Toast.LENGTH_LONG).show();
            return;
        }
        // The same URL always maps to the same file name, so a later open finds the cached copy;
        // BigInteger.toString(16) drops leading zeros, so the hex part can be shorter than 32
        // characters.
        final String fileName = getMD5Str(pdfUrl) + ".pdf";
        final String dir = getCacheDir().getPath() + "/pdf";
        File file = new File(dir + "/" + fileName);
        // A zero-length file counts as absent and is downloaded over.
        if (file.exists() && file.length() > 0) {
            isCacheLoad = true;
            loadPdf(file, pdfUrl, dir, fileName);
            return;
        }
        downloadPdf(pdfUrl, dir, fileName);
    }

    private void downloadPdf(final String url, final String dir, final String fileName) {
        pb_progress.setVisibility(View.VISIBLE);
        // The request is tagged with this activity so onDestroy can cancel it, and FileCallback
        // writes the body to dir/fileName, the same path the cache check reads.
        OkGo.<File>get(url)
                .tag(this)
                .execute(new FileCallback(dir, fileName) {

                    @Override
                    public void onSuccess(Response<File> response) {
                        isCacheLoad = false;
                        loadPdf(response.body(), url, dir, fileName);
                    }

                    @Override
                    public void onError(Response<File> response) {
                        pb_progress.setVisibility(View.INVISIBLE);
                        Toast.makeText(PdfActivity.this, "文件加载失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        if (progress.status == Progress.LOADING) {

                            // Percent of bytes received: 512 of 2048 bytes gives 0.25 * 100 = 25,
                            // and the bar hides once this reaches 100.
                            int value = (int) ((double) progress.currentSize / (double) progress.totalSize * 100);
                            pb_progress.setProgress(value);
                            if (value == 100) {
                                pb_progress.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    private void loadPdf(final File pdfFile, final String url, final String dir, final String fileName) {
        // Covers both a download that produced no file or an empty one and a cached file passed in
        // from handlePdfUrl.
        if (pdfFile == null || pdfFile.length() <= 0) {
            Toast.makeText(this, "文件加载失败", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("PdfActivity", pdfFile.getPath());
        pdfView.fromFile(pdfFile)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Log.d("PdfActivity", t.getLocalizedMessage());
                        // Only a cached copy is retried; downloadPdf's success path sets
                        // isCacheLoad to false, so a file that fails again after downloading does
                        // not loop.
                        if (isCacheLoad) {
                            //重新下载更新缓存
                            pdfFile.delete();
                            downloadPdf(url, dir, fileName);
                        }
                    }
                })
                .load();
    }

    private String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset.
            messageDigest.update(str.getBytes());
        } catch (Exception e) {
            Log.e("PdfActivity", "MD5加密出现错误，" + e.toString());
            return null;
        }
        return new BigInteger(1, messageDigest.digest()).toString(16);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        // Every exit through finish, including the toolbar's back arrow, plays the slide-out
        // animation after closing.
        super.finish();
        overridePendingTransitionExit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    protected void onDestroy() {
        // Cancels any download still tagged with this activity by downloadPdf.
        OkGo.getInstance().cancelTag(this);
        super.onDestroy();
    }
}
