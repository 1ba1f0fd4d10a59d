/*
 * Passes roaming-file upload progress to the owning SyncSaveFileTask; each callback returns false
 * once that task has been cancelled.
 */
package cn.norvavio.qing.sdk.cloud.task.tasks;

import cn.norvavio.qing.sdk.ProgressListener;

class RoamingUploadProgressListener extends ProgressListener {
    RoamingUploadProgressListener(SyncSaveFileTask owner) {
        this.owner = owner;
    }
    final SyncSaveFileTask owner;
    @Override
    public boolean onProgress(long current, long total) {
        owner.progress(current, total);
        return owner.isCancelled() == false;
    }

}
