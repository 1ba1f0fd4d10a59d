/*
 * Collects device and app facts that are sent as request headers: model name, locale tag, OS and
 * app versions, package name and a device ID. Everything is static and reads from Build, the
 * Context or system settings. The device ID comes from the hardware serial when it can be read,
 * otherwise from ANDROID_ID. That seed is hashed into a name-based UUID, so a given seed always
 * yields the same ID.
 */
package cn.norvavio.work.yunsdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo {

    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The check ignores case so the maker is not repeated: manufacturer Abc with model ABC 1
        // gives ABC 1, while model Z1 gives Abc Z1.
        if (model.toLowerCase(Locale.getDefault()).startsWith(manufacturer.toLowerCase(Locale.getDefault()))) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getLocale(Context context) {
        return formatLocale(context.getResources().getConfiguration().locale);
    }

    private static String normalizeLanguage(String language) {
        if (language == null) {
            return null;
        }
        // Locale can report the legacy codes iw, in and ji; they become he, id and yi, and any
        // other code passes through unchanged.
        if ("iw".equals(language)) {
            return "he";
        } else if ("in".equals(language)) {
            return "id";
        } else if ("ji".equals(language)) {
            return "yi";
        } else {
            return language;
        }
    }

    public static String formatLocale(Locale locale) {
        String language = normalizeLanguage(locale.getLanguage());
        if (language == null) {
            return null;
        }
        String country = locale.getCountry();
        if (country == null) {
            return language;
        }
        return language + "-" + country;
    }

    public static String getOsVersion() {
        return "Android-" + Build.VERSION.RELEASE;
    }

    public static String getAppVersion(Context context) {
        String appVersion = "";
        // Falls back to an empty string when the package manager cannot find this package.
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    private static String generateUuid(String stableSeed) {
        UUID uuid;
        if (stableSeed != null) {
            try {
                byte[] seedBytes = stableSeed.getBytes("utf-8");
                // Name-based UUIDs are deterministic, so the same seed always produces the same
                // ID.
                uuid = UUID.nameUUIDFromBytes(seedBytes);
            } catch (UnsupportedEncodingException e) {
                uuid = UUID.randomUUID();
            }
        } else {
            uuid = UUID.randomUUID();
        }

        // Upper-cased with a fixed locale so the result does not vary with the device language.
        return uuid.toString().toUpperCase(java.util.Locale.US);
    }

    private static String getDeviceSerial() {
        String serial;
        if (Build.VERSION.SDK_INT >= 9) {
            try {
                Class<Build> buildClass = Build.class;
                // Reads Build.SERIAL through reflection; any reflection failure, a null value or
                // the value unknown ends in null.
                Field serialField = buildClass.getDeclaredField("SERIAL");
                serialField.setAccessible(true);
                Object obj = serialField.get(buildClass);
                serial = obj.toString();
                if (!"unknown".equals(serial)) {
                    return serial;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        return resolveDeviceId(context);
    }

    private static String resolveDeviceId(Context context) {
        String stableSeed = getDeviceSerial();

        if (TextUtils.isEmpty(stableSeed)) {
            stableSeed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // Empty values and this one fixed ANDROID_ID value are discarded as seeds, so
            // generateUuid then returns a random ID that differs on every call.
            if (TextUtils.isEmpty(stableSeed) || "9774d56d682e549c".equalsIgnoreCase(stableSeed)) {
                stableSeed = null;
            }
        }

        return "UUID-" + generateUuid(stableSeed);
    }
}
