/*
 * Base list fragment that tracks network connectivity and reloads its data when the device comes
 * back online. onAttach registers a connectivity broadcast receiver on the host activity and
 * records the current state. The receiver calls reloadData when the state goes from disconnected
 * to connected, which forces the subclass-supplied dataLoader to reload. onDetach unregisters the
 * receiver, and both onDetach and onDestroy cancel pending requests on the shared loader under
 * this fragment's tag.
 */
package cn.norvavio.work.base.contacts.common.widgets;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.View;

import cn.norvavio.work.base.contacts.dataloader.RequestLoader;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.NetworkUtils;

public abstract class BaseFragment extends ListFragment {

    private ConnectivityReceiver receiver;
    /**
     * Last known connectivity; each broadcast compares against it to detect a reconnect.
     */
    protected boolean connected;
    private boolean viewReady;

    /**
     * Set by subclasses; while it is null, a reconnect triggers no reload.
     */
    protected RequestLoader dataLoader;

    /**
     * The receiver object is created once and reused if the fragment is attached again. Each
     * registration here is matched by the unregister in onDetach.
     */
    private void registerConnectivityReceiver() {
        Log.d("BaseFragment", "Register network connectivity changed receiver");
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(receiver, filter);
    }

    private void unregisterConnectivityReceiver() {
        Log.d("BaseFragment", "Unregister network connectivity changed receiver");
        getActivity().unregisterReceiver(receiver);
    }

    public boolean isViewReady(){
        return viewReady;
    }

    protected void reloadData(){
        if(dataLoader != null){
            dataLoader.forceReload();
        }
    }

    public void onLoadData() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        registerConnectivityReceiver();
        connected = NetworkUtils.isConnected(activity);
    }

    /**
     * The tag is the fragment's hash code as a decimal string, so requests issued under it can be
     * cancelled in onDetach and onDestroy.
     */
    protected String getRequestTag(){
        return this.hashCode() + "";
    }

    @Override
    public void onDestroy() {
        RequestLoader2.getInstance().cancelByTag(getRequestTag());
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        viewReady = false;
        super.onDetach();
        unregisterConnectivityReceiver();
        RequestLoader2.getInstance().cancelByTag(getRequestTag());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewReady = true;
    }

    /**
     * Only a false-to-true change triggers a reload; repeated connected broadcasts do not.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean newConnected = NetworkUtils.isConnected(getActivity());
            if (!connected && newConnected) {
                reloadData();
            }
            connected = newConnected;
        }
    }
}
