/*
 * Shows one image folder as a four-column grid where the user toggles images into the shared
 * ImagePicker selection or opens a full-size viewer. The folder is handed over through a static
 * field that startActivityForResult sets just before launch, so that method is the way to open
 * this screen. While resumed, the activity holds a listener on the ImagePicker singleton that
 * updates the pick-count label and the complete button, and it removes the listener on pause.
 * Finishing with RESULT_OK, from the complete button or from an OK result of the viewer, tells the
 * caller the selection is done.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class PhotoActivity extends AppCompatActivity {

    private RecyclerView rcy_photo_floder;
    private ImageView iv_back;
    private TextView tv_title, tv_complete, tv_pickSum;
    /**
     * Written by startActivityForResult before the intent is launched and read in onCreate; being
     * static, it holds only the most recently launched folder.
     */
    private static ImageFolder imageFolder;
    /**
     * Request code for BigPhotoActivity; an OK result under this code ends this screen with OK
     * too.
     */
    static final int BIG_IMG = 223;

    /**
     * Puts the folder in the static field rather than in the intent, then starts this activity so
     * the caller receives its result under requestCode.
     */
    public static void startActivityForResult(Activity activity, ImageFolder imageFolder, int requestCode) {
        Intent intent = new Intent(activity, PhotoActivity.class);
        PhotoActivity.imageFolder = imageFolder;
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop the status bar is translucent; from Marshmallow it is instead transparent
        // and drawn by the app, with the content laid out beneath it and the light-status-bar flag
        // set.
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
                    // OR-ing keeps the fullscreen and stable layout flags set just above.
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        setContentView(R.layout.activity_photo_album);
        iv_back = findViewById(R.id.iv_bcak);
        tv_title = findViewById(R.id.tv_title);
        tv_complete = findViewById(R.id.tv_complete);
        rcy_photo_floder = findViewById(R.id.rcy_photo_floder);
        tv_pickSum = findViewById(R.id.tv_picksum);
        // The images arrive already loaded inside the folder, so the loading indicator is hidden
        // at once.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        tv_title.setText(imageFolder.name);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default RESULT_CANCELED, so the folder
                // list stays open.
                finish();
            }
        });
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK makes PhotoFolderActivity finish as well, through its FLODER_IMG branch in
                // onActivityResult.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        // Four columns; the padding rule in onBindViewHolder depends on this count.
        rcy_photo_floder.setLayoutManager(new GridLayoutManager(this, 4));
        photoAdapter = new PhotoAdapter(this, imageFolder.images);
        rcy_photo_floder.setAdapter(photoAdapter);
    }

    private PhotoAdapter photoAdapter;

    protected void onResume() {
        super.onResume();
        // onDataChange receives the limit and the current pick count. For example, 3 picks out of
        // 9 puts 3/9 in the label and enables the complete button, while 0 picks disables it and
        // greys it.
        ImagePicker.getInstance().addDataChangeListener(new ImagePicker.DataChangeListener() {
            @Override
            public void onDataChange(int max, int pick) {
                tv_pickSum.setText("已选择" + pick + "/" + max + "张");
                if (pick > 0) {
                    tv_complete.setEnabled(true);
                    tv_complete.setTextColor(getResources().getColor(R.color.blue));
                } else {
                    tv_complete.setEnabled(false);
                    tv_complete.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });
        // Rebinds every cell because the shared selection may have changed while this screen was
        // hidden.
        photoAdapter.notifyDataSetChanged();
    }


    protected void onPause() {
        super.onPause();
        ImagePicker.getInstance().removeDataChangeListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == BIG_IMG && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Binds each ImageItem of the folder to a thumbnail cell with a pick badge; pick state is kept
     * both in each item's isPick flag and in ImagePicker's list.
     */
    static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoHolder> {

        private int imgSize, lineSize;
        private LayoutInflater inflater;
        private ArrayList<ImageItem> imageItems;
        private Activity mActivity;

        PhotoAdapter(Activity activity, ArrayList<ImageItem> imageItems) {
            this.mActivity = activity;
            this.imageItems = imageItems;
            inflater = LayoutInflater.from(mActivity);
            // Thumbnails are requested at 93 dp and cells are separated by 1 dp gaps, both
            // converted to pixels once here.
            imgSize = ImageLoader.dp2px(mActivity, 93);
            lineSize = ImageLoader.dp2px(mActivity, 1);
        }

        @NonNull
        @Override
        public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoHolder(inflater.inflate(R.layout.item_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final PhotoHolder holder, final int position) {
            final ImageItem imageItem = imageItems.get(position);
            // Marks items that are already in the shared list, so picks made elsewhere show up;
            // this line only sets the flag, and switchPick clears it.
            if (ImagePicker.getInstance().list.contains(imageItem)) imageItem.isPick = true;
            ImageLoader.load(imageItem.path, holder.iv_thumb, imgSize);
            holder.tv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position stays current because every toggle calls
                    // notifyDataSetChanged, which rebinds all cells.
                    switchPick(position);
                }
            });
            holder.iv_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the viewer on the whole folder list, starting at this position; its OK
                    // result arrives in onActivityResult under BIG_IMG.
                    BigPhotoActivity.startActivityForResult(mActivity, imageItems, position, BIG_IMG);
                }
            });

            // Every fourth cell is in the last column, so it gets no right gap. For example,
            // position 3 gets only a bottom gap and position 2 gets both.
            if ((position + 1) % 4 == 0) {
                holder.iv_thumb.setPadding(0, 0, 0, lineSize);
            } else {
                holder.iv_thumb.setPadding(0, 0, lineSize, lineSize);
            }
            holder.tv_check.setSelected(imageItem.isPick);
            if (imageItem.isPick) {
                // The badge shows the text findIndex returns for this item's place in the shared
                // selection.
                holder.tv_check.setText(ImagePicker.getInstance().findIndex(imageItem));
            } else {
                holder.tv_check.setText("");
            }
            // Once the limit is reached, unpicked cells are dimmed to 30% opacity, and picked ones
            // stay fully visible so they can still be unpicked.
            if (ImagePicker.getInstance().isMax && !imageItem.isPick) {
                holder.itemView.setAlpha(0.3f);
            } else {
                holder.itemView.setAlpha(1f);
            }
        }

        @Override
        public int getItemCount() {
            return imageItems.size();
        }

        class PhotoHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView iv_thumb;
            View itemView;
            TextView tv_check;

            public PhotoHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                iv_thumb = itemView.findViewById(R.id.iv_thumb);
                tv_check = itemView.findViewById(R.id.tv_check);
            }
        }

        /**
         * Unpicking always goes through, while picking changes state only if addItem returns true;
         * if it does not, nothing is redrawn. A full rebind is used because the order badges and
         * dimming of other cells can change too.
         */
        public void switchPick(int position) {
            ImageItem imageItem = imageItems.get(position);
            if (imageItem.isPick) {
                ImagePicker.getInstance().removeItem(imageItem);
                imageItem.isPick = false;
                notifyDataSetChanged();
            } else if (ImagePicker.getInstance().addItem(imageItem)) {
                imageItem.isPick = true;
                notifyDataSetChanged();
            }
        }
    }
}
