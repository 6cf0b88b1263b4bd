/*
 * Runs a portrait camera screen that finds a sheet of paper in the live preview, freezes a frame
 * (automatically when the detected corners pass checkPoints, or when the shutter is tapped) and
 * opens it in a CropImageView for the user to adjust. Confirming saves the crop as a JPEG in the
 * image cache directory and returns its path. The layout and views exist only after the three
 * permissions are granted, so startCamera, run from onStart and after a grant, skips work while
 * mCameraPreview is null. Accelerometer and magnetometer listeners live from onCreate to onDestroy
 * and show or hide a tilt tip. Every exit uses result code 17; success carries an IMAGE_PATH
 * extra.
 */
package com.ralsaren.multiimagepickerplugin.opencv;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ralsaren.multiimagepickerplugin.R;
import com.ralsaren.multiimagepickerplugin.utils.FileUtils;
import com.ralsaren.multiimagepickerplugin.utils.ImageUtils;
import com.ralsaren.multiimagepickerplugin.utils.PermissionUtils;
import com.ralsaren.multiimagepickerplugin.utils.ScreenUtils;

import java.io.File;

import me.pqpo.smartcropperlib.SmartCropper;
import me.pqpo.smartcropperlib.view.CropImageView;

/**
 * Serves as the click listener for every button and the preview, and as the listener for both
 * sensors.
 */
public class CameraQuestionActivity extends Activity implements View.OnClickListener, SensorEventListener {

    private CameraPreview mCameraPreview;
    private MyPreview mMyPreview;
    private CropImageView iv_crop;
    private TextView iv_camera_result_ok;
    private ImageView iv_camera_take;
    private ImageView iv_camera_close;
    private ImageView iv_camera_auto;
    private TextView tv_tip;
    private ImageView iv_tip_rectangle;
    private TextView tv_crop_tip;
    /**
     * Limits the "grant permissions manually" toast to one per permission result; it is reset to
     * true after each result loop.
     */
    private boolean isToast = true;
    /**
     * When true, every preview frame is scanned for paper and a passing frame is captured without
     * a tap; the auto button toggles it.
     */
    private boolean isAuto = true;
    /**
     * Becomes true only after the crop is saved; until then Back and close both return 17 with an
     * empty intent.
     */
    private boolean confirmPhoto = false;
    private LinearLayout ll_tip;

    /**
     * Minimum pixel span of the detected paper in checkPoints, and the base size of the guide
     * rectangle, which is drawn 10% larger.
     */
    private int paperWidth = 780;
    private int paperHeight = 1086;
    /**
     * Frame accepted by the auto scan; once non-null, later preview frames are no longer scanned,
     * and focusAndTakePhoto crops this frame.
     */
    private Bitmap bitmap;
    private int focusCount = 0;

    //感应器
    SensorManager sensorManager;
    Sensor magneticSensor; // 磁场传感器
    Sensor accelerometerSensor;// 加速度传感器

    /**
     * Sensor buffers; gravity and geomagnetic are replaced by the arrays of incoming events, while
     * rotationMatrix and values are filled in place.
     */
    float[] gravity;
    float[] rotationMatrix;
    float[] geomagnetic;
    float[] values;


    /**
     * The caller reads code 17 in onActivityResult; the image path is present only when the user
     * confirmed a crop.
     */
    public static void startActivityForResult(Activity activity, int requestNum) {
        Intent intent = new Intent(activity, CameraQuestionActivity.class);
        activity.startActivityForResult(intent, requestNum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If this returns false, the layout is not built here; onRequestPermissionsResult builds
        // it once every permission comes back granted.
        if (PermissionUtils.checkPermissionFirst(this, 18, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA})) {
            init();
        }

        // Sensors start even without permissions, which is why getOrientation checks ll_tip for
        // null.
        initSensor();
    }

