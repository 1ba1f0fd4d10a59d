package cn.norvavio.work.base.contacts.dataloader;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;
import android.support.v4.content.Loader;

public class RequestLoader<D extends ResultBase2> extends Loader<D> {
    private RequestBase<D> request;

    public RequestLoader(Context context, RequestBase<D> request) {
        super(context);
        this.request = request;
    }

    @Override
    protected void onStartLoading() {
        // Existing data is passed to deliverResult() as a duplicate, so the receiver never holds the request's
        // own result object.
        if (request.getResultValue().hasData()) {
            deliverResult((D) request.getResultValue().duplicate());
        }

        // forceLoad() runs only when no request is in progress and there is either no data or a content change.
        if (!request.isRequesting() && (!request.getResultValue().hasData() || takeContentChanged())) {
            forceLoad();
        }
    }

    @Override
    protected void onForceLoad() {
        RequestLoader2.getInstance().addRequest(request);
    }

    @Override
    protected void onReset() {
        super.onReset();
        // The reset marks the request effective again so it can be reused.
        request.reset();
    }

    /**
     * 强制刷新
     */
    public void forceReload() {
        // A reload already in progress is not started a second time.
        if (!request.isRequesting()) {
            forceLoad();
        }
    }
}
