/*
 * Listens for connectivity broadcasts and notifies listeners whenever a broadcast carries network
 * info, whatever its state. onReceive calls shouldNotify and then notifyListeners, in that order,
 * and the info is carried between them in networkInfo.
 */
package cn.norvavio.moffice.other.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;

public class NetworkReceiver extends WatchingReceiver {

    /**
     * Package-private. Holds the EXTRA_NETWORK_INFO of the most recent broadcast, or null when the
     * broadcast had none.
     */
    Parcelable networkInfo;

    public NetworkReceiver(ContextWrapper contextWrapper) {
        super(contextWrapper);
    }

    @Override
    public IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    @Override
    public boolean shouldNotify(Context context, Intent intent) {
        // Each broadcast overwrites the field, so a broadcast without the extra clears it and
        // nothing is reported.
        networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        return networkInfo != null;
    }

    @Override
    public BroadcastReceiver getReceiver() {
        return this;
    }

    @Override
    public void notifyListeners() {
        if(watching && networkInfo != null && ((NetworkInfo) networkInfo).getState() == NetworkInfo.State.CONNECTED) {

        }
        // Listeners are called whether or not the network is connected. The base class checks
        // watching.
        super.notifyListeners();
    }

}
