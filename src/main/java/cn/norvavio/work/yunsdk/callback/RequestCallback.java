/*
 * Completion callback for a request: onSuccess receives the parsed result, and onError receives
 * either a client-side or a service-side exception, with the other argument null.
 */
package cn.norvavio.work.yunsdk.callback;

import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.model.YunBaseRequest;
import cn.norvavio.work.yunsdk.model.YunBaseResult;

public interface RequestCallback<T1 extends YunBaseRequest, T2 extends YunBaseResult> {
    void onSuccess(T1 request, T2 result);

    void onError(T1 request, ClientException clientException, ServiceException serviceException);
}
