package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.ixriza.sdk.core.IxriZaCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gets the picture of a picture share into a file: downloaded from an address, or drawn from a
 * bundled drawable. The work runs on the IO scheduler; the saved file's path arrives on the main
 * thread.
 */
public class SharePictureHelper {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final String DEFAULT_PICTURE_NAME = "shareDefault.png";
    /**
     * Size of a drawable that has none of its own (a colour or a shape without a size).
     */
    private static final int DEFAULT_PICTURE_SIZE = 512;

    public static Observable<String> downloadPicture(Activity activity, final String url, final String dir, final String name) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request request = new Request.Builder().url(url).get().build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code() + " " + url);
                    }
                    File file = new File(folder(dir), name);
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    return file.getAbsolutePath();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Draws the drawable into a PNG in the SDK's share folder.
     */
    public static Observable<String> savePicture(final Activity activity, final int drawableResId) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Drawable drawable = activity.getResources().getDrawable(drawableResId, activity.getTheme());
                int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_PICTURE_SIZE;
                int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_PICTURE_SIZE;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(new Canvas(bitmap));
                File file = new File(folder(IxriZaCore.BASE_DIR + "share"), DEFAULT_PICTURE_NAME);
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        throw new IOException("can't write " + file);
                    }
                }
                return file.getAbsolutePath();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static File folder(String dir) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        return folder;
    }
}
