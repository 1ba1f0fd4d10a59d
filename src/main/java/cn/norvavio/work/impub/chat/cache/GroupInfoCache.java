/*
 * Process-wide singleton that keeps recently seen chatroom info in memory and passes chatroom and
 * user updates to a single registered listener. Rooms enter the LRU map either directly through
 * cacheChatroom or through saveChatroom. saveChatroom normalises the name and avatar on a pooled
 * background thread, caches the room and then persists it with ChatRoomHelper. User info is not
 * stored here: updateUserInfo fetches it from UserInfoLoader, patches the non-empty fields and
 * forwards it to the listener.
 */
package cn.norvavio.work.impub.chat.cache;

import android.net.Uri;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.impub.chat.chatroom.ChatroomInfo2;
import cn.norvavio.work.impub.provider.ChatRoomHelper;
import cn.norvavio.work.impub.utils.ChatroomTextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupInfoCache {
    /**
     * Holds up to 200 entries keyed by group id. A put for an existing id replaces the old entry,
     * and the least recently used entry is evicted when the map is full.
     */
    private LruCache<String, ChatroomInfo2> chatroomCache = new LruCache<>(200);

    /**
     * Only one listener is kept; setListener replaces any earlier one, and while it is null all
     * notifications are dropped.
     */
    private CacheListener listener;
    private ExecutorService executor = Executors.newCachedThreadPool();

    private GroupInfoCache() {
    }

    public static GroupInfoCache getInstance() {
        return InstanceHolder.instance;
    }

    public interface CacheListener {
        void onUserInfoUpdated(UserInfo userInfo);
        void onChatroomUpdated(ChatroomInfo2 chatroom);
    }

    /**
     * Notifies the listener on the calling thread, which is an executor thread when the call comes
     * from saveChatroom.
     */
    final void cacheChatroom(ChatroomInfo2 chatroom) {
        if (chatroomCache != null && chatroom != null) {
            chatroomCache.put(chatroom.getGroupId(), chatroom);
            if (listener != null) {
                listener.onChatroomUpdated(chatroom);
            }
        }
    }

    public void notifyUserInfo(UserInfo userInfo) {
        if (listener != null) {
            listener.onUserInfoUpdated(userInfo);
        }
    }

    public void updateUserInfo(cn.norvavio.work.base.data.UserInfo u) {
        if (u == null || TextUtils.isEmpty(u.userid)) {
            return;
        }

        // A null here means the loader found nothing locally and at most queued a server request,
        // so no notification is sent now.
        UserInfo userInfo = UserInfoLoader.getInstance().getUserInfo(u.userid);
        if (userInfo == null) {
            return;
        }

        if (!TextUtils.isEmpty(u.nickname)) {
            userInfo.setNickname(u.nickname);
        }

        if (!TextUtils.isEmpty(u.pic)) {
            userInfo.setAvatar(u.pic);
        }

        notifyUserInfo(userInfo);
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public void saveChatroom(final ChatroomInfo2 chatroom) {
        if (chatroom != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    String displayName = chatroom.getDisplayName();
                    String groupName = ChatroomTextUtils.normalizeSubject(displayName);
                    Uri uri  = chatroom.getAvatar();
                    String localPath = null;
                    // Only a missing avatar is replaced; otherwise localPath stays null, so
                    // ChatRoomHelper receives a path only in the default case.
                    if (uri == null) {
                        localPath = AvatarUtils.getDefaultAvatarKey();
                        chatroom.setAvatar(Uri.parse(localPath));
                    }
                    chatroom.setName(groupName);
                    // The room is cached and the listener notified before it is written by
                    // ChatRoomHelper.
                    cacheChatroom(chatroom);
                    ChatRoomHelper.saveChatRoom(chatroom.getGroupId(), displayName, localPath);
                }
            });
        }
    }

    private static class InstanceHolder {
        static GroupInfoCache instance = new GroupInfoCache();
    }
}
