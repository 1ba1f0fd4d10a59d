/*
 * Base for broadcast receivers that filter system broadcasts and pass them on to listeners. A
 * subclass supplies the intent filter, the receiver object to register and a shouldNotify test.
 * onReceive runs that test and, when it passes, calls notifyListeners, which calls each listener
 * only while watching is true. startWatching and stopWatching pair registration with the watching
 * flag, and stopped tracks whether the receiver is currently registered with the context.
 */
package cn.norvavio.moffice.other.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import cn.norvavio.moffice.util.LogUtil;

import java.util.ArrayList;

public abstract class WatchingReceiver extends BroadcastReceiver {

    /**
     * Called from onReceive, on the thread the broadcast is delivered on. That is the main thread
     * when the receiver is registered without a handler.
     */
    public static interface Listener {
        public void onChanged();
    }

    protected final ContextWrapper contextWrapper;
    private final ArrayList<Listener> listeners = new ArrayList<WatchingReceiver.Listener>();
    /**
     * Gates notifications. Subclasses also check it before doing their own work in
     * notifyListeners.
     */
    protected boolean watching;
    /**
     * Starts true, so the first startWatching registers the receiver.
     */
    private boolean stopped = true;

    public WatchingReceiver(ContextWrapper contextWrapper) {
        this.contextWrapper = contextWrapper;
    }

    public abstract IntentFilter getIntentFilter();

    public abstract boolean shouldNotify(Context context, Intent intent);

    public abstract BroadcastReceiver getReceiver();

    /**
     * Registers once until stopWatching; a receiver that is still registered is only enabled again.
     */
    public void startWatching() {
        if (stopped) {
            contextWrapper.registerReceiver(getReceiver(), getIntentFilter());
        }
        enable();
        // Set only after registerReceiver returns. If registration throws, the next call tries
        // again.
        stopped = false;
    }

    public void stopWatching() {
        try {
            // disable runs first, so notifications stop even if unregistering fails.
            if(!stopped) {
                disable();
                contextWrapper.unregisterReceiver(getReceiver());
                stopped = true;
            }
        } catch (IllegalArgumentException e) {
            LogUtil.logDebug("MOffice", "stopWatchingLocaleChange: " + e.getMessage());
        }
    }

    public void notifyListeners() {
        if(watching) {
            // Listeners are called in list order, and null entries are skipped.
            for (final Listener listener : listeners) {
                if(listener != null) {
                    listener.onChanged();
                }
            }
        }
    }

    public void enable() {
        watching = true;
    }

    public void disable() {
        watching = false;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // shouldNotify may update subclass state, such as the stored snapshot, which
        // notifyListeners then reads.
        if(shouldNotify(context, intent)) {
            notifyListeners();
        }
    }

}
