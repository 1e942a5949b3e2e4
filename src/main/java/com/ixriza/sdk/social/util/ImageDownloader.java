package com.ixriza.sdk.social.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a picture into a folder on the IO scheduler and emits the saved file's path.
 */
public class ImageDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The file is named name plus the extension of the answer's image type (".jpg" if it has
     * none). Errors (HTTP failure, no space) end the Observable with an error.
     */
    public static Observable<String> download(Context context, final String url, final String dir, final String name) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return save(url, dir, name);
            }
        }).subscribeOn(Schedulers.io());
    }

    static String save(String url, String dir, String name) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            File folder = new File(dir);
            if (!folder.exists() && !folder.mkdirs()) {
                throw new IOException("can't make " + dir);
            }
            String type = response.body().contentType() == null ? null : response.body().contentType().subtype();
            String extension = type == null || type.isEmpty() ? "jpg" : ("jpeg".equals(type) ? "jpg" : type);
            File file = new File(folder, name + "." + extension);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        }
    }
}
