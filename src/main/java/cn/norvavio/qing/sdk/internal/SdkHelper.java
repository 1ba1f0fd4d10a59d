/*
 * Static helpers for request building and device identity. getDeviceId reads a stored id from
 * SdkPreference and, only when none is stored, derives one in _getDeviceId from Build.SERIAL or
 * else the ANDROID_ID setting. _generateUUID turns that value into a UUID, which is name-based
 * when a value was found and random otherwise. The result is then saved, so later calls return the
 * stored value. The other helpers build short strings from the SDK config, the device
 * configuration or Build.
 */
package cn.norvavio.qing.sdk.internal;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import cn.norvavio.qing.sdk.QingSdk;
import cn.norvavio.qing.sdk.log.QingLog;
import cn.norvavio.qing.sdk.util.Util;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;

public class SdkHelper {

    /**
     * Adds the hl query parameter only when the SDK config has a locale; the same builder is
     * returned so calls can be chained.
     */
    public static Uri.Builder appendLocale(Uri.Builder builder) {
        Locale locale = QingSdk.getConfig().getLocale();
        if (locale != null) {
            builder.appendQueryParameter("hl", Util.getAcceptLanguage(locale));
        }
        return builder;
    }

    public static String convertToValidName(String name) {
        // Each of \ / : * ? " < > | becomes an underscore, so "a/b:c" gives "a_b_c"; null stays
        // null.
        return name != null ? name.replaceAll("[\\\\/:\\*\\?\"\\<\\>\\|]", "_") : null;
    }

    public static String getDeviceId() {
        Context context = QingSdk.getSdkContext();
        SdkPreference sp = new SdkPreference(context);
        String deviceId = sp.readDeviceId();

        // Generated once and then kept in the preferences.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = _getDeviceId(context);
            sp.writeDeviceId(deviceId);
        }

        return deviceId;
    }

    public static String getPlatform() {
        return "Android-" + Build.VERSION.RELEASE;
    }

    public static String getPlatformLanguage() {
        // Uses the device configuration locale, unlike appendLocale, which uses the SDK config
        // locale.
        return Util.getAcceptLanguage(QingSdk.getSdkContext().getResources().getConfiguration().locale);
    }


    private static String _generateUUID(String macAddr) {
        UUID tmp = null;
        if (macAddr != null) {
            try {
                // A name-based UUID, so the same input string always yields the same id. Only a
                // null input or a failed encoding falls back to a random UUID, which differs on
                // each generation.
                tmp = UUID.nameUUIDFromBytes(macAddr.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                QingLog.e("_generateUUID: UnsupportedEncodingException");
                tmp = UUID.randomUUID();
            }
        } else {
            tmp = UUID.randomUUID();
        }

        return tmp.toString().toUpperCase(Locale.US);
    }

    private static String _getDeviceId(Context context) {
        String macAddr = getSerialNumber();
        if (TextUtils.isEmpty(macAddr)) {
            macAddr = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // This fixed ANDROID_ID value is handled like an empty one, leaving null so that
            // _generateUUID picks a random UUID.
            if (TextUtils.isEmpty(macAddr) || "9774d56d682e549c".equalsIgnoreCase(macAddr)) {
                macAddr = null;
            }
        }
        // The result is "UUID-" followed by the 36-character UUID in upper case.
        return "UUID-" + _generateUUID(macAddr);
    }

    private static String getSerialNumber() {
    	//API level 9 only
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        try {
	            // Build.SERIAL is read by reflection; any exception, or the Build.UNKNOWN value,
	            // makes this return null.
	            Class c = Class.forName("android.os.Build");
	            Field serial = c.getDeclaredField("SERIAL");
	            serial.setAccessible(true);
	            String s = serial.get(Build.class).toString();
	            if(!Build.UNKNOWN.equals(s)) {
	                return s;
	            }
	        } catch (Exception e) {
	        }
    	}
        return null;
    }
}
