/*
 * Uploads a stream to Qiniu so that it can resume. The input is split into 4 MiB blocks, and each
 * block is sent in 256 KiB chunks: mkblk for the first chunk of a block and bput for the rest. The
 * upload ends with mkfile, which lists the block contexts. setUploadState must be called before
 * upload. upload skips the stream to the saved offset, and uploadBlock moves the state forward
 * only after a chunk's server CRC32 matches the local one. mCanResume turns false on a 400, 401 or
 * 701 chunk reply, on a 400 or 401 from mkfile, and when the checksum keeps failing. Progress goes
 * through ProgressListener.Offset wrappers.
 */
package cn.norvavio.qing.sdk.transfer;

import android.util.Base64;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.data.QiNiuUploadAuthInfo;
import cn.norvavio.qing.sdk.data.QiNiuUploadResult;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingHttpException;
import cn.norvavio.qing.sdk.exception.QingIoException;
import cn.norvavio.qing.sdk.exception.QingParseException;
import cn.norvavio.qing.sdk.exception.QingStorageException;
import cn.norvavio.qing.sdk.net.NetworkClient;
import cn.norvavio.qing.sdk.net.NetworkResponse;
import cn.norvavio.qing.sdk.net.Request;
import cn.norvavio.qing.sdk.util.HttpHeaderParser;
import cn.norvavio.qing.sdk.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * impl qiniu upload request internal.
 */
public class QiNiuUploader {

    // define qiniu block size.
    private static final int BLOCK_SIZE = 1024 * 1024 * 4; // 4m

    /**
     * 256 KiB is 262,144 bytes, so a full block holds 16 chunks.
     */
    private static final int CHUNK_SIZE = 1024 * 256;

    // define how many times to retry when the checksum is different.
    private static final int CHUNK_RETRY_COUNT = 3;

    /**
     * A single chunk-sized buffer is reused, and each read overwrites the previous chunk.
     */
    private byte[] mBuffer = new byte[CHUNK_SIZE];

    private NetworkClient mClient;

    private InputStream mIn;
    private long mTargetLength;
    private QiNiuUploadAuthInfo mUploadInfo;

    private QiNiuUploadState mState;

    boolean mCanResume = true;

    public QiNiuUploader(NetworkClient client, InputStream in, long targetLength, QiNiuUploadAuthInfo uploadInfo) {
        mClient = client;
        mIn = in;
        mTargetLength = targetLength;
        mUploadInfo = uploadInfo;
    }

    /**
     * Gives the unsigned CRC32 as a decimal string so it can be compared with the server's crc32
     * number turned into text.
     */
    private String computeCRC32(byte[] buffer, int offset, int len) {
        CRC32 crc32 = new CRC32();
        crc32.update(buffer, offset, len);

        return String.valueOf(crc32.getValue());
    }

    /**
     * Finishes the upload by posting the comma-joined block contexts; the URL carries the total
     * length. An empty input has no blocks, so its body is empty (body is null then). Status 400
     * or 401 also turns off resuming. Returns the server's sha1.
     */
    private String mkfile(String body) throws QingException {
        // The URL carries the total length. For a 10 MiB target it ends in "/mkfile/10485760".
        String url = mUploadInfo.upload_url + "/mkfile/" + mTargetLength;

        Request<QiNiuUploadResult> request = new Request<QiNiuUploadResult>(Request.Method.POST, url) {
            @Override
            protected QiNiuUploadResult parseNetworkResponse(NetworkResponse response) throws QingException {
                final String body;
                try {
                    body = Util.entityToString(response.entity, HttpHeaderParser.parseCharset(response.headers));
                } catch (IOException e) {
                    throw new QingIoException(e);
                }
                if (HttpStatus.SC_OK != response.statusCode) {
                    if (HttpStatus.SC_BAD_REQUEST == response.statusCode || HttpStatus.SC_UNAUTHORIZED == response.statusCode) {
                        mCanResume = false;
                    }
                    throw new QingHttpException(response.statusCode, body, response.headers);
                }

                try {
                    return QiNiuUploadResult.fromJsonObject(new JSONObject(body));
                } catch (JSONException e) {
                    throw new QingParseException(e);
                }
            }
        };

        try {
            request.addHeader("Authorization", "UpToken " + mUploadInfo.token);

            String appName = QingSdk.getConfig().getAppName();
            String appVersion = QingSdk.getConfig().getAppVersion();
            if (null == appVersion) {
                appVersion = QingSdk.getAppVersion();
            }
            // The header reads "Android-<app name>-<version>". When the config has no version, the
            // SDK's own app version is used.
            request.addHeader("User-Agent", "Android-" + appName + '-' + appVersion);

            StringEntity stringEntity = new StringEntity(null == body ? "" : body);
            stringEntity.setContentType("text/plain");

            request.setEntity(stringEntity);
        } catch (UnsupportedEncodingException e) {
            mCanResume = false;
            throw new QingIoException(e);
        }

        QiNiuUploadResult result = mClient.performRequest(request);

        return result.sha1;
    }

