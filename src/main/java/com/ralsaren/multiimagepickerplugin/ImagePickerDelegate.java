/*
 * Connects Flutter method calls to the image-picking and question-camera activities. chooseImg and
 * pickerPaper each store one pending call and result, check READ_EXTERNAL_STORAGE and request it
 * if missing. With the permission granted, they launch PhotoFolderActivity or
 * CameraQuestionActivity. The outcomes come back through onRequestPermissionsResult and
 * onActivityResult, keyed by the request codes below. Each handled outcome answers the pending
 * result once and clears it, and a call made while another is pending is dropped without a reply.
 */
package com.ralsaren.multiimagepickerplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.ralsaren.multiimagepickerplugin.opencv.CameraQuestionActivity;
import com.ralsaren.multiimagepickerplugin.opencv.IDCardCamera;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerDelegate implements PluginRegistry.ActivityResultListener,
        PluginRegistry.RequestPermissionsResultListener {
    public static final int IMAGE_PICKER_REQUEST = 61110;

    /**
     * Also used as the request code when starting the question camera, so onActivityResult matches
     * it.
     */
    public static final int TYPE_QUESTION_PAPER = 3;

    public static final int REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION = 2344;
    public static final int REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION_QUESTION_PAPER = 2345;


    /**
     * Non-null while a request is in progress; setPendingMethodCallAndResult uses this to turn
     * away overlapping calls.
     */
    MethodChannel.Result pendingResult;
    MethodCall methodCall;
    private Activity mActivity;

    public ImagePickerDelegate(Activity activity) {
        mActivity = activity;
        // Wraps ActivityCompat so that checks and requests run against the stored activity.
        permissionManager = new ImagePickerDelegate.PermissionManager() {
            @Override
            public boolean isPermissionGranted(String permissionName) {
                return ActivityCompat.checkSelfPermission(mActivity, permissionName)
                        == PackageManager.PERMISSION_GRANTED;
            }

            @Override
            public void askForPermission(String permissionName, int requestCode) {
                ActivityCompat.requestPermissions(
                        mActivity, new String[]{permissionName}, requestCode);
            }
        };

    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Unknown request codes return false, leaving the result to other listeners, and the
        // pending result is left untouched.
        switch (requestCode) {
            case IMAGE_PICKER_REQUEST:
                handleChooseImageResult(resultCode);
                break;
            case TYPE_QUESTION_PAPER:
                // result code reported by the question camera when a picture was taken or it was
                // closed; any other result also answers null
                if (resultCode == 17) {
                    // The photo path from IDCardCamera is answered directly, not through
                    // finishWithSuccess.
                    String path = IDCardCamera.getImagePath(intent);
                    pendingResult.success(path);
                    clearMethodCallAndResult();
                } else {
                    finishWithSuccess(null);
                }
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is read, because each request here asks for a single
        // permission.
        boolean permissionGranted =
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION:
                if (permissionGranted) {
                    launchPhotoActivity();
                }
                break;
            case REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION_QUESTION_PAPER:
                if (permissionGranted) {
                    CameraQuestionActivity.startActivityForResult(mActivity, TYPE_QUESTION_PAPER);
                }
                break;
            default:
                return false;
        }

        // A denial for either known code answers null and clears the pending state.
        if (!permissionGranted) {
            finishWithSuccess(null);
        }

        return true;
    }


    /**
     * Success needs both RESULT_OK and at least one pick; the picks are read from the ImagePicker
     * singleton, not from the intent.
     */
    private void handleChooseImageResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK && ImagePicker.getInstance().list.size() > 0) {
            finishWithSuccess(ImagePicker.getInstance().list);
        } else {
            finishWithSuccess(null);
        }
    }

    public void chooseImg(MethodCall methodCall, MethodChannel.Result result) {
        // When a request is already pending, this call returns without ever answering its result.
        if (!setPendingMethodCallAndResult(methodCall, result)) {
            return;
        }

        if (!permissionManager.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionManager.askForPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION);
            return;
        }
        launchPhotoActivity();

    }

    public void pickerPaper(MethodCall methodCall, MethodChannel.Result result) {
        if (!setPendingMethodCallAndResult(methodCall, result)) {
            return;
        }
        if (!permissionManager.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionManager.askForPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_EXTERNAL_IMAGE_STORAGE_PERMISSION_QUESTION_PAPER);
            return;
        }
        CameraQuestionActivity.startActivityForResult(mActivity, TYPE_QUESTION_PAPER);
    }


    private void launchPhotoActivity() {
        // "maxLength" from the Dart arguments becomes the picker limit, and setPickMax also
        // empties any earlier selection.
        int maxLength = methodCall.argument("maxLength");
        ImagePicker.getInstance().setPickMax(maxLength);
        PhotoFolderActivity.startActivityForResult(mActivity, IMAGE_PICKER_REQUEST);
    }

    private boolean setPendingMethodCallAndResult(
            MethodCall methodCall, MethodChannel.Result result) {
        if (pendingResult != null) {
            return false;
        }

        this.methodCall = methodCall;
        pendingResult = result;
        return true;
    }

    /**
     * Replies with a list of maps that each hold one "path" key; two picks a and b become [{path:
     * a}, {path: b}]. A null list is answered as null. Either way the pending call is cleared, so
     * a new request can start.
     */
    private void finishWithSuccess(List<ImageItem> images) {

        if (images == null) {
            if (pendingResult != null) {
                pendingResult.success(null);
            }
            clearMethodCallAndResult();
            return;
        }

        ArrayList<Object> pathList = new ArrayList<>();
        for (ImageItem i : images) {
            Map<String, String> image = new HashMap<>();
            image.put("path", i.path);
            pathList.add(image);
        }

        if (pendingResult != null) {
            pendingResult.success(pathList);
        }
        clearMethodCallAndResult();
    }

    private void finishWithError(String errorCode, String errorMessage) {
        pendingResult.error(errorCode, errorMessage, null);
    }

    private void clearMethodCallAndResult() {
        methodCall = null;
        pendingResult = null;
    }

    /**
     * Set in the constructor; both public entry points go through it for the permission check.
     */
    PermissionManager permissionManager;
    interface PermissionManager {
        boolean isPermissionGranted(String permissionName);

        void askForPermission(String permissionName, int requestCode);
    }
}
