/*
 * Builds a multipart/form-data POST that sends one local file to the QiNiu upload host with
 * "token" and "crc32" form fields. The JSON reply is turned into a QiNiuResponse carrying the
 * returned "key". The constructor sets a transfer retry policy and builds the body as a
 * MultipartEntity. The entity keeps text fields as preformatted strings and file parts as FileInfo
 * records. On write it emits all text fields, then each file part, then the closing boundary, so
 * field order in the body does not follow the order of the add calls.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.net.DefaultRetryPolicy;
import cn.norvavio.qing.sdk.net.NetworkResponse;
import cn.norvavio.qing.sdk.net.QiNiuResponse;
import cn.norvavio.qing.sdk.net.QiNiuResponseExtractor;
import cn.norvavio.qing.sdk.net.QiNiuResult;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpStatus;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 七牛文件上传请求，处理文件上传，上传实际就是个<code>HTTP form POST</code>的请求
 */
public class QiNiuThumUploadRequest extends Request<QiNiuResponse<String>> {

    /**
     * Plain http endpoint used as the POST target for every instance.
     */
    private static final String UP_HOST = "http://up.qiniu.com";

    private MultipartEntity mEntity;

    public QiNiuThumUploadRequest(File localFile, String token) {
        super(Method.POST, UP_HOST);

        // The transfer retry policy applies to this request, since the whole body is sent again on
        // each attempt.
        setRetryPolicy(DefaultRetryPolicy.newTransferRetryPolicy());
        setEntity(localFile, token);
    }

    /**
     * Produces `length` characters drawn uniformly from 36 lowercase letters and digits; used for
     * the 32-character multipart boundary.
     */
    private static String getRandomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    private void setEntity(File localFile, String token) {
        mEntity = new MultipartEntity();
        mEntity.addField("token", token);
        mEntity.addFile("file", localFile);
        // Added after the file, but since text fields are buffered separately, writeTo sends crc32
        // before the file part.
        mEntity.addField("crc32", String.valueOf(Util.getCRC32(localFile)));
        // Hands the finished entity to the request through the single-argument setEntity inherited
        // from Request.
        setEntity(mEntity);
    }

    @Override
    protected QiNiuResponse<String> parseNetworkResponse(
            NetworkResponse response) throws QingException, IOException {
        String charset = HttpHeaderParser.parseCharset(response.headers);
        final String body = Util.entityToString(response.entity, charset);
        final int statusCode = response.statusCode;
        
        // Any status other than 200 fails before the body is parsed, with the body and headers
        // kept in the exception.
        if (HttpStatus.SC_OK != statusCode) {
            throw new QingHttpException(statusCode, body, response.headers);
        }

        try {
            JSONObject json = new JSONObject(body);
            QiNiuResult result = new QiNiuResult(statusCode, json);
            return result.extract(new QiNiuResponseExtractor<String>() {
                @Override
                public String extractFrom(QiNiuResult result)
                        throws JSONException {
                    // optString yields an empty string when the reply has no "key", rather than
                    // throwing.
                    return result.data.optString("key");
                }
            });
        } catch (JSONException e) {
            // A body that is not valid JSON surfaces as a parse error instead of a raw
            // JSONException.
            throw new QingParseException(e);
        }
    }

    /**
     * The body is produced only by writeTo: getContent returns null and the entity reports itself
     * as not repeatable and not streaming.
     */
    private class MultipartEntity extends AbstractHttpEntity {

        /**
         * Holds every text part already formatted with its boundary line, disposition header,
         * blank line, value and trailing CRLF.
         */
        private StringBuffer mData = new StringBuffer();

        class FileInfo {
            public String mContentType = "application/octet-stream";
            public String mField;
            public String mFilename;
            public File mFile;
            public long mLength;

            public FileInfo(String field, String fileName, File file,
                    long length) {
                mField = field;
                mFilename = fileName;
                mFile = file;
                mLength = length;
            }

            /**
             * The template's fixed text is 82 chars; removing the four "%s" (8 chars) leaves 74.
             * With a 32-char boundary, field "file", the 24-char content type, filename "a.jpg",
             * 1000 file bytes and a CRLF, the total is 74+32+4+24+5+1000+2 = 1141.
             */
            public long length() {
                return fileTpl.length() - "%s".length() * 4
                        + mBoundary.length() + mFile.length() + CRLF.length()
                        + mField.getBytes().length + mContentType.length()
                        + mFilename.getBytes().length;
            }

