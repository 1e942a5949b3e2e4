/*
 * OkHttp interceptor that gzips request bodies in memory before sending. The whole compressed body
 * is therefore ready beforehand and has a known Content-Length. Requests with no body, or with a
 * Content-Encoding header already set, pass through unchanged. Any other body is wrapped by
 * gzipBody and then by bufferBody: compression runs once, and the stored bytes are replayed on
 * each write.
 */
package com.ixriza.ctk.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class BufferedGzipInterceptor implements Interceptor {

    private RequestBody bufferBody(final RequestBody body) throws IOException {
        final Buffer buffer = new Buffer();
        // Compression happens here, while intercept builds the request, so an IOException from the
        // body is thrown before proceed is called.
        body.writeTo(buffer);
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }
            @Override
            public long contentLength() {
                return buffer.size();
            }
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // snapshot copies the bytes without consuming the buffer, so the body can be
                // written again, for example by a retrying interceptor.
                sink.write(buffer.snapshot());
            }
        };
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }
            @Override
            public long contentLength() {
                return -1; // We don't know the compressed length in advance!
            }
            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                // Closing the gzip sink writes the gzip trailer; without it the server would get
                // an incomplete stream.
                gzipSink.close();
            }
        };
    }

    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // An existing Content-Encoding means the body is already encoded, so it is not compressed
        // a second time.
        if (request.body() == null || request.header("Content-Encoding") != null) {
            return chain.proceed(request);
        }

        Request compressedRequest = request.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(request.method(), bufferBody(gzipBody(request.body())))
                .build();
        return chain.proceed(compressedRequest);
    }
}
