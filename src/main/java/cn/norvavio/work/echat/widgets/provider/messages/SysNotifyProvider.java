package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.SysNotifyToGroupMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * Renders a system notice to a group as a centred line with no portrait: the notice's text.
 */
public class SysNotifyProvider extends IContainerItemProvider.MessageProvider<SysNotifyToGroupMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.echat_group_user_opt_cmd_msg_layout, group, false);
        view.findViewById(R.id.revert_opt_btn).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void bindView(View v, int position, SysNotifyToGroupMessage content, UIMessage message) {
        ((TextView) v.findViewById(R.id.cmd_msg_content)).setText(content.getMessage());
    }

    @Override
    public Spannable getContentSummary(SysNotifyToGroupMessage data) {
        return new SpannableString(data.getMessage() == null ? "" : data.getMessage());
    }

    @Override
    public void onItemClick(View view, int position, SysNotifyToGroupMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int position, SysNotifyToGroupMessage content, UIMessage message) {
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return SysNotifyToGroupMessage.class;
    }

    @Override
    public boolean centerInHorizontal() {
        return true;
    }

    @Override
    public boolean showPortrait() {
        return false;
    }

    @Override
    public boolean showProgress() {
        return false;
    }
}
