package com.ixriza.sdk.media.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.media.MediaConstants;
import com.ixriza.sdk.media.callback.OnVideoCompressCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Picks a video from the device's gallery app.
 */
public class VideoPickerHelper {

    private static volatile VideoPickerHelper instance;

    private VideoPickerHelper() {
    }

    public static VideoPickerHelper getInstance() {
        if (instance == null) {
            synchronized (VideoPickerHelper.class) {
                if (instance == null) {
                    instance = new VideoPickerHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the gallery on the device's videos; the choice comes back with
     * REQUEST_CODE_CHOOSE_VIDEO.
     */
    public void startSystemVideo(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        activity.startActivityForResult(intent, MediaConstants.REQUEST_CODE_CHOOSE_VIDEO);
    }

    /**
     * MediaManager has already held the chosen video to its time and size limits, so it is not
     * re-encoded: it is copied, off the main thread, to a file in the app's cache
     * (cache/video/<time>.mp4), whose path the callback gets on the main thread. A video that can't
     * be read gives ERROR_ABOUT_VIDEO.
     */
    public void onGalleryResult(Activity activity, Intent data, final OnVideoCompressCallback callback) {
        final Context context = activity.getApplicationContext();
        final Uri video = data.getData();
        Observable.fromCallable(() -> copyToCache(context, video))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onCompressSuccess, throwable -> {
                    IxriZaLogger.logError(throwable);
                    callback.onError(MediaConstants.ERROR_ABOUT_VIDEO);
                });
    }

    private static String copyToCache(Context context, Uri video) throws Exception {
        File dir = new File(context.getCacheDir(), "video");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        File copy = new File(dir, System.currentTimeMillis() + ".mp4");
        try (InputStream in = context.getContentResolver().openInputStream(video);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(video));
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getAbsolutePath();
    }
}
