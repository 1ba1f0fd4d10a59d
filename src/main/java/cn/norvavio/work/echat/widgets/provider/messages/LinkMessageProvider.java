/*
 * Renders link messages by handing a holder-cached LinkView the message's title, text, picture URL
 * and target URL, with the chat bubble chosen by message direction. newView stores the holder in
 * the view tag and bindView reads it back through bindLinkMessage. The summary is the title. Click
 * and long-click go to empty hooks.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.echat.LinkView;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.LinkMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class LinkMessageProvider extends IContainerItemProvider.MessageProvider<LinkMessage> {

    class LinkMessageViewHolder {
        LinkView linkView;
    }

    /**
     * Returns null for a null message and otherwise wraps the title.
     */
    public Spannable getSummary(LinkMessage data) {
        if (data != null) {
            return new SpannableString(data.getTitle());
        } else {
            return null;
        }
    }

    /**
     * Rebinds on every call with no skip check. It assumes the tag holds a LinkMessageViewHolder
     * and that content is not null.
     */
    public void bindLinkMessage(View v, int position, LinkMessage content, UIMessage data) {
        LinkMessageViewHolder holder = (LinkMessageViewHolder)v.getTag();
        if (data.getMessageDirection() == Message.MessageDirection.SEND) {
            holder.linkView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            holder.linkView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }
        // The four fields are passed by position, so their order has to match LinkView.bind's
        // parameter order.
        holder.linkView.bind(content.getTitle(), content.getText(), content.getPicUrl(), content.getMessageUrl());
    }

    public void bindView(View v, int position, LinkMessage content, UIMessage data) {
        bindLinkMessage(v, position, content, data);
    }

    @Override
    public Spannable getContentSummary(LinkMessage data) {
        return getSummary(data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return LinkMessage.class;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        LinkMessageViewHolder holder = new LinkMessageViewHolder();
        // Inflated with a null parent, so the row takes the list's default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_link_message, null);
        holder.linkView = (LinkView) view.findViewById(R.id.linkView);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, LinkMessage content, UIMessage message) {
        handleClick(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, LinkMessage content, UIMessage message) {
        handleLongClick(view, position, content, message);
    }

    /**
     * Empty hooks that the click overrides forward to, so tapping a link row does nothing here.
     */
    public void handleClick(View view, int position, LinkMessage data, UIMessage message) {

    }

    public void handleLongClick(View view, int position, LinkMessage data, UIMessage message) {

    }
}
