/*
 * Two listener contracts for file operations: one reports the start, progress as a value against a
 * maximum, and warnings; the other carries status codes, results, data, errors, messages and the
 * finishing signal.
 */
package cn.norvavio.cloud.callback;

import cn.norvavio.work.yunsdk.model.bean.AbstractData;

public interface FileOperationCallbacks {

    interface ProgressCallback {
        void onStart();

        void onProgress(int progress, int max);

        void onWarning(String warning);
    }

    interface DataCallback {
        void onStatus(int status);

        void onStatusWithData(int status, Object data);

        void onSuccess(Object o);

        void onData(AbstractData data);

        void onError(Exception e);

        void onMessage(String msg);

        void onResult(boolean success);

        void onFinish();
    }
}
