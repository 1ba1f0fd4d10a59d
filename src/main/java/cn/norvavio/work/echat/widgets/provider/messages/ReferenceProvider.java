package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.activity.EChatReferenceMessagesActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.LinkTextView;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.BriefMessageInfo;
import io.rong.message.ReferenceMessage;

/**
 * Renders a reply that quotes other messages: the first quoted message (its sender and text) above
 * the reply. Tapped, it opens the chain of quoted messages.
 */
public class ReferenceProvider extends IContainerItemProvider.MessageProvider<ReferenceMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(24, 16, 24, 16);
        TextView quote = new TextView(context);
        quote.setId(R.id.rc_conversation_content);
        quote.setTextColor(context.getResources().getColor(R.color.rc_text_color_secondary));
        quote.setTextSize(12);
        quote.setMaxLines(2);
        layout.addView(quote);
        LinkTextView text = new LinkTextView(context);
        text.setId(android.R.id.text1);
        text.setTextColor(context.getResources().getColor(R.color.rc_text_color_primary));
        layout.addView(text);
        return layout;
    }

    @Override
    public void bindView(View v, int position, ReferenceMessage content, UIMessage message) {
        v.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND
                ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);
        BriefMessageInfo head = content.getCt_head();
        TextView quote = (TextView) v.findViewById(R.id.rc_conversation_content);
        quote.setVisibility(head == null ? View.GONE : View.VISIBLE);
        if (head != null) {
            quote.setText((head.getName() == null ? "" : head.getName() + ": ") + head.getContent());
        }
        ((TextView) v.findViewById(android.R.id.text1)).setText(content.getContent());
    }

    @Override
    public Spannable getContentSummary(ReferenceMessage data) {
        return new SpannableString(data.getContent() == null ? "" : data.getContent());
    }

    @Override
    public void onItemClick(View view, int position, ReferenceMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), EChatReferenceMessagesActivity.class);
        intent.putExtra("message", message.getMessage());
        view.getContext().startActivity(intent);
    }

    /** Held down, the reply can be quoted in turn (its chain grows by one). */
    @Override
    public void onItemLongClick(final View view, int position, ReferenceMessage content, final UIMessage message) {
        final Context context = view.getContext();
        ArraysDialogFragment.newInstance(null, new String[]{context.getString(R.string.rc_dialog_item_message_reference)})
                .setArraysDialogItemListener(new ArraysDialogFragment.OnArraysDialogItemListener() {
                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();
                        if (listener != null) {
                            listener.onMessageReference(context, view, message.getMessage());
                        }
                    }
                }).show(((FragmentActivity) context).getSupportFragmentManager());
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return ReferenceMessage.class;
    }
}
