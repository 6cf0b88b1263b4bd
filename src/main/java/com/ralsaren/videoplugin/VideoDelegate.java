/*
 * Carries out the video plugin's calls on a given activity: it configures the Polyv SDK client and
 * opens the landscape player, the phone class page or the record list page. The player and phone
 * pages start with request code 10001, and the Flutter result for them is parked in the static
 * channelResult until onActivityResult hands back the page's "data" extra. The phone page first
 * passes a camera permission check whose answer arrives as request code 23. The list page answers
 * its call at once.
 */
package com.ralsaren.videoplugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.ralsaren.videoplugin.video.PolyvPlayerActivity;
import com.ralsaren.videoplugin.video.PolyvPlayerListActivity;
import com.ralsaren.videoplugin.video.PolyvPlayerPhoneActivity;
import com.ralsaren.videoplugin.video.utils.PermissionUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;

public class VideoDelegate implements PluginRegistry.ActivityResultListener, PluginRegistry.RequestPermissionsResultListener {

    /**
     * hasCamera and connectPhonevid keep the phone page arguments so startPhone can run again
     * after the permission grant.
     */
    boolean hasCamera;
    String connectPhonevid;
    private String aeskey = "YOUR_AES_KEY";
    private String iv = "YOUR_AES_IV";

    /**
     * Passed with aeskey and iv to PolyvSDKClient.setConfig in initClient.
     */
    private String config = "YOUR_POLYV_CONFIG";
    private Activity activity;
    //写入Flutter数据
    public static MethodChannel.Result channelResult;

    public VideoDelegate(Activity activity) {
        this.activity = activity;
    }

    /**
     * 初始化SDK
     */
    public void initClient() {
        PolyvSDKClient instance = PolyvSDKClient.getInstance();
        // setConfig runs before initSetting, and both use the activity as context.
        instance.setConfig(config, aeskey, iv, activity);
        instance.initSetting(activity);
    }

    /**
     * 开始打开播放器
     *
     * @param call   MethodCall
     * @param result Result
     */
    public void startVideoPage(MethodCall call, MethodChannel.Result result) {
        String vid = call.argument("vid");
        boolean canDrag = call.argument("canDrag");
        boolean isDaka = call.argument("isDaka");
        boolean autoFinish = call.argument("autoFinish");
        // listDots is only logged here and handed to the player unchanged; null is allowed.
        ArrayList listDots = call.argument("listDots");
        if (listDots != null) {
            Log.i("VideoPlugin", "listDots:" + listDots.toString());
        }
        if (TextUtils.isEmpty(vid)) {
            result.error("-1", "vid is null", "vid 参数不能为空");
        } else {
            // Stored only on this branch; on the error path the result is answered directly and
            // not kept.
            channelResult = result;
            Intent videoIntent = PolyvPlayerActivity.newIntent(activity,
                    PolyvPlayerActivity.PlayMode.landScape,
                    vid,
                    canDrag,
                    isDaka,
                    listDots,
                    autoFinish);
            // Shares request code 10001 with the phone page, so onActivityResult answers whichever
            // result was stored last.
            activity.startActivityForResult(videoIntent, 10001);
        }
    }


    /**
     * 开启手机上课页面
     *
     * @param call
     * @param result
     */
    public void startPhonePage(MethodCall call, MethodChannel.Result result) {
        connectPhonevid = call.argument("vid");
        Boolean hasCameraArg = call.argument("hasCamera");
        // A missing hasCamera argument counts as false.
        hasCamera = hasCameraArg != null && hasCameraArg;
        if (TextUtils.isEmpty(connectPhonevid)) {
            result.error("-1", "vid is null", "vid 参数不能为空");
        } else {
            channelResult = result;
            startPhone();
        }
    }

    private void startPhone() {
        // If the camera check fails, this stops here; a grant arriving as request 23 calls
        // startPhone again with the stored vid, and a denial answers with an error.
        if (!PermissionUtils.checkCamera(activity)) {
            return;
        }
        Intent intent = new Intent(activity, PolyvPlayerPhoneActivity.class);
        intent.putExtra("value", connectPhonevid);
        intent.putExtra("hasCamera", hasCamera);
        activity.startActivityForResult(intent, 10001);
    }

    /**
     * 开启播放上课记录
     *
     * @param call
     * @param result
     */
    public void startVideoListPage(MethodCall call, MethodChannel.Result result) {
        ArrayList list = call.argument("list");

        // An empty list is rejected like a missing one.
        if (list == null || list.size() <= 0) {
            result.error("-1", "list is null", "list 参数不能为空");
        } else {
            Intent listIntent = new Intent(activity, PolyvPlayerListActivity.class);
            Bundle bundle = new Bundle();
            // The whole list goes into the bundle as one Serializable under "list".
            bundle.putSerializable("list", list);
            listIntent.putExtras(bundle);
            activity.startActivity(listIntent);
            // Unlike the other two pages, this call does not wait for a result from the started
            // activity.
            result.success("start video page success");
        }
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled page, another request code or a missing intent returns false so other
        // listeners may handle it.
        if (null != data && resultCode == Activity.RESULT_OK && requestCode == 10001) {
            String value = data.getStringExtra("data");
            //result.success可能出现异常
            try {
                channelResult.success(value);
            } catch (Exception e) {
                Log.w("VideoPlugin", "返回异常 msg:" + e.getLocalizedMessage());
            }
            // True tells the embedding this listener consumed the result.
            return true;
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 23:
                // Only the first permission in the request is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startPhone();
                } else {
                    channelResult.error("-1", "camera permission denied", "没有相机权限");
                }
                return true;
        }
        // Other request codes belong to other listeners.
        return false;
    }

}
