package com.ixriza.im.chat.ui.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file by GET into a folder, on OkHttp's threads.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();

    public static DownloadManager get() {
        return INSTANCE;
    }

    private DownloadManager() {
    }

    /**
     * Saves the body of url in saveDir under the last part of the URL's path.
     */
    public void download(final String url, final String saveDir, final OnDownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail();
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    listener.onFail();
                    return;
                }
                File dir = new File(saveDir);
                dir.mkdirs();
                File file = new File(dir, response.request().url().pathSegments()
                        .get(response.request().url().pathSize() - 1));
                long total = body.contentLength();
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long sum = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sum += len;
                        if (total > 0) {
                            listener.onProgress((int) (sum * 100 / total));
                        }
                    }
                } catch (IOException e) {
                    listener.onFail();
                    return;
                }
                listener.onSuccess(file);
            }
        });
    }

    public interface OnDownloadListener {
        void onSuccess(File file);

        void onFail();

        void onProgress(int progress);
    }
}
