/*
 * Fronts a roaming service implementation that is created by reflection on first use and then
 * shared through a static field. The query methods return false when no implementation could be
 * created, while openPath and openIntent pass their arguments and callback straight to it. The
 * implementation is built with the Context given on that first call, and later contexts passed to
 * checkRoaming are used only as call arguments. clearRoamingImpl drops the instance so that the
 * next call builds a new one.
 */
package cn.norvavio.moffice.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class RoamingManager {

    /**
     * Receives the result of an open request; openPath and openIntent use it with a String result.
     */
    public interface Callback<T> {

        void onResult(T value);
    }

    public interface RoamingService {
        boolean isRoamingOn();
        boolean checkRoaming(Context context, String roamingKey);
        boolean isRoamingPath(String localPath);
        void openPath(Context activity, String path, Callback<String> callback);
        void openIntent(Activity activity, Intent intent, Callback<String> callback);
        boolean isLoggedIn();
    }

    /**
     * Null until the first getRoamingImpl call, and again after clearRoamingImpl.
     */
    private static RoamingService roamingImpl = null;

    private static final Object LOCK = new Object();

    public static void clearRoamingImpl() {
        roamingImpl = null;
    }

    public static void initActivity(Activity activity) {
        initActivityWithCallback(activity, null);
    }
    public static void initActivityWithCallback(Activity activity,
            Runnable callback) {
    }

    public static void init(Context context) {
    }

    public static boolean checkRoaming(Context context, String roamingKey) {
        RoamingService roaming = getRoamingImpl(context);
        if (roaming == null) {
            return false;
        } else {
            return roaming.checkRoaming(context, roamingKey);
        }
    }

    /**
     * The extras are read only after both roaming checks pass. A match is either the NEWDOCUMENT
     * key, or the spreadsheet action type set to the new-document value. isRoamingSupported
     * returns false here, so the first test short-circuits and the result is false.
     */
    public static boolean isNewDocumentIntent(Intent intent) {
        if (isRoamingSupported() && isRoamingOn()) {
            Bundle extras = intent.getExtras();
            if (extras.containsKey("NEWDOCUMENT")
                    || (extras.containsKey("cn.norvavio.moffice.spreadsheet.ActionType")
                            && "cn.norvavio.moffice.spreadsheet.NewDocument"
                                    .equals(extras.getString("cn.norvavio.moffice.spreadsheet.ActionType")))) {
                return true;
            }
        }
        return false;
    }

    public static void openPath(Activity activity, String path, Callback<String> callback) {
        RoamingService roaming = getRoamingImpl(OfficeApplication
                .getInstanceFromBase());
        roaming.openPath(activity, path, callback);
    }

    public static void openIntent(Activity activity, Intent intent, final Callback<String> callback) {
        RoamingService roaming = getRoamingImpl(OfficeApplication
                .getInstanceFromBase());
        roaming.openIntent(activity, intent, callback);
    }

    public static boolean isRoamingPath(String localPath) {
        RoamingService roaming = getRoamingImpl(OfficeApplication
                .getInstanceFromBase());
        if (roaming == null) {
            return false;
        }
        return roaming.isRoamingPath(localPath);
    }

    public static boolean isLoggedIn() {
        RoamingService roaming = getRoamingImpl(OfficeApplication
                .getInstanceFromBase());
        if (roaming == null) {
            return false;
        }
        return roaming.isLoggedIn();
    }

    /**
     * Construction happens under LOCK so that concurrent first calls build only one instance; if
     * creation yields null, the field stays null and the next call tries again.
     */
    private static RoamingService getRoamingImpl(Context context) {
            synchronized(LOCK) {
            if (roamingImpl == null) {
                Class<?>[] argumentTypes = new Class<?>[] { Context.class };
                Object[] arguments = new Object[] { context };
                roamingImpl = (RoamingService) ReflectUtil.newInstance2(RoamingManager.class.getClassLoader(),
                        "cn.norvavio.moffice.main.cloud.roaming.RoamingImpl", argumentTypes,
                        arguments);
            }
            return roamingImpl;
        }
    }

    public static boolean isRoamingSupported() {
        return false;
    }

    public static boolean isRoamingOn() {
        RoamingService roaming = getRoamingImpl(OfficeApplication
                .getInstanceFromBase());
        if (roaming == null) {
            return false;
        }
        return roaming.isRoamingOn();
    }
}