    @Override
    protected void onDestroy() {
        destroySensor();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false after finish consumes Back; once a photo is confirmed, Back falls
            // through to the default handling.
            if (!this.confirmPhoto) {
                setResult(17, new Intent());
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean flag = true;
        // Any denial clears flag; a denial where no rationale can be shown also triggers the
        // one-time toast.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    if (isToast) {
                        Toast.makeText(this, "请手动打开该应用需要的权限", Toast.LENGTH_SHORT).show();
                        isToast = false;
                    }
                }
                flag = false;
            }
        }
        isToast = true;
        if (flag) {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 允许所有权限");
            // Builds the views before startCamera, which needs a non-null mCameraPreview.
            init();
            // The permission dialog only paused this screen, so onStart does not open the camera.
            startCamera();
        } else {
            Log.d("onRequestPermission", "onRequestPermissionsResult: 有权限不允许");
            // Any denied permission closes the screen with the cancel result.
            setResult(17, new Intent());
            finish();
        }
    }

    private void init() {
        setContentView(R.layout.activity_camera_portrait);
        initView();
        initListener();
    }

    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        gravity = new float[3];
        rotationMatrix = new float[9];
        geomagnetic = new float[3];
        values = new float[3];

        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void destroySensor() {
        sensorManager.unregisterListener(this);
    }


    private void initView() {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        int cameraWidth = screenWidth;
        // Preview height uses a 16:9 ratio to the screen width, e.g. 1080 wide gives 1920 high.
        int cameraHeight = (int) (screenWidth * (16f / 9));


        mCameraPreview = findViewById(R.id.camera_preview);
        ViewGroup.LayoutParams layoutParams = mCameraPreview.getLayoutParams();
        layoutParams.width = cameraWidth;
        layoutParams.height = cameraHeight;
        mCameraPreview.setLayoutParams(layoutParams);

        mMyPreview = findViewById(R.id.my_preview);
        layoutParams = mMyPreview.getLayoutParams();
        layoutParams.width = cameraWidth;
        layoutParams.height = cameraHeight;
        mMyPreview.setLayoutParams(layoutParams);

        iv_crop = findViewById(R.id.iv_crop);
        iv_camera_result_ok = findViewById(R.id.iv_camera_result_ok);
        tv_tip = findViewById(R.id.tv_tip);
        iv_camera_take = findViewById(R.id.iv_camera_take);
        iv_camera_close = findViewById(R.id.iv_camera_close);
        iv_camera_auto = findViewById(R.id.iv_camera_auto);
        iv_tip_rectangle = findViewById(R.id.iv_tip_rectangle);
        tv_crop_tip = findViewById(R.id.tv_crop_tip);
        ll_tip = findViewById(R.id.ll_tip);

        ViewGroup.LayoutParams lp = iv_tip_rectangle.getLayoutParams();
        // With 780 x 1086 the guide becomes 858 x 1194 after the int cast.
        lp.width = (int) (paperWidth * 1.1);
        lp.height = (int) (paperHeight * 1.1);
        iv_tip_rectangle.setLayoutParams(lp);

        // The Handler is created here on the main thread, and the previews become visible only
        // after 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCameraPreview.setVisibility(View.VISIBLE);
                        mMyPreview.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 500);
    }

    private void initListener() {
        mCameraPreview.setOnClickListener(this);
        iv_camera_result_ok.setOnClickListener(this);
        iv_camera_close.setOnClickListener(this);
        iv_camera_take.setOnClickListener(this);
        iv_camera_auto.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.camera_preview) {
            // Tapping the preview only refocuses; it does not capture.
            mCameraPreview.focus();
        } else if (id == R.id.iv_camera_result_ok) {
            confirmPhoto();
        } else if (id == R.id.iv_camera_close) {
            setResult(17, new Intent());
            finish();
        } else if (id == R.id.iv_camera_take) {
            takePhoto();
        } else if (id == R.id.iv_camera_auto) {
            isAuto = !isAuto;
            if (isAuto) {
                iv_camera_auto.setImageResource(R.mipmap.camera_auto);
                Toast.makeText(CameraQuestionActivity.this, "开启自动拍照", Toast.LENGTH_SHORT).show();
            } else {
                iv_camera_auto.setImageResource(R.mipmap.camera_manual);
                Toast.makeText(CameraQuestionActivity.this, "关闭自动拍照", Toast.LENGTH_SHORT).show();
                // Clearing the points removes the detected outline from the overlay when auto mode
                // is switched off.
                mMyPreview.setPoints(null);
            }
        }
    }

    /**
     * Expects corners ordered top-left, top-right, bottom-right, bottom-left. Example: (100,200),
     * (950,210), (960,1400), (105,1390) gives edge-length difference |850-855|=5, left offset 5,
     * width 850 and height 1190 (both large enough), and xOff 10+10+5+10=35, so the tip turns
     * green and true is returned.
     */
    private boolean checkPoints(Point[] points) {
        // The tip starts red on each call; only a full pass turns it green.
        tv_tip.setVisibility(View.VISIBLE);
        tv_tip.setTextColor(getResources().getColor(R.color.red));
        if (points == null || points.length < 4) {
            tv_tip.setText("请将试卷完全放入拍摄区域");
            return false;
        }
        if (points[0] == null || points[1] == null || points[2] == null || points[3] == null) {
            tv_tip.setText("请将试卷完全放入拍摄区域");
            return false;
        }
        if (points[0] != null) {
            // A top-left x of 0 counts as the paper touching the frame edge, so it is rejected.
            if (points[0].x == 0) {
                tv_tip.setText("请将试卷完全放入拍摄区域");
                return false;
            }
        }
        // Top and bottom edges differing by more than 50 pixels signal a trapezoid, i.e. the phone
        // is tilted.
        if (Math.abs(points[1].x - points[0].x
                - (points[2].x - points[3].x)) > 50) {
            tv_tip.setText("请放平手机，调整拍摄调度");
            return false;
        }

        // Left edges more than 50 pixels apart horizontally are also treated as tilt.
        if (Math.abs(points[3].x - points[0].x) > 50) {
            tv_tip.setText("请放平手机，调整拍摄调度");
            return false;
        }

        int width = points[1].x - points[0].x;
        int height = points[3].y - points[0].y;

        // The paper must span at least paperWidth x paperHeight pixels, or the phone is too far
        // away.
        if (width < paperWidth || height < paperHeight) {
            tv_tip.setText("拍摄区域太小，请移近手机");
            return false;
        }

        // Sums how far each horizontal edge is off level and each vertical edge off plumb; at 200
        // or more the method returns false and leaves the previous tip text in place.
        int xOff = Math.abs((points[0].y - points[1].y)) + Math.abs((points[2].y - points[3].y))
                + Math.abs(points[0].x - points[3].x) + Math.abs(points[1].x - points[2].x);
        if (xOff < 200) {
            tv_tip.setText("正在截图,请保持姿势不动");
            tv_tip.setTextColor(getResources().getColor(R.color.green));
        } else {
            return false;
        }

        return true;
    }

    /**
     * Starts the crop from the guide rectangle's view coordinates rather than the detected
     * corners, then switches the screen from camera controls to crop controls.
     */
    private void cropImage(Bitmap bitmap) {


        int initX = (int) iv_tip_rectangle.getX();
        int initY = (int) iv_tip_rectangle.getY();

        int width = iv_tip_rectangle.getWidth();
        int height = iv_tip_rectangle.getHeight();

        Point[] point = new Point[4];
        point[0] = new Point(initX, initY);
        point[1] = new Point(initX + width, initY);
        point[2] = new Point(initX + width, initY + height);
        point[3] = new Point(initX, initY + height);

        // Auto scan is turned off before the image is set, so the corners come from setCropPoints.
        iv_crop.setAutoScanEnable(false);
        iv_crop.setVisibility(View.VISIBLE);
        iv_crop.setImageToCrop(bitmap);
        iv_crop.setCropPoints(point);
        tv_crop_tip.setVisibility(View.VISIBLE);
        mCameraPreview.setVisibility(View.GONE);
        mMyPreview.setVisibility(View.GONE);
        iv_camera_result_ok.setVisibility(View.VISIBLE);
        iv_camera_take.setVisibility(View.GONE);
        iv_camera_close.setVisibility(View.GONE);
        iv_camera_auto.setVisibility(View.GONE);
    }

    private void focusAndTakePhoto() {
        // Crops the stored frame whether or not focusing succeeded, stopping the preview first so
        // the screen stays on the frozen image.
        mCameraPreview.focus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                camera.stopPreview();
                cropImage(bitmap);
                tv_tip.setText("截图成功");
            }
        });

    }

    /**
     * Manual shutter: takes the next preview frame only once, stops the preview, converts and
     * rotates it off the UI thread, then shows the crop view on the UI thread.
     */
    private void takePhoto() {
        Camera mCamera = CameraUtils.getCamera();
        mCamera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {

                final Camera.Size size = camera.getParameters().getPreviewSize();
                camera.stopPreview();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int w = size.width;
                        int h = size.height;
                        Log.e("takePhoto", "w=" + w + "h=" + h);
                        // Rotating by -270 degrees equals a quarter turn clockwise, so a 1920 x
                        // 1080 preview frame becomes 1080 x 1920 to match the portrait layout.
                        final Bitmap bitmap = rotateBitmap(ImageUtils.getBitmapFromByte(data, w, h), -270);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_tip.setText("截图成功");
                                cropImage(bitmap);
                            }
                        });
                    }
                }).start();

            }
        });
    }

    /**
     * Returns null for null input. When the rotation produces a new bitmap the source is recycled,
     * so callers must use only the returned bitmap.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degree);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // createBitmap can hand back the source itself; recycling it then would break the returned
        // result.
        if (newBitmap.equals(bitmap)) {
            return newBitmap;
        }
        bitmap.recycle();
        return newBitmap;
    }

    private void confirmPhoto() {
        // The file is named by the current time in milliseconds; if saving fails, no result is set
        // and the screen stays open.
        Bitmap crop = iv_crop.crop();
        String path = new StringBuffer()
                .append(FileUtils.getImageCacheDir(this))
                .append(File.separator)
                .append(System.currentTimeMillis())
                .append(".jpg")
                .toString();
        if (ImageUtils.save(crop, path, Bitmap.CompressFormat.JPEG)) {
            Intent intent = new Intent();
            // The path goes under IDCardCamera's extra key, which callers read.
            intent.putExtra(IDCardCamera.IMAGE_PATH, path);
            setResult(17, intent);
            confirmPhoto = true;
            finish();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        startCamera();
    }

    /**
     * Opens the camera and joins the auto-mode frame callback. mCameraPreview stays null until
     * permissions are granted and init has run.
     */
    private void startCamera() {
        if (mCameraPreview != null) {
            mCameraPreview.onStart();
            Camera camera = CameraUtils.getCamera();
            if (camera != null) {
                // Setting the callback replaces any earlier one, so repeated starts do not stack
                // callbacks.
                camera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        // 自动拍照：each frame, upright as takePhoto makes it, is scanned for the
                        // paper until one passes checkPoints and is shot.
                        if (isAuto && bitmap == null) {
                            Camera.Size size = camera.getParameters().getPreviewSize();
                            // The same conversion and rotation as takePhoto, so detected corners
                            // match the frame that will be cropped.
                            Bitmap frame = rotateBitmap(ImageUtils.getBitmapFromByte(data, size.width, size.height), -270);
                            Point[] points = SmartCropper.scan(frame);
                            mMyPreview.setPoints(points);
                            if (checkPoints(points)) {
                                // Keeping the frame here blocks further scans while focusing
                                // completes.
                                bitmap = frame;
                                focusAndTakePhoto();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while permissions are pending, since the views were never built.
        if (mCameraPreview != null) {
            mCameraPreview.onStop();
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        // 获取地磁场传感器的数据
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            // Only the latest reading is kept; orientation is recomputed on accelerometer events
            // alone.
            geomagnetic = event.values;
        }
        // 获取加速度传感器的数据
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values;

            getOrientation();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    // 根据手机倾斜角度显示或隐藏提示
    public void getOrientation() {
        // values[1] is pitch and values[2] is roll, both in radians before conversion.
        SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
        SensorManager.getOrientation(rotationMatrix, values);

        // 前后
        double xAngle = Math.toDegrees(values[1]);
        double zAngle = Math.toDegrees(values[2]);

        // 布局尚未加载（等待权限授予）时不处理
        if (ll_tip == null) {
            return;
        }

        // 倾斜超过10度时显示提示
        if (Math.abs(xAngle) > 10.0 || Math.abs(zAngle) > 10.0) {
            ll_tip.setVisibility(View.VISIBLE);
        } else {
            ll_tip.setVisibility(View.GONE);
        }
    }
}
