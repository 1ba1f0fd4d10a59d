/*
 * Builds default chatroom names and create-chatroom requests. buildCreateChatroomRequest shortens
 * the subject and prefixes a space, wraps it in a ChatroomRequest with the given tag, and on a
 * successful reply saves the returned chatroom into GroupInfoCache. createChatroom builds that
 * request and queues it on the shared RequestLoader2.
 */
package cn.norvavio.work.impub.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.impub.chat.cache.GroupInfoCache;
import cn.norvavio.work.impub.chat.chatroom.ChatroomInfo2;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.request.ChatroomHolder;
import cn.norvavio.work.impub.network.requests.ChatroomRequest;

public class ChatroomUtils {
    /**
     * 根据名字列表获得默认群名称
     *
     * @param name1
     * @param name2
     * @return 第一项是是否被截断
     */
    public static Pair<Boolean, String> buildChatroomName(String name1, String name2) {
        // The length check counts the one separator character; at 24 or more only name1 is kept
        // and the flag is true. Names of 10 and 12 characters give 23 and are joined, while 12 and
        // 12 give 25 and return name1 alone. A null name throws.
        if ((name1.length() + name2.length() + 1) >= 24) {
            return new Pair<>(true, name1);
        } else {
            String name = name1 + "、" + name2;
            return new Pair<>(false, name);
        }
    }

    public static String shortenSubject(String name) {

        // Subjects already starting with a space come back as they are, so a second call adds no
        // second space and cuts nothing.
        if (isInvalidSubject(name)) {
            return name;
        }

        int endNom = 24;
        // Keeps at most 24 characters and then prepends a space, giving up to 25; a null name gets
        // past the check above and throws here.
        int actualEndNom = Math.min(endNom, name.length());
        return ChatroomTextUtils.prependSpace(name.substring(0, actualEndNom));
    }

    public static void createChatroom(String id, String subject, Object tag) {
        RequestLoader2 requestLoader2 = RequestLoader2.getInstance();
        ChatroomRequest request = buildCreateChatroomRequest(id, subject, tag);
        requestLoader2.addRequest(request);
    }

    public static boolean needsSubjectPrefix(Chatroom chatroom) {
        return ChatroomTextUtils.isBlankSubject(chatroom);
    }

    public static boolean isInvalidSubject(String name) {
        return ChatroomTextUtils.isInvalidSubject(name);
    }

    public static ChatroomRequest buildCreateChatroomRequest(String id, String subject, Object tag) {
        final Chatroom chatroomData = new Chatroom();
        chatroomData.setId(id);
        chatroomData.setSubject(shortenSubject(subject));
        ChatroomRequest request = new ChatroomRequest(4, chatroomData);
        request.setTag(tag);
        // Runs when the request answers; non-ok results are ignored.
        request.addResultCallback(new IResponseCtrl.ResultCallback<ChatroomHolder>() {
            @Override
            public void onResult(ChatroomHolder chatroomHolder) {
                if (chatroomHolder.isOk()) {
                    Chatroom chatroom = chatroomHolder.getChatroom();
                    Uri avatarUri = null;
                    String imageUri = chatroom.getAvatar();
                    if (!TextUtils.isEmpty(imageUri)) {
                        avatarUri = Uri.parse(imageUri);
                    }
                    // The room type comes from the locally built chatroomData, not the reply, and
                    // the user count is cast to int.
                    ChatroomInfo2 chatroomInfo = new ChatroomInfo2(chatroom.getId(),
                            chatroom.getSrcSubject(),
                            null,
                            (int) chatroom.getUserCount(),
                            chatroomData.getChatRoomType());
                    GroupInfoCache.getInstance().saveChatroom(chatroomInfo);
                }
            }
        });
        return request;
    }
}
