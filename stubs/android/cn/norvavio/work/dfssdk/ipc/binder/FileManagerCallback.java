package cn.norvavio.work.dfssdk.ipc.binder;

import android.os.Binder;

/**
 * Stand-in for the FastDFS file SDK's IPC face (the SDK is served by no registry): the binder
 * that FileManagerService hands to the apps that bind to it. No caller in this program sends it a
 * transaction, so it answers only Binder's own ones (ping, interface descriptor).
 */
public abstract class FileManagerCallback extends Binder {

    @Override
    public String getInterfaceDescriptor() {
        return "cn.norvavio.work.dfssdk.ipc.binder.FileManagerCallback";
    }
}
