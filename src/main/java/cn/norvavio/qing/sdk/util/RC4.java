package cn.norvavio.qing.sdk.util;

import java.security.InvalidKeyException;

/**
 * RC4 stream cipher: the key schedule once (makeKey), then genRC4 over the stream's bytes in
 * order, which encrypts and decrypts alike.
 */
public class RC4 {

    private final int[] mState = new int[256];
    private int mX;
    private int mY;

    public void makeKey(byte[] key) throws InvalidKeyException {
        if (key == null || key.length == 0 || key.length > 256) {
            throw new InvalidKeyException("invalid RC4 key");
        }
        for (int i = 0; i < 256; i++) {
            mState[i] = i;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + mState[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = mState[i];
            mState[i] = mState[j];
            mState[j] = t;
        }
        mX = 0;
        mY = 0;
    }

    public void genRC4(byte[] in, int inOff, int len, byte[] out, int outOff) {
        for (int i = 0; i < len; i++) {
            mX = (mX + 1) & 0xff;
            mY = (mY + mState[mX]) & 0xff;
            int t = mState[mX];
            mState[mX] = mState[mY];
            mState[mY] = t;
            out[outOff + i] = (byte) (in[inOff + i] ^ mState[(mState[mX] + mState[mY]) & 0xff]);
        }
    }
}
