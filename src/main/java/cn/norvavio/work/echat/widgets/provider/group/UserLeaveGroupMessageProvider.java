/*
 * Renders the notice shown when members leave a group or discussion, either by quitting themselves
 * or by being removed by another user. A single leaving id equal to the operator is treated as a
 * self-quit and is named from the Rong cache, falling back to UserInfoLoader. Otherwise names come
 * from the Rong cache first and, if any is missing, from a GetIMUserInfoRequest queued on
 * RequestLoader2. Each view is paired in mPendingTokens with the token of its latest network
 * request. bindGroupView clears that entry on every bind, so a reply for an older bind finds
 * another token, or none, and leaves the view alone.
 */
package cn.norvavio.work.echat.widgets.provider.group;

import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.UserLeaveGroupMessage;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;
import cn.norvavio.work.impub.team.bean.TeamBean;

import io.rong.common.RLog;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class UserLeaveGroupMessageProvider extends GroupBaseProvider {

    /**
     * 每个行视图当前等待的网络请求标记，视图被重新绑定后旧请求的结果不再写入
     */
    private final WeakHashMap<View, Object> mPendingTokens = new WeakHashMap<>();

    /**
     * 从缓存取离开成员及操作者的名字并显示，缓存中缺少名字时返回 false
     */
    private boolean bindLeaveByCache(View view, int[] uids, int byUser, boolean isDiscussion) {
        // Every leaving member is named here, with no cap on the count.
        final int userIdsSize = uids.length;
        StringBuffer leaveNames = new StringBuffer();
        boolean namesOk = true;
        boolean need_separator = false;
        for (int i = 0; i < userIdsSize; i++) {
            String uid = String.valueOf(uids[i]);
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(uid);
            // An entry with a null name counts as missing, and that member is left out of the
            // list.
            if (userInfo != null && userInfo.getName() != null) {
                if (need_separator) {
                    leaveNames.append(view.getResources().getString(R.string.echat_groupmessage_membername_separator));
                }
                leaveNames.append(userInfo.getName());
                need_separator = true;
            } else {
                namesOk = false;
            }
        }
        final String by_user = String.valueOf(byUser);
        String byUserName = null;
        // The operator is looked up whatever its id. No cached entry makes namesOk false, but a
        // cached entry with a null name still passes and gives the exit wording.
        UserInfo byUserInfo = RongUserInfoManager.getInstance().getUserInfo(by_user);
        if (byUserInfo != null) {
            byUserName = byUserInfo.getName();
        } else {
            namesOk = false;
        }

        final StringBuffer leaveContent = new StringBuffer();
        if(byUserName == null) {
            byUserName = "";
        }
        // An empty operator name selects the exit strings, which take only the members. Otherwise
        // the kicked strings take the operator and then the members: for example, ids 5 and 6
        // removed by 9 give 9's name, then the names of 5 and 6 joined by the separator.
        if (TextUtils.isEmpty(byUserName)) {
            if (isDiscussion) {
                leaveContent.append(String.format(view.getResources()
                        .getString(R.string.echat_discussion_exitgroup), leaveNames.toString()));
            } else {
                leaveContent.append(String.format(view.getResources()
                        .getString(R.string.echat_groupmessage_exitgroup), leaveNames.toString()));
            }
        } else {
            if (isDiscussion) {
                leaveContent.append(String
                        .format(view.getResources().getString(R.string.echat_discussion_kickedgroup), byUserName,
                                leaveNames.toString()));
            } else {
                leaveContent.append(String.format(view.getResources()
                        .getString(R.string.echat_groupmessage_kickedgroup), byUserName, leaveNames.toString()));
            }

        }
        ((ViewHolder) view.getTag()).textView.setText(leaveContent.toString());
        // The text is already written, so false only means the network pass should fill in the
        // missing names.
        return namesOk;
    }

    private void bindLeaveByNet(final View view, int[] uids, int byUser, final boolean isDiscussion) {
        final int userIdsSize = uids.length;
        // ids lists every leaving member and then the operator, who is added even when the id is
        // 0. For example, ids 5 and 6 with operator 9 give 5, 6, 9, so a complete reply has three
        // users.
        final ArrayList<String> ids = new ArrayList<>(userIdsSize);
        for (int i = 0; i < userIdsSize; i++) {
            ids.add(String.valueOf(uids[i]));
        }
        final String byUserId = String.valueOf(byUser);
        ids.add(byUserId);
        // A new token for each request; only the callback whose token is still stored for this
        // view may write to it.
        final Object token = new Object();
        mPendingTokens.put(view, token);

        GetIMUserInfoRequest getUserRequest = new GetIMUserInfoRequest(ids);
        getUserRequest.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        getUserRequest.addResultCallback(new IResponseCtrl.ResultCallback<UserInfoListHolder>() {

            @Override
            public void onResult(UserInfoListHolder result) {
                // A reply is rejected when it has no data, is not ok, or, for any result type
                // other than FLAG_SECOND, holds a different number of users than ids. A
                // FLAG_SECOND reply is accepted even with a partial list.
                if (!result.hasData() || !result.isOk()
                        || (result.getResultType() != RequestBase.RequestFlags.FLAG_SECOND
                        && ids.size() != result.getUsers().size())) {
                    // A rejected group-type result resubmits the same request as FLAG_SECOND with
                    // setEffective(true). Other rejected results are dropped and the cache text
                    // stays. This retry happens before the token is checked.
                    if (ResultBase2.ResultType.isGroup(result.getResultType())) {
                        GetIMUserInfoRequest request = (GetIMUserInfoRequest) result.getRequest();
                        request.setRequestType(RequestBase.RequestFlags.FLAG_SECOND);
                        request.setEffective(true);
                        RequestLoader2.getInstance().addRequest(request);
                    }
                    return;
                }

                // If a rebind or a later bindLeaveByNet on this view has replaced or removed the
                // token, this reply is stale and is discarded.
                if (mPendingTokens.get(view) != token) {
                    return;
                }
                StringBuffer leaveContent = new StringBuffer();
                List<cn.norvavio.work.base.contacts.common.beans.UserInfo> userInfos = result.getUsers();
                final StringBuilder memberName = new StringBuilder();
                String byUserName = null;
                boolean need_separator = false;
                // Follows the reply's own order rather than the message's. The user whose contact
                // id equals the operator is shown by nickname and kept out of the member list.
                for (cn.norvavio.work.base.contacts.common.beans.UserInfo userInfo : userInfos) {
                    if (userInfo.getContactId().equals(byUserId)) {
                        byUserName = userInfo.getNickname();
                    } else {
                        if (need_separator) {
                            memberName.append(view.getResources()
                                .getString(R.string.echat_groupmessage_membername_separator));
                        }
                        memberName.append(userInfo.getName());
                        need_separator = true;
                    }
                }
                // An empty nickname, or no operator in the reply, gives the exit wording.
                if (TextUtils.isEmpty(byUserName)) {
                    if (isDiscussion) {
                        leaveContent.append(String.format(view.getResources()
                                .getString(R.string.echat_discussion_exitgroup), memberName.toString()));
                    } else {
                        leaveContent.append(String.format(view.getResources()
                                .getString(R.string.echat_groupmessage_exitgroup), memberName.toString()));
                    }
                } else {
                    if (isDiscussion) {
                        leaveContent.append(String.format(view.getResources().getString(
                                R.string.echat_discussion_kickedgroup),
                                byUserName, memberName.toString()));
                    } else {
                        leaveContent.append(String.format(view.getResources().getString(
                                R.string.echat_groupmessage_kickedgroup),
                                byUserName, memberName.toString()));
                    }

                }
                ((ViewHolder) view.getTag()).textView.setText(leaveContent.toString());

            }
        });

        RequestLoader2.getInstance().addRequest(getUserRequest);
    }

    @Override
    public void bindGroupView(View view, int position, GroupBaseMessage content, UIMessage message) {
        // Cleared on every bind, whatever the content type, so a request still pending for this
        // view's earlier content can no longer write to it.
        mPendingTokens.remove(view);
        // The team key is the GROUP type value, an underscore and the message id. A team that is
        // not cached means group wording.
        String teamName = Conversation.ConversationType.GROUP.getValue() + "_" + content.getId();
        TeamBean bean = TeamInfoData.getInstance().getCachedTeamForced(teamName);
        boolean isDiscussion = bean != null ? bean.isSupportedType() : false;
        if (content instanceof UserLeaveGroupMessage) {
            UserLeaveGroupMessage leaveGroupMessage = (UserLeaveGroupMessage) content;
            int[] uids = leaveGroupMessage.getUser_ids();
            // A null id array leaves the row's text unchanged.
            if (uids != null) {
                int byUser = leaveGroupMessage.getExt_info().getBy_user();
                // Exactly one leaving id equal to the operator means the user left on their own,
                // for example ids [9] with by_user 9.
                if (uids.length == 1 && uids[0] == byUser) {
                    //用户自己主动离开群的
                    StringBuffer leaveContent = new StringBuffer();
                    String isQuitUserName = "";
                    // The Rong cache comes first. UserInfoLoader is asked only when Rong has no
                    // entry at all, not when the entry's name is null.
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(String.valueOf(byUser));
                    if (userInfo != null) {
                        isQuitUserName = userInfo.getName();
                    } else  {
                        cn.norvavio.work.base.contacts.common.beans.UserInfo contactUserInfo = UserInfoLoader.getInstance().getUserInfo(String.valueOf(byUser));
                        if (contactUserInfo != null) {
                            isQuitUserName = contactUserInfo.getName();
                        }
                    }
                    // If no name is found, the text is set to an empty string instead of keeping
                    // the row's earlier content.
                    if (!TextUtils.isEmpty(isQuitUserName)) {
                        if (isDiscussion) {
                            leaveContent.append(String.format(view.getResources()
                                    .getString(R.string.echat_discussion_exitgroup), isQuitUserName));
                        } else {
                            leaveContent.append(String.format(view.getResources()
                                    .getString(R.string.echat_groupmessage_exitgroup), isQuitUserName));
                        }
                    }
                    ((ViewHolder) view.getTag()).textView.setText(leaveContent.toString());

                } else {
                    //其他人移除成员
                    if(!bindLeaveByCache(view, uids, byUser, isDiscussion)) {
                        //缓存中名字不全时，再从网络获取
                        bindLeaveByNet(view, uids, byUser, isDiscussion);
                    }

                }

            }

        } else {
            // Other content types are only logged; the row's text is not changed.
            RLog.d("groupBaseMessage", "groupBaseMessage has error type: not UserLeaveGroupMessage!");
        }
    }

    @Override
    public void bindView(View view, int position, MessageContent content, UIMessage message) {
        // The cast throws ClassCastException for content that is not a GroupBaseMessage.
        bindGroupView(view, position, (GroupBaseMessage) content, message);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return UserLeaveGroupMessage.class;
    }
}
