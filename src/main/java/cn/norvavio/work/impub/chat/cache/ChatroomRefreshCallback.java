/*
 * Handles the reply to a chatroom info request. On a successful reply with data, it builds a
 * ChatroomInfo2 from the returned Chatroom, fills in a name and avatar where the server left them
 * empty, and stores the result through cacheChatroom, which also notifies that cache's listener.
 * On a successful reply of a group result type that carries no data, it puts the same request back
 * on the RequestLoader2 queue as a second attempt. Replies that are not ok are ignored.
 */
package cn.norvavio.work.impub.chat.cache;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.chat.chatroom.ChatroomInfo2;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.utils.ChatroomTextUtils;

class ChatroomRefreshCallback implements IResponseCtrl.ResultCallback<ChatroomHolder> {
    /**
     * Used only in the debug log written when a request is re-queued.
     */
    String groupId;
    /**
     * Receives the built room through cacheChatroom and is dereferenced without a null check, so
     * it must be set before a reply with data arrives.
     */
    GroupInfoCache cache;

    @Override
    public void onResult(ChatroomHolder holder) {
        if (holder.isOk()) {
            if (holder.hasData()) {
                Chatroom chatroom = holder.getChatroom();
                // Trimming makes a whitespace-only subject count as empty, so it gets the fallback
                // name.
                String groupName = chatroom.getSrcSubject().trim();
                if (TextUtils.isEmpty(groupName)) {
                    // The fallback uses the current session user's nickname, because the
                    // ChatroomInfo2 constructor throws on an empty name.
                    groupName = ChatroomTextUtils.prependSpace(SessionHolder.getSession().userInfo.nickname);
                }

                LogHelper.logDebug(FliedDef.NORMAL, "refreshGroupInfoFromDBOrNet:" + "groupName:" + groupName + "|type:" + chatroom.getChatRoomType());


                // Avatar and user count start as null and 0 and are filled in just below.
                ChatroomInfo2 chatroomInfo = new ChatroomInfo2(chatroom.getId(), groupName, null, 0, chatroom.getChatRoomType());
                String avatar = chatroom.getAvatar();

                // fall back to the default avatar key when the room has no avatar
                if (TextUtils.isEmpty(avatar)) {
                    avatar = AvatarUtils.getDefaultAvatarKey();
                    chatroomInfo.setAvatar(Uri.parse(avatar));
                } else {
                    chatroomInfo.setAvatar(Uri.parse(avatar));
                }

                // The server's count is narrowed to int by a cast.
                chatroomInfo.setUserCount((int) chatroom.getUserCount());
                chatroomInfo.setChatRoomType(chatroom.getChatRoomType());
                cache.cacheChatroom(chatroomInfo);
            } else {
                if (ResultBase2.ResultType.isGroup(holder.getResultType())) {
                    Log.d("", "refreshGroupInfoFromNet : groupId = " + groupId);

                    RequestBase request = holder.getRequest();
                    // queue the request again
                    request.setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
                    RequestLoader2.getInstance().addRequest(request);
                }
            }
        }
    }
}
