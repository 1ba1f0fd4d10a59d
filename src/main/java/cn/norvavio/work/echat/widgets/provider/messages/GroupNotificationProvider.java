/*
 * Renders group notification messages as centred, portrait-less chat rows whose text depends on
 * the message's operation string. newView inflates the row and stores a holder in the view tag,
 * and bindView then goes through updateView. updateView clears the holder and picks one show*
 * method from the operation, and that method fills contentView from a string resource formatted
 * with the message's data and message fields. Click and long-click are routed to empty public
 * hooks, and the conversation-list summary is a fixed literal.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GroupNotificationMessage;

public class GroupNotificationProvider extends IContainerItemProvider.MessageProvider<GroupNotificationMessage> {

    /**
     * Caches the two text views of a row so that rebinding a recycled row needs no repeated
     * findViewById lookups.
     */
    class GroupNotificationViewHolder {
        TextView contentView;
        TextView revertButton;

        /**
         * Called at the start of every updateView, so a recycled row never shows the previous
         * message's text, or keeps its click listener on the revert button, when the new operation
         * string matches no case.
         */
        public void clear() {
            contentView.setText("");
            revertButton.setText("");
            revertButton.setOnClickListener(null);
        }
    }

    /**
     * Formats the invite_join_group resource with getData() as the first argument and getMessage()
     * as the second, so the resource's placeholders must take two values in that order.
     */
    private void showCreateGroupNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        String showMessage = String.format(context.getResources().getString(R.string.invite_join_group), content.getData(), content.getMessage());
        notificationViewHolder.contentView.setText(showMessage);
    }

    /**
     * Uses the same resource and arguments as showCreateGroupNotice, so "EnterGroup" rows read
     * exactly like "CreateGroup" rows.
     */
    private void showEnterGroupNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        String showMessage = String.format(context.getResources().getString(R.string.invite_join_group), content.getData(), content.getMessage());
        notificationViewHolder.contentView.setText(showMessage);
    }

    /**
     * Only getMessage() is passed, so quit_from_group is formatted with a single argument.
     */
    private void showQuitGroupNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        String message = content.getMessage();
        String showMessage = String.format(context.getResources().getString(R.string.quit_from_group), message);
        notificationViewHolder.contentView.setText(showMessage);
    }

    /**
     * Like the quit notice, passes only getMessage() into its resource.
     */
    private void showTransferOwnerNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        String message = String.format(context.getResources().getString(R.string.trans_group_mgr_right), content.getMessage());
        notificationViewHolder.contentView.setText(message);
    }

    /**
     * Passes getData() then getMessage(), in the same order as the invite and rename notices.
     */
    private void showKickedNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        String message = String.format(context.getResources().getString(R.string.kicked_from_group), content.getData(), content.getMessage());
        notificationViewHolder.contentView.setText(message);
    }

    /**
     * Sets a fixed literal, not a resource, so the content of the message plays no part in this
     * row's text.
     */
    private void showDismissNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        notificationViewHolder.contentView.setText("该群已解散");
    }

    /**
     * getData() fills the first placeholder of reset_group_name and getMessage() fills the second.
     */
    private void showNameChangeNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        String message = String.format(context.getResources().getString(R.string.reset_group_name), content.getData(), content.getMessage());
        notificationViewHolder.contentView.setText(message);
    }

    private void showDescriptionChangeNotice(Context context, GroupNotificationMessage content, UIMessage data, GroupNotificationViewHolder notificationViewHolder) {
        String message = String.format(context.getResources().getString(R.string.reset_group_description), content.getData(), content.getMessage());
        notificationViewHolder.contentView.setText(message);
    }

    /**
     * Delegates to updateView, which holds all of the binding logic.
     */
    @Override
    public void bindView(View v, int position, GroupNotificationMessage content, UIMessage data) {
        updateView(v, position, content, data);
    }

    @Override
    public boolean centerInHorizontal() {
        return true;
    }

    @Override
    public Spannable getContentSummary(GroupNotificationMessage data) {
        return getSummary(data);
    }

    /**
     * Returns a fixed literal whatever the message contains, so every group notification has the
     * same summary.
     */
    public Spannable getSummary(GroupNotificationMessage data) {
        return new SpannableString("有一条群通知!");
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return GroupNotificationMessage.class;
    }

    /**
     * Inflates with the parent passed but attachToRoot false, so the parent's layout params apply
     * and the list still adds the row itself. The holder placed in the tag is what updateView
     * checks for.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.echat_group_user_opt_cmd_msg_layout, group, false);
        GroupNotificationViewHolder holder = new GroupNotificationViewHolder();
        holder.contentView = (TextView)view.findViewById(R.id.cmd_msg_content);
        holder.revertButton = (TextView)view.findViewById(R.id.revert_opt_btn);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, GroupNotificationMessage content, UIMessage message) {
        handleClick(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, GroupNotificationMessage content, UIMessage message) {
        handleLongClick(view, position, content, message);
    }

    @Override
    public boolean showPortrait() {
        return false;
    }

    @Override
    public boolean showProgress() {
        return false;
    }

    /**
     * Empty hooks that the click and long-click overrides forward to, so tapping a notification
     * currently does nothing.
     */
    public void handleClick(View view, int position, GroupNotificationMessage data, UIMessage message) {

    }


    public void handleLongClick(View view, int position, GroupNotificationMessage data, UIMessage message) {

    }

    /**
     * Returns early when the tag holds no GroupNotificationViewHolder, such as a view that newView
     * did not inflate. Otherwise it clears the row and dispatches on the operation string with
     * exact, case-sensitive matches.
     */
    public void updateView(View view, int position, GroupNotificationMessage data, UIMessage message) {
        if (!GroupNotificationViewHolder.class.isInstance(view.getTag())) {
            return;
        }
        GroupNotificationViewHolder holder = (GroupNotificationViewHolder)view.getTag();
        holder.clear();
        String op = data.getOperation();
        // An operation that matches no case falls through the switch and leaves the row blank,
        // because clear() has already run.
        switch (op) {
            case "CreateGroup":
                showCreateGroupNotice(view.getContext(), data, message, holder);
                break;
            case "EnterGroup":
                showEnterGroupNotice(view.getContext(), data, message, holder);
                break;
            case "QuitGroup":
                showQuitGroupNotice(view.getContext(), data, message, holder);
                break;
            case "TransGroupRright":
                showTransferOwnerNotice(view.getContext(), data, message, holder);
                break;
            case "KickedGroup":
                showKickedNotice(view.getContext(), data, message, holder);
                break;
            case "DismissGroup":
                showDismissNotice(view.getContext(), data, message, holder);
                break;
            case "ModifyGroupName":
                showNameChangeNotice(view.getContext(), data, message, holder);
                break;
            case "ModifyGroupDescription":
                showDescriptionChangeNotice(view.getContext(), data, message, holder);
                break;
        }

    }
}
