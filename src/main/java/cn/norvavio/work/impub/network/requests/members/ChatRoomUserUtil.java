/*
 * Loads one page of a team's chat room members, turns each into a UserInfo and passes the list to
 * a UserListCallback. Nothing happens when the callback is null or offset has reached tatalNum.
 * When needSendMsg is set, a room subject is built from the current user's nickname plus other
 * members' real names, and a chat room is created before the callback runs. The static fields
 * array is set on each call just before the request that uses it. An empty page is reported as
 * onSuccess(null), and a failed or missing result as onFailure.
 */
package cn.norvavio.work.impub.network.requests.members;

import android.util.Pair;

import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.type.ChatTypes;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.utils.ChatroomUtils;
import cn.norvavio.work.impub.network.bean.ChatroomUser;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomUserUtil {
    /**
     * Shared by all calls. It holds ChatTypes.TYPES_2 when needCheckName is true and null
     * otherwise, and is passed straight into the member request.
     */
    private static int[] fields;

    public static void loadChatRoomUsers(String teamId, int offset, int limit, long tatalNum, Object msg, boolean needSendMsg,
                                         final UserListCallback l, boolean needCheckName) {
        LogHelper.logDebug(FliedDef.NORMAL, "GetChatRoomUserUtil loadData offset:" + offset + "|limit:" + limit);
        // No request and no callback when l is null or the range is exhausted; for example offset
        // 50 with tatalNum 50 returns silently.
        if (l != null && offset < tatalNum) {
            final Object ctxt = msg;
            final boolean ctxSend = needSendMsg;
            if (needCheckName) {
                fields = ChatTypes.TYPES_2;
            } else {
                fields = null;
            }
            GroupMemberData.getInstance().loadGroupMembersByIds(teamId, fields, offset, limit, new ApiCallback<ChatroomUserListResult>() {
                @Override
                public void onSuccess(ChatroomUserListResult result) {
                    // The result must be non-null, carry a user list and report success, or the
                    // caller gets onFailure.
                    if (result != null && result.getChatroomUsers() != null && result.isSuccess()) {
                        List<ChatroomUser> chatroomUsers = result.getChatroomUsers();
                        // An empty page reaches the caller as null, not as an empty list, so
                        // callers must handle null.
                        if (chatroomUsers.size() == 0) {
                            LogHelper.logDebug(FliedDef.NORMAL, "GetChatRoomUserUtil getUserSize is NULL");
                            l.onSuccess(null);
                        } else {
                            ArrayList<UserInfo> userInfos = new ArrayList<>();
                            // The subject starts as the current user's nickname, and fillUserInfos
                            // may append other members' names to it.
                            String subject = SessionHolder.getSession().userInfo.nickname;
                            subject = fillUserInfos(chatroomUsers, userInfos, subject, ctxSend);
                            sendChatMessage(teamId, subject, ctxSend, ctxt);
                            l.onSuccess(userInfos);
                        }
                    } else {
                        l.onFailure();
                    }
                }

                @Override
                public void onError(String msg) {
                    l.onFailure();
                }
            });
        }
    }

    /**
     * Does nothing unless needSendMsg is true; msg is passed through untouched as the context of
     * the created room.
     */
    private static void sendChatMessage(String teamId, String subject, boolean needSendMsg, Object msg) {
        if (needSendMsg) {
            // the subject is cut to at most 24 characters
            ChatroomUtils.createChatroom(teamId, subject.substring(0, Math.min(24, subject.length())), msg);
        }
    }

    /**
     * Adds one UserInfo per member in input order and returns the possibly extended subject.
     * needCheck starts as !needSendMsg, so without sending the naming branch never runs and the
     * subject comes back unchanged. After buildChatroomName reports completion, later members are
     * still added to the list but no longer change the subject.
     */
    private static String fillUserInfos(List<ChatroomUser> chatroomUsers, ArrayList<UserInfo> userInfos, String subject, boolean needSendMsg) {
        Boolean needCheck = !needSendMsg;
        for (ChatroomUser user : chatroomUsers) {
            String contactId = user.getUserId();
            String name = user.getRealName();
            String portrait = user.getAvatar();
            int teamRole = user.getTeamRole();
            String nickname = user.getNickName();
            int memberType = user.getMemberType();

            UserInfo userInfo = new UserInfo();

            userInfo.setPortrait(portrait);
            userInfo.setName(name);
            userInfo.setContactId(contactId);
            userInfo.setTeamRole(teamRole);
            userInfo.setNickname(nickname);
            userInfo.setMemberType(memberType);

            userInfos.add(userInfo);

            // The current user is skipped because their nickname already opens the subject.
            if (!user.getUserId().equals(SessionHolder.getUserId()) && (!needCheck && needSendMsg)) {
                // append other members' names to the subject until the builder reports it is complete
                Pair<Boolean, String> booleanStringPair = ChatroomUtils.buildChatroomName(subject, user.getRealName());
                if (booleanStringPair.first) {
                    needCheck = true;
                }
                subject = booleanStringPair.second;
            }
        }
        return subject;
    }


    /**
     * onSuccess may receive null when the loaded page was empty.
     */
    public interface UserListCallback {
        void onSuccess(ArrayList<UserInfo> userInfos);

        void onFailure();
    }


}
