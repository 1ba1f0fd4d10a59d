/*
 * Computes MD5 digests of files and strings and renders them as lowercase hex. Both variants
 * return the literal text "no md5" instead of throwing on any failure, so callers must check for
 * that value. Files are streamed in 8 KB chunks rather than read whole.
 */
package cn.norvavio.work.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 生成字符串MD5工具类
 * 
 *
 */
public class Md5Utils {
    /**
     * 生成文件MD5值
     * @param file
     * @return
     */
    public static String md5OfFile(File file){
        // A missing path or a directory yields "no md5" without opening anything.
        if(!file.exists()||file.isDirectory()){
            return "no md5";
        }else{
            MessageDigest digest = null;
            FileInputStream in  = null;
            byte buffer[] = new byte[8192];
            int len;
            try {
                digest = MessageDigest .getInstance("MD5");
                in = new FileInputStream(file);
                // Only the len bytes actually read are fed to the digest, so a short final chunk
                // does not include stale buffer contents.
                while ((len = in .read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                return bytesToHex(digest.digest());
            }catch(Exception e){
                return "no md5";
            }finally{
                // Runs on both the success and error paths so the stream is always closed once
                // opened.
                if(in != null){
                    try{
                        in.close();
                    }catch (IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }

    }
    /**
     * 生成字符串的md5
     * @param sourceStr
     * @return
     */
    public static String md5OfString(String sourceStr){
        String result = "no md5";

        try {
            String source = new String(sourceStr);
            MessageDigest messageDigest = MessageDigest .getInstance("MD5");

            // getBytes() uses the platform default charset, so non-ASCII text hashes according to
            // that encoding.
            byte[] byteArray = messageDigest.digest(source.getBytes());

            result = bytesToHex(byteArray);

        } catch (Exception e) {
        }

        return result;
    }

    public static String bytesToHex(byte[] bytes) {
        char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
        };
        char[] hexChars = new char[bytes.length * 2];
        int v;

        for (int j = 0; j < bytes.length; j++) {
            v = bytes[j];
            // Each byte becomes two characters, high nibble first; masking after the unsigned
            // shift handles negative bytes. Example: byte -1 gives (v>>>4)&0x0f = 15 and v&0x0f =
            // 15, so "ff". An empty array gives an empty string.
            hexChars[j * 2] = hexDigits[(v >>> 4) & 0x0f];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0f];
        }
        return new String(hexChars);
    }

    }
