/*
 * Builds the item URI for a chat room and saves a room through the provider singleton.
 */
package cn.norvavio.work.impub.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.util.ContactUriBuilder;

public class ChatRoomHelper {
    public static Uri buildChatRoomUri(String serverId) {
        return ContactUriBuilder.buildIdUriFromString(Uri.parse("content://cn.norvavio.work.echat/chatrooms/item/"), serverId);
    }

    /**
     * 保存讨论组群组
     *
     * @param serverId    服务器上群ID
     * @param teamName    群组名
     * @param avatarPath  群组头像
     */
    public static void saveChatRoom(String serverId, String teamName, String avatarPath) {
        ContentValues cv = new ContentValues();
        cv.put("server_id", serverId);
        cv.put("display_name", teamName);
        // An empty avatar is left out of the values, so an update keeps the stored portrait.
        if (!TextUtils.isEmpty(avatarPath)) {
            cv.put("portrait_path", avatarPath);
        }
        // The item URI routes to the provider's update-or-insert path, so saving an existing
        // server id updates that row.
        EChatProvider.getInstance().insert(buildChatRoomUri(serverId), cv);
    }
}
