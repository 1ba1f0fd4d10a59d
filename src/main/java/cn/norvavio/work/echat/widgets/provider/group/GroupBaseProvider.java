/*
 * Base provider for centered group system notices: it inflates one text row per item, and
 * subclasses fill that row by overriding bindGroupView, reading the ViewHolder that newView stores
 * in the view's tag. The framework's untyped bindView, click, long-click and summary callbacks
 * cast their content to GroupBaseMessage and forward it to the typed hooks, which do nothing here.
 * Portrait, progress and sender name are switched off for these items.
 */
package cn.norvavio.work.echat.widgets.provider.group;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.groupmessage.GroupBaseMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

public class GroupBaseProvider extends IContainerItemProvider.MessageProvider {

    public class ViewHolder {
        public TextView textView;
    }

    public Spannable getSummary(GroupBaseMessage message) {
        // Returns the same fixed literal for every message, and a subclass may override it to
        // describe the notice.
        return new SpannableString("[系统消息]");
    }

    public void bindGroupView(View v, int position, GroupBaseMessage message, UIMessage uiMessage) {

    }

    public void onClickMessage(View view, int position, GroupBaseMessage content, UIMessage message) {

    }

    public void onLongClickMessage(View view, int position, GroupBaseMessage content, UIMessage message) {

    }

    @Override
    public boolean centerInHorizontal() {
        return true;
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        // Throws ClassCastException if the content is not a GroupBaseMessage.
        return getSummary((GroupBaseMessage)data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        // The group providers shown here override this with their own message class.
        return null;
    }

    @Override
    public void bindView(View v, int position, MessageContent data, UIMessage message) {
        bindGroupView(v, position, (GroupBaseMessage) data, message);
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.echat_item_group_message, group, false);
        holder.textView = (TextView) view.findViewById(R.id.group_message);
        // Subclasses cast getTag() back to ViewHolder when binding, so the holder must be attached
        // here.
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        onClickMessage(view, position, (GroupBaseMessage) content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        onLongClickMessage(view, position, (GroupBaseMessage) content, message);
    }

    @Override
    public boolean showPortrait() {
        return false;
    }

    @Override
    public boolean showProgress() {
        return false;
    }

    @Override
    public boolean showSummaryWithName() {
        return false;
    }
}
