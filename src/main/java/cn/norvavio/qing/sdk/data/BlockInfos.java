/*
 * Computes upload fingerprints for content: one SHA-1 over all bytes, plus a SHA-1, an MD5 and a
 * size for each 4 MiB block. parseFile opens a file and passes its length to parseStream, which
 * picks a counted or read-to-end loop. Both loops feed the same bytes to three digests, call
 * addBlock at each block boundary and after the trailing short block, and finally store the
 * whole-content hash with setSha1. fromJson and toJson move the result to and from a JSON string
 * with "sha1" and "blocks" keys.
 */
package cn.norvavio.qing.sdk.data;

import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockInfos extends AbstractData {

    private static final long serialVersionUID = 294890102469536971L;
    private static final int BUF_SIZE = 8 * 1024;
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private JSONArray blocks;
    private String sha1;

    private BlockInfos() {
        blocks = new JSONArray();
    }

    /**
     * Reads at most nBytes bytes. A read returning -1 ends the loop early, and the hashes then
     * cover only the bytes actually read. Returns null if a digest algorithm is unavailable or the
     * stream throws IOException.
     */
    private static BlockInfos _parsePartialStream(InputStream stream, long nBytes) {
        BlockInfos result = null;
        try {
            result = new BlockInfos();
            MessageDigest fileSha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest blockSha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest blockMd5 = MessageDigest.getInstance("MD5");

            byte[] buf = new byte[BUF_SIZE];
            int blockRead = 0;
            while (nBytes > 0) {
                // Each read is capped by the remaining count, the 8 KiB buffer and the room left
                // in the current block. For example, with blockRead at 4,190,208 (4 MiB minus
                // 4096), at most 4096 bytes are read, so no read crosses a block boundary.
                int length = stream.read(buf, 0, (int)Math.min(nBytes, Math.min(buf.length, BLOCK_SIZE - blockRead)));
                if (-1 == length) {
                    break;
                }
                nBytes -= length;

                fileSha1.update(buf, 0, length);
                blockSha1.update(buf, 0, length);
                blockMd5.update(buf, 0, length);
                blockRead += length;

                // digest() also resets blockSha1 and blockMd5, so the next block starts from a
                // fresh state while fileSha1 keeps accumulating.
                if (BLOCK_SIZE == blockRead) {
                    result.addBlock(blockSha1.digest(), blockMd5.digest(), blockRead);
                    blockRead = 0;
                }
            }
            // Records the last partial block; a 10 MiB input yields blocks of 4, 4 and 2 MiB.
            // Empty input yields no blocks, but sha1 is still set.
            if (blockRead != 0) {
                result.addBlock(blockSha1.digest(), blockMd5.digest(), blockRead);
            }
            result.setSha1(fileSha1.digest());
            return result;
        } catch (NoSuchAlgorithmException e) {
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Same block logic as _parsePartialStream, but it reads until the stream reports end of input;
     * it also returns null on IOException or a missing algorithm.
     */
    private static BlockInfos _parseTotalStream(InputStream stream) {
        BlockInfos result = null;
        try {
            result = new BlockInfos();
            MessageDigest fileSha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest blockSha1 = MessageDigest.getInstance("SHA-1");
            MessageDigest blockMd5 = MessageDigest.getInstance("MD5");

            byte[] buf = new byte[BUF_SIZE];
            int blockRead = 0;
            while (true) {
                int length = stream.read(buf, 0, Math.min(buf.length, BLOCK_SIZE - blockRead));
                if (-1 == length) {
                    break;
                }

                fileSha1.update(buf, 0, length);
                blockSha1.update(buf, 0, length);
                blockMd5.update(buf, 0, length);
                blockRead += length;

                if (BLOCK_SIZE == blockRead) {
                    result.addBlock(blockSha1.digest(), blockMd5.digest(), blockRead);
                    blockRead = 0;
                }
            }
            if (blockRead != 0) {
                result.addBlock(blockSha1.digest(), blockMd5.digest(), blockRead);
            }
            result.setSha1(fileSha1.digest());
            return result;
        } catch (NoSuchAlgorithmException e) {
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Each block entry holds hex sha1, hex md5 and the byte size. If put throws JSONException, the
     * block is silently left out of the array.
     */
    private void addBlock(byte[] blockSha1, byte[] blockMd5, int blockSize) {
        JSONObject object = new JSONObject();
        try {
            object.put("sha1", Util.byteArrayToHexString(blockSha1));
            object.put("md5", Util.byteArrayToHexString(blockMd5));
            object.put("size", blockSize);
            blocks.put(object);
        } catch (JSONException e) {
        }
    }

    /**
     * Both "blocks" and "sha1" are required; the parsed array is used directly as the block list.
     */
    public static BlockInfos fromJson(String json) throws JSONException {
        BlockInfos blockInfos = new BlockInfos();
        JSONObject obj = new JSONObject(json);
        blockInfos.blocks = obj.getJSONArray("blocks");
        blockInfos.sha1 = obj.getString("sha1");
        return blockInfos;
    }

    /**
     * Returns null if the file cannot be opened or hashing fails; the finally block closes the
     * stream on every path.
     */
    public static BlockInfos parseFile(File f) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(f);
            return parseStream(stream, f.length());
        } catch (FileNotFoundException e) {
        } finally {
            Util.silentlyClose(stream);
        }
        return null;
    }

    // a negative nBytes means reading the stream to its end
    public static BlockInfos parseStream(InputStream stream, long nBytes) {
        if (nBytes < 0) {
            return _parseTotalStream(stream);
        } else {
            return _parsePartialStream(stream, nBytes);
        }
    }

    private void setSha1(byte[] digest) {
        this.sha1 = Util.byteArrayToHexString(digest);
    }

    public JSONArray getBlocks() {
        return blocks;
    }

    public String getSha1() {
        return sha1;
    }

    /**
     * On JSONException it logs the error and still returns the text of whatever was put so far.
     */
    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("sha1", sha1);
            object.put("blocks", blocks);
        } catch (JSONException e) {
            QingLog.e(e, "can not convert to json.");
        }
        return object.toString();
    }
}