    // TODO: maybe wait util next chunk.
    private void progress(ProgressListener listener, long current, long max) throws QingCancelException {
        if (null != listener) {
            if (!listener.onProgress(current, max)) {
                throw new QingCancelException("upload request is cancelled.");
            }
        }
    }

    public String encode(String buffer) {
        // URL-safe Base64 of the string's default-charset bytes, with no line breaks.
        return Base64.encodeToString(buffer.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    private void skip(long offset) throws QingIoException {
        try {
            // A short skip also counts as a failure, so the stream never starts at the wrong
            // offset.
            if (!Util.skipFully(mIn, offset)) {
                throw new QingIoException("can not skip");
            }
        } catch (IOException e) {
            throw new QingIoException(e);
        }
    }


    /**
     * blockRemain is the number of bytes left in the current block. The offset inside the block
     * comes from the saved total offset. For a saved offset of 4,456,448 (4 MiB + 256 KiB) the
     * inner offset is 262,144, so the next chunk goes to bput with the saved ctx and host.
     */
    private void uploadBlock(int blockRemain, ProgressListener listener) throws QingException {
        int totalSize = blockRemain;

        int offset = (int) (mState.getOffset() % BLOCK_SIZE);
        String ctx = mState.getLastCtx();
        String host = mState.getNextHost();

        while (blockRemain > 0) {
            int chunkSize = Math.min(CHUNK_SIZE, blockRemain);

            ProgressListener.Offset progress = null;
            if (null != listener) {
                // A new wrapper is made for each chunk so that progress starts from the chunk's
                // offset inside the block.
                progress = new ProgressListener.Offset(listener, offset, totalSize);
            }

            try {
                // A chunk is read until full; the end of the stream before that is a failure.
                if (!Util.readFully(mIn, mBuffer, chunkSize)) {
                    throw new QingIoException("can not read a chunk");
                }
            } catch (IOException e) {
                throw new QingIoException("can not read a chunk");
            }

            // The count drops before sending, so reaching 0 after a confirmed chunk marks the
            // block's last chunk.
            blockRemain -= chunkSize;

            final String checksum = this.computeCRC32(mBuffer, 0, chunkSize);

            // TODO: maybe should try another host when fail three times.
            for (int retry = 0; retry <= CHUNK_RETRY_COUNT; retry++) {

                PutRet result = uploadChunk(host, mBuffer, totalSize, offset, chunkSize, ctx, progress);
                String crc32str = String.valueOf(result.crc32);
                if (checksum.equalsIgnoreCase(crc32str)) {
                    offset += chunkSize;
                    ctx = result.ctx;
                    host = result.host;

                    // The state moves forward only after verification, so a saved state never
                    // points past unconfirmed data.
                    mState.setOffset(mState.getOffset() + chunkSize);
                    mState.setLastCtx(ctx);
                    mState.setNextHost(host);

                    if (0 == blockRemain) {
                        // The last chunk's ctx stands for the whole block in the list sent to
                        // mkfile.
                        mState.addCtx(result.ctx);
                    }

                    break;
                } else if (retry >= CHUNK_RETRY_COUNT) {
                    mCanResume = false;
                    throw new QingStorageException("qn upload chunk fail");
                }
            }
        }
    }

    /**
     * upload a chunk.
     *
     * @param host     if first chunk then host should null
     * @param chunk    data
     * @param size     full block size
     * @param offset   offset of block
     * @param chunkLen chunk length
     * @param ctx      block ctx
     * @return result
     * @throws QingException
     */
    private PutRet uploadChunk(String host, byte[] chunk, int size, int offset,
                               int chunkLen, String ctx, ProgressListener listener) throws QingException {
        // At offset 0 a new block is created with its full size. Later chunks go to the host
        // returned by the previous chunk, as host/bput/ctx/262144 for the second chunk.
        String uploadUrl;
        if (0 == offset) {
            uploadUrl = mUploadInfo.upload_url + "/mkblk/" + size;
        } else {
            uploadUrl = host + "/bput/" + ctx + "/" + offset;
        }

        JsonUploadRequest request = new JsonUploadRequest(uploadUrl, chunk, chunkLen, listener) {
            @Override
            protected JSONObject parseNetworkResponse(NetworkResponse response) throws QingException, IOException {
                //  check resumable codes.
                if (HttpStatus.SC_BAD_REQUEST == response.statusCode ||
                        HttpStatus.SC_UNAUTHORIZED == response.statusCode ||
                        701 == response.statusCode) {

                    mCanResume = false;
                }

                // The flag is only recorded here, and the parent class still handles the response.
                return super.parseNetworkResponse(response);
            }
        };

        request.addHeader("Authorization", "UpToken " + mUploadInfo.token);

        String appName = QingSdk.getConfig().getAppName();
        String appVersion = QingSdk.getConfig().getAppVersion();
        if (null == appVersion) {
            appVersion = QingSdk.getAppVersion();
        }
        request.addHeader("User-Agent", "Android-" + appName + '-' + appVersion);

        JSONObject ret = mClient.performRequest(request);

        PutRet putRet = new PutRet(ret);

        return putRet;
    }

    public boolean canResume() {
        return mCanResume;
    }

    public void checkUploadState(long offset) {
        // Valid offsets run from 0 to the target length. The target length itself means everything
        // has been sent.
        if (offset < 0 || offset > mTargetLength) {
            throw new IllegalArgumentException("invalid offset: " + offset);
        }
    }

    public QiNiuUploadState getUploadState() {
        return mState;
    }

    public boolean isComplete() {
        // Throws if no state has been set.
        return mState.getOffset() == mTargetLength;
    }

    public void setUploadState(QiNiuUploadState state) {
        checkUploadState(state.getOffset());
        mState = state;
    }

    public String upload(ProgressListener listener) throws QingException {
        // mState must already be set, and the stream must still be at position 0 so that skipping
        // lands on the saved offset.
        long offset = mState.getOffset();

        skip(offset);

        // Rounds up. A 10 MiB target gives 2 full blocks plus one 2 MiB block, 3 in all.
        int block_count = (int) (mTargetLength / BLOCK_SIZE);

        if (mTargetLength % BLOCK_SIZE > 0) {
            block_count++;
        }

        int firstBlockId = (int) (offset / BLOCK_SIZE);

        for (int i = 0; i < block_count; i++) {
            // Bytes left in the current block from the saved offset, fewer in the last block.
            int blockRemain = (int) Math.min(BLOCK_SIZE - mState.getOffset() % BLOCK_SIZE, mTargetLength - mState.getOffset());

            ProgressListener.Offset progress = null;
            if (null != listener) {
                // Progress for block i is reported from its first byte in the file, i × 4 MiB.
                progress = new ProgressListener.Offset(listener, i * BLOCK_SIZE, mTargetLength);
            }

            // Blocks before the one holding the saved offset are reported as finished at once.
            if (i < firstBlockId) {
                // block|chunk ever uploaded. skip it
                progress(progress, blockRemain, blockRemain);
            } else {
                // When the saved offset already equals the target, blockRemain is 0 and nothing is
                // sent.
                if (blockRemain > 0) {
                    uploadBlock(blockRemain, progress);
                }
            }
        }

        // create file
        String result = mkfile(mState.getCtxs());

        return result;
    }


    /*
     * define a block|chunk uploadContext.
     */
    class PutRet {
        /**
         * Holds one chunk reply from the server. Its ctx and host feed the next bput, and its
         * crc32 is checked against the local checksum.
         */
        public int offset = 0;
        public String host;
        public String ctx;
        public long crc32;//chunk checksum crc32
        public String checksum;//checksum crc32

        public PutRet(JSONObject resp) { //{"ctx":"${ctx}","checksum":"${checksum}","crc32":${crc32},
            // "offset":${offset},"host":"${host}"
            parse(resp);
        }

        public PutRet parse(JSONObject resp) {
            ctx = resp.optString("ctx", "");
            host = resp.optString("host", "");
            // The value is read as text and parsed. A missing crc32 becomes 0, which will usually
            // not match and so triggers a retry. Text that is not a number throws
            // NumberFormatException.
            crc32 = Long.valueOf(resp.optString("crc32", "0"));
            checksum = resp.optString("checksum", "");
            offset = resp.optInt("offset", 0);

            return this;
        }

        public JSONObject toJSON() throws JSONException {
            JSONObject json = new JSONObject();

            json.put("crc32", crc32);
            json.put("checksum", checksum);
            json.put("offset", offset);
            json.put("host", host);
            json.put("ctx", ctx);

            return json;
        }
    }
}
