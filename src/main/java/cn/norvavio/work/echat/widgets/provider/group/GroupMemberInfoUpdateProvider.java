/*
 * Describes role changes for the members listed in a member-info update. For each member it finds
 * a display name, first in the chat SDK's user cache and then through UserInfoLoader. It appends
 * that name plus a role phrase chosen by team role, taking the role names from a string array.
 * Entries for several members go one after another into a single line. A message with no members
 * leaves the row's text untouched, and any other content type is only logged.
 */
package cn.norvavio.work.echat.widgets.provider.group;

import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupMemberInfoUpdateMessage;
import cn.norvavio.work.echat.message.groupmessage.Member;
import cn.norvavio.work.echat.message.groupmessage.MembersInfo;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;

import io.rong.common.RLog;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.MessageContent;

public class GroupMemberInfoUpdateProvider extends GroupBaseProvider {


    @Override
    public Class<? extends MessageContent> messageContent() {
        return GroupMemberInfoUpdateMessage.class;
    }

    @Override
    public void bindGroupView(View v, int position, GroupBaseMessage message, UIMessage uiMessage) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (message instanceof GroupMemberInfoUpdateMessage) {
            MembersInfo members = ((GroupMemberInfoUpdateMessage) message).getMembers();
            // A null members info, a null list or an empty list all skip setText, so the row keeps
            // its previous text.
            if (members != null && members.getMembers() != null && !members.getMembers().isEmpty()) {
                String[] teamRoles = v.getResources().getStringArray(R.array.echat_chatroom_teamroles);
                StringBuffer buffer = new StringBuffer();
                for (Member member : members.getMembers()) {
                    // Stays empty when neither cache knows the user, so only the role phrase is
                    // appended.
                    String name = "";
                    io.rong.imlib.model.UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(String.valueOf(member.getUser_id()));
                    if (userInfo != null) {
                        name = userInfo.getName();
                    } else {
                        cn.norvavio.work.base.contacts.common.beans.UserInfo user =
                                UserInfoLoader.getInstance().getUserInfo(String.valueOf(member.getUser_id()));
                        if (user != null) {
                            name = user.getName();
                        }
                    }
                    if (!TextUtils.isEmpty(name)) {
                        buffer.append(name);
                    }
                    // team roles start at 1, the role names at index 0
                    switch (member.getTeam_role()) {
                        // Role 0 adds no phrase, and neither does any value outside 0 to 4, since
                        // no case matches it.
                        case 0:
                            break;
                        case 1:
                        // Roles 1 and 2 use the update wording; for example, role 2 reads
                        // teamRoles[1].
                        case 2:
                            buffer.append(String.format(
                                    v.getResources().getString(R.string.echat_groupmessage_memberinfo_update),
                                    teamRoles[member.getTeam_role() - 1]));
                            break;
                        case 3:
                        // Roles 3 and 4 use the change wording; for example, role 4 reads
                        // teamRoles[3], so the array needs at least four entries.
                        case 4:
                            buffer.append(String.format(
                                    v.getResources().getString(R.string.echat_groupmessage_memberinfo_change),
                                    teamRoles[member.getTeam_role() - 1]));
                            break;
                    }
                }
                holder.textView.setText(buffer.toString());
            }
        } else {
            RLog.d("groupBaseMessage", "groupBaseMessage has error type: not GroupMemberInfoUpdateMessage!");
        }
    }

    @Override
    public void bindView(View v, int position, MessageContent data, UIMessage message) {
        bindGroupView(v, position, (GroupBaseMessage) data, message);
    }
}
