/*
 * Gathers device and app facts for request headers: a display name from the build maker and model,
 * a language-country tag from the current locale, the OS release, the app version and package, and
 * a device id. The id prefers the hardware serial and falls back to the secure Android id.
 * Whichever is found becomes a name-based UUID, so the same source yields the same id on every
 * call; with neither available, each call gets a fresh random UUID.
 */
package cn.norvavio.work.addressbook.network.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo {

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker when the model already starts with it, ignoring case: maker
        // "Maker" with model "maker Z1" gives "maker Z1", while model "Z1" gives "Maker Z1".
        if (model.toLowerCase(Locale.getDefault()).startsWith(manufacturer.toLowerCase(Locale.getDefault()))) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    public static String getLanguage(Context context) {
        return getLocaleTag(context.getResources().getConfiguration().locale);
    }


    /**
     * Maps the three legacy codes that Locale may still report to their current forms, e.g. "iw"
     * becomes "he"; any other code passes through unchanged.
     */
    private static String normalizeLanguage(String language) {
        if (language == null) {
            language = null;
        } else if ("iw".equals(language)) {
            language = "he";
        } else if ("in".equals(language)) {
            language = "id";
        } else if ("ji".equals(language)) {
            language = "yi";
        }
        return language;
    }

    /**
     * Joins language and country with a hyphen, e.g. language "in" with country "ID" gives
     * "id-ID".
     */
    public static String getLocaleTag(Locale locale) {
        String language = locale.getLanguage();
        language = normalizeLanguage(language);
        if (language != null) {
            String country = locale.getCountry();
            if (country != null) {
                return language + '-' + country;
            }
        }
        return language;
    }

    public static String getPlatform() {
        return "Android" + '-' + Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    private static String buildUuid(String deviceId) {
        UUID uuid;
        try {
            if (deviceId != null) {
                // Name-based UUID built from the UTF-8 bytes, so a given id always maps to the
                // same uppercase value.
                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf-8"));
            } else {
                uuid = UUID.randomUUID();
            }
        } catch (UnsupportedEncodingException e) {
            uuid = UUID.randomUUID();
        }
        return uuid.toString().toUpperCase(Locale.US);
    }

    private static String getSerial() {
        String serial = null;
        // Reads Build.SERIAL by reflection and treats the literal "unknown" as no serial; any
        // exception leaves the result null.
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                Field field = Build.class.getDeclaredField("SERIAL");
                field.setAccessible(true);
                serial = field.get(Build.class).toString();
                if ("unknown".equals(serial)) {
                    serial = null;
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return serial;
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        return generateDeviceId(context);
    }

    private static String generateDeviceId(Context context) {
        String deviceId = getSerial();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // An empty result and one specific excluded value both count as no id, which sends
            // buildUuid down the random-UUID path.
            if (TextUtils.isEmpty(deviceId) || "9774d56d682e549c".equalsIgnoreCase(deviceId)) {
                deviceId = null;
            }
        }
        return "UUID-" + buildUuid(deviceId);
    }
}
