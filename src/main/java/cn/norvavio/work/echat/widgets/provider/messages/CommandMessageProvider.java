/*
 * Shows Rong command messages as centered rows that display the command's data text. newView
 * inflates the layout and stores a CommandMessageHolder in the view's tag. bindView resets that
 * holder and writes the new text into it. Taps and long presses go to empty hooks, and the summary
 * is always null, so these rows do nothing when touched and add no summary text.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.R;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;

public class CommandMessageProvider extends IContainerItemProvider.MessageProvider {

    /**
     * Holds the two text views found in newView. reset clears both texts and the button's click
     * listener, so a recycled row keeps nothing from the message it showed before.
     */
    class CommandMessageHolder {
        TextView contentView;
        TextView revertButton;

        public void reset() {
            contentView.setText("");
            revertButton.setText("");
            revertButton.setOnClickListener(null);
        }
    }

    @Override
    public void bindView(View v, int p, MessageContent content, UIMessage data) {
        bindCommandMessage(v, p, (CommandMessage) content, data);
    }

    public void bindCommandMessage(View v, int p, CommandMessage message, UIMessage data) {
        CommandMessageHolder holder;
        String name;
        String extra;

        // Binds only when the tag is a CommandMessageHolder. With any other tag, or none, the row
        // is left unchanged.
        if (CommandMessageHolder.class.isInstance(v.getTag())) {
            holder = (CommandMessageHolder) v.getTag();
            holder.reset();

            extra = message.getData();
            name = message.getName();
            holder.contentView.setText(extra);
            // Known group commands; none needs handling beyond showing the text.
            switch (name) {
            case "ModifyGroupDescription":
            case "ModifyGroupName":
                break;
            case "EnterGroup":
                break;
            case "DismissGroup":
                break;
            case "QuitGroup":
                break;
            default:
                break;
            }
        }
    }

    /**
     * Centers the row across the list instead of aligning it to one side.
     */
    @Override
    public boolean centerInHorizontal() {
        return true;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v = LayoutInflater.from(context).inflate(R.layout.echat_group_user_opt_cmd_msg_layout, group, false);
        CommandMessageHolder holder = new CommandMessageHolder();
        holder.contentView = (TextView) v.findViewById(R.id.cmd_msg_content);
        holder.revertButton = (TextView) v.findViewById(R.id.revert_opt_btn);
        v.setTag(holder);
        return v;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        handleClick(view, position, (CommandMessage) content, message);
    }

    public void handleClick(View view, int position, CommandMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int p, MessageContent content, UIMessage data) {
        handleLongClick(view, p, (CommandMessage) content, data);
    }

    public void handleLongClick(View view, int position, CommandMessage content, UIMessage message) {
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return buildSummary((CommandMessage) data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return CommandMessage.class;
    }

    /**
     * Returns null for every command message, so none of them adds summary text.
     */
    public Spannable buildSummary(CommandMessage data) {
        return null;
    }
}
