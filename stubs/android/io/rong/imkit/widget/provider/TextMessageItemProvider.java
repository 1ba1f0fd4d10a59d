package io.rong.imkit.widget.provider;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.LinkTextView;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.RecallMessageUtil;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * Stand-in for the RongCloud IM kit's text row: the text in a bubble (android.R.id.text1), its
 * links opened through the conversation listener; held down: copy, quote, recall (own message, in
 * time) and delete.
 */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinkTextView view = new LinkTextView(context);
        view.setId(android.R.id.text1);
        view.setPadding(24, 16, 24, 16);
        view.setTextColor(context.getResources().getColor(R.color.rc_text_color_primary));
        return view;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        v.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        ((LinkTextView) v).setText(linkified(v.getContext(), content.getContent()));
    }

    /** The text with its web links; a link tapped goes to the conversation listener first. */
    static Spannable linkified(final Context context, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        for (final URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                    if (listener == null || !listener.onMessageLinkClick(widget.getContext(), span.getURL())) {
                        span.onClick(widget);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }

    @Override
    public void onItemLongClick(final View view, int position, final TextMessage content, final UIMessage message) {
        final Context context = view.getContext();
        final List<String> items = new ArrayList<>();
        items.add(context.getString(R.string.rc_dialog_item_message_copy));
        items.add(context.getString(R.string.rc_dialog_item_message_reference));
        boolean recall = message.getSentStatus() != Message.SentStatus.FAILED
                && message.getSentStatus() != Message.SentStatus.SENDING
                && RecallMessageUtil.isSupportRecall(context.getResources(), message)
                && RecallMessageUtil.isValidRecall(context.getResources(), message);
        if (recall) {
            items.add(context.getString(R.string.rc_dialog_item_message_recall));
        }
        items.add(context.getString(R.string.rc_dialog_item_message_delete));
        ArraysDialogFragment.newInstance(null, items.toArray(new String[0])).setArraysDialogItemListener(
                new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        String item = items.get(which);
                        if (item.equals(context.getString(R.string.rc_dialog_item_message_copy))) {
                            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText(null, content.getContent()));
                        } else if (item.equals(context.getString(R.string.rc_dialog_item_message_reference))) {
                            RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                            if (listener != null) {
                                listener.onMessageReference(context, view, message.getMessage());
                            }
                        } else if (item.equals(context.getString(R.string.rc_dialog_item_message_recall))) {
                            RongIM.getInstance().recallMessage(message.getMessage(), null);
                        } else {
                            RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()});
                        }
                    }
                }).show(((FragmentActivity) context).getSupportFragmentManager());
    }
}
