/*
 * Renders a receipt-style message as a chat bubble and opens a detail screen when it is tapped.
 * The kit calls newView first, which inflates the layout, keeps its Context in a field and caches
 * the child views in a ViewHolder stored as the view's tag. bindView casts the content, picks
 * bubble, title image and text colors by message direction, and fills title and content.
 * onItemClick uses the stored Context to start EReceiptActivty with the sender's cached user info,
 * the type and the receipt ID, while getContentSummary supplies the raw content text as the
 * conversation preview.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.EReceiptActivty;
import cn.norvavio.work.impub.message.MessageTypes;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReceiptMessage;

public class ReceiptMessageProvider extends IContainerItemProvider.MessageProvider {
    /**
     * Assigned only in newView and read by bindReceipt (color lookup) and openReceiptActivity
     * (intent and startActivity), so both rely on newView having run on this provider instance
     * first.
     */
    private Context context;
    private boolean isSelf;

    /**
     * Wraps the content string as is, with no spans or truncation; the kit uses it as the one-line
     * preview of the conversation.
     */
    public Spannable buildSummary(ReceiptMessage data) {
        return new SpannableString(data.getContent());
    }

    /**
     * The view must come from this provider's newView, because the ViewHolder is taken from its
     * tag; a view inflated by another provider would fail the cast.
     */
    public void bindReceipt(View v, int position, ReceiptMessage data, UIMessage message) {
        isSelf = SessionHolder.getUserId().equals(data.getSender());
        ViewHolder holder = (ViewHolder) v.getTag();
        // Outgoing messages get the right-hand bubble with white title and content text; incoming
        // ones get the left-hand bubble with a color resource, and isReceipt picks the receipt or
        // reminder title image in both cases.
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
            //set title image
            holder.imageView.setImageResource(data.isReceipt() ? R.drawable.receipt_title_white : R.drawable.reminder_title_white);
            holder.titleView.setTextColor(Color.WHITE);
            holder.contentView.setTextColor(Color.WHITE);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
            holder.imageView.setImageResource(data.isReceipt() ? R.drawable.receipt_title_blue :
                    R.drawable.reminder_title_blue);
            // Resolves the color resource through the Context kept by newView, not the bound
            // view's own Context.
            int color = context.getResources().getColor(R.color.echat_text_black);
            holder.titleView.setTextColor(color);
            holder.contentView.setTextColor(color);
        }
        int type = data.getType();
        // Type 0 allows a single line of content and every other type two lines; the END ellipsize
        // set next cuts any overflow with a trailing ellipsis.
        if (type == 0) {
            holder.contentView.setMaxLines(1);
        } else {
            holder.contentView.setMaxLines(2);
        }
        holder.contentView.setEllipsize(TextUtils.TruncateAt.END);

        // The title is a string resource looked up from the type, while the content text comes
        // straight from the message.
        holder.titleView.setText(MessageTypes.getMessageTypeRes(data.getType()));
        holder.contentView.setText(data.getContent());
    }

    public void openReceiptActivity(View view, int position, ReceiptMessage data, UIMessage message) {
        if (message.getMessageDirection() == Message.MessageDirection.SEND) {
        }

        // The sender is passed as the kit's cached user info for the sender ID rather than the raw
        // ID, so the screen gets whatever the cache holds at click time.
        Intent intent = new Intent(context, EReceiptActivty.class);
        intent.putExtra("receipt_sender", RongContext.getInstance().getUserInfoFromCache(data.getSender()));
        intent.putExtra("receipt_type", data.getType());
        intent.putExtra("receipt_id", data.getReceiptID());
        context.startActivity(intent);
    }

    public void handleLongClick(View v, int position, ReceiptMessage data, UIMessage message) {
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        // The cast holds because messageContent() ties this provider to ReceiptMessage only; the
        // same applies to the other casting overrides below.
        bindReceipt(v, position, (ReceiptMessage) content, message);
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return buildSummary((ReceiptMessage) content);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return ReceiptMessage.class;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        openReceiptActivity(view, position, (ReceiptMessage) content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        handleLongClick(view, position, (ReceiptMessage) content, message);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Each call replaces the stored Context, so bind and click code always use the Context
        // from the most recent inflation.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.echat_receipt_item_message
                , viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.contentView = (TextView) view.findViewById(R.id.receipt_content);
        holder.imageView = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.titleView = (TextView) view.findViewById(R.id.receipt_title);
        holder.leftPadding = view.findViewById(R.id.left_padding);
        holder.rightPadding = view.findViewById(R.id.right_padding);
        view.setTag(holder);
        return view;
    }

    @Override
    public boolean showProgress() {
        return false;
    }

    private class ViewHolder {
        TextView contentView;
        AsyncImageView imageView;
        TextView titleView;
        View leftPadding;
        View rightPadding;
    }
}
