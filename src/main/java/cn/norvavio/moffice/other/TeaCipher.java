/*
 * Decrypts TEA-encrypted integer blocks with a 16-byte key and turns the result into text.
 * decryptString parses a hex key and a '|'-separated list of decimal ints, builds a cipher, and
 * decrypts the ints two at a time through decryptToBytes and decryptBlock. It then trims the
 * trailing zero bytes. Any failure along the way yields an empty string.
 */
package cn.norvavio.moffice.other;

import java.math.BigInteger;

public class TeaCipher {
	private byte[] keyBytes;
	private int[] keyWords;
	private int padLength;

	/**
	 * Packs the key big-endian into four ints; for example, bytes 01 02 03 04 become 0x01020304.
	 * The 0xFF masks stop negative bytes from sign-extending into the higher bits. A key that is
	 * not exactly 16 bytes throws ArrayIndexOutOfBoundsException.
	 */
	public TeaCipher(byte[] key) {
		int i = key.length;
		this.keyWords = new int[4];

		if (i != 16)
			throw new ArrayIndexOutOfBoundsException(getClass().getName()
					+ ": Key is not 16 bytes");
		for (int j = 0, k = 0; ; j += 4) {
			if (j >= i) {
				this.keyBytes = key;
				return;
			}
			this.keyWords[k] = (key[j] << 24
					| (0xFF & key[(j + 1)]) << 16
					| (0xFF & key[(j + 2)]) << 8 | 0xFF & key[(j + 3)]);
			++k;
		}
	}

	public static String decryptString(String encrypted, String keyHex) {
		TeaCipher cipher;
		try {
			// the first hex digit of the key is replaced by "1" before parsing
			String str = "1" + keyHex.substring(1);
			byte[] keyData = new BigInteger(str, 16).toByteArray();
			cipher = new TeaCipher(keyData);
			// Each part is a signed decimal int, so "123|-45" gives {123, -45}. A part that is not
			// a number goes to the catch, and the method returns an empty string.
			String[] parts = encrypted.split("\\|");
			int[] values = new int[parts.length];
			for (int i = 0; i < parts.length; ++i) {
				values[i] = Integer.valueOf(parts[i]).intValue();
			}
			byte[] decrypted = cipher.decryptToBytes(values);
			byte[] byteStr = null;
			// strip the trailing zero bytes
			for (int j = -1 + decrypted.length; j > 0; --j) {
				// For example, bytes 61 62 00 00 00 00 00 00 stop at index 1, and "ab" is kept.
				if (decrypted[j] != 0) {
					byteStr = new byte[j + 1];
					break;
				}
			}
			if (byteStr != null) {
				System.arraycopy(decrypted, 0, byteStr, 0,
						byteStr.length);
				// new String with no charset argument decodes with the platform's default charset.
				String v = new String(byteStr);
				int v1 = v.length() - cipher.getPadLength();
				return v.substring(0, v1);
			}
		} catch (Exception e) {
		}
		return "";
	}

	private String toHex(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0;; ++i) {
			if (i >= data.length) {
				return buffer.toString();
			}
			// Writes the high nibble and then the low one, so 0xAB gives "AB". >>> binds tighter
			// than &, and the mask drops the sign-extended bits.
			buffer.append("0123456789ABCDEF".charAt(0xF & data[i] >>> 4));
			buffer
					.append("0123456789ABCDEF".charAt(0xF & data[i]));
		}
	}

	public int getPadLength() {
		return this.padLength;
	}

	/**
	 * Runs 32 rounds in place on block[0] and block[1] and returns the same array. + binds tighter
	 * than ^, so each update XORs three sums, and >> keeps the sign.
	 */
	public int[] decryptBlock(int[] block) {
		int v0 = block[0];
		int v1 = block[1];
		int k0 = this.keyWords[0];
		int k1 = this.keyWords[1];
		int k2 = this.keyWords[2];
		int k3 = this.keyWords[3];
		int sum = -957401312;
		int i = 32;
		while (true) {
			if (i <= 0) {
				block[0] = v0;
				block[1] = v1;
				return block;
			}
			v1 -= (v0 << 4) + k2 ^ v0 + sum ^ (v0 >> 5) + k3;
			v0 -= (v1 << 4) + k0 ^ v1 + sum ^ (v1 >> 5) + k1;
			sum -= -1640531527;
			--i;
		}
	}

	/**
	 * Expects an even number of ints, since an odd count reads past the end and throws. Each
	 * decrypted pair becomes 8 bytes, high byte first.
	 */
	public byte[] decryptToBytes(int[] data) {
		int[] pair = new int[2];
		int i = data.length;
		byte[] output = new byte[i * 4];
		for (int j = 0, k = 0; j < i; j += 2, k += 8) {
			pair[0] = data[j];
			pair[1] = data[j + 1];
			decryptBlock(pair);
			output[k] = ((byte) (pair[0] >>> 24));
			output[k + 1] = ((byte) (pair[0] >>> 16));
			output[k + 2] = ((byte) (pair[0] >>> 8));
			output[k + 3] = ((byte) pair[0]);
			output[k + 4] = ((byte) (pair[1] >>> 24));
			output[k + 5] = ((byte) (pair[1] >>> 16));
			output[k + 6] = ((byte) (pair[1] >>> 8));
			output[k + 7] = ((byte) pair[1]);
		}
		return output;
	}

	public String toString() {
		String str = getClass().getName()
				+ ": Tiny Encryption Algorithm (TEA)  key: "
				+ toHex(this.keyBytes);
		return str;
	}
}
