/*
 * Counts bytes written while an upload entity is sent, reports them to a ProgressListener, and
 * cancels the owning Request when the listener declines to continue. The counting stream is an
 * inner class that reads the outer listener and length. A false answer makes it throw an
 * IOException carrying a fixed marker message, and writeTo recognises that message to cancel the
 * request before rethrowing.
 */
package cn.norvavio.qing.sdk.net.internal;

import android.os.SystemClock;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.net.Request;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class WriteProgressHttpEntity extends HttpEntityWrapper {

    /**
     * A marker message only. writeTo compares it with equals to tell a listener-driven stop from a
     * real I/O failure.
     */
    private static final String HACK_CANCEL_HINT = "__##hack_cancel_hint##__";
    private final Request<?> mRequest;
    private final ProgressListener mListener;
    private final long mLength;

    public WriteProgressHttpEntity(Request<?> request, HttpEntity wrapped,
            ProgressListener listener) {
        super(wrapped);
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("progress listener is null");
        }
        this.mRequest = request;
        this.mListener = listener;
        mLength = wrapped.getContentLength();
    }

    private void cancelWrite() throws IOException {
        throw new IOException(HACK_CANCEL_HINT);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            super.writeTo(new CountingOutputStream(out));
        } catch (IOException e) {
            // Any other IOException is rethrown without cancelling the request.
            if (HACK_CANCEL_HINT.equals(e.getMessage())) {
                mRequest.cancel();
            }
            throw e;
        }
    }

    private class CountingOutputStream extends FilterOutputStream {

        private long transfered = 0;
        private long lastListened = 0;

        public CountingOutputStream(final OutputStream out) {
            super(out);
        }

        @Override
        public void write(final int b) throws IOException {
            super.write(b);
            transfered++;
            final long cur = SystemClock.elapsedRealtime();
            if ((cur - lastListened) >= mListener.getProgressInterval()) {
                lastListened = cur;
                if (!mListener.onProgress(transfered, mLength)) {
                    cancelWrite();
                }
            }
        }

        @Override
        public void write(final byte[] b, final int off, final int len) throws IOException {
            // FilterOutputStream writes an array one byte at a time through write(int), so each
            // byte is counted there. Adding len here as well would count it twice.
            super.write(b, off, len);
        }

    }

}
