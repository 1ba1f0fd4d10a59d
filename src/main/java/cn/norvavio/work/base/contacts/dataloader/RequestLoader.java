package cn.norvavio.work.base.contacts.dataloader;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.support.v4.content.Loader;

public class RequestLoader<D extends ResultBase2> extends Loader<D> {
    private RequestBase<D> request;

    @Override
    protected void b() {
        // Existing data is passed to a() as a duplicate, so the receiver never holds the request's
        // own result object.
        if (request.getResultValue().hasData()) {
            a((D) request.getResultValue().duplicate());
        }

        // c() runs only when no request is in progress and there is either no data or i() is true.
        if (!request.isRequesting() && (!request.getResultValue().hasData() || i())) {
            c();
        }
    }

    @Override
    protected void d() {
        RequestLoader2.getInstance().addRequest(request);
    }

    @Override
    protected void h() {
        super.h();
        // The reset marks the request effective again so it can be reused.
        request.reset();
    }

    /**
     * 强制刷新
     */
    public void forceReload() {
        // A reload already in progress is not started a second time.
        if (!request.isRequesting()) {
            c();
        }
    }
}
