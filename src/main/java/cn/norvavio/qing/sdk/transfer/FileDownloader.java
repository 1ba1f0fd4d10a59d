/*
 * Downloads a URL into a local file, optionally resuming from a byte offset in the remote resource
 * and writing from a byte offset in the file. download opens the file, builds a DLRequest that
 * streams the response body into it, and hands that request to the NetworkClient. The inner
 * request adds each chunk's length to mLastTransfered, which download later uses to truncate the
 * file. Because that counter belongs to the instance and is reset at the start of each download,
 * an instance should run one download at a time.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.net.NetworkClient;
import cn.norvavio.qing.sdk.net.request.DownloadRequest;
import org.apache.http.util.Args;
import cn.norvavio.qing.sdk.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;

public class FileDownloader
{
    /**
     * Size of the copy buffer used when moving response bytes into the file.
     */
    private static final int MAX_BUFFER_SIZE = 8 * 1024;

    private final NetworkClient mClient;
    /**
     * Bytes written by the current or most recent download. DLRequest.parseContent adds to it
     * while the body is read.
     */
    private long mLastTransfered;

    public FileDownloader(NetworkClient client)
    {
        Args.notNull(client, "network client");
        mClient = client;
    }


    /**
     * offset is the position in the remote resource and fileOffset is the write position in the
     * local file. The two are independent, so a caller resuming a download normally passes the
     * same value for both.
     */
    public void download(String url, long offset, String outFilePath, long fileOffset, ProgressListener listener) throws QingException
    {
        Args.notNull(url, "url");
        Args.notNegative(offset, "url's range start offset");
        Args.notNull(outFilePath, "outFile");
        Args.notNegative(fileOffset, "file offset");

        // Reset before the request so that the truncation below only counts bytes from this call.
        mLastTransfered = 0;

        RandomAccessFile out = null;
        try {
            // Mode "rwd" creates the file if it is missing and keeps its existing bytes, so
            // earlier data before fileOffset is preserved.
            out = new RandomAccessFile(outFilePath, "rwd");
            if (fileOffset > 0) { out.seek(fileOffset); }

            DLRequest r = new DLRequest(url, out);
            // Only a resumed download sends a range starting at offset. A fresh download requests
            // the whole body.
            if (offset > 0) { r.setRange(offset, -1); }
            if (listener != null) {
                // The network layer reports progress relative to the ranged response, so the
                // wrapper adds offset back and the caller sees whole-file figures.
                r.setNetworkProgressListener(offset > 0 ? new DLProgressListener(listener, offset) : listener);
            }

            mClient.performRequest(r);

            // Truncates anything beyond the new end. For example, a 10 MB leftover file,
            // fileOffset 100 and 50 new bytes give a final length of 150.
            out.setLength(mLastTransfered + fileOffset);
        } catch (FileNotFoundException  e) {
            throw new QingLocalIoException(e);
        } catch (IOException e) {
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(out);
        }
    }

    public void download(String url, String outFilePath, ProgressListener listener) throws QingException
    {
        download(url, 0, outFilePath, 0, listener);
    }

    public long getLastTransfered()
    {
        return mLastTransfered;
    }

    private static class DLProgressListener extends ProgressListener.ProgressListenerWrapper
    {
        private final long offset;

        public DLProgressListener(ProgressListener l, long offset) {
            super(l);
            this.offset = offset;
        }

        @Override
        public boolean onProgress(long _transfered, long _total)
        {
            // With offset 1000 and a report of (200, 800), the caller receives (1200, 1800).
            return super.onProgress(offset + _transfered, offset + _total);
        }

    }

    private class DLRequest extends DownloadRequest<Void>
    {
        private final RandomAccessFile out;

        public DLRequest(String url, RandomAccessFile outFile) {
            super(url);
            out = outFile;
        }

        /**
         * Copies the body in buffer-sized reads, appending at the current file pointer and
         * counting each chunk into the outer mLastTransfered.
         */
        @Override
        protected Void parseContent(InputStream in, long size) throws IOException, QingException {
            byte buffer[] = new byte[MAX_BUFFER_SIZE];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                mLastTransfered += length;
            }

            try {
                // Forces the written data to the device. A SyncFailedException is ignored, so the
                // download still counts as complete.
                out.getFD().sync();
            } catch (SyncFailedException e) {}
            return null;
        }
    }
}
