/*
 * Handle on a submitted request that lets the caller block for the result or cancel it. get
 * unwraps the executor's ExecutionException, so callers see the SDK's own ClientException or
 * ServiceException.
 */
package cn.norvavio.work.yunsdk.internal;

import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.network.RequestContext;
import cn.norvavio.work.yunsdk.model.YunBaseResult;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class YunTask<T extends YunBaseResult> {
    private Future<T> future;
    private RequestContext call;
    private volatile boolean canceled;

    public static <T extends YunBaseResult> YunTask of(Future<T> f, RequestContext call) {
        YunTask<T> task = new YunTask<T>();
        task.future = f;
        task.call = call;
        return task;
    }

    /**
     * Cancellation goes through the request context's cancel handle; the Future itself is not
     * cancelled.
     */
    public void cancel() {
        canceled = true;
        if (call != null) {
            call.getCancelHandle().cancel();
        }
    }


    public T get() throws ClientException, ServiceException {
        try {
            return future.get();
        } catch (InterruptedException e) {
            // An interrupted wait is reported as a client error.
            throw new ClientException(e.getMessage(), e);
        } catch (ExecutionException e) {

            Throwable cause = e.getCause();
            if (cause instanceof ClientException) {
                throw (ClientException) cause;
            } else if (cause instanceof ServiceException) {
                throw (ServiceException) cause;
            } else {
                // Any other cause becomes a ClientException carrying its message.
                cause.printStackTrace();
                throw new ClientException("Unexpected exception!" + cause.getMessage());
            }
        }
    }


}
