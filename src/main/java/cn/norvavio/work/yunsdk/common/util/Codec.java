/*
 * Hashing, hex, AES and URL-safe Base64 helpers used for signing and parameter encryption. Most
 * methods swallow encoding or crypto errors and return null, so callers must expect null; md5
 * instead throws a RuntimeException.
 */
package cn.norvavio.work.yunsdk.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class Codec {

    public static String md5HexString(String string) {
        String newString = null;
        try {
            newString = md5HexBytes(string.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return newString;
    }

    public static String toHex(byte[] bj) {
        if (bj == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bj.length * 2);
        for (int i = 0; i < bj.length; i++) {
            // Masks each byte to 0..255 and pads it, so 0x0a gives 0a and -1 gives ff; a null
            // array returns null.
            int value = bj[i] & 0xff;
            if (value < 16)
                sb.append('0');
            sb.append(Integer.toHexString(value));
        }
        return sb.toString();
    }

    /**
     * 对普通字符串进行AES加密
     */
    public static byte[] aesEncrypt(String text, String seed) {
        byte[] retEnBytes = null;
        try {
            // The key is the 32-character hex MD5 of the seed (in the platform charset) used as
            // raw bytes, so AES runs with a 256-bit key.
            byte[] inputKey = md5HexBytes(seed.getBytes()).getBytes();
            SecretKeySpec encodeKey = new SecretKeySpec(inputKey, "AES");
            // ECB with PKCS5 padding: a 5-byte text becomes one 16-byte block, and equal text and
            // seed always give equal output.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, encodeKey);
            retEnBytes = cipher.doFinal(text.getBytes("utf-8"));
        } catch (NoSuchAlgorithmException e) {
        } catch (NoSuchPaddingException e) {
        } catch (InvalidKeyException e) {
        } catch (UnsupportedEncodingException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {

        }
        return retEnBytes;
    }

    public static byte[] md5(byte[] buffer) {
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(buffer);
            return messageDigest.digest();
        } catch (final NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5 algorithm not found.");
        }
    }

    public static String md5HexBytes(byte[] buffer) {
        return toHexFormatted(md5(buffer));
    }

    /**
     * Produces the same digits as toHex, since %02x prints a byte unsigned, but a null array gives
     * an empty string rather than null.
     */
    public static String toHexFormatted(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            buf.append(String.format("%02x", data[i]));
        }
        return buf.toString();
    }

    public static String base64Encode(byte[] data) {
        String base64EncodedStr = null;
        try {
            // URL_SAFE swaps + and / for - and _ but still wraps lines, which is why encodeParam
            // strips newlines.
            byte[] base64EncodedBytes = Base64.encode(data, Base64.URL_SAFE);
            base64EncodedStr = new String(base64EncodedBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return base64EncodedStr;
    }

}
