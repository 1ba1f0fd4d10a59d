/*
 * Sends a whole file to Qiniu in one multipart POST that carries the upload token, the file and
 * its CRC32, and turns the JSON reply into an upload result. Each constructor picks the URL,
 * either from the auth info or a fixed host, sets the transfer retry policy, and then builds the
 * multipart body. The inner entity keeps text fields in memory and files as FileInfo entries.
 * writeTo streams the fields, then the files, then the closing boundary, and getContentLength
 * works out the same byte count in advance. parseNetworkResponse rejects any status other than 200
 * and otherwise pulls the result out of the reply's data.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.data.QiNiuUploadAuthInfo;
import cn.norvavio.qing.sdk.data.QiNiuUploadResult;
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
 * used to upload a complete file to qiniu.
 */
public class QiNiuUploadRequest extends Request<QiNiuResponse<QiNiuUploadResult>> {

    private static final String UP_HOST = "http://up.qiniu.com";

    private MultipartEntity mEntity;

    public QiNiuUploadRequest(File file, QiNiuUploadAuthInfo uploadAuthInfo) {
        super(Method.POST, uploadAuthInfo.upload_url);

        setRetryPolicy(DefaultRetryPolicy.newTransferRetryPolicy());

        setEntity(file, uploadAuthInfo.token);
    }

    public QiNiuUploadRequest(File file, String token) {
        super(Method.POST, UP_HOST);

        setRetryPolicy(DefaultRetryPolicy.newTransferRetryPolicy());

        setEntity(file, token);
    }

