/*
 * Converts text to and from AES ciphertext written as uppercase hex. encrypt uses the bytes of the
 * first argument as the AES key and the bytes of the second as the plaintext, then hex-encodes the
 * result. decrypt hex-decodes its second argument and decrypts it with the same key bytes. Both
 * directions take string bytes in the platform default charset, so a value only round-trips when
 * both sides use the same seed and charset.
 */
package cn.norvavio.work.base.util.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 16进制文本加密和解密
 */
public class AesHexCipher {
    /**
     * seedString 的字节作为 AES 密钥，对 keyString 进行加密，
     * 加密后的字符串再转为16进制字符串返回。
     */
    public static String encrypt(String seedString, String keyString) throws Exception {
        // The seed's bytes become the key, so the seed must encode to 16, 24 or 32 bytes or
        // Cipher.init throws InvalidKeyException.
        byte[] seedBytes = seedString.getBytes();
        byte[] seedBytes2 = identityBytes(seedBytes);

        byte[] rawKey = keyString.getBytes();
        // The key bytes go first and the plaintext second, which is the order of aesEncrypt's
        // parameters whatever the local names say.
        seedBytes2 = aesEncrypt(seedBytes2, rawKey);

        return toHex(seedBytes2);
    }

    public static String toHex(byte[] in) {
        if (in == null) {
            // A null array yields an empty string, not an exception.
            return "";
        } else {
            StringBuffer out = new StringBuffer(in.length * 2);
            for (int i = 0; i < in.length; ++i) {
                appendHexByte(out, in[i]);
            }
            return out.toString();
        }
    }

    private final static String digits = "0123456789ABCDEF"; //$NON-NLS-1$

    private static void appendHexByte(StringBuffer sb, byte b) {
        // The & 0xf cuts off the sign extension from b >> 4. For b = (byte) 0xAF (-81), the high
        // nibble gives 10 → 'A' and the low nibble gives 15 → 'F'.
        sb.append(digits.charAt((b >> 4) & 0xf)).append(digits.charAt(b & 0xf));
    }

    public static byte[] fromHex(String in) {
        // An odd trailing character is dropped, a non-hex pair throws NumberFormatException, and
        // lowercase pairs also parse.
        byte[] output = new byte[in.length() / 2];

        for (int i = 0; i < output.length; i++) {
            int k = Integer.valueOf(in.substring(i * 2, i * 2 + 2), 16).intValue();
            // Pairs above 7F wrap on the cast; for example, "FF" parses to 255 and is stored as
            // -1.
            byte b = (byte) k;
            output[i] = b;
        }

        return output;
    }

    private static byte[] aesEncrypt(byte[] keyByte, byte[] src) throws Exception {
        Key key = new SecretKeySpec(keyByte, "AES");
        // Takes the provider's default mode and padding for "AES", so encryption and decryption
        // must share those defaults.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(src);
    }

    /**
     * seedString 的字节作为 AES 密钥，解密16进制字符串 keyString。
     */
    public static String decrypt(String seedString, String keyString) throws Exception {
        byte[] seedBytes = seedString.getBytes();
        seedBytes = identityBytes(seedBytes);

        byte[] rawKey = fromHex(keyString);

        seedBytes = aesDecrypt(seedBytes, rawKey);
        return new String(seedBytes);
    }

    private static byte[] identityBytes(byte[] seedBytes) throws Exception {
        // Returns the same array unchanged.
        return seedBytes;
    }

    private static byte[] aesDecrypt(byte[] keyByte, byte[] encrypted) throws Exception {
        Key key = new SecretKeySpec(keyByte, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encrypted);
    }
}
