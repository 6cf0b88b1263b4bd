/*
 * Entry screen of the picker: it lists the image folders delivered by ImageDataSource and opens
 * PhotoActivity for the tapped one. It initializes Fresco with downsampling before inflating any
 * thumbnail view and shows a progress bar until onImagesLoaded arrives. It keeps its complete
 * button in step with the shared ImagePicker selection through a listener held only while resumed.
 * It returns RESULT_OK when the user taps complete or a folder screen finishes with OK, and
 * RESULT_CANCELED from the back button.
 */
package com.ralsaren.multiimagepickerplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import java.util.List;

public class PhotoFolderActivity extends AppCompatActivity implements ImageDataSource.OnImagesLoadedListener {

    /**
     * Request code for PhotoActivity, read by the nested adapter that launches folder screens and
     * checked in onActivityResult.
     */
    public static int FLODER_IMG = 666;
    private RecyclerView rcy_photo_floder;
    private ImageView iv_bcak;
    private TextView tv_complete;
    private ProgressBar progress_bar;

    /**
     * Unlike PhotoActivity, no data travels with the launch; the folders are loaded in onCreate.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PhotoFolderActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same status bar setup as PhotoActivity: a transparent bar with content laid out under it
        // and the light-status-bar flag from Marshmallow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View decorView = window.getDecorView();
                int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decorView.setSystemUiVisibility(flag);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                if (decorView != null) {
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
        // Runs before setContentView so the SimpleDraweeView thumbnails here and in the folder
        // screens find Fresco ready; downsampling lets the pipeline decode images closer to the
        // requested size.
        Fresco.initialize(getApplicationContext(),
                ImagePipelineConfig.newBuilder(getApplicationContext())
                        .setDownsampleEnabled(true)
                        .build());
        setContentView(R.layout.activity_photo_floder);
        iv_bcak = findViewById(R.id.iv_bcak);
        tv_complete = findViewById(R.id.tv_complete);
        rcy_photo_floder = findViewById(R.id.rcy_photo_floder);
        rcy_photo_floder.setLayoutManager(new LinearLayoutManager(this));
        progress_bar = findViewById(R.id.progress_bar);
        iv_bcak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicitly cancels, so the caller can tell backing out apart from completing.
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultFinish();
            }
        });
        // The instance is not kept; the folders come back to this activity through onImagesLoaded.
        new ImageDataSource(this, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only toggles the complete button; unlike PhotoActivity, this screen has no count label.
        ImagePicker.getInstance().addDataChangeListener(new ImagePicker.DataChangeListener() {
            @Override
            public void onDataChange(int max, int pick) {
                if (pick > 0) {
                    tv_complete.setEnabled(true);
                    tv_complete.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    tv_complete.setEnabled(false);
                    tv_complete.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ImagePicker.getInstance().removeDataChangeListener();
    }

    @Override
    public void onImagesLoaded(List<ImageFolder> imageFolders) {
        // Loading is over either way; with no folders no adapter is set.
        progress_bar.setVisibility(View.GONE);
        if (imageFolders.size() > 0) {
            rcy_photo_floder.setAdapter(new FolderAdapter(this, imageFolders));
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The complete button and an OK result from a folder screen both end the picker through this
     * one path.
     */
    private void resultFinish() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK from PhotoActivity means the user completed there, so this screen passes OK on to its
        // own caller.
        if (requestCode == FLODER_IMG && resultCode == Activity.RESULT_OK) {
            resultFinish();
        }
    }

    /**
     * Lists folders with a cover thumbnail, a name and an image count, and opens PhotoActivity for
     * the tapped folder.
     */
    static class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderHolder> {

        private int imgSize;
        private LayoutInflater inflater;
        private Activity mActivity;
        private List<ImageFolder> imageFolders;

        FolderAdapter(Activity activity, List<ImageFolder> imageFolders) {
            this.mActivity = activity;
            this.imageFolders = imageFolders;
            inflater = LayoutInflater.from(mActivity);
            // Covers are loaded at 50 dp, converted to pixels once.
            imgSize = ImageLoader.dp2px(mActivity, 50);
        }

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FolderHolder(inflater.inflate(R.layout.item_photo_floder, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
            final ImageFolder imageFolder = imageFolders.get(position);
            ImageLoader.load(imageFolder.cover.path, holder.iv_thumb, imgSize);
            holder.tv_floder.setText(imageFolder.name);
            // Shows the count in parentheses, so a folder of 12 images shows (12).
            holder.tv_count.setText("(" + imageFolder.images.size() + ")");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured folder is handed over through PhotoActivity's static field, and
                    // the result comes back here under FLODER_IMG.
                    PhotoActivity.startActivityForResult(mActivity, imageFolder, FLODER_IMG);
                }
            });
        }

        @Override
        public int getItemCount() {
            return imageFolders.size();
        }

        class FolderHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView iv_thumb;
            TextView tv_floder, tv_count;
            View itemView;

            public FolderHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                iv_thumb = itemView.findViewById(R.id.iv_thumb);
                tv_floder = itemView.findViewById(R.id.tv_floder);
                tv_count = itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
