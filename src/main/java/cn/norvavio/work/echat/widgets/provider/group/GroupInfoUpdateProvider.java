/*
 * Turns a group-info change notice into one line of text. The cached team for the conversation
 * decides between discussion wording and group wording. When the message names no acting user
 * (by_user 0), the text is just the change; otherwise the acting user's name is looked up first
 * and the change is appended to it. The operation string picks the change: name, description
 * (notice), avatar, or, only when a user is named, an upgrade to a discussion. Content that is not
 * a GroupInfoUpdateMessage is only logged.
 */
package cn.norvavio.work.echat.widgets.provider.group;

import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupInfoUpdateMessage;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;
import cn.norvavio.work.impub.team.bean.TeamBean;

import io.rong.common.RLog;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class GroupInfoUpdateProvider extends GroupBaseProvider {
    @Override
    public Class<? extends MessageContent> messageContent() {
        return GroupInfoUpdateMessage.class;
    }

    @Override
    public void bindGroupView(View v, int position, GroupBaseMessage message, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Uses the same key form as the create notice: the group type's value, "_", then the
        // message id.
        String targetId = Conversation.ConversationType.GROUP.getValue() + "_" + message.getId();
        TeamBean bean = TeamInfoData.getInstance().getCachedTeamForced(targetId);
        // Stays false when no team is cached, so a missing cache entry falls back to group
        // wording.
        boolean isTeamOrDis = false;
        if (bean != null) {
            isTeamOrDis = bean.isSupportedType();
        }
        if (message instanceof GroupInfoUpdateMessage) {
            // Requires getExt_info() to be non-null, and a zero by_user means no acting user is
            // shown.
            if (((GroupInfoUpdateMessage) message).getExt_info().getBy_user() == 0) {
                StringBuffer buffer = new StringBuffer();
                // A switch on a String throws NullPointerException if the operation is null, and
                // an unknown operation leaves the buffer empty, so the row shows empty text.
                switch (message.getOperation()) {
                    case "ModifyGroupName":
                        if (isTeamOrDis) {
                            buffer.append(String.format(
                                    v.getResources().getString(R.string.echat_discussionmessage_modifyname_by_user0),
                                    ((GroupInfoUpdateMessage) message).getGroup().getName()));
                        } else {
                            buffer.append(String.format(
                                    v.getResources().getString(R.string.echat_groupmessage_modifyname_by_user0),
                                    ((GroupInfoUpdateMessage) message).getGroup().getName()));
                        }
                        break;
                    case "ModifyGroupDescription":
                        buffer.append(String.format(
                                v.getResources().getString(R.string.echat_groupmessage_modifynotice),
                                ((GroupInfoUpdateMessage) message).getGroup().getNotice()));
                        break;
                    case "ModifyGroupAvatar":
                        if (isTeamOrDis) {
                            buffer.append(v.getResources().getString(R.string.echat_discussion_modifyavatar));
                        } else {
                            buffer.append(v.getResources().getString(R.string.echat_groupmessage_modifyavatar));
                        }
                        break;
                    default:
                        break;
                }
                holder.textView.setText(buffer.toString());
            } else {
                // The numeric by_user is turned into text and sent through RequestLoader2, and the
                // result is read straight away as the return value of execute.
                GetIMUserInfoRequest request = new GetIMUserInfoRequest(
                        String.valueOf(((GroupInfoUpdateMessage) message).getExt_info().getBy_user()));
                request.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
                // The cast assumes the loader returns a UserInfoListHolder for this request; a
                // null result is handled below.
                UserInfoListHolder result = (UserInfoListHolder) RequestLoader2.getInstance().execute(request);
                StringBuffer buffer = new StringBuffer();
                // Only the first user of a successful, non-empty result is used; on any failure
                // the name is left out and the text starts directly with the change.
                if (result != null && result.isOk() && result.hasData() && result.getUsers().size() > 0) {
                    UserInfo user = result.getUsers().get(0);
                    io.rong.imlib.model.UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(user.getContactId());
                    // A name from the chat SDK's user cache, keyed by contact id, wins over the
                    // name in the request result.
                    buffer.append(userInfo == null ? user.getName() : userInfo.getName());
                } else {
                    RLog.d("GetIMUserInfoRequest", "UserInfoResult has error!");
                }
                switch (message.getOperation()) {
                    case "ModifyGroupName":
                        String operName = ((GroupInfoUpdateMessage) message).getGroup().getName();
                        if (!TextUtils.isEmpty(operName)) {
                            // Here the new name is unescaped before formatting, unlike the by_user
                            // 0 branch.
                            operName = EscapeUtils.unescapeEntities(operName);
                        }
                        // Discussions use the same by_user0 string as the branch above, while
                        // groups use modifyname here.
                        if (isTeamOrDis) {
                            buffer.append(String.format(
                                    v.getResources().getString(R.string.echat_discussionmessage_modifyname_by_user0),
                                    operName));
                        } else {
                            buffer.append(String.format(
                                    v.getResources().getString(R.string.echat_groupmessage_modifyname),
                                    operName));
                        }
                        break;
                    case "ModifyGroupDescription":
                        buffer.append(String.format(
                                v.getResources().getString(R.string.echat_groupmessage_modifynotice),
                                ((GroupInfoUpdateMessage) message).getGroup().getNotice()));
                        break;
                    case "ModifyGroupAvatar":
                        if (isTeamOrDis) {
                            buffer.append(v.getResources().getString(R.string.echat_discussion_modifyavatar));
                        } else {
                            buffer.append(v.getResources().getString(R.string.echat_groupmessage_modifyavatar));
                        }
                        break;
                    case "UpGradeDiscussion":
                        // the upgrade notice replaces the user name
                        buffer = new StringBuffer();
                        buffer.append(v.getResources().getString(R.string.echat_groupmessage_upgrade_discussion));
                        break;
                    // For an unknown operation the row shows only the user name, or nothing if the
                    // lookup failed.
                    default:
                        break;
                }
                holder.textView.setText(buffer.toString());
            }
        } else {
            RLog.d("groupBaseMessage", "groupBaseMessage has error type: not GroupInfoUpdateMessage!");
        }
    }

    @Override
    public void bindView(View v, int position, MessageContent data, UIMessage message) {
        // Casts to GroupBaseMessage, and the instanceof check inside bindGroupView then narrows it
        // further.
        bindGroupView(v, position, (GroupBaseMessage) data, message);
    }
}
