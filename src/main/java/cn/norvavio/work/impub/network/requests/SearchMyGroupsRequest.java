/*
 * Searches the current user's groups by keyword, with paging, and turns each hit into a
 * ChatroomInfo with an encoded id, unescaped name, avatar and type. The constructor URL-encodes
 * the query and sends the given session as a wps_sid cookie in place of the regular token.
 * parseGroups reads the "results" array one element at a time. Depending on a company feature
 * flag, it drops or retypes groups of the kind TypeCheckUtils checks, and appends the rest to the
 * holder in server order. The local and network hooks only call the empty bindResult or a
 * saveGroups that returns false.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.impub.chat.chatroom.SearchGroup;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.bean.ChatroomInfo;
import cn.norvavio.work.impub.network.request.ChatroomInfoListHolder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.Response;

public class SearchMyGroupsRequest extends ImBaseRequest {

    public SearchMyGroupsRequest(String session, int offset, int limit, String query) {
        disableToken();
        String keywords = EscapeUtils.urlEncode(query);
        // Offset 0 and limit 20 give /mygroups/find?offset=0&limit=20&keywords= followed by the
        // encoded query, and that path is then placed into NAME_SEARCH_URL.
        url = String.format(NAME_SEARCH_URL, String.format("/mygroups/find?offset=%d&limit=%d&keywords=%s", offset, limit, keywords));
        addHeader("Cookie", "wps_sid="+session);
    }

    @Override
    protected ChatroomInfoListHolder createResult() {
        return new ChatroomInfoListHolder();
    }

    protected void bindResult(Context context, ChatroomInfoListHolder target) {
    }

    @Override
    protected void onResponse(Response response, ResultBase2 target) {
        ChatroomInfoListHolder result = (ChatroomInfoListHolder) target;
        parseGroups(response, result);
    }

    protected void parseGroups(Response response, ChatroomInfoListHolder result) {
        Log.d("SearchedChatrooms", "onParseHttpResponse:= " + System.currentTimeMillis());
        JsonObject rootJo = parseJson(response, result);
        if (rootJo != null && rootJo.has("results") ) {
            JsonArray jaConversations = rootJo.getAsJsonArray("results");
            if (jaConversations == null || jaConversations.size() == 0) {
                return;
            }
            // Elements are parsed one at a time, rather than as a whole array, so each group can
            // be skipped or retyped before it is added.
            for (int idx = 0; idx < jaConversations.size(); ++idx) {
                JsonElement elem = jaConversations.get(idx);
                SearchGroup group = RequestBase.getGson().fromJson(elem, SearchGroup.class);
                ChatroomInfo info = new ChatroomInfo();
                int groupType = group.getType();
                // Groups that isKindOne matches are skipped while isFeatureOne is off. While it is
                // on, they are kept and their id is encoded with type 3.
                if (TypeCheckUtils.isKindOne(groupType)) {
                    if (!CompanySettingsUtils.getInstance().isFeatureOne()) {
                        continue;
                    }
                    groupType = 3;
                }

                info.setId(ContactIdCodec.encodeId(groupType, group.getId()));
                String name = group.getName();
                if (!TextUtils.isEmpty(name)) {
                    // Only non-empty names are unescaped; null and empty names are stored as they
                    // arrived.
                    name = EscapeUtils.unescapeEntities(name);
                }
                info.setSubject(name);
                info.setAvatar(group.getAvatar());
                // The stored type is the server type, not the possibly replaced groupType, so for
                // retyped groups the encoded id and the type differ.
                info.setType(group.getType());
                result.addChatroom(info);
            }
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 target) {
        ChatroomInfoListHolder result = (ChatroomInfoListHolder) target;
        return saveGroups(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 target) {
        ChatroomInfoListHolder result = (ChatroomInfoListHolder) target;
        bindResult(context, result);
    }

    protected boolean saveGroups(Context context, ChatroomInfoListHolder result) {
        return false;
    }
}
