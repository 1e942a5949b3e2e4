package com.ixriza.sdk.media.helper;

import android.app.Activity;
import android.net.Uri;

import com.ixriza.sdk.media.AvatarGlobal;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Crops a picture square with uCrop.
 */
public class CropHelper {

    private static volatile CropHelper instance;

    private CropHelper() {
    }

    public static CropHelper getInstance() {
        if (instance == null) {
            synchronized (CropHelper.class) {
                if (instance == null) {
                    instance = new CropHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Starts uCrop's screen on the source picture with a 1:1 frame and at most
     * AvatarGlobal.getCropSize() pixels a side; the cropped JPEG goes to a new file under
     * AvatarGlobal.CROP_DIRECTORY, and the result comes back with UCrop.REQUEST_CROP.
     */
    public void cropPicture(Activity activity, Uri source) {
        File dir = new File(AvatarGlobal.CROP_DIRECTORY);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        Uri destination = Uri.fromFile(new File(dir, System.currentTimeMillis() + AvatarGlobal.JPG_SUFFIX));
        int size = AvatarGlobal.getCropSize();
        UCrop.of(source, destination)
                .withAspectRatio(1, 1)
                .withMaxResultSize(size, size)
                .start(activity);
    }
}
