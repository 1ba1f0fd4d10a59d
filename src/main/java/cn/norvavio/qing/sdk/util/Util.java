package cn.norvavio.qing.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import cn.norvavio.qing.sdk.exception.QingLocalIoException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * The SDK's small helpers: closing, entities, ids, hex, url and date strings.
 */
public final class Util {

    /**
     * Ids made on the device before the server gives one (cache files, roaming records) start
     * with this, so they are told apart from server ids.
     */
    private static final String LOCAL_ID_PREFIX = "local_";
    private static final String LOCAL_ROAMING_ID_PREFIX = LOCAL_ID_PREFIX + "roaming_";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Util() {
    }

    public static void silentlyClose(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }

    /**
     * Same as silentlyClose; used for output, where a failed close has already lost data that
     * the next read of the file will find.
     */
    public static void closeQuietly(Closeable c) {
        silentlyClose(c);
    }

    /**
     * Skips length bytes, as many calls as the stream needs; false when the stream ends first.
     */
    public static boolean skipFully(InputStream in, long length) throws IOException {
        while (length > 0) {
            long n = in.skip(length);
            if (n <= 0) {
                if (in.read() < 0) {
                    return false;
                }
                n = 1;
            }
            length -= n;
        }
        return true;
    }

    /**
     * Fills buffer from its start with length bytes, as many reads as the stream needs; false when
     * the stream ends first.
     */
    public static boolean readFully(InputStream in, byte[] buffer, int length) throws IOException {
        int read = 0;
        while (read < length) {
            int n = in.read(buffer, read, length - read);
            if (n < 0) {
                return false;
            }
            read += n;
        }
        return true;
    }

    public static String entityToString(HttpEntity entity, String charset) throws IOException {
        return EntityUtils.toString(entity, charset);
    }

    public static byte[] entityToByteArray(HttpEntity entity) throws IOException {
        return EntityUtils.toByteArray(entity);
    }

    public static void silentlyConsumeEntity(HttpEntity entity) {
        EntityUtils.consumeQuietly(entity);
    }

    public static boolean isGzippedContent(HttpEntity entity) {
        Header encoding = entity.getContentEncoding();
        return encoding != null && encoding.getValue() != null
                && encoding.getValue().toLowerCase(Locale.US).contains("gzip");
    }

    public static boolean isLocalId(String id) {
        return id != null && id.startsWith(LOCAL_ID_PREFIX);
    }

    public static String createLocalId() {
        return LOCAL_ID_PREFIX + UUID.randomUUID().toString().replace("-", "");
    }

    public static String createLocalRoamingId() {
        return LOCAL_ROAMING_ID_PREFIX + UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The time in seconds, as the server gives its times.
     */
    public static long getCurrentSTime() {
        return System.currentTimeMillis() / 1000;
    }

    public static String join(char separator, String[] parts) {
        if (parts == null) {
            return null;
        }
        return TextUtils.join(String.valueOf(separator), parts);
    }

    public static String urlencode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Splits an encoded query ("a=1&b=2") into its decoded pairs; null or empty gives an empty map.
     */
    public static Map<String, String> parseQueryString(String query) {
        Map<String, String> map = new HashMap<String, String>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        try {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, "utf-8"), URLDecoder.decode(value, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    public static String byteArrayToHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static byte[] hexStringToByteArray(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return out;
    }

    public static String getSHA1(String text) {
        return byteArrayToHexString(digest("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getSHA1(File file) throws QingLocalIoException {
        return digestFile("SHA-1", file);
    }

    public static String getMd5(byte[] bytes) {
        return byteArrayToHexString(digest("MD5").digest(bytes));
    }

    public static String getMd5(String text) {
        return getMd5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String getMD5(File file) throws QingLocalIoException {
        return digestFile("MD5", file);
    }

    public static long getCRC32(File file) {
        CRC32 crc = new CRC32();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                crc.update(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            silentlyClose(in);
        }
        return crc.getValue();
    }

    private static MessageDigest digest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String digestFile(String algorithm, File file) throws QingLocalIoException {
        MessageDigest md = digest(algorithm);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new QingLocalIoException(e);
        } finally {
            silentlyClose(in);
        }
        return byteArrayToHexString(md.digest());
    }

    /**
     * One-line Base64 of the text's UTF-8 bytes.
     */
    public static String encodeToBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeFromBase64(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /**
     * RFC 1123 date in GMT, the form of the Date header that a request is signed with.
     */
    public static String getGMTDateString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * The locale as an Accept-Language value, e.g. "zh-CN".
     */
    public static String getAcceptLanguage(Locale locale) {
        String language = locale.getLanguage();
        String country = locale.getCountry();
        return TextUtils.isEmpty(country) ? language : language + "-" + country;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the write failed because the device storage is full.
     */
    public static boolean isLocalStorageFullSpace(IOException e) {
        String msg = e.getMessage();
        return msg != null && (msg.contains("ENOSPC") || msg.contains("No space left"));
    }
}
