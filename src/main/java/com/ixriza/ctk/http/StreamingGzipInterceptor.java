/*
 * OkHttp interceptor that gzips each request body while it is written to the network, so the whole
 * body is never held in memory. Because the length is reported as unknown, OkHttp sends the body
 * with chunked transfer encoding. Requests without a body, or already carrying a Content-Encoding
 * header, pass through unchanged; all others are sent with Content-Encoding: gzip.
 */
package com.ixriza.ctk.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class StreamingGzipInterceptor implements Interceptor {

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }
            @Override
            public long contentLength() {
                // We don't know the compressed length in advance!
                return -1;
            }
            @Override public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink writes the gzip trailer; without it the server would
                // receive a truncated stream.
                gzipSink.close();
            }
        };
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // An existing Content-Encoding marks the body as already encoded, so it is not compressed
        // twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzipBody(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }
}
