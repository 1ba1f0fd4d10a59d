/*
 * Sends one file's bytes as a multipart/form-data POST and parses the JSON reply into a KPResponse
 * wrapping a KPUploadResult. The body is a single part named "kssfile", written straight from the
 * InputStream by the nested UploadEntity. When a listener is given, the entity is wrapped so that
 * writes report progress. Any status other than 200 and any malformed JSON are turned into SDK
 * exceptions.
 */
package cn.norvavio.qing.sdk.transfer;

import android.util.Log;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.data.KPUploadResult;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.net.DefaultRetryPolicy;
import cn.norvavio.qing.sdk.net.KPResponse;
import cn.norvavio.qing.sdk.net.KPResponseExtractor;
import cn.norvavio.qing.sdk.net.KPResult;
import cn.norvavio.qing.sdk.net.NetworkResponse;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.net.internal.WriteProgressHttpEntity;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class KPUploadRequest extends Request<KPResponse<KPUploadResult>> {
    /**
     * Two minutes in milliseconds, returned by getTimeoutMs for every request of this type.
     */
    private static final int SO_TIMEOUT = 120 * 1000; // 两分钟

    public KPUploadRequest(String url, InputStream is, String fileName, long length) {
        this(url, is, fileName, length, null);
        // The retry policy is set only by this listener-less constructor; the five-argument
        // constructor keeps whatever the base Request uses.
        setRetryPolicy(DefaultRetryPolicy.newTransferRetryPolicy());
    }

    public KPUploadRequest(String url, InputStream is, String fileName, long length, ProgressListener listener) {
        super(Method.POST, url);
        UploadEntity entity = new UploadEntity(is, length, fileName);
        // Without a listener the raw entity is sent; with one it is wrapped so the listener sees
        // write progress.
        setEntity(listener == null ? entity : new WriteProgressHttpEntity(this, entity, listener));
    }

    @Override
    public int getTimeoutMs() {
        return SO_TIMEOUT;
    }

    @Override
    protected KPResponse<KPUploadResult> parseNetworkResponse(NetworkResponse response) throws QingException, IOException {
        String contentString = Util.entityToString(response.entity, HttpHeaderParser.parseCharset(response.headers));

        Log.i("qingSDK", "Response  statusCode: " + response.statusCode);
        Log.i("qingSDK", "Response  headers: " + response.headers.toString());
        Log.i("qingSDK", "responseContent: " + contentString);

        // A non-200 status throws with the body and headers attached, so the JSON is never parsed
        // in that case.
        if (HttpStatus.SC_OK != response.statusCode) {
            throw new QingHttpException(response.statusCode, contentString, response.headers);
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(contentString);
            KPResult result = new KPResult(response.statusCode, jsonObject);
            return result.extract(new KPResponseExtractor<KPUploadResult>() {
                @Override
                public KPUploadResult extractFrom(KPResult result) throws JSONException {
                    // The result object is parsed only when KPResult reports ok; otherwise the
                    // response carries a null result.
                    return result.isOk() ? KPUploadResult.fromJsonObject(result.data) : null;
                }
            });
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }

    /**
     * Streaming multipart entity holding exactly one file part. The same framing code is used to
     * measure its size and to write it, so the declared length and the bytes sent stay consistent.
     */
    private static class UploadEntity implements HttpEntity {
        private static final String TWO_DASHES = "--";
        private static final String CR_LF = "\r\n";
        private static final String WPS_BOUNDARY = "KsoLiveCenterFormBoundary9h4b8n7f36857j";
        private static final String DEFAULT_CHARSET = "utf-8";
        private static final int MAX_BUFFER_SIZE = 4096;

        private final InputStream mIs;
        private long mLength;
        private final String mFileName;
        private final Header mContentType;

        public UploadEntity(InputStream is, long length, String fileName) {
            mIs = is;
            mLength = length;
            mFileName = fileName;
            mContentType = new BasicHeader("Content-Type", "multipart/form-data; boundary=" + WPS_BOUNDARY);
        }

        /**
         * Writes the opening boundary, the part headers, a blank line, the body when requested,
         * then CRLF and the closing boundary with its trailing "--". With writeBody false only the
         * framing bytes are produced, which is what getContentLength measures.
         */
        private void doWriteTo(OutputStream outputStream, boolean writeBody) throws IOException {
            writeBytes(TWO_DASHES, outputStream);
            writeBytes(WPS_BOUNDARY, outputStream);
            writeBytes(CR_LF, outputStream);

            writeBytes("Content-Disposition: form-data; name=\"kssfile\"; filename=\"" + mFileName + "\"", outputStream);
            writeBytes(CR_LF, outputStream);
            writeBytes("Content-Type: application/octet-stream", outputStream);
            writeBytes(CR_LF, outputStream);
            writeBytes(CR_LF, outputStream);

            if (writeBody) writeBody(outputStream);

            writeBytes(CR_LF, outputStream);
            writeBytes(TWO_DASHES, outputStream);
            writeBytes(WPS_BOUNDARY, outputStream);

            writeBytes(TWO_DASHES, outputStream);
            writeBytes(CR_LF, outputStream);
        }

        /**
         * Copies the stream into the output and always closes it in finally, so each entity can be
         * written only once.
         */
        private void writeBody(OutputStream outputStream) throws IOException {
            try {
                int bytesRead;
                byte[] buffer = new byte[MAX_BUFFER_SIZE];

                // mLength<0表示不确定流的长度，一直读到读完
                if (mLength < 0) {
                    // With a negative length the stream is copied until it returns -1.
                    while ((bytesRead = mIs.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                } else {
                    // 循环读完流中指定长度的数据
                    for (long remaining = mLength; remaining > 0; ) {
                        // Reads no more than the bytes still owed. For mLength 10000 the reads ask
                        // for 4096, 4096 and then 1808 bytes. An early end of stream stops the
                        // copy, leaving the body shorter than the declared length.
                        bytesRead = mIs.read(buffer, 0, (int) Math.min(MAX_BUFFER_SIZE, remaining));
                        if (-1 == bytesRead) break;
                        outputStream.write(buffer, 0, bytesRead);
                        remaining -= bytesRead;
                    }
                }
            } finally {
                Util.silentlyClose(mIs);
            }
        }

        private static void writeBytes(String source, OutputStream outputStream) throws IOException {
            // Framing text is encoded as UTF-8, so a non-ASCII file name uses more bytes than it
            // has characters.
            outputStream.write(source.getBytes(DEFAULT_CHARSET));
        }

        @Override
        public void consumeContent() throws IOException {
            // isStreaming is always true, so this always throws.
            if (this.isStreaming()) {
                throw new UnsupportedOperationException("Streaming entity does not implement #consumeContent()");
            }
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            // Content is only available through writeTo.
            throw new UnsupportedOperationException("Multipart form entity does not implement #getContent()");
        }

        @Override
        public Header getContentEncoding() {
            return null;
        }

        @Override
        public long getContentLength() {
            long contentLength = -1;
            if (mLength >= 0) {
                OutputStream ostream = new ByteArrayOutputStream();
                try {
                    // The framing size is measured by doing a dry run into a memory buffer without
                    // the body, so it matches what writeTo emits.
                    doWriteTo(ostream, false);
                    contentLength = mLength + ((ByteArrayOutputStream) ostream).toByteArray().length;
                } catch (IOException e) {
                    // Should never happen
                } finally {
                    Util.silentlyClose(ostream);
                }
            }
            return contentLength;
        }

        @Override
        public Header getContentType() {
            return mContentType;
        }

        @Override
        public boolean isChunked() {
            return false;
        }

        @Override
        public boolean isRepeatable() {
            // Always false, since the entity streams and its input is closed after the first
            // write.
            return !isStreaming();
        }

        @Override
        public boolean isStreaming() {
            return true;
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            doWriteTo(outputStream, true);
        }
    }
}
