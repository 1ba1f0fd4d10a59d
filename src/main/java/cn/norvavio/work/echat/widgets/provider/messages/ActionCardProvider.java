/*
 * Renders action-card chat messages in the Rong IM conversation list. newView inflates the row and
 * stores an ActionCardHolder as the view's tag, and bindView later reads that tag, picks a bubble
 * background and hands the message to the card view. A tap on a card without buttons opens its
 * single URL in the public web activity. A long press on such a card offers a one-item dialog that
 * forwards the message through a contact picker. newView must run before any tap, because it saves
 * the Context that openSingleUrl uses.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.webview.pub.PublicWebActivity;
import cn.norvavio.work.echat.ActionCardView;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.ActionCardMessage;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.ArraysDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class ActionCardProvider extends IContainerItemProvider.MessageProvider {

    private static final String TAG = ActionCardProvider.class.getSimpleName();

    private Context context;
    private int density;

    /**
     * Per-row cache kept in the view's tag. messageId records which message the row last bound, so
     * binding the same message again leaves the card untouched.
     */
    class ActionCardHolder {
        ActionCardView<ActionCardMessage> cardView;
        int messageId;
    }

    /**
     * Only cards whose button list is null react to a tap, and only when singleURL is non-empty.
     * The activity is launched from the Context saved by newView, not from the clicked view's own
     * Context.
     */
    public void openSingleUrl(View v, final int p, final ActionCardMessage content, UIMessage data) {
        if (content != null) {
            if (content.getBtns() == null) {
                if (!TextUtils.isEmpty(content.getSingleURL())) {
                    PublicWebActivity.launch(context, content.getSingleURL(), false);
                }
            }
        }
    }

    /**
     * Puts the message into a Bundle as a parcelable under the forward-content key and opens the
     * address-book picker. The picker's result comes back to the activity's onActivityResult under
     * request code 2.
     */
    private void forwardMessage(final FragmentActivity fa, MessageContent content) {
        Intent intent;
        Bundle bundle;
        bundle = new Bundle();
        bundle.putParcelable("key_retransmission_content", content);
        intent = AddressBookIntents.selectIntentWithMax(false, 6);
        intent.putExtra("select_custom_data", bundle);
        fa.startActivityForResult(intent, 2);
    }

    /**
     * Long-press menu, shown only for cards whose button list is null. The dialog has a single
     * entry, so which == 0 means forward and any other index does nothing. The view's Context must
     * be a FragmentActivity, because both the listener and the fragment-manager lookup cast it.
     */
    public void showForwardDialog(View v, final int p, final ActionCardMessage content, final UIMessage data) {
        if (content != null) {
            if (content.getBtns() == null) {
                Resources r;
                ArraysDialogFragment.OnArraysDialogItemListener listener;
                // This local shadows the field, so the forward runs from the long-pressed view's
                // own activity.
                final Context context;

                r = v.getResources();
                context = v.getContext();
                listener = new ArraysDialogFragment.OnArraysDialogItemListener() {

                    @Override
                    public void OnArraysDialogItemClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case 0:
                            forwardMessage((FragmentActivity) context, content);
                            break;
                        default:
                            break;
                        }
                    }
                };
                ArraysDialogFragment.newInstance(null, new String[]{r.getString(R.string.echat_dialog_item_message_send_friend)}).setArraysDialogItemListener(listener).show(((FragmentActivity) v.getContext()).getSupportFragmentManager());
            }
        }
    }

    @Override
    public void bindView(View v, int p, MessageContent content, UIMessage data) {
        bindActionCard(v, p, (ActionCardMessage) content, data);
    }

    /**
     * Rebinds only when the row now holds a different message id than last time. Sent messages get
     * the right-hand bubble. A received card with no buttons gets the selector background, which
     * matches the tap handling in openSingleUrl. A received card with buttons gets the left
     * bubble.
     */
    public void bindActionCard(View v, int p, ActionCardMessage c, UIMessage data) {
        ActionCardHolder h;
        FrameLayout.LayoutParams params;

        // Assumes the view came from newView; any other tag makes this cast fail.
        h = (ActionCardHolder) v.getTag();

        if (h.messageId != data.getMessageId()) {
            h.messageId = data.getMessageId();
            // Each newly bound message resets the row to wrap its content in both directions.
            params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            if (data.getMessageDirection() == Message.MessageDirection.SEND) {
                h.cardView.setBackgroundResource(R.drawable.rc_ic_bubble_right);
            } else {
                if (c.getBtns() == null) {
                    h.cardView.setBackgroundResource(R.drawable.echat_action_layout_selector);
                } else {
                    h.cardView.setBackgroundResource(R.drawable.rc_ic_bubble_left);
                }
            }
            v.setLayoutParams(params);

            h.cardView.bind(c, data.getMessageId());
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v;
        ActionCardHolder h;

        // The Context is kept on the provider, so later taps on any row use the most recent one
        // saved here.
        this.context = context;
        // The display density is truncated to an int, so a density of 2.75 becomes 2.
        density = (int) this.context.getResources().getDisplayMetrics().density;
        h = new ActionCardHolder();
        v = LayoutInflater.from(context).inflate(R.layout.rc_item_actioncard_message, group, false);
        h.cardView = (ActionCardView<ActionCardMessage>) v.findViewById(R.id.actionCardView);
        v.setTag(h);
        return v;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage data) {
        openSingleUrl(view, position, (ActionCardMessage) content, data);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage data) {
        showForwardDialog(view, position, (ActionCardMessage) content, data);
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return buildSummary((ActionCardMessage) data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return ActionCardMessage.class;
    }

    /**
     * Returns null when the message is null or its title is null or empty, so such cards add no
     * summary text.
     */
    public Spannable buildSummary(ActionCardMessage data) {
        if (data != null && !TextUtils.isEmpty(data.getTitle())) {
            return new SpannableString(data.getTitle());
        }
        return null;
    }

}
