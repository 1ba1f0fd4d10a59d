/*
 * Renders the notice shown when members join a group or discussion, naming up to twenty new
 * members and, if there is one, the inviter. Binding first reads the Rong user-info cache and
 * writes whatever names it finds. If a member or the inviter is missing there, it queues a contact
 * lookup through RequestLoader2, and that callback rewrites the same text view. The boundMessages
 * map is filled in bindGroupView before either path runs, so the callback can tell whether its row
 * still shows the same message and drop a reply that arrives after the row was rebound. Both paths
 * choose between wording with and without an inviter, and between discussion and group wording
 * taken from the cached team.
 */
package cn.norvavio.work.echat.widgets.provider.group;

import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.UserJoinGroupMessage;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;
import cn.norvavio.work.impub.team.bean.TeamBean;

import io.rong.common.RLog;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UserJoinGroupMessageProvider extends GroupBaseProvider {

    /**
     * Caps how many member names are listed, on both the cache and the network path. Past the cap,
     * the joingroup_more string is appended with the full count: for example, 25 new members list
     * 20 names followed by the count 25.
     */
    private static int maxShownMembers = 20;

    /**
     * The message each row view currently shows, so a late lookup result only updates its own row.
     */
    private final Map<View, UserJoinGroupMessage> boundMessages = new WeakHashMap<>();

    /**
     * 从网络查询新成员及邀请人的信息并显示
     */
    private boolean bindViewByNet(final View view, final UserJoinGroupMessage joinGroupMessage, final boolean isDiscussion) {
        // t1 is used only by the RLog.e timing lines, which report the milliseconds since this
        // bind started, including from inside the callback.
        long t1 = System.currentTimeMillis();
        int[] newUids = joinGroupMessage.getUser_ids();
        // With no user ids nothing is requested and the text keeps what bindViewByCache wrote.
        // Every path returns true, and bindGroupView does not read the value.
        if (newUids != null) {
            RLog.e("UserJoinGroupMessageProvider", " bindViewByNet start"
                    + (System.currentTimeMillis() - t1));
            final int userIdsSize = newUids.length;
            final int shownMembers = userIdsSize > maxShownMembers ? maxShownMembers : userIdsSize;
            final String by_user = String.valueOf(joinGroupMessage.getExt_info().getBy_user());
            // ids lists, in message order, the first shownMembers new members and then the
            // inviter. For example, 25 members with inviter 7 give 21 ids, so a complete reply
            // holds 21 users.
            final ArrayList<String> ids = new ArrayList<>(newUids.length);
            for (int i = 0; i < shownMembers; i++) {
                ids.add(String.valueOf(newUids[i]));
            }

            //有邀请人时，一并查询其名字
            if (!"0".equals(by_user)) {
                ids.add(by_user);
            }
            RLog.e("UserJoinGroupMessageProvider", " bindViewByNet  start request"
                    + (System.currentTimeMillis() - t1));
            GetIMUserInfoRequest getUserRequest = new GetIMUserInfoRequest(ids);
            // FLAG_FIRST marks the first attempt; the retry below resubmits the same request
            // object with FLAG_SECOND.
            getUserRequest.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
            getUserRequest.addResultCallback(new IResponseCtrl.ResultCallback<UserInfoListHolder>() {
                @Override
                public void onResult(UserInfoListHolder result) {
                    RLog.e("UserJoinGroupMessageProvider", " bindViewByNet  onResponse "
                            + (System.currentTimeMillis() - t1));
                    // A null user list counts as zero users, so the size check below treats it as
                    // incomplete.
                    final int userInfoSize = result.getUsers() == null ? 0 : result.getUsers().size();
                    // A reply is used directly only if it has data, is ok, and either has an extra
                    // result type or holds exactly one user per requested id.
                    if (!result.hasData() || !result.isOk()
                            || (!ResultBase2.ResultType.isExtra(result.getResultType()) && ids.size() != userInfoSize)) {
                        // For a failing group-type result (logged as local), names are still bound
                        // if the user count matches ids. Otherwise the request is resubmitted as
                        // FLAG_SECOND with setEffective(true). Any other failing result is
                        // dropped, and the row keeps the cache text.
                        if (ResultBase2.ResultType.isGroup(result.getResultType())) {
                            LogHelper.logDebug(FliedDef.NORMAL, "UserJoinGroupMessageProvider request net");
                            RLog.e("UserJoinGroupMessageProvider", " bindViewByNet  onResponse Local"
                                    + (System.currentTimeMillis() - t1));
                            if(ids.size() == userInfoSize) {
                                bindMemberNames(result.getUsers());
                            } else {
                                GetIMUserInfoRequest request = (GetIMUserInfoRequest) result.getRequest();
                                request.setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
                                request.setEffective(true);
                                RequestLoader2.getInstance().addRequest(request);
                            }
                        }
                        return;
                    }
                    RLog.e("UserJoinGroupMessageProvider", " GetIMUserInfoRequest  onResponse Net "
                            + (System.currentTimeMillis() - t1));
                    bindMemberNames(result.getUsers());
                }

                // Linear search by contact id that skips null entries. It returns null for a null
                // id, a null list or no match, and the caller then leaves that id out.
                private UserInfo findUser(String id, List<UserInfo> userInfos) {
                    if (id == null || userInfos == null) {
                        return null;
                    }
                    for (UserInfo userInfo : userInfos) {
                        if (userInfo == null) {
                            continue;
                        }
                        if (id.equals(userInfo.getContactId())) {
                            return userInfo;
                        }
                    }
                    return null;
                }

                private void bindMemberNames(List<UserInfo> userInfos) {
                    // Drops the reply if the row has been rebound to a different message object
                    // since the request started, because the map now holds that newer message.
                    if (boundMessages.get(view) != joinGroupMessage) {
                        return;
                    }
                    final StringBuilder memberName = new StringBuilder();
                    String byUserName = null;
                    boolean need_separator = false;
                    // Walks ids rather than the reply, so names come out in the message's order
                    // whatever order the reply uses. A user whose contact id equals the inviter's
                    // goes into byUserName, not into the member list.
                    for (String userId : ids) {
                        final UserInfo userInfo = findUser(userId, userInfos);
                        if (userInfo == null) {
                            continue;
                        }
                        if (!by_user.equals(userInfo.getContactId())) {
                            if (need_separator) {
                                memberName.append(view.getResources()
                                        .getString(R.string.echat_groupmessage_membername_separator));
                            }
                            memberName.append(userInfo.getName());
                            need_separator = true;
                        } else {
                            // The inviter is shown by nickname here, while members are shown by
                            // name.
                            byUserName = userInfo.getNickname();
                        }
                    }
                    // The appended count is the total number of new members, not the number left
                    // out.
                    if (userIdsSize > maxShownMembers) {
                        memberName.append(String.format(view.getResources()
                                .getString(R.string.echat_groupmessage_joingroup_more), userIdsSize));
                    }
                    final StringBuffer inviteContent = new StringBuffer();
                    // If the inviter is not found, or by_user is 0, byUserName stays null. Turning
                    // it into an empty string selects the by_user0 strings, which take only the
                    // member list.
                    if (byUserName == null) {
                        byUserName = "";
                    }
                    if (TextUtils.isEmpty(byUserName)) {
                        if (isDiscussion) {
                            inviteContent.append(String
                                    .format(view.getResources().getString(
                                            R.string.echat_groupmessage_joindiscussion_by_user0),
                                            memberName.toString()));
                        } else {
                            inviteContent.append(String
                                    .format(view.getResources().getString(
                                            R.string.echat_groupmessage_joingroup_by_user0),
                                            memberName.toString()));
                        }
                    } else {
                        if (isDiscussion) {
                            inviteContent.append(String
                                    .format(view.getResources().getString(
                                            R.string.echat_groupmessage_joindiscussion),
                                            byUserName, memberName.toString()));
                        } else {
                            inviteContent.append(String
                                    .format(view.getResources().getString(R.string.echat_groupmessage_joingroup),
                                            byUserName, memberName.toString()));
                        }
                    }
                    RLog.e("UserJoinGroupMessageProvider", " bindViewByNet  onResponse setText "
                            + (System.currentTimeMillis() - t1));
                    ((ViewHolder) view.getTag()).textView.setText(inviteContent.toString());
                }
            });

            RequestLoader2.getInstance().addRequest(getUserRequest);
        }

        return true;
    }

    /**
     * 从缓存取成员及邀请人的名字并显示，缓存中缺少名字时返回 false
     */
    private boolean bindViewByCache(View view, UserJoinGroupMessage joinGroupMessage, boolean isDiscussion) {
        long t1 = System.currentTimeMillis();

        // isOk becomes false when any shown member or the inviter is absent from the Rong cache.
        // It stays true when the message has no user ids, and in that case no text is written.
        boolean isOk = true;
        int[] uids = joinGroupMessage.getUser_ids();
        if (uids != null) {
            RLog.e("UserJoinGroupMessageProvider", " bindViewByCache"
                    + (System.currentTimeMillis() - t1));
            final int userIdsSize = uids.length;
            final int shownMembers = userIdsSize > maxShownMembers ? maxShownMembers : userIdsSize;
            StringBuilder memberName = new StringBuilder();
            boolean need_separator = false;
            for (int i = 0; i < shownMembers; i++) {
                String uid = String.valueOf(uids[i]);
                // Synchronous cache lookup. An entry with a null name counts as missing, and that
                // member is left out of the list.
                io.rong.imlib.model.UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(uid);
                if (userInfo != null && userInfo.getName() != null) {
                    if (need_separator) {
                        memberName.append(view.getResources().getString(R.string.echat_groupmessage_membername_separator));
                    }
                    memberName.append(userInfo.getName());
                    need_separator = true;
                } else {
                    isOk = false;
                }
            }
            if (userIdsSize > maxShownMembers) {
                memberName.append(String.format(view.getResources()
                        .getString(R.string.echat_groupmessage_joingroup_more), userIdsSize));
            }
            String byUserName = null;
            // The inviter id is looked up whatever its value, including 0. If nothing is cached
            // for it, isOk becomes false and the bind goes on to the network.
            final String by_user = String.valueOf(joinGroupMessage.getExt_info().getBy_user());
            //邀请人
            io.rong.imlib.model.UserInfo byUserInfo = RongUserInfoManager.getInstance().getUserInfo(by_user);
            // A cached inviter with a null name does not fail the check. It ends up as an empty
            // name and gets the without-inviter wording.
            if (byUserInfo != null) {
                byUserName = byUserInfo.getName();
            } else {
                isOk = false;
            }
            final StringBuffer inviteContent = new StringBuffer();
            if (byUserName == null) {
                byUserName = "";
            }
            if (TextUtils.isEmpty(byUserName)) {
                if (isDiscussion) {
                    inviteContent.append(String
                            .format(view.getResources().getString(
                                    R.string.echat_groupmessage_joindiscussion_by_user0), memberName.toString()));
                } else {
                    inviteContent.append(String
                            .format(view.getResources().getString(
                                    R.string.echat_groupmessage_joingroup_by_user0), memberName.toString()));
                }
            } else {
                if (isDiscussion) {
                    inviteContent.append(String
                            .format(view.getResources().getString(
                                    R.string.echat_groupmessage_joindiscussion), byUserName, memberName.toString()));
                } else {
                    inviteContent.append(String
                            .format(view.getResources().getString(
                                    R.string.echat_groupmessage_joingroup), byUserName, memberName.toString()));
                }
            }
            // The text is written even when isOk is false, so the partial names stay visible until
            // the network callback replaces them.
            RLog.e("UserJoinGroupMessageProvider", " bindViewByCache setText "
                    + (System.currentTimeMillis() - t1));
            ((ViewHolder) view.getTag()).textView.setText(inviteContent.toString());
        }

        return isOk;
    }


    @Override
    public void bindGroupView(View view, int position, GroupBaseMessage content, UIMessage message) {
        if (content instanceof UserJoinGroupMessage) {

            UserJoinGroupMessage joinGroupMessage = (UserJoinGroupMessage) content;
            // Stored before binding so that callbacks from earlier binds of this view find a
            // different message and discard their results.
            boundMessages.put(view, joinGroupMessage);
            // The team key is the GROUP type value, an underscore and the message id. A team that
            // is not cached gives group wording; otherwise isSupportedType selects discussion
            // wording.
            String teamName = Conversation.ConversationType.GROUP.getValue() + "_" + joinGroupMessage.getId();
            TeamBean bean = TeamInfoData.getInstance().getCachedTeamForced(teamName);
            boolean isDiscussion = bean != null ? bean.isSupportedType() : false;
            // The network lookup runs only when the cache lacked a name.
            if (!bindViewByCache(view, joinGroupMessage, isDiscussion)) {
                bindViewByNet(view, joinGroupMessage, isDiscussion);
            }
        } else {
            // Other content types are only logged, and the row's text is left as it was.
            RLog.d("groupBaseMessage", "groupBaseMessage has error type: not UserJoinGroupMessage!");

        }
    }

    @Override
    public void bindView(View view, int position, MessageContent content, UIMessage message) {
        // The cast throws ClassCastException for content that is not a GroupBaseMessage.
        bindGroupView(view, position, (GroupBaseMessage) content, message);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return UserJoinGroupMessage.class;
    }

}
