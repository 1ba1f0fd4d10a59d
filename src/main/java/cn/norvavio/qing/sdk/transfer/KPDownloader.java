/*
 * Downloads a file made of KP blocks, each fetched from its first URL and transformed with RC4
 * using the info's secure_key. Each block is checked against its SHA-1. Given a resume offset,
 * download maps it to a block. Earlier blocks already on disk are re-hashed and kept when they
 * match. A partly written block has its existing bytes hashed and only the rest requested.
 * Progress is reported across the whole file, and a listener returning false cancels.
 */
package cn.norvavio.qing.sdk.transfer;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.data.KPDownloadBlockInfo;
import cn.norvavio.qing.sdk.data.KPDownloadBlocksInfo;
import cn.norvavio.qing.sdk.exception.QingCancelException;
import cn.norvavio.qing.sdk.exception.QingException;
import cn.norvavio.qing.sdk.exception.QingIoException;
import cn.norvavio.qing.sdk.exception.QingLocalIoException;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.net.NetworkClient;
import cn.norvavio.qing.sdk.net.request.DownloadRequest;
import org.apache.http.util.Args;
import cn.norvavio.qing.sdk.util.RC4;
import cn.norvavio.qing.sdk.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KPDownloader
{
    private static final int MAX_BUFFER_SIZE = 8 * 1024;
    /**
     * The resume offset is mapped to a block index using this fixed size, while progress and the
     * final length use each block's own size.
     */
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private final NetworkClient mClient;


    public KPDownloader(NetworkClient client)
    {
        Args.notNull(client, "network client");
        mClient = client;
    }


    /**
     * The file is opened without seeking, so the pointer starts at 0. _download relies on this to
     * re-read earlier blocks from the start.
     */
    public void download(KPDownloadBlocksInfo info, String outFilePath, long startOffset, ProgressListener listener) throws QingException
    {
        Args.notNull(info, "block infos");
        Args.notNull(outFilePath, "output file");
        Args.notNegative(startOffset, "start offset");

        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(outFilePath, "rwd");
            _download(info, out, startOffset, listener);
        } catch (FileNotFoundException e) {
            throw new QingLocalIoException(e);
        } finally {
            Util.silentlyClose(out);
        }
    }

    private void _download(KPDownloadBlocksInfo info, RandomAccessFile out, long startOffset, ProgressListener listener) throws QingException
    {
        long totalSize = info.getSize();
        // Clamping keeps an oversized offset, such as a leftover larger file, from indexing past
        // the last block.
        startOffset = Math.min(startOffset, totalSize);
        String secureKey = info.secure_key;

        // For example, a start offset of 9 MiB + 100 gives block index 2 and an in-block offset of
        // 1,048,676. Blocks 0 and 1 are validated, and block 2 resumes partway through.
        int udpatedBlockIndex = (int) (startOffset / BLOCK_SIZE);
        long lastblockOffset = startOffset % BLOCK_SIZE;

        try {
            // The cast is safe because the remainder is always below BLOCK_SIZE.
            int blockOffset = (int) lastblockOffset;
            long totalTransfered = 0;
            int blockCount = info.getBlockCount();
            for (int i = 0; i < blockCount; ++i) {
                KPDownloadBlockInfo block = info.getBlock(i);
                int blockSize = (int) block.size;
                ProgressListener l = null;
                if (listener != null) {
                    // Shifts this block's progress by the bytes of earlier blocks, so the listener
                    // sees totals for the whole file.
                    l = new ProgressListener.Offset(listener, totalTransfered, totalSize);
                }

                // Remembered so a block can be rewritten from its start after a hash mismatch.
                long preBlockFp = out.getFilePointer();
                // blocks already on disk are kept if their sha1 still matches,
                // otherwise downloading restarts from this block
                if (i < udpatedBlockIndex) {
                    // Hashing reads block.size bytes, which leaves the pointer at the next block's
                    // start when the block matches.
                    if (validateBlock(out, block)) {
                        progress(l, blockSize, blockSize);
                        totalTransfered += blockSize;
                        continue;
                    }
                    out.seek(preBlockFp);
                    blockOffset = 0;
                    // Moving the resume index here means no later block is validated, so every
                    // later block is downloaded in full.
                    udpatedBlockIndex = i;
                }

                // downloadBlock first hashes the blockOffset bytes already present, which advances
                // the pointer to where the new bytes are appended.
                boolean success = downloadBlock(out, block, blockOffset, secureKey, l);
                // A resumed block that fails its hash is retried once from its start. A fresh
                // block is not retried.
                if (!success && (blockOffset != 0)) {
                    out.seek(preBlockFp);
                    success = downloadBlock(out, block, 0, secureKey, l);
                }

                if (!success) {
                    throw new QingIoException("block sha1 mismatch!");
                }
                totalTransfered += blockSize;
                blockOffset = 0;
            }

            // Cuts the file to the sum of block sizes, removing any extra trailing bytes from
            // earlier runs.
            out.setLength(totalTransfered);
        } catch (IOException e) {
            throw new QingLocalIoException(e);
        }
    }

    /**
     * Returns whether the bytes now on disk for this block match block.sha1. The digest covers
     * both the existing prefix and the newly received bytes.
     */
    private boolean downloadBlock(RandomAccessFile out, KPDownloadBlockInfo block, long startOffset, String secureKey, ProgressListener l) throws QingException
    {
        MessageDigest md = _getSha1(out, startOffset);
        // When the whole block is already present, no request is made and only the hash is
        // compared.
        if (startOffset < block.size) {
            DLRequest request = new DLRequest(block.urls.get(0), secureKey, out, md);
            request.setRange(startOffset, -1);
            if (l != null) {
                // For a resumed block, progress is shifted by the bytes already on disk and
                // reported against the full block size.
                request.setNetworkProgressListener(startOffset > 0 ? new ProgressListener.Offset(l, startOffset, block.size) : l);
            }
            mClient.performRequest(request);
        }

        String sha1 = Util.byteArrayToHexString(md.digest());
        return sha1.equalsIgnoreCase(block.sha1);
    }

    private static String getSha1(RandomAccessFile file, long offset) throws QingException
    {
        MessageDigest md = _getSha1(file, offset);
        return Util.byteArrayToHexString(md.digest());
    }

    /**
     * offset is a byte count read from the file's current pointer, not a position. Reading stops
     * early at end of file, so a short file hashes fewer bytes and then fails the comparison.
     */
    private static MessageDigest _getSha1(RandomAccessFile file, long offset) throws QingException
    {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte buffer[] = new byte[MAX_BUFFER_SIZE];

            while (offset > 0) {
                int count = file.read(buffer, 0, (int) Math.min(offset, buffer.length));
                if (-1 == count) {
                    break;
                }

                offset -= count;
                md.update(buffer, 0, count);
            }
            return md;
        } catch (NoSuchAlgorithmException e) {
            QingLog.e("getSha1 throws NoSuchAlgorithmException");
            throw new QingException(e);
        } catch (IOException e) {
            throw new QingLocalIoException(e);
        }
    }

    /**
     * Turns a false return from the listener into a QingCancelException, which ends the whole
     * download.
     */
    private void progress(ProgressListener listener, long downloaded, long total) throws QingCancelException
    {
        if (listener != null) {
            if (!listener.onProgress(downloaded, total)) {
                throw new QingCancelException("download request is cancelled.");
            }
        }
    }

    /**
     * Any error while hashing counts as a mismatch, so the block is downloaded again instead of
     * failing.
     */
    private static boolean validateBlock(RandomAccessFile out, KPDownloadBlockInfo block)
    {
        try {
            String sha1 = getSha1(out, block.size);
            return sha1.equalsIgnoreCase(block.sha1);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Streams one block's body through RC4 into the file while feeding the same bytes into the
     * block digest.
     */
    private class DLRequest extends DownloadRequest<Void>
    {
        private final String secureKey;
        private final RandomAccessFile outFile;
        private final MessageDigest md;

        public DLRequest(String url, String key, RandomAccessFile out, MessageDigest digest) {
            super(url);
            secureKey = key;
            outFile = out;
            md = digest;
        }

        private void flush(RandomAccessFile out) throws IOException
        {
            try {
                out.getFD().sync();
            } catch (SyncFailedException e) {}
        }

        @Override
        protected Void parseContent(InputStream in, long size) throws IOException, QingException
        {
            try {
                RC4 rc4 = new RC4();
                // A new RC4 state is keyed from the hex secure key for every request.
                rc4.makeKey(Util.hexStringToByteArray(secureKey));

                byte buffer[] = new byte[MAX_BUFFER_SIZE];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    // The RC4 output overwrites the buffer, so both the file and the digest
                    // receive the transformed bytes rather than the raw response.
                    rc4.genRC4(buffer, 0, length, buffer, 0);
                    outFile.write(buffer, 0, length);
                    // Syncs after every buffer, so data already written stays on disk if the
                    // transfer stops.
                    flush(outFile);

                    md.update(buffer, 0, length);
                }
            } catch (InvalidKeyException e) {
                QingLog.e("invalid secure key");
                throw new QingException(e);
            }
            return null;
        }
    }
}