    /**
     * Builds the multipart boundary from characters picked at random out of a 36-character
     * alphabet. The entity asks for 32 of them, which keeps a clash with the file bytes unlikely.
     */
    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            sb.append(str.charAt(number));
        }

        return sb.toString();
    }

    private void setEntity(File file, String token) {
        mEntity = new MultipartEntity();

        // All fields go into one text buffer that writeTo sends before any file, so the body order
        // is token, crc32, then file, even though crc32 is added last.
        mEntity.addField("token", token);
        mEntity.addFile("file", file);
        mEntity.addField("crc32", String.valueOf(Util.getCRC32(file)));

        setEntity(mEntity);
    }

    @Override
    protected QiNiuResponse<QiNiuUploadResult> parseNetworkResponse(NetworkResponse response) throws QingException, IOException {
        // The body is read before the status check so that an HTTP error can carry the server's
        // text.
        String stringEntity = Util.entityToString(response.entity, HttpHeaderParser.parseCharset(response.headers));

        if (HttpStatus.SC_OK != response.statusCode) {
            throw new QingHttpException(response.statusCode, stringEntity, response.headers);
        }

        try {
            JSONObject jsonResult = new JSONObject(stringEntity);

            // QiNiuResult wraps the status and the JSON, and the extractor builds the upload
            // result from its data member.
            return new QiNiuResult(response.statusCode, jsonResult).extract(new QiNiuResponseExtractor<QiNiuUploadResult>() {
                @Override
                public QiNiuUploadResult extractFrom(QiNiuResult result) throws JSONException {
                    return QiNiuUploadResult.fromJsonObject(result.data);
                }
            });
        } catch (JSONException e) {
            throw new QingParseException(e);
        }
    }

    private class MultipartEntity extends AbstractHttpEntity {
        private StringBuffer mData = new StringBuffer();
        private ArrayList<FileInfo> mFiles = new ArrayList<FileInfo>();

        /**
         * The four placeholders are the boundary, field name, file name and content type.
         * getContentLength relies on each of them being two characters long.
         */
        private String fileTpl = "--%s\r\nContent-Disposition: form-data;" +
                "name=\"%s\";" + "filename=\"%s\"\r\nContent-Type: %s\r\n\r\n";

        private String mBoundary;

        public MultipartEntity() {
            mBoundary = QiNiuUploadRequest.getRandomString(32);
            this.contentType = new BasicHeader(HTTP.CONTENT_TYPE,
                    "multipart/form-data; boundary=" + mBoundary);
        }

        public void addField(String key, String value) {
            // Each field becomes a complete part: the boundary line, the disposition header, a
            // blank line, the value and a closing CRLF.
            mData.append(String.format("--%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n",
                    mBoundary, key, value));
        }

        public void addFile(String field, File file) {
            mFiles.add(new FileInfo(field, file.getName(), file, file.length()));
        }

        @Override
        public InputStream getContent() throws IOException,
                IllegalStateException {
            // Not supported
            return null;
        }

        @Override
        public long getContentLength() {
            // Starts from the character count of the buffered field parts and adds the size of
            // each file part.
            long len = mData.length();

            for (FileInfo fi : mFiles) {
                len += fi.length();
            }

            // Adds the trailer "--" + boundary + "--\r\n". With a 32-character boundary that is 32
            // + 6 = 38 bytes.
            return len + mBoundary.length() + 6;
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
        public void writeTo(OutputStream outputStream) throws IOException {
            // Field text is encoded with the platform default charset, the same as the file part
            // headers.
            outputStream.write(mData.toString().getBytes());
            outputStream.flush();

            for (FileInfo fi : mFiles) {
                fi.writeTo(outputStream);
            }

            outputStream.write(("--" + mBoundary + "--\r\n").getBytes());
            outputStream.flush();

            // The stream handed in is closed here, once the trailer has been written.
            outputStream.close();
        }

        /**
         * File holder
         */
        class FileInfo {
            private static final int MAX_BUFFER_SIZE = 1024 * 4;

            public String mField;
            public String mFilename;
            public File mFile;
            /**
             * Length can be used to specify a custom length for the data to be
             * read from the file. This is used to prevent attaching the whole
             * file. If given, only the first mLength bytes are sent.
             */
            public long mLength;
            public String mContentType = "application/octet-stream";

            public FileInfo(String field, String filename, File file, long length) {
                mField = field;
                mFilename = filename;
                mFile = file;
                mLength = length;
            }

            public long length() {
                // Counts the blank line written after the file data.
                final int CRLF_LEN = 2;
                // Takes away the 8 characters of the four "%s" placeholders and adds the values
                // that replace them, plus the file size and the trailing CRLF. For example, field
                // "file" adds 4 and "application/octet-stream" adds 24.
                return fileTpl.length() - 8 + mBoundary.length() + mFile.length() + CRLF_LEN
                        + mField.getBytes().length + mContentType.length() + mFilename.getBytes().length;
            }

            public void writeTo(OutputStream stream) throws IOException {
                stream.write(String.format(fileTpl, mBoundary, mField, mFilename, mContentType).getBytes());
                stream.flush();

                FileInputStream finput = new FileInputStream(mFile);
                try {
                    int bufferSize = 0;
                    byte[] tmpBuf = new byte[MAX_BUFFER_SIZE];
                    // A negative length copies to end of file. addFile passes file.length(), so
                    // the bounded branch is the one used here.
                    if (mLength < 0) {
                        while ((bufferSize = finput.read(tmpBuf)) != -1) {
                            stream.write(tmpBuf, 0, bufferSize);
                        }
                    } else {
                        long remainLength = mLength;
                        while (remainLength > 0) {
                            // Reads at most 4096 bytes or whatever remains. For mLength 10000 the
                            // reads are 4096, 4096 and 1808.
                            bufferSize = finput.read(tmpBuf, 0, (int) Math.min(MAX_BUFFER_SIZE, remainLength));
                            // If the file ends early, copying stops and whatever was read is kept.
                            if (-1 == bufferSize) {
                                break;
                            }
                            stream.write(tmpBuf, 0, bufferSize);
                            remainLength -= bufferSize;
                        }
                    }
                    // Closes the file part so that the next boundary starts on its own line.
                    stream.write("\r\n".getBytes());
                    stream.flush();
                } finally {
                    Util.silentlyClose(finput);
                }
            }
        }
    }

}
