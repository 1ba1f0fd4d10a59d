/*
 * Derives an AES key from a char password in the constructor, using PBKDF2WithHmacSHA1 with 10000
 * iterations and 256 bits of output. decrypt then turns hex text into bytes and decrypts them with
 * AES/CBC and the IV built from ivBytes. It returns the cleartext, or the input string unchanged
 * when decryption fails. The key and IV are built once per instance and reused on every decrypt.
 */
package cn.norvavio.work.base.crypto;

import android.util.Log;

import cn.norvavio.work.base.util.crypto.AesHexCipher;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 带密码的AES/CBC/PKCS7Padding解密算法
 */
public class CharKeyCipher {
    private final String KDF_ALGORITHM = "PBKDF2WithHmacSHA1";
    private final int iterationCount = 10000;
    /**
     * Measured in bits: 256 bits gives a 32-byte derived key and so AES-256.
     */
    private final int keyLength = 256;
    /**
     * runCipher catches NoSuchAlgorithm and NoSuchPadding, so a provider that lacks this transform
     * makes every decrypt return its input.
     */
    private final String cipherTransform = "AES/CBC/PKCS7Padding";
    private byte[] salt = "SALT_PLACEHOLDER".getBytes();
    private SecretKeyFactory keyFactory = null;
    private PBEKeySpec keySpec;
    private SecretKey secretKey = null;
    private SecretKeySpec aesKey = null;
    /**
     * Sixteen bytes, one AES block, which is the IV length CBC needs.
     */
    private byte[] ivBytes = new byte[]{10, 1, 11, 5, 4, 15, 7, 9, 23, 3, 1, 6,
            8, 12, 13, 91};
    private IvParameterSpec ivSpec;

    public CharKeyCipher(char[] keyData) {
        // Only null is rejected here.
        if (keyData == null) {
            throw new IllegalArgumentException("input error keyData!");
        }
        try {
            keySpec = new PBEKeySpec(keyData, salt, iterationCount, keyLength);
            keyFactory = SecretKeyFactory.getInstance(KDF_ALGORITHM);
            secretKey = keyFactory.generateSecret(keySpec);
        } catch (NoSuchAlgorithmException e) {
            Log.e("AESdemo", "no key factory support for PBKDF2WithHmacSHA1-CBC");
        } catch (InvalidKeySpecException e) {
            Log.e("AESdemo", "invalid key spec for PBKDF2WithHmacSHA1-CBC");
        }
        // The derived key bytes are used directly as the AES key.
        byte[] key = secretKey.getEncoded();
        aesKey = new SecretKeySpec(key, "AES");
        ivSpec = new IvParameterSpec(ivBytes);
    }

    /**
     * Always runs in DECRYPT_MODE, so the ciphertext variable ends up holding cleartext. A new
     * Cipher is built on each call, so calls share no cipher state. Each checked crypto failure is
     * logged and leaves null.
     */
    private byte[] runCipher(String cipherTransform, SecretKey aesKey,
                             IvParameterSpec ivSpec, byte[] data) {
        byte[] ciphertext = null;
        try {
            Cipher c2;
            c2 = Cipher.getInstance(cipherTransform);
            c2.init(Cipher.DECRYPT_MODE, aesKey, ivSpec);
            ciphertext = c2.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            Log.e("AESdemo", "no cipher getinstance support for " + cipherTransform);
        } catch (NoSuchPaddingException e) {
            Log.e("AESdemo", "no cipher getinstance support for padding " + cipherTransform);
        } catch (InvalidKeyException e) {
            Log.e("AESdemo", "invalid key exception");
        } catch (InvalidAlgorithmParameterException e) {
            Log.e("AESdemo", "invalid algorithm parameter exception");
        } catch (IllegalBlockSizeException e) {
            Log.e("AESdemo", "illegal block size exception");
        } catch (BadPaddingException e) {
            Log.e("AESdemo", "bad padding exception");
            e.printStackTrace();
        }
        return ciphertext;
    }


    public String decrypt(String sourceString) {
        // The input must be hex text that AesHexCipher.fromHex accepts.
        byte[] ciphertextBytes = AesHexCipher
                .fromHex(sourceString);
        byte[] cleartextBytes = runCipher(cipherTransform, aesKey, ivSpec, ciphertextBytes);
        if (null != cleartextBytes) {
            // Decodes with the platform default charset, which is UTF-8 on Android.
            return new String(cleartextBytes);

        }
        // On failure the original hex string comes back, so a caller can't tell a failed decrypt
        // from a result equal to the input.
        return sourceString;
    }

}
