/*
 * Builds a Chatroom request from a map of user ids to nicknames and asks TeamInfoData to create it
 * on the server, then reports the outcome to a ChatroomCreateListener. The shorter overloads all
 * funnel into the eight-argument createChatroom, supplying a default name, avatar, listener or
 * type. The built-in default listener opens a message stream for the new room on success and does
 * nothing on failure. When showProgress is true it runs in addition to the caller's listener. The
 * caller's users map is modified, because the current user's id is removed from it.
 */
package cn.norvavio.work.impub.chat.chatroom;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.addressbook.type.ChatTypes;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.util.HashMap;

/**
 * This class handle creating basic chat room info
 */
public class ChatroomCreator {
    /**
     * Failure receives the locally built Chatroom, while success receives the Chatroom returned by
     * the server.
     */
    public interface ChatroomCreateListener {
        void onCreated(Context context, Chatroom chatroom);
        void onCreateFailed(Context context, Chatroom chatroom);
    }

    private static ChatroomCreateListener defaultListener = new ChatroomCreateListener() {
        @Override
        public void onCreated(Context context, Chatroom chatroom) {
            IMManager.getInstance().getMessageCache().openStreamByFlag(context, chatroom.getId(), chatroom.getSubject(), true);
        }

        @Override
        public void onCreateFailed(Context context, Chatroom chatroom) {
        }
    };

    public void createChatroom(Context context, HashMap<String, String> users) {
        // The only overload that passes firstType true and a default avatar URL; its name is built
        // from the whole map, starting with the current user's nickname.
        createChatroom(context, users, ChatroomNameUtil.buildDefaultName(users), null, AvatarUrls.getDefaultAvatarUrl(), defaultListener, false, true);
    }

    public void createChatroom(Context context, HashMap<String, String> users, String subject) {
        // Passes the default listener as the caller's listener with showProgress false, so it runs
        // once per outcome.
        createChatroom(context, users, subject, defaultListener, false);
    }

    public void createChatroom(Context context, HashMap<String, String> users, String subject, ChatroomCreateListener listener, boolean showProgress) {
        // Description and avatar are left null.
        createChatroom(context, users, subject, null, null, listener, showProgress);
    }

    public void createChatroom(Context context, HashMap<String, String> users, String subject, String description, String avatar, ChatroomCreateListener listener, boolean showProgress) {
        createChatroom(context, users, subject, description, avatar, listener, showProgress, false);
    }

    public void createChatroom(final Context context,
                               HashMap<String, String> users,
                               String subject,
                               String description,
                               String avatar,
                               final ChatroomCreateListener listener,
                               final boolean showProgress,
                               boolean firstType) {
        LogHelper.logDebug(FliedDef.NETWORK, "createChatroom");
        // Returns without calling any listener when there is no context, the users map is null or
        // empty, or no session is logged in.
        if (context == null || (null == users || users.size() == 0) || !SessionHolder.isLoggedIn()) {
            return;
        }
        final String admin = SessionHolder.getUserId();
        String nickname = SessionHolder.getNickname();

        // A name is generated only when no subject was given; buildNameExcluding skips the admin's
        // id itself, so doing this before the removal below is harmless.
        if (TextUtils.isEmpty(subject)) {
            subject = ChatroomNameUtil.buildNameExcluding(users, admin, nickname);
        }

        // Removing the admin changes the caller's map. The admin travels separately through
        // setAdmin, so the user id list excludes the creator.
        users.remove(admin);
        final Chatroom chatroom = new Chatroom();
        // An empty generated name falls back to the literal "Group".
        chatroom.setSubject(TextUtils.isEmpty(subject) ? "Group" : subject);
        chatroom.setAdmin(admin);
        String[] userArray = new String[users.size()];
        // The pre-sized array is filled in the map's iteration order.
        chatroom.setUserIds(users.keySet().toArray(userArray));
        chatroom.setDescription(description);
        chatroom.setAvatar(avatar);
        // firstType selects TYPE_1, otherwise TYPE_3.
        if (firstType) {
            chatroom.setType(ChatTypes.TYPE_1);
        } else {
            chatroom.setType(ChatTypes.TYPE_3);
        }

        Log.d("TestCreateRoom", "TestCreateRoom");

        TeamInfoData.getInstance().loadChatroomInfo(chatroom, new ApiCallback<ChatroomResult>() {
            // Errors reach no listener, neither the default one nor the caller's.
            @Override
            public void onError(String errorMsg) {
            }

            @Override
            public void onSuccess(ChatroomResult r) {
                LogHelper.logError(FliedDef.NETWORK, "createChatroom onRespones:" + String.valueOf(r));
                // A null result, an unsuccessful result or a missing chatroom all count as
                // failure.
                if (r == null || !r.isSuccess() || r.getChatroom() == null) {
                    if (showProgress) {
                        defaultListener.onCreateFailed(context, chatroom);
                    }
                    if (listener != null) {
                        listener.onCreateFailed(context, chatroom);
                    }
                    return;
                }

                // With showProgress the default listener runs first, then the caller's. If the
                // caller passed the default listener itself, it runs twice.
                if (showProgress) {
                    defaultListener.onCreated(context, r.getChatroom());
                }

                if (listener != null) {
                    listener.onCreated(context, r.getChatroom());
                }
            }
        });
    }
}
