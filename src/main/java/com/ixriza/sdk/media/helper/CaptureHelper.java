package com.ixriza.sdk.media.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.ixriza.sdk.media.AvatarGlobal;
import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.media.MediaParamsManager;
import com.ixriza.sdk.media.callback.OnPictureSelectCallback;

import java.io.File;

/**
 * Takes a picture with the device's camera app.
 */
public class CaptureHelper {

    private static volatile CaptureHelper instance;

    private CaptureHelper() {
    }

    public static CaptureHelper getInstance() {
        if (instance == null) {
            synchronized (CaptureHelper.class) {
                if (instance == null) {
                    instance = new CaptureHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the camera app to write the picture to a new file under AvatarGlobal.CAMERA_DIRECTORY,
     * handed over through the app's FileProvider (authority "<package>.fileprovider"). The
     * file's Uri is kept in MediaParamsManager, where the REQUEST_CODE_CAPTURE_PICTURE result
     * finds it to crop. Without a camera app, or without a place for the file, the callback gets
     * ERROR_CODE_CAN_NOT_CAPTURE.
     */
    public void onOpenCamera(Activity activity, OnPictureSelectCallback callback) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = new File(AvatarGlobal.CAMERA_DIRECTORY);
        if (intent.resolveActivity(activity.getPackageManager()) == null || (!dir.isDirectory() && !dir.mkdirs())) {
            callback.onError(MediaConstants.ERROR_CODE_CAN_NOT_CAPTURE);
            return;
        }
        File picture = new File(dir, System.currentTimeMillis() + AvatarGlobal.JPG_SUFFIX);
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", picture);
        MediaParamsManager.getInstance().setUriSource(uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, MediaConstants.REQUEST_CODE_CAPTURE_PICTURE);
    }
}
