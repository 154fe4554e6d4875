/*
 * Wraps another OkHttp RequestBody so that writing it reports cumulative upload progress. writeTo
 * routes the wrapped body through a CountingSink, which forwards each chunk and then reports the
 * bytes sent so far against the total from contentLength.
 */
package com.garbetix.app.net;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long bytes, long total);
    }

    private RequestBody body;
    /**
     * May be null, in which case bytes are forwarded with no progress callback.
     */
    ProgressListener listener = null;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.body = body;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        CountingSink countingSink = new CountingSink(sink);
        BufferedSink bufferedSink = Okio.buffer(countingSink);
        body.writeTo(bufferedSink);
        // The wrapped body writes into a local buffer; without this flush, trailing bytes could
        // stay there and never reach the real sink or the counter.
        bufferedSink.flush();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    class CountingSink extends ForwardingSink {
        private long bytesWritten;
        final ProgressRequestBody body;

        public CountingSink(Sink sink) {
            super(sink);
            body = ProgressRequestBody.this;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            // Counts only after the forwarded write succeeds; the total passed along is -1 when
            // the wrapped body's length is unknown.
            bytesWritten += byteCount;
            if (body.listener != null) {
                body.listener.onProgress(bytesWritten, contentLength());
            }
        }
    }
}
