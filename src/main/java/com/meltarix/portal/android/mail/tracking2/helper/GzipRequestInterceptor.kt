/*
 * OkHttp interceptor that gzips outgoing request bodies and marks them with Content-Encoding:
 * gzip.
 */
package com.meltarix.portal.android.mail.tracking2.helper

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.GzipSink
import okio.buffer

class GzipRequestInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // Requests without a body, or already carrying a Content-Encoding, pass through unchanged
        // so nothing is compressed twice.
        if (originalRequest.body == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest)
        }

        val compressedRequest = originalRequest.newBuilder()
            .header("Content-Encoding", "gzip")
            .method(originalRequest.method, gzip(originalRequest.body!!))
            .build()
        return chain.proceed(compressedRequest)
    }

    internal fun gzip(body: RequestBody): RequestBody {
        return object : RequestBody() {
            override fun contentType(): MediaType? {
                return body.contentType()
            }

            override fun contentLength(): Long {
                // -1 means the length is unknown, so OkHttp streams the body with chunked transfer
                // encoding instead of a Content-Length header.
                return -1L // We don't know the compressed length in advance!
            }

            @Throws(IOException::class)
            override fun writeTo(sink: BufferedSink) {
                // Closing the gzip sink through use flushes it and writes the gzip trailer;
                // leaving it open would send a truncated stream.
                GzipSink(sink).buffer().use { gzipSink ->
                    body.writeTo(gzipSink)
                }
            }
        }
    }
}
