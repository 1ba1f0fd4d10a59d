/*
 * Signs requests with a lowercase hex SHA-1 over the secret key, Content-MD5, Content-Type and
 * Date, in that order, as signature version 2. One digest is created lazily and shared, and each
 * call hashes on its own clone.
 */
package cn.norvavio.work.yunsdk.common.auth;

import cn.norvavio.work.yunsdk.common.util.Codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Signer {

    private static MessageDigest digest;
    private static final Object digestLock = new Object();

    public int getVersion() {
        return 2;
    }

    public String sign(String secretKey, String contentType, String contentMd5, String date) {
        try {
            if (digest == null) {
                synchronized (digestLock) {
                    if (digest == null) {
                        MessageDigest newDigest = MessageDigest.getInstance("SHA1");
                        digest = newDigest;
                    }
                }
            }
            MessageDigest messageDigest;
            try {
                // If the provider cannot clone, a fresh instance is used instead.
                messageDigest = (MessageDigest) digest.clone();
            } catch (CloneNotSupportedException ignored) {
                messageDigest = MessageDigest.getInstance("SHA1");
            }

            messageDigest.reset();
            // The update order differs from the parameter order and defines the signature; every
            // argument must be non-null.
            messageDigest.update(secretKey.getBytes("UTF-8"));
            messageDigest.update(contentMd5.getBytes("UTF-8"));
            messageDigest.update(contentType.getBytes("UTF-8"));
            messageDigest.update(date.getBytes("UTF-8"));
            // The 20 digest bytes give a 40-character hex string.
            return Codec.toHex(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("sign error: no such algorithm.");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("sign error: unsupported encoding.");
        }
    }
}
