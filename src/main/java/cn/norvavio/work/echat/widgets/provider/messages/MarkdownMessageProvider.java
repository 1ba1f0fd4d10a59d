/*
 * Shows Markdown messages in chat rows and offers a forward action on long-press.
 * bindMarkdownMessage rebinds a row only when the stored message id differs from the incoming one.
 * In that case it resets the root layout params, picks a bubble by direction and asks MarkdownView
 * to load the text, keyed by message id and status. The summary is the title, or null when it is
 * empty. The forward flow builds the same selection Intent as the image provider.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.MarkdownMessage;
import cn.norvavio.work.echat.widgets.markdown.HeightCache;
import cn.norvavio.work.echat.widgets.markdown.MarkdownView;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class MarkdownMessageProvider extends IContainerItemProvider.MessageProvider<MarkdownMessage> {

    private static final String TAG = MarkdownMessageProvider.class.getSimpleName();
    private Context context;
    /**
     * The display density cast to int, so the fraction is dropped, for example 2.75 becomes 2.
     */
    private int density;

    class MarkdownMessageViewHolder {
        MarkdownView markdownView;
        /**
         * Starts at 0 for a new holder and is compared with the message id to decide whether the
         * row needs a new load.
         */
        int messageId;
    }

    /**
     * Puts the content in a Bundle under "key_retransmission_content" and starts the address-book
     * selection with selectIntentWithMax(false, 6), request code 2. The hosting activity handles
     * the result.
     */
    private void forwardMessage(android.support.v4.app.FragmentActivity context, MessageContent message) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_retransmission_content", message);
        Intent intent = AddressBookIntents.selectIntentWithMax(false, 6);
        intent.putExtra("select_custom_data", bundle);
        context.startActivityForResult(intent, 2);
    }

    /**
     * Null is returned both for a null message and for an empty or null title.
     */
    public Spannable getSummary(MarkdownMessage data) {
        if (data != null && !TextUtils.isEmpty(data.getTitle())) {
            return new SpannableString(data.getTitle());
        } else {
            return null;
        }
    }

    /**
     * A row rebound to the same message id keeps its loaded content untouched, even if the
     * message's status has changed since.
     */
    public void bindMarkdownMessage(View v, int position, MarkdownMessage content, UIMessage data) {
        final MarkdownMessageViewHolder markdownMessageViewHolder = (MarkdownMessageViewHolder) v.getTag();
        if (markdownMessageViewHolder.messageId != data.getMessageId()) {
            markdownMessageViewHolder.messageId = data.getMessageId();
            // WRAP_CONTENT in both directions is set on the row root on each new load, so the
            // bubble shrinks to the rendered content.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                markdownMessageViewHolder.markdownView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            } else {
                markdownMessageViewHolder.markdownView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
            }
            v.setLayoutParams(layoutParams);

            // The message id and status go to loadMarkdown with the text, so the view can tell
            // content for different messages apart.
            markdownMessageViewHolder.markdownView.loadMarkdown(content.getText(), data.getMessageId(), content.getStatus());
            if (HeightCache.getInstance().getHeight(String.valueOf(data.getMessageId())) > 0) {
            }
        }
    }

    @Override
    public void bindView(View v, int position, MarkdownMessage content, UIMessage data) {
        bindMarkdownMessage(v, position, content, data);
    }

    @Override
    public Spannable getContentSummary(MarkdownMessage data) {
        return getSummary(data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return MarkdownMessage.class;
    }

    /**
     * Records this row's context and density on the provider itself, so later code sees the values
     * from the latest inflation.
     */
    @Override
    public View newView(Context context, ViewGroup group) {
        Log.d(TAG, "newView....");
        this.context = context;
        density = (int) this.context.getResources().getDisplayMetrics().density;
        MarkdownMessageViewHolder holder = new MarkdownMessageViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_markdown_message, group, false);
        holder.markdownView = (MarkdownView) view.findViewById(R.id.markdownview);
        view.setTag(holder);
        return view;
    }

    @Override
    public void onItemClick(View view, int position, MarkdownMessage content, UIMessage message) {
        handleClick(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MarkdownMessage content, UIMessage message) {
        showMenu(view, position, content, message);
    }

    public void handleClick(View view, int position, MarkdownMessage data, UIMessage message) {

    }

    /**
     * Does nothing for a null message. Otherwise it shows a one-item dialog whose only choice,
     * index 0, forwards the message, and it needs the view's context to be a FragmentActivity.
     */
    public void showMenu(View view, int position, final MarkdownMessage data, final UIMessage message) {
        if (null == data) {
            return;
        }
        final Resources resources = view.getResources();
        final Context context = view.getContext();
        ArraysDialogFragment.OnArraysDialogItemListener OnArraysDialogItemListener = new ArraysDialogFragment.OnArraysDialogItemListener() {
            @Override
            public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        forwardMessage((android.support.v4.app.FragmentActivity) context, data);
                        break;
                }
            }
        };

        String[] items;
        items = new String[]{resources.getString(R.string.echat_dialog_item_message_send_friend)};
        ArraysDialogFragment.newInstance(null, items)
                .setArraysDialogItemListener(OnArraysDialogItemListener)
                .show(((android.support.v4.app.FragmentActivity) view.getContext()).getSupportFragmentManager());
    }
}
