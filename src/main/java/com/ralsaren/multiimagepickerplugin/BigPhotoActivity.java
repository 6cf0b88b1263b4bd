/*
 * Full-screen pager over the images in the static imageItems list, opened at a given index, where
 * the user can tick or untick the shown image. Ticks go into the shared ImagePicker singleton,
 * which refuses additions past its limit. The tick label shows the image's 1-based order in that
 * selection. "Complete" finishes with RESULT_OK and back finishes without setting a result, so the
 * caller reads the picks from ImagePicker rather than from the returned intent.
 */
package com.ralsaren.multiimagepickerplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class BigPhotoActivity extends AppCompatActivity {
    private ViewPager vp;
    private ImageView iv_back;
    private TextView tv_check, tv_complete;

    private int position = 0;//当前页面position
    /**
     * Handed over through this static field instead of the intent; startActivityForResult sets it
     * before launch, and every position lookup indexes into it.
     */
    public static ArrayList<ImageItem> imageItems;
    private int checkPosition = -1;

    /**
     * The start index goes into a nested bundle stored under "imageFolder", which onCreate reads
     * back.
     */
    public static void startActivityForResult(Activity activity,ArrayList<ImageItem> imageItems, int currentKey, int requestCode) {
        Intent intent = new Intent(activity, BigPhotoActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("position", currentKey);
        intent.putExtra("imageFolder", mBundle);
        BigPhotoActivity.imageItems = imageItems;
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lollipop only gets a translucent status bar; from M on that flag is cleared again, the
        // layout extends behind a fully transparent bar and dark status icons are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //设置状态栏半透明
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //设置状态栏透明
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                View decor = window.getDecorView();
                int ui = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                decor.setSystemUiVisibility(ui);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                if (decor != null) {
                    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }
        setContentView(R.layout.activity_big_photo);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("imageFolder");
        position = bundle.getInt("position");

        iv_back = findViewById(R.id.iv_back);
        tv_check = findViewById(R.id.tv_check);
        tv_complete = findViewById(R.id.tv_complete);
        vp = findViewById(R.id.vp);
        ImgAdapter adapter = new ImgAdapter();
        vp.setAdapter(adapter);
        // The explicit updateSelect at the end of onCreate sets the tick for this first page.
        vp.setCurrentItem(position);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking removes the item from the selection. Ticking stores addItem's answer
                // in isPick, so an add the picker refuses leaves the item unticked. When the
                // picker is already full, a toast is shown and nothing changes.
                ImageItem item = imageItems.get(position);
                if (item.isPick) {
                    ImagePicker.getInstance().removeItem(item);
                    item.isPick = false;
                } else {//选择
                    if(ImagePicker.getInstance().isMax) {
                        Toast.makeText(getApplicationContext(), "已到选择数量上限", Toast.LENGTH_SHORT).show();
                    }else{
                        item.isPick = ImagePicker.getInstance().addItem(item);
                    }
                }
                updateSelect();
            }
        });
        tv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the result code is returned; the selection itself stays in the ImagePicker
                // singleton.
                setResult(Activity.RESULT_OK);
                finish();

            }
        });
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The parameter shadows the field, so the outer instance's field is written
                // explicitly.
                BigPhotoActivity.this.position = position;
                updateSelect();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        updateSelect();
    }

    /**
     * 刷新选择框
     **/
    void updateSelect() {
        // The label is the item's 1-based order in the selection; for example, the third image
        // picked shows "3". "Complete" is enabled only while at least one image is picked.
        ImageItem item = imageItems.get(position);
        if (item.isPick) {
            tv_check.setText(ImagePicker.getInstance().findIndex(item));
            tv_check.setSelected(true);
        } else {
            tv_check.setText("");
            tv_check.setSelected(false);
        }
        tv_complete.setEnabled(ImagePicker.getInstance().list.size() <= 0 ? false : true);
    }

    /**
     * Each page inflates big_photo and loads the file at full size, with no resize options.
     * Because instantiateItem returns the page view itself, isViewFromObject is an identity check,
     * and destroyItem removes that same view.
     */
    class ImgAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageItem item = imageItems.get(position);
            View view = View.inflate(BigPhotoActivity.this, R.layout.big_photo, null);
            SimpleDraweeView imageView = view.findViewById(R.id.iv_img);
            ImageLoader.load(item.path, imageView);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
