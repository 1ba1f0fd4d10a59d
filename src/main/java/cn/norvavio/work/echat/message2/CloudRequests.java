/*
 * Wraps two asynchronous cloud calls for a numbered item's push setting: one reads it and one
 * changes it. Each method builds a request, hands it to the shared API client and turns the
 * client's success or error callback into a single call on the Callback below. A null Boolean in
 * that call marks failure, with the error text as the message. The callback may itself be null, in
 * which case results are dropped.
 */
package cn.norvavio.work.echat.message2;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.client.CloudErrorMessage;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.group.GetGroupPushRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupPushResult;
import cn.norvavio.work.yunsdk.model.group.ModifyGroupPushRequest;
import cn.norvavio.work.yunsdk.model.group.ModifyGroupPushResult;

public final class CloudRequests {

    /**
     * On success the callback gets the server's push flag and the item's name. On error it gets
     * null and the text built from the client and service exceptions.
     */
    public static void fetchItem(int id, final Callback callback) {
        GetGroupPushRequest request = new GetGroupPushRequest(id);
        CloudClient.getApiClient().execute(request, new RequestCallback<GetGroupPushRequest, GetGroupPushResult>() {
            @Override
            public void onError(GetGroupPushRequest getGroupPushRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    CloudErrorMessage message = new CloudErrorMessage(clientException, serviceException);
                    callback.onResult(null, message.getMessage());
                }
            }

            @Override
            public void onSuccess(GetGroupPushRequest getGroupPushRequest, GetGroupPushResult getGroupPushResult) {
                if (callback != null) {
                    callback.onResult(getGroupPushResult.isImPush(), getGroupPushResult.getName());
                }
            }
        });
    }

    /**
     * On success the callback echoes the isImPush value that was requested, not one read back from
     * the server, with the result string as the message.
     */
    public static void updateItem(int id, final boolean isImPush, final Callback callback) {
        final ModifyGroupPushRequest request = new ModifyGroupPushRequest(id, isImPush);
        CloudClient.getApiClient().execute(request, new RequestCallback<ModifyGroupPushRequest, ModifyGroupPushResult>() {
            @Override
            public void onError(ModifyGroupPushRequest modifyGroupPushRequest, ClientException clientException, ServiceException serviceException) {
                if (callback != null) {
                    CloudErrorMessage message = new CloudErrorMessage(clientException, serviceException);
                    callback.onResult(null, message.getMessage());
                }
            }

            @Override
            public void onSuccess(ModifyGroupPushRequest modifyGroupPushRequest, ModifyGroupPushResult modifyGroupPushResult) {
                if (callback != null) {
                    callback.onResult(isImPush, modifyGroupPushResult.getResult());
                }
            }
        });
    }

    /**
     * Receives either a push flag and text, or null and an error message.
     */
    public interface Callback {
        void onResult(Boolean value, String message);
    }
}
