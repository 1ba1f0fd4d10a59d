/*
 * Builds the text of a group-created notice. When the operation is CreateGroup, it looks up the
 * cached team for the conversation, unescapes the creator name and formats that name into either
 * the discussion string or the group string. Any other operation is only logged.
 */
package cn.norvavio.work.echat.widgets.provider.group;

import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;
import cn.norvavio.work.echat.message.groupmessage.GroupCreateMessage;
import cn.norvavio.work.impub.team.bean.TeamBean;

import io.rong.common.RLog;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class GroupCreateProvider extends GroupBaseProvider {
    @Override
    public Class<? extends MessageContent> messageContent() {
        return GroupCreateMessage.class;
    }

    @Override
    public void bindGroupView(View v, int position, GroupBaseMessage message, UIMessage uiMessage) {
        if ("CreateGroup".equals(message.getOperation())) {
            ViewHolder holder = (ViewHolder) v.getTag();
            // The key is the group conversation type's value, an underscore, then the message id;
            // for example, value V and id 42 give "V_42".
            String type = Conversation.ConversationType.GROUP.getValue() + "_" + message.getId();
            TeamBean bean = TeamInfoData.getInstance().getCachedTeamForced(type);
            String opers = ((GroupCreateMessage) message).getName();
            if (!TextUtils.isEmpty(opers)) {
                // Entities are unescaped only for non-empty names, and a null or empty name
                // reaches String.format unchanged.
                opers = EscapeUtils.unescapeEntities(opers);
            }
            String textString = null;
            // With no cached team, or a team whose type is not supported, the group wording is
            // used; only a supported type gets the discussion wording.
            if (bean != null) {
                if (bean.isSupportedType()) {
                    textString = String.format(v.getResources().getString(R.string.echat_groupmessage_creatediscussion), opers);
                } else {
                    textString = String.format(v.getResources().getString(R.string.echat_groupmessage_creategroup), opers);
                }
            } else {
                textString = String.format(v.getResources().getString(R.string.echat_groupmessage_creategroup), opers);
            }
            holder.textView.setText(textString);
        } else {
            // The row's text is not set here, so the view keeps whatever it last showed.
            RLog.d("groupBaseMessage", "groupBaseMessage has error type: not GroupCreateMessage!");
        }
    }

    @Override
    public void bindView(View v, int position, MessageContent data, UIMessage message) {
        bindGroupView(v, position, (GroupBaseMessage) data, message);
    }
}
