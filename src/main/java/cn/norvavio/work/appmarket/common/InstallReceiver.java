/*
 * Relays system broadcasts about package installs and removals to listeners kept in a process-wide
 * static list. Callers register through addListener, which skips duplicates, and should call
 * removeListener when they are done, because the list holds strong references. onReceive pulls the
 * package name from the intent data and calls every listener in the order they were registered.
 * Any action other than added or removed is logged and then ignored.
 */
package cn.norvavio.work.appmarket.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;

public class InstallReceiver extends BroadcastReceiver {

    private static final String TAG = InstallReceiver.class.getSimpleName();

    public static ArrayList<InstallListener> listeners = new ArrayList<InstallListener>();

    public static void addListener(InstallListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(InstallListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data string has the form package:com.example.app, so splitting on the colon and
        // taking index 1 gives com.example.app.
        String packageName = intent.getDataString().split(":")[1];
        Log.i(TAG, "action:" + action + " ,packageName:" + packageName);

        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            for (InstallListener listener : listeners) {
                listener.onPackageAdded(packageName);
            }
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            for (InstallListener listener : listeners) {
                listener.onPackageRemoved(packageName);
            }
        }
    }

    public interface InstallListener {
        void onPackageAdded(String packageName);

        void onPackageRemoved(String packageName);
    }
}
