package com.ixriza.sdk.media.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.media.callback.BaseCallback;

/**
 * Picks a picture from the device's gallery app and passes it on to the crop.
 */
public class LocalPicPickerHelper {

    private static volatile LocalPicPickerHelper instance;

    private LocalPicPickerHelper() {
    }

    public static LocalPicPickerHelper getInstance() {
        if (instance == null) {
            synchronized (LocalPicPickerHelper.class) {
                if (instance == null) {
                    instance = new LocalPicPickerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the gallery on the device's pictures; the choice comes back with
     * REQUEST_CODE_CHOOSE_PICTURE.
     */
    public void startSystemGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, MediaConstants.REQUEST_CODE_CHOOSE_PICTURE);
    }

    /**
     * Crops the chosen picture; a result without one gives ERROR_CODE_REQUEST_FAILED.
     */
    public void onGalleryResult(Activity activity, Intent data, BaseCallback callback) {
        Uri picture = data == null ? null : data.getData();
        if (picture == null) {
            callback.onError(MediaConstants.ERROR_CODE_REQUEST_FAILED);
            return;
        }
        CropHelper.getInstance().cropPicture(activity, picture);
    }
}
