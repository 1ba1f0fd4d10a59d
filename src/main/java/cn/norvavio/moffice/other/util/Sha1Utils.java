package cn.norvavio.moffice.other.util;

import cn.norvavio.work.base.Md5Utils;

import java.security.MessageDigest;

/**
 * SHA-1 of a string as lower-case hex; null for a null input or when the digest is missing.
 */
public class Sha1Utils {

    public static String sha1(String source) {
        if (source == null) {
            return null;
        }
        try {
            return Md5Utils.bytesToHex(MessageDigest.getInstance("SHA-1").digest(source.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }
}
