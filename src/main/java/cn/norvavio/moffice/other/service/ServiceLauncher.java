/*
 * Base that starts a service during construction, taking the local or the remote path according to
 * the isLocal flag.
 */
package cn.norvavio.moffice.other.service;

import android.content.Context;

public abstract class ServiceLauncher {
    private boolean local;
    private Context context;
    private String serviceName;

    public ServiceLauncher(Context context, String serviceName, boolean isLocal) {
        local = true;
        this.serviceName = serviceName;
        this.context = context;
        this.local = isLocal;
        // start runs inside this constructor, so onStartRemote executes before the subclass's own
        // field initializers and constructor body.
        start();
    }

    private void start() {
        if (local) {
            onStartLocal();
        } else {
            onStartRemote();
        }
    }

    private void onStartLocal() {
    }

    public abstract void onStartRemote();
}
