/*
 * Asks the IM service which of a given set of user ids are online, and collects the ids it returns
 * into an IdListHolder. The constructor keeps the ids as an array and posts them as the "userIds"
 * parameter. onResponse passes the reply to parseOnlineUsers, which clears earlier data and fills
 * the list from the "onlineUsers" array. The network hook copies the requested ids into the holder
 * through fillResult, and the local hook returns false through saveResult.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.request.IdListHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class CheckOnlineRequest extends ImBaseRequest {
    private String[] userIds;

    public CheckOnlineRequest(List<String> userIds) {
        // With a null or empty list, userIds stays null and no path or parameter is added.
        if (userIds != null && userIds.size() != 0) {
            this.userIds = userIds.toArray(new String[0]);
            formatPath("/im/check-online");
            addParam("userIds", userIds);
        }
    }

    @Override
    protected IdListHolder createResult() {
        return new IdListHolder();
    }

    protected void fillResult(Context context, IdListHolder target) {
        applyUserIds(target);
    }

    private IdListHolder applyUserIds(IdListHolder result) {
        // Arrays.asList wraps the array, so the holder gets a fixed-size list in request order;
        // for example, ["a","b"] stays ["a","b"].
        result.setIds(Arrays.asList(userIds));
        return result;
    }

    @Override
    protected void onResponse(Response response, ResultBase2 target) {
        IdListHolder result = (IdListHolder) target;
        parseOnlineUsers(response, result);
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 target) {
        IdListHolder result = (IdListHolder) target;
        return saveResult(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 target) {
        IdListHolder result = (IdListHolder) target;
        fillResult(context, result);
    }

    protected boolean saveResult(Context context, IdListHolder result) {
        return false;
    }

    protected void parseOnlineUsers(Response response, IdListHolder result) {
        // Clearing first keeps ids from an earlier use of the same holder out of the new result.
        if (result.hasData()) {
            result.reset();
        }

        JsonObject rootJo = parseJson(response, result);
        if (rootJo != null && rootJo.has("onlineUsers")) {
            JsonArray jaConversations = rootJo.getAsJsonArray("onlineUsers");
            List<String> onlineUsers = new ArrayList<>();
            if (jaConversations != null || jaConversations.size() > 0) {
                for (int i=0; i<jaConversations.size(); i++) {
                    // getAsString also accepts numeric elements, so an id sent as 42 is stored as
                    // "42".
                    onlineUsers.add(jaConversations.get(i).getAsString());
                }
            }
            // This runs whenever "onlineUsers" is present, so an empty array yields an empty list
            // rather than leaving the list unset.
            result.setIdList(onlineUsers);
        }
    }
}
