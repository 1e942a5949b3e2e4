package com.ixriza.sdk.media.callback;

import android.net.Uri;

/**
 * Result of picking or capturing a picture: the Uri of the cropped file, or an error code.
 */
public interface OnPictureSelectCallback extends BaseCallback {

    void OnCropSuccess(Uri uri);
}
