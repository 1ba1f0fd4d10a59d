/*
 * Wraps a request entity so that bytes written while sending it are counted and reported to a
 * ProgressListener. writeTo places a counting filter between the wrapped entity and the given
 * output stream. Each write is passed on first and then added to a running total, which is
 * reported with the entity length at most once per listener-chosen interval. A false answer from
 * the listener makes the write throw an IOException, which ends the upload.
 */
package cn.norvavio.qing.sdk.net.entity;

import android.os.SystemClock;

import cn.norvavio.qing.sdk.ProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class WriteProgressHttpEntity extends HttpEntityWrapper {

    private final static String CANCEL_MSG = "operation is cancelled.";
    private final ProgressListener mListener;
    private final long mLength;

    public WriteProgressHttpEntity(HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        this.mLength = wrapped.getContentLength();
        if (listener == null) {
            throw new IllegalArgumentException("progress listener is null");
        }
        this.mListener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        OutputStream outStream = out;
        if (out != null && mListener != null) {
            // A new counting stream is made per writeTo call, so a repeated send restarts the
            // count at zero.
            outStream = new CountingOutputStream(out, mLength, mListener);
        }
        super.writeTo(outStream);
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final long length;
        private final ProgressListener listener;
        private long transfered = 0;
        private long lastListened = 0;

        public CountingOutputStream(final OutputStream out, final long length,
                final ProgressListener listener) {
            super(out);
            this.length = length;
            this.listener = listener;
        }

        private static void cancel() throws IOException {
            throw new IOException(CANCEL_MSG);
        }

        private void progress(int len) throws IOException {
            transfered += len;
            final long cur = SystemClock.elapsedRealtime();
            // This is the same throttle as on the read side. After a report at time t, writes are
            // only counted until the clock reaches t plus the interval.
            if ((cur - lastListened) >= listener.getProgressInterval()) {
                lastListened = cur;
                if (!listener.onProgress(transfered, length)) {
                    cancel();
                }
            }
        }

        @Override
        public void write(final int b) throws IOException {
            out.write(b);
            progress(1);
        }

        @Override
        public void write(final byte[] b) throws IOException {
            write(b, 0, b.length);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            out.write(b, off, len);
            // Progress is added only after the underlying write returns, so a write that throws is
            // never counted as sent.
            progress(len);
        }

    }

}
