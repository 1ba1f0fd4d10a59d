/*
 * Posts star and unstar changes for users of a chatroom to the contacts service. The constructor
 * builds the URL from CONTACT_BASE_URL and chains three parameters: the chatroom id and the two
 * lists of user ids. onResponse leaves the NormalResult as it was created. The local and network
 * hooks only call the empty bindResult or a saveResult that returns false.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.NormalResult;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.ImBaseRequest;

import java.util.List;

import okhttp3.Response;

public class UpdateChatroomStarRequest extends ImBaseRequest {
    public UpdateChatroomStarRequest(String id, List<String> starIds, List<String> unStarIds) {
        url = String.format(CONTACT_BASE_URL, "/chatroom/star/update");
        // addStringParam returns the request itself, so the two list parameters can chain onto it
        // in one statement.
        addStringParam("id", id)
                .addParam("starUserIds", starIds)
                .addParam("unStarUserIds", unStarIds);
    }

    @Override
    protected NormalResult createResult() {
        return new NormalResult();
    }

    protected void bindResult(Context context, NormalResult target) {
    }

    @Override
    protected void onResponse(Response response, ResultBase2 target) {
        NormalResult result = (NormalResult) target;
        parseResult(response, result);
    }

    protected void parseResult(Response response, NormalResult result) {

    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 target) {
        NormalResult result = (NormalResult) target;
        return saveResult(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 target) {
        NormalResult result = (NormalResult) target;
        bindResult(context, result);
    }

    protected boolean saveResult(Context context, NormalResult result) {
        return false;
    }
}
