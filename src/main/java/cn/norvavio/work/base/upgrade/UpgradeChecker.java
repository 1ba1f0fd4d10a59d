/*
 * Fetches the latest-version JSON from the URL UpgradeConfig builds, compares its version with
 * UpgradeConfig.currentVersion, and reports through an UpgradeListener. The request runs on a
 * newly created thread, so listener callbacks arrive on that thread rather than on the caller's.
 * The static volatile checking flag is shared by all instances: it is set before the thread starts
 * and cleared on each outcome path, and UpgradeManager.isChecking reads it. A result of "ok" also
 * stores the check time and the raw JSON in UpgradePrefs before the listener is called.
 */
package cn.norvavio.work.base.upgrade;

import android.text.TextUtils;

import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.upgrade.callback.UpgradeListener;
import cn.norvavio.work.base.upgrade.model.UpgradeInfo;
import cn.norvavio.work.base.util.HttpClients;

import okhttp3.Request;
import okhttp3.Response;

final public class UpgradeChecker {

    public static volatile boolean checking = false;

    // Compares versions one dot-separated number at a time; a missing part counts as 0.
    public static boolean isOlderVersion(String local, String remote) {
        // Example: "1.2.3" against "1.3.0" gives 2 < 3 at the second part, so true. Empty, null or
        // non-numeric input, and parts beyond int range, give false.
        if ((!TextUtils.isEmpty(local)) && (!TextUtils.isEmpty(remote))) {
            try {
                String[] localParts = local.split("\\.");
                String[] remoteParts = remote.split("\\.");
                // The loop runs to the longer array's length, so "1.2" against "1.2.0" pads the
                // missing part with 0, finds every part equal and returns false.
                for (int i = 0; i < Math.max(localParts.length, remoteParts.length); i++) {
                    int intLocal = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
                    int intRemote = i < remoteParts.length ? Integer.parseInt(remoteParts[i]) : 0;
                    if (intLocal != intRemote) {
                        return intLocal < intRemote;
                    }
                }
                return false;
            } catch (NumberFormatException e) {
                // ignore
            }
        }
        return false;
    }

    public void checkForUpdate (final UpgradeListener listener) {
        // Set on the caller's thread, so the flag is already up before the background request
        // starts.
        checking = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Response response = null;
                try {
                    response = HttpClients.execute(
                            new Request.Builder().url(UpgradeConfig.getLatestVersionUrl()).get().build());
                    if (response.isSuccessful()) {
                        // The raw string is kept as read, because it is parsed here and also
                        // stored as-is for UpgradePrefs.getUpgradeInfo to parse again later.
                        String jsonString = response.body().string();
                        UpgradeInfo upgradeInfo = GsonUtil.fromJson(jsonString, UpgradeInfo.class);
                        if ("ok".equalsIgnoreCase(upgradeInfo.result)) {
                            boolean hasNewVersion = isOlderVersion(
                                UpgradeConfig.currentVersion, upgradeInfo.version);
                            UpgradePrefs.setLastUpgradeTime(System.currentTimeMillis());
                            UpgradePrefs.setUpgradeInfo(jsonString);
                            if (hasNewVersion) {
                                if (null != listener) {
                                    listener.onUpdate(upgradeInfo);
                                }
                                checking = false;
                            } else {
                                if (null != listener) {
                                    listener.onFinish();
                                }
                                checking = false;
                            }
                        } else {
                            if (null != listener) {
                                // A non-"ok" result string is passed to onError as the error text.
                                listener.onError(upgradeInfo.result);
                            }
                            checking = false;
                        }
                    } else {
                        // When response.isSuccessful() is false, the flag is cleared and the listener gets no
                        // callback.
                        checking = false;
                    }
                }
                catch (Exception e) {
                    if (null != listener) {
                        // Exceptions from the request, from parsing, or from the listener's own
                        // callbacks land here and reach onError as e.toString().
                        listener.onError(e.toString());
                    }
                    checking = false;
                }
                finally {
                    if (null != response) {
                        // Closing the response releases its connection whether or not the body was
                        // read.
                        response.close();
                    }
                }
            }
        });

        thread.start();
    }
}