            private static final int MAX_BUFFER_SIZE = 4096;

            /**
             * Writes the part header, then the file bytes, then a CRLF that ends the part.
             */
            public void writeTo(OutputStream outs) throws IOException {
                outs.write(String.format(fileTpl, mBoundary, mField, mFilename,
                        mContentType).getBytes());
                outs.flush();

                FileInputStream fis = new FileInputStream(mFile);
                try {
                    byte[] buff = new byte[MAX_BUFFER_SIZE];
                    int bytesRead = 0;
                    // mLength was captured in addFile. A negative value copies until EOF;
                    // otherwise at most mLength bytes are sent, stopping early if the file ends
                    // sooner.
                    long bytesAvailable = mLength;
                    if (bytesAvailable < 0) {
                        while ((bytesRead = fis.read(buff)) != -1) {
                            outs.write(buff, 0, bytesRead);
                        }
                    } else {
                        while (bytesAvailable > 0) {
                            // The min is at most 4096, so the int cast cannot overflow.
                            int maxread = (int) Math.min(bytesAvailable,
                                    MAX_BUFFER_SIZE);
                            bytesRead = fis.read(buff, 0, maxread);
                            if (-1 == bytesRead) {
                                break;
                            }
                            bytesAvailable -= bytesRead;
                            outs.write(buff, 0, bytesRead);
                        }
                    }

                    outs.write(CRLF.getBytes());
                    outs.flush();
                } finally {
                    // Runs even when a write throws, so the file handle is always released.
                    Util.silentlyClose(fis);
                }

            }
        }

        private ArrayList<FileInfo> mFiles = new ArrayList<FileInfo>();
        /**
         * Placeholders are filled in the order boundary, field name, filename, content type;
         * FileInfo.length() assumes exactly four "%s".
         */
        private String fileTpl = "--%s" + CRLF
                + "Content-Disposition: form-data;" + "name=\"%s\";"
                + "filename=\"%s\"" + CRLF + "Content-Type: %s" + CRLF2;
        /**
         * Initialized before the constructor body runs, so the Content-Type header below already
         * has the boundary.
         */
        private String mBoundary = getRandomString(32);
        private static final String CRLF = "\r\n";
        private static final String CRLF2 = "\r\n\r\n";

        public MultipartEntity() {
            // Sets AbstractHttpEntity's protected contentType so the HTTP layer sends the boundary
            // that writeTo uses.
            contentType = new BasicHeader(HTTP.CONTENT_TYPE,
                    "multipart/form-data; boundary=" + mBoundary);
        }

        /**
         * The value is inserted verbatim between the blank line and the trailing CRLF.
         */
        public void addField(String field, String value) {
            mData.append(String
                    .format("--%s" + CRLF + "Content-Disposition: form-data; name=\"%s\""
                            + CRLF + CRLF + "%s" + CRLF, mBoundary, field,
                            value));
        }

        public void addFile(String field, File file) {
            // The size is taken now; bytes appended to the file later are not sent, and a missing
            // file gives length 0, so no content bytes are written.
            FileInfo info = new FileInfo(field, file.getName(), file,
                    file.length());
            mFiles.add(info);
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            return null;
        }

        @Override
        public long getContentLength() {
            // Sums buffered field text, each file part's length(), and the closing
            // "--"+boundary+"--"+CRLF. That closer is 32+4+2 = 38 for a 32-char boundary.
            long length = (long) mData.length();
            for (FileInfo file : mFiles) {
                length += file.length();
            }

            length += mBoundary.length() + 4 + CRLF.length();
            return length;
        }

        @Override
        public boolean isRepeatable() {
            return false;
        }

        @Override
        public boolean isStreaming() {
            return false;
        }

        @Override
        public void writeTo(OutputStream outs) throws IOException {
            // All text fields are emitted before any file part, whatever order they were added in.
            outs.write(mData.toString().getBytes());
            outs.flush();
            for (FileInfo file : mFiles) {
                file.writeTo(outs);
            }
            outs.write(("--" + mBoundary + "--" + CRLF).getBytes());
            outs.flush();
            // Closes the stream passed in after the final boundary is written.
            outs.close();
        }
    }
}
