/*
 * Renders follow-template messages as centered rows with no portrait, whose single text view shows
 * the message text. No holder is cached, so each bind looks up the text view by id again. Progress
 * is hidden, taps and long presses go to empty hooks, and the summary is always null.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.FollowTempMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

public class FollowTempProvider extends IContainerItemProvider.MessageProvider {

    @Override
    public void bindView(View v, int p, MessageContent content, UIMessage data) {
        bindFollowTemp(v, p, (FollowTempMessage) content, data);
    }

    /**
     * Finds the text view on every bind. The layout inflated by newView must contain msg_content,
     * or setText is called on null.
     */
    public void bindFollowTemp(View v, int p, FollowTempMessage message, UIMessage data) {
        TextView contentView;

        contentView = (TextView) v.findViewById(R.id.msg_content);
        contentView.setText(message.getMessage());
    }

    @Override
    public boolean centerInHorizontal() {
        return true;
    }

    /**
     * Hides the avatar, so the centered text stands on its own.
     */
    @Override
    public boolean showPortrait() {
        return false;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The view gets no tag; bindFollowTemp finds its child by id instead.
        return LayoutInflater.from(context).inflate(R.layout.echat_group_follow_temp_msg_layout, group, false);
    }

    @Override
    public boolean showProgress() {
        return false;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        handleClick(view, position, (FollowTempMessage) content, message);
    }

    public void handleClick(View view, int position, FollowTempMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(View view, int p, MessageContent content, UIMessage data) {
        handleLongClick(view, p, (FollowTempMessage) content, data);
    }

    public void handleLongClick(View view, int position, FollowTempMessage content, UIMessage message) {
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return buildSummary((FollowTempMessage) data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return FollowTempMessage.class;
    }

    public Spannable buildSummary(FollowTempMessage data) {
        return null;
    }
}
