/*
 * Wraps an HTTP response entity so that bytes read from its content stream are counted and
 * reported to a ProgressListener. getContent returns the wrapped entity's stream inside a private
 * counting filter. The filter adds each successful read to a running total and, at most once per
 * listener-chosen interval, passes that total and the entity length to the listener. If the
 * listener answers false, the read throws an IOException, which stops whoever is consuming the
 * stream.
 */
package cn.norvavio.qing.sdk.net.entity;

import android.os.SystemClock;

import cn.norvavio.qing.sdk.ProgressListener;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ReadProgressHttpEntity extends HttpEntityWrapper {

    private static final String CANCEL_MSG = "operation is cancelled.";
    private final long mLength;
    private final ProgressListener mListener;

    public ReadProgressHttpEntity(HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        // Captured once at construction. It may be negative when the wrapped entity does not know
        // its length, and it is passed unchanged to the listener as the total.
        this.mLength = wrapped.getContentLength();
        if (listener == null) {
            throw new IllegalArgumentException("progress listener is null");
        }
        this.mListener = listener;
    }

    @Override
    public InputStream getContent() throws IOException {
        InputStream wrappedStream = wrappedEntity.getContent();

        if (wrappedStream != null && mListener != null) {
            // Each call builds a new counting stream, so the count starts from zero for every
            // stream obtained.
            wrappedStream = new CountingInputStream(wrappedStream, mLength, mListener);
        }
        return wrappedStream;
    }

    private static class CountingInputStream extends FilterInputStream {

        private final long length;
        private long transfered = 0;
        private final ProgressListener listener;
        private long lastListened = 0;

        protected CountingInputStream(InputStream in, long length, ProgressListener listener) {
            super(in);
            this.length = length;
            this.listener = listener;
        }

        private static void cancel() throws IOException {
            throw new IOException(CANCEL_MSG);
        }

        private void progress(int len) throws IOException {
            transfered += len;
            final long cur = SystemClock.elapsedRealtime();
            // Throttles callbacks. With a 500 ms interval and a report at 1000 ms, reads at 1200
            // and 1400 ms are only counted, and the first read at or after 1500 ms reports the
            // accumulated total. Because lastListened starts at 0, the first read normally
            // reports.
            if ((cur - lastListened) >= listener.getProgressInterval()) {
                lastListened = cur;
                if (!listener.onProgress(transfered, length)) {
                    cancel();
                }
            }
        }

        @Override
        public int read() throws IOException {
            final int byt = in.read();
            if (byt >= 0) {
                progress(1);
            }
            return byt;
        }

        @Override
        public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
        }

        @Override
        public int read(byte[] b, int offset, int len) throws IOException {
            final int count = in.read(b, offset, len);
            // A return of -1 marks end of stream and is not counted. A zero-length read still
            // reaches progress.
            if (count >= 0) {
                progress(count);
            }
            return count;
        }

    }

}
