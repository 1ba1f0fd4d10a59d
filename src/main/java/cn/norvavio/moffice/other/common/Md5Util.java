/*
 * Computes lowercase hex MD5 digests of a file's contents or a string's bytes and reports any
 * failure as MD5Error, which carries no cause.
 */
package cn.norvavio.moffice.other.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class Md5Util {
    
    public static class MD5Error extends Exception{    
        private static final long serialVersionUID = 1L;
    }
    public static String getFileMd5(File file)throws MD5Error {
        // Missing paths and directories fail before any reading starts.
        if (!file.exists() || file.isDirectory()) {
            throw new MD5Error();
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[8192];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Streams the file in 8 KB chunks so a large file is never held in memory whole.
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            throw new MD5Error();
        } finally {
            if (in != null) {
                try {
                    // A close failure is only printed; the digest already computed is still
                    // returned.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static String getStringMd5 (String str) throws MD5Error{
        try{
            String dolv = new String(str);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // across devices. A null str fails in the String copy and surfaces as MD5Error.
            byte[] cry = digest.digest(dolv.getBytes());
           return bytesToHex(cry);
        }catch(Exception e){
            throw new MD5Error();
        } 
    }
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];

        char hexArray[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        int v;
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking with 0xFF turns negative bytes into 0–255 so both table lookups stay in
            // range: byte -1 gives 255 and "ff", 0x0A gives "0a", and a 16-byte MD5 yields 32
            // characters.
            v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

}
