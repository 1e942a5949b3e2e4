package com.ixriza.sdk.component.preload.http;

import java.io.BufferedInputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HttpStreamSource over OkHttp GET requests. All sources share one client, and so its connection
 * pool.
 */
public class OkHttpStreamFactory implements StreamSourceFactory {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    @Override
    public HttpStreamSource create() {
        return new OkHttpStreamSource();
    }

    private static class OkHttpStreamSource implements HttpStreamSource {

        private Response response;

        @Override
        public void open(String url) throws IOException {
            Request request = new Request.Builder().url(url).get().build();
            response = CLIENT.newCall(request).execute();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
        }

        @Override
        public BufferedInputStream getStream() throws IOException {
            return new BufferedInputStream(response.body().byteStream());
        }

        @Override
        public void close() {
            if (response != null) {
                response.close();
                response = null;
            }
        }
    }
}
