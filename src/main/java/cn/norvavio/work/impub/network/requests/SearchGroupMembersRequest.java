/*
 * Searches the members of one group by keyword, with paging, and returns them as ChatroomUser
 * entries in a ChatroomMembersHolder. The constructor decodes the group id into its server value
 * for the URL, URL-encodes the query, and sends the given session as a wps_sid cookie in place of
 * the regular token. onResponse routes the reply to parseChatrooms, which maps the "results" array
 * and stamps each member with the group id. The network and local hooks go only through the empty
 * bindResult and a saveResult that returns false.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;
import android.util.Log;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMembersHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import okhttp3.Response;

public class SearchGroupMembersRequest extends ImBaseRequest {
    /**
     * Keeps the encoded group id as passed in, not the decoded value used in the URL.
     */
    private String groupId;

    public SearchGroupMembersRequest(String session, String groupId, int offset, int limit, String query) {
        disableToken();
        this.groupId = groupId;
        DecodedId decode = ContactIdCodec.decodeId(groupId);
        String keywords = EscapeUtils.urlEncode(query);
        // The inner format builds the path, so offset 0 and limit 20 give
        // .../members/find?offset=0&limit=20&keywords= followed by the encoded query. The outer
        // format then places that path into NAME_SEARCH_URL.
        url = String.format(NAME_SEARCH_URL, String.format("/groups/%s/members/find?offset=%d&limit=%d&keywords=%s", decode.contactValue, offset, limit, keywords));
        addHeader("Cookie", "wps_sid="+session);
    }

    @Override
    protected ChatroomMembersHolder createResult() {
        return new ChatroomMembersHolder();
    }

    protected void bindResult(Context context, ChatroomMembersHolder target) {
    }

    @Override
    protected void onResponse(Response response, ResultBase2 target) {
        ChatroomMembersHolder result = (ChatroomMembersHolder) target;
        parseChatrooms(response, result);
    }

    protected void parseChatrooms(Response response, ChatroomMembersHolder result) {
        Log.d("SearchedChatrooms", "onParseHttpResponse:= " + System.currentTimeMillis());
        JsonObject rootJo = parseJson(response, result);
        if (rootJo != null && rootJo.has("results") ) {
            JsonArray jaConversations = rootJo.getAsJsonArray("results");
            // A missing or empty array returns before setMembers is called, so the holder gets no
            // members from that reply.
            if (jaConversations == null || jaConversations.size() == 0) {
                return;
            }
            ChatroomUser[] rooms = getGson().fromJson(
                    jaConversations, new TypeToken<ChatroomUser[]>() {
                    }.getType());
            if (rooms != null) {
                for (ChatroomUser info : rooms) {
                    // Overwrites whatever id the server sent with the encoded group id kept by the
                    // constructor.
                    info.setId(groupId);
                }
            }
            result.setMembers(rooms);
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 target) {
        ChatroomMembersHolder result = (ChatroomMembersHolder) target;
        return saveResult(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 target) {
        ChatroomMembersHolder result = (ChatroomMembersHolder) target;
        bindResult(context, result);
    }

    protected boolean saveResult(Context context, ChatroomMembersHolder result) {
        return false;
    }
}
