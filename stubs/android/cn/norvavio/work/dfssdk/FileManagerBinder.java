package cn.norvavio.work.dfssdk;

import cn.norvavio.work.dfssdk.ipc.binder.FileManagerCallback;

/**
 * Stand-in for the FastDFS file SDK's binder implementation (no registry serves the SDK): bound
 * to the service that created it.
 */
public class FileManagerBinder extends FileManagerCallback {
    private final FileManagerService service;

    public FileManagerBinder(FileManagerService service) {
        this.service = service;
    }
}
