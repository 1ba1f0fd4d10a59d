/*
 * A progress listener decorator that forwards each report to a delegate. When the delegate returns
 * false, it cancels the bound request before passing false back, so the caller sees the same
 * answer.
 */
package cn.norvavio.qing.sdk.net.internal;

import cn.norvavio.qing.sdk.ProgressListener;
import cn.norvavio.qing.sdk.net.Request;
import org.apache.http.util.Args;

public class RequestProgressListener  extends ProgressListener.ProgressListenerWrapper {
    
    private final Request<?> mRequest;

    public RequestProgressListener(Request<?> request, ProgressListener delegate) {
        super(delegate);
        Args.notNull(request, "request");
        this.mRequest = request;
    }
    
    @Override
    public boolean onProgress(long curProgress, long totalProgress) {
        boolean cont = super.onProgress(curProgress, totalProgress);
        if (!cont) {
            mRequest.cancel();
        }
        return cont;
    }

}
