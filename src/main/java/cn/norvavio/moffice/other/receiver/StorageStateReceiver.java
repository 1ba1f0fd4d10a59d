/*
 * Watches external-storage mounted, unmounted and shared broadcasts, and reacts only when the
 * storage state string from Environment actually changes. On a change while watching, it reloads
 * the application's storage and re-initialises the updater's paths. Only then does the base class
 * notify listeners.
 */
package cn.norvavio.moffice.other.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.util.LogUtil;

public class StorageStateReceiver extends WatchingReceiver {

    private String currentState;
    /**
     * Captured when the receiver is constructed, so the first broadcast reports only if the state
     * has moved since then.
     */
    private String lastState = Environment.getExternalStorageState();

    public StorageStateReceiver(ContextWrapper contextWrapper) {
        super(contextWrapper);
    }

    @Override
    public IntentFilter getIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction("android.intent.action.MEDIA_SHARED");
        // Media broadcasts carry a file URI, and an intent filter that declares no data scheme
        // does not match intents that have data.
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
        return filter;
    }

    @Override
    public boolean shouldNotify(Context context, Intent intent)     {
        // The state is read from Environment, not from the intent, so it does not matter which
        // action arrived. Example: mounted to unmounted notifies, but a second unmounted broadcast
        // does not.
        currentState = Environment.getExternalStorageState();
        if(currentState != null && !currentState.equals(lastState)) {
            lastState = currentState;
            return true;
        }
        return false;
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return this;
    }

    @Override
    public void notifyListeners() {
        if(watching) {
            LogUtil.logWarn("sdcard", "state " + currentState + "  sdcardState " + lastState);
            // Storage and updater paths are refreshed before super.notifyListeners, so listeners
            // run after the reload.
            OfficeApplication.getInstanceFromBase().getStorage().reload();
            OfficeApplication.getInstanceFromBase().getUpdater().initPaths();
        }
        super.notifyListeners();
    }

}
