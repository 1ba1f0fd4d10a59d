/*
 * Renders centred system notices about receipts and votes, turning one word of each notice into a
 * clickable span. bindNotify tags the tip view with the message, then routes by type: unsupported
 * types get a fixed text, type 3 goes to bindVoteNotify and the rest to bindReceiptNotify, and
 * each of those switches on the operation type. When a receipt confirmation does not carry the
 * operator's name, fetchNicknameAndBind requests it and rebinds only if the tip view is still
 * tagged with the same message. Clicking a receipt span opens EReceiptActivty through the Context
 * kept from newView; clicking a vote span passes the vote and receipt IDs to Uploader.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickableSpan;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.upload.Uploader;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.EReceiptActivty;
import cn.norvavio.work.echat.message.ReceiptNotifyMessage;
import cn.norvavio.work.echat.message.receipt.VoteExtra;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;
import cn.norvavio.work.impub.message.MessageTypes;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.network.requests.GetIMUserInfoRequest;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class ReceiptNotifyMessageProvider extends IContainerItemProvider.MessageProvider {
    /**
     * Assigned in newView; openReceiptActivity and the vote span's Uploader call both read it, so
     * they depend on newView having run.
     */
    private Context context;

    /**
     * Produces the two-name form that bindReceiptNotify splits again, e.g. ("a", "b") gives "a|b";
     * a bar inside either name would yield more than two parts on the way back.
     */
    public static String joinWithBar(String first, String second) {
        return first + "|" + second;
    }

    /**
     * Returns null for null or empty text, otherwise splits on a literal bar (escaped because
     * split takes a regex). String.split drops trailing empty parts, so "a|" gives one element
     * while "|b" gives two with an empty first one.
     */
    public static String[] splitWithBar(String text) {
        String[] res = null;
        if (!TextUtils.isEmpty(text)) {
            res = text.split("\\|");
        }
        return res;
    }

    /**
     * Operation 1 shows a deletion notice, operation 2 a join notice with the vote word clickable;
     * other operation values set no text here.
     */
    private void bindVoteNotify(final View v, final ReceiptNotifyMessage data, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String sender = data.getSenderID();
        String operator = data.getOperatorUserId();
        boolean isSelf = SessionHolder.getUserId().equals(sender);
        int operation = data.getOprType();
        Context context = v.getContext();
        String msg = context.getString(R.string.echat_vote_join_notify_msg);
        final String tempVoteName = context.getString(R.string.echat_vote);
        switch (operation) {
            case 1:
                String notifyMsg = context.getString(R.string.echat_vote_delete);
                // isSelf means the current user sent the notice; in that case the deletion text
                // names "you", otherwise the sender's name from UserInfoLoader. If no user info is
                // found, the format string is shown without its placeholder filled.
                if (isSelf) {
                    notifyMsg = String.format(notifyMsg, context.getString(R.string.echat_you));
                } else {
                    UserInfo userInfo = UserInfoLoader.getInstance().getUserInfo(data.getSenderID());
                    if (userInfo != null) {
                        notifyMsg = String.format(notifyMsg, userInfo.getName());
                    }
                }
                holder.tipView.setText(notifyMsg);
                break;
            case 2:
                String nickname = context.getString(R.string.echat_you);
                // The name defaults to "you" and is replaced only when the current user is the
                // sender and a different user performed the operation, using that operator's
                // loaded name when available.
                if (isSelf && !data.getOperatorUserId().equals(sender)) {
                    UserInfo userInfo = UserInfoLoader.getInstance().getUserInfo(data.getOperatorUserId());
                    if (userInfo != null) {
                        nickname = userInfo.getName();
                    }
                }

                // Fills the join template with the name first and the vote word second.
                msg = String.format(msg, nickname, tempVoteName);
                // The span covers the first occurrence of the vote word in the formatted text,
                // e.g. with a vote word of length 4 found at index 10 it covers 10 to 14.
                int start = msg.indexOf(tempVoteName);
                int end = start + tempVoteName.length();
                SpannableString spannableString = new SpannableString(msg);
                DebouncedClickableSpan clickableSpan = new DebouncedClickableSpan() {
                    @Override
                    public void onDebouncedClick(View widget) {
                        //open vote
                        String extra = data.getExtra();
                        // The extra is parsed into a VoteExtra from its bytes; nothing happens
                        // when the extra or the parsed vote ID is empty.
                        if (!TextUtils.isEmpty(extra)) {
                            VoteExtra voteExtra = new VoteExtra(extra.getBytes());
                            String voteID = voteExtra.getId();
                            if (!TextUtils.isEmpty(voteID)) {
                                // Uses the provider's Context from newView rather than the clicked
                                // widget's.
                                Uploader.upload(ReceiptNotifyMessageProvider.this.context, voteID, data.getReceiptID());
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // Replaces the default link look with a fixed ARGB color and no underline;
                        // the same styling is used for receipt spans.
                        ds.setColor(0xff35a0ed);
                        ds.setUnderlineText(false);
                    }
                };

                spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                holder.tipView.setText(spannableString);
                // Without LinkMovementMethod the TextView would not deliver touches to the
                // clickable span.
                holder.tipView.setMovementMethod(LinkMovementMethod.getInstance());
                break;
        }
    }

    /**
     * Operation 2 builds a confirmation or progress notice with the receipt type name clickable;
     * operation 1 builds an abort notice with plain text.
     */
    private void bindReceiptNotify(View v, ReceiptNotifyMessage data, final UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        String sender = data.getSenderID();
        String operator = data.getOperatorUserId();
        boolean isSelf = SessionHolder.getUserId().equals(sender);
        int operation = data.getOprType();
        Context context = v.getContext();
        switch (operation) {
            case 2:
                String extra = data.getExtra();
                // The extra is read as the count still to check; a null or non-numeric extra
                // leaves -1, which counts as not zero. For the sender, "0" selects the all-checked
                // text, while "3" or "abc" select the check text; non-senders always get the
                // confirm tip.
                int remindCount = -1;
                try {
                    remindCount = Integer.parseInt(extra);
                } catch (NumberFormatException e) {

                }
                final String receiptName = context.getString(MessageTypes.getMessageTypeRes(data.getType()));
                String msg;
                if (!isSelf) {
                    msg = v.getContext().getString(R.string.echat_receipt_confirm_tip);
                } else {
                    if (remindCount != 0) {
                        msg = context.getString(R.string.echat_receipt_check_msg);
                    } else {
                        msg = context.getString(R.string.echat_receipt_all_checked);
                    }
                }
                //format nick name
                final String operatorName;
                // The message text carries two names joined by a bar: the sender reads the second,
                // everyone else the first. Any other number of parts, or null text, leaves the
                // name empty.
                String[] nickPair = splitWithBar(data.getMessage());
                if (nickPair != null && nickPair.length == 2) {
                    operatorName = isSelf ? nickPair[1] : nickPair[0];
                } else {
                    operatorName = "";
                }
                if (TextUtils.isEmpty(operatorName)) {
                    // name not carried by the message: load it and bind again when it arrives
                    String senderID = isSelf ? operator : sender;
                    // Asks for the operator's name when the current user sent the notice,
                    // otherwise the sender's, matching which half of the pair would have been
                    // used.
                    fetchNicknameAndBind(data, holder.tipView, msg, receiptName, senderID);
                }

                // Binds right away even with an empty name, so the notice shows at once; a later
                // successful lookup rebinds the same view with the real name.
                bindClickableText(data, holder.tipView, msg, receiptName, operatorName);
                break;
            case 1:
                String displayName = context.getString(MessageTypes.getMessageTypeRes(data.getType()));
                String msgText;
                if (isSelf) {
                    // The sender's abort text takes only the type name; the receiver's takes the
                    // message text first and the type name second.
                    msgText = String.format(context.getString(R.string.echat_receipt_abort_msg), displayName);
                } else {
                    msgText = String.format(context.getString(R.string.echat_receipt_abort_msg_reciver), data.
                            getMessage(), displayName);
                }
                holder.tipView.setText(msgText);
                break;
        }
    }

    /**
     * The request is tagged with this provider's hashCode before it is queued, and the callback
     * captures the view, message and texts needed to rebind.
     */
    private void fetchNicknameAndBind(final ReceiptNotifyMessage message, final TextView view,
                                      final String tip, final String typeName, String userId) {
        final GetIMUserInfoRequest imUserInfoRequest = new GetIMUserInfoRequest(userId);
        imUserInfoRequest.setTag(hashCode());
        imUserInfoRequest.addResultCallback(new IResponseCtrl.ResultCallback<UserInfoListHolder>() {
            @Override
            public void onResult(UserInfoListHolder response) {
                if (response != null && response.getUsers() != null
                        && view.getTag(R.id.echat_receipt_tip) == message) {
                    List<UserInfo> users = response.getUsers();
                    // Only the first returned user is used, and its nickname (not its name) fills
                    // the notice; an empty list leaves the notice as first bound.
                    if (users.size() > 0) {
                        UserInfo user = users.get(0);
                        String operatorName = user.getNickname();
                        bindClickableText(message, view, tip, typeName, operatorName);
                    }
                }
            }
        });
        RequestLoader2.getInstance().addRequest(imUserInfoRequest);
    }

    /**
     * Same extras as the receipt bubble's click: cached user info for the sender, the type and the
     * receipt ID, sent to EReceiptActivty through the stored Context.
     */
    private void openReceiptActivity(String receiptId, String sender, int type) {
        Intent intent = new Intent(context, EReceiptActivty.class);
        intent.putExtra("receipt_sender", RongContext.getInstance().getUserInfoFromCache
                (sender));
        intent.putExtra("receipt_type", type);
        intent.putExtra("receipt_id", receiptId);
        context.startActivity(intent);
    }

    private void bindClickableText(final ReceiptNotifyMessage message, final TextView view, final String tip,
                                   String typeName, String operatorName) {
        // The template takes the operator name first and the type name second; the span then
        // covers the first occurrence of the type name, so a name that contains the type name
        // moves the span onto the name.
        String msg = String.format(tip, operatorName, typeName);
        final int start = msg.indexOf(typeName);
        final int end = start + typeName.length();
        SpannableString spannableString = new SpannableString(msg);
        DebouncedClickableSpan clickableSpan = new DebouncedClickableSpan() {
            @Override
            public void onDebouncedClick(View widget) {
                // Reads IDs from the captured message at click time, so each span opens the
                // receipt it was built for, even after rebinding.
                openReceiptActivity(message.getReceiptID(), message.getSenderID(), message.getType());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xff35a0ed);
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setText(spannableString);
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Uses RongContext for strings, so it needs no view. Valid types get the abort tip for
     * operation 1, otherwise the sender or receiver tip depending on whether the current user sent
     * it, each formatted with the type's display name; invalid types get the not-supported text.
     */
    public Spannable buildSummary(ReceiptNotifyMessage data) {
        String summary;
        if (MessageTypes.isValidMessageType(data.getType())) {
            String sender = data.getSenderID();
            boolean isSender = SessionHolder.getUserId().equals(sender);
            int operation = data.getOprType();
            int res;
            if (operation == 1) {
                res = R.string.echat_receipt_conversion_abort_tip;
            } else {
                res = isSender ? R.string.echat_receipt_conversion_sender_tip :
                        R.string.echat_receipt_conversion_receiver_tip;
            }
            String msgTip = RongContext.getInstance().getString(res);
            String typeString = RongContext.getInstance().getString(MessageTypes.getMessageTypeRes(data.getType()));
            summary = String.format(msgTip, typeString);
        } else {
            summary = RongContext.getInstance().getString(R.string.echat_not_support_message);
        }
        return new SpannableString(summary);
    }

    public void bindNotify(View v, int position, ReceiptNotifyMessage data, UIMessage message) {
        ViewHolder holder = (ViewHolder) v.getTag();
        // Set before any branching so every bind, including unsupported types, updates the tag
        // that fetchNicknameAndBind checks when its result arrives.
        holder.tipView.setTag(R.id.echat_receipt_tip, data);
        int type = data.getType();
        if (!MessageTypes.isValidMessageType(type)) {//not support now
            String msg = v.getContext().getString(R.string.echat_not_support_message);
            holder.tipView.setText(msg);
        } else {
            if (type == 3) {//type 3 is a vote
                bindVoteNotify(v, data, message);
            } else {
                bindReceiptNotify(v, data, message);
            }
        }
    }

    public void handleLongClick(View v, int position, ReceiptNotifyMessage data, UIMessage message) {
    }

    public void handleClick(View v, int position, ReceiptNotifyMessage data, UIMessage message) {
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        bindNotify(v, position, (ReceiptNotifyMessage) content, message);
    }

    @Override
    public boolean centerInHorizontal() {
        return true;
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return buildSummary((ReceiptNotifyMessage) content);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return ReceiptNotifyMessage.class;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        handleClick(view, position, (ReceiptNotifyMessage) content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        handleLongClick(view, position, (ReceiptNotifyMessage) content, message);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.echat_receipt_notify_layout
                , viewGroup, false);
        ViewHolder holder = new ViewHolder();
        // Only the tip view is cached; every notice kind writes into this one TextView.
        holder.tipView = (TextView) view.findViewById(R.id.echat_receipt_tip);
        view.setTag(holder);
        return view;
    }

    @Override
    public boolean showPortrait() {
        return false;
    }

    @Override
    public boolean showProgress() {
        return false;
    }

    private class ViewHolder {
        TextView tipView;
    }
}
