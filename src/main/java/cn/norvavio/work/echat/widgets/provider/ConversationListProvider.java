/*
 * Renders group conversation rows for the Rong IM kit. It supplies each group's title and portrait
 * from cached team data. It inflates a row whose child views are kept in a ViewHolder tag, then
 * fills that row from a UIConversation. When binding, a draft takes the place of the last message
 * text; otherwise the kit's conversation content is shown, along with a badge for read-receipt
 * requests or mentions of the current user. A failure or sending icon goes before the text when
 * the last message's provider asks for warnings, and the block icon is hidden for each non-null
 * conversation.
 */
package cn.norvavio.work.echat.widgets.provider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.impub.message.MessageTypes;
import cn.norvavio.work.impub.team.bean.TeamBean;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.utils.ReferenceTextUtil;
import io.rong.imkit.utils.RongDateUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ReceiptMessage;
import io.rong.message.TextMessage;

/**
 * Implements both the provider tag and the provider interface, so the kit can ask one object for
 * the type, title, portrait and row views.
 */
public class ConversationListProvider implements ConversationProviderTag, IContainerItemProvider.ConversationProvider {

    /**
     * Holds a row's child views so bindConversation can read them from the view tag instead of
     * looking each one up on every bind.
     */
    class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
        ImageView msgBlockView;
        ImageView statusView;
        TextView atMeView;
    }

    @Override
    public String conversationType() {
        // Returned as the conversation type this provider is registered for.
        return "group";
    }

    @Override
    public String getTitle(String userId) {
        // When no team is cached for the id, the id itself becomes the title, so an unknown id
        // "t42" is shown as "t42".
        TeamBean teamBean = TeamInfoData.getInstance().getCachedTeamForced(userId);
        return (teamBean != null) ? teamBean.getName() : userId;
    }

    @Override
    public Uri getPortraitUri(String userId) {
        TeamBean teamBean = TeamInfoData.getInstance().getCachedTeamForced(userId);
        // Null comes back both when the team is unknown and when its avatar string is empty.
        if (teamBean != null && !TextUtils.isEmpty(teamBean.getAvatar())) {
            return Uri.parse(teamBean.getAvatar());
        } else {
            return null;
        }
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // The view is inflated with a null parent, so layout params from the XML root are not
        // applied. The holder is set as the tag, and bindConversation depends on it being there.
        View result = LayoutInflater.from(context).inflate(R.layout.echat_item_conversation, null);

        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) result.findViewById(R.id.rc_conversation_title);
        holder.timeView = (TextView) result.findViewById(R.id.rc_conversation_time);
        holder.contentView = (TextView) result.findViewById(R.id.rc_conversation_content);
        holder.msgBlockView = (ImageView) result.findViewById(R.id.rc_conversation_msg_block);
        holder.statusView = (ImageView) result.findViewById(R.id.rc_conversation_status);
        holder.atMeView = (TextView) result.findViewById(R.id.echat_conversation_at_me);

        result.setTag(holder);
        return result;
    }

    /**
     * Sets the badge beside the row and records in the conversation's extra flag whether a receipt
     * or mention badge was set. With no unread messages the badge is hidden and the flag cleared.
     * A ReceiptMessage shows the badge with a tip for its type. Otherwise, a text message
     * containing "@" plus the current nickname, or the kit's mentioned flag, shows the at-me text.
     */
    private void updateAtMeState(ViewHolder holder, UIConversation data) {
        // Hidden first so a recycled row does not keep a badge from another conversation; the
        // later branches only turn it back on.
        holder.atMeView.setVisibility(View.GONE);
        String myUid = SessionHolder.getNickname();

        MessageContent msgContent = data.getMessageContent();
        if (data.getUnReadMessageCount() == 0) {
            holder.atMeView.setVisibility(View.GONE);
            data.setExtraFlag(false);
        } else if (msgContent instanceof ReceiptMessage){
            holder.atMeView.setVisibility(View.VISIBLE);
            ReceiptMessage receiptMessage = (ReceiptMessage) msgContent;
            // The tip is only rebuilt for types MessageTypes recognises; the type's string
            // resource fills the format string.
            if (MessageTypes.isValidMessageType(receiptMessage.getType())) {
                Context ctx = holder.atMeView.getContext();
                String msgTypeValue = ctx.getString(MessageTypes.getMessageTypeRes(receiptMessage.getType()));
                String stateValue = String.format(ctx.getString(R.string.echat_receipt_messgae_tip), msgTypeValue);
                holder.atMeView.setText(stateValue);
                data.setExtraFlag(true);
            }
        } else {
            if (msgContent instanceof TextMessage) {
                String str = ((TextMessage) msgContent).getContent();
                // Example: with nickname "amy", the content "hi @amy" contains "@amy" and shows
                // the badge.
                if (!TextUtils.isEmpty(str) && str.contains("@"+myUid)){
                    // The badge was reset to GONE at the start, so this check passes here, and the
                    // return skips the mentioned-flag check below.
                    if (holder.atMeView.getVisibility() == View.GONE) {
                        holder.atMeView.setVisibility(View.VISIBLE);
                        holder.atMeView.setText(R.string.echat_message_at_me);
                        data.setExtraFlag(true);
                        return;
                    }
                }
            }
            // Reached when the content is not text or the text does not mention the nickname. The
            // kit's mentioned flag still shows the badge, but the extra flag is left as it was.
            boolean atMe = data.getMentionedFlag();
            if (atMe) {
                holder.atMeView.setVisibility(View.VISIBLE);
                holder.atMeView.setText(R.string.echat_message_at_me);
            }
        }
    }

    @Override
    public void bindView(View v, int position, Parcelable item) {
        // The kit hands rows over as Parcelable, and this provider treats each one as a
        // UIConversation.
        UIConversation data = (UIConversation) item;
        bindConversation(v, position, data);
    }

    @Override
    public boolean centerInHorizontal() {
        return false;
    }

    /**
     * Fills a row built by newView, whose tag must be a ViewHolder. A null conversation only
     * clears the three text views; otherwise the title, formatted time, content, badge and
     * send-state icon are set.
     */
    public void bindConversation(View v, int position, UIConversation uiConversation) {
        ViewHolder holder = (ViewHolder) v.getTag();
        if (uiConversation == null) {
            holder.titleView.setText(null);
            holder.timeView.setText(null);
            holder.contentView.setText(null);
        } else {
            holder.titleView.setText(uiConversation.getUIConversationTitle());
            String date = RongDateUtils.getConversationListFormatDate(uiConversation.getUIConversationTime(), v.getContext());
            holder.timeView.setText(date);
            String draft = uiConversation.getDraft();
            // A non-empty draft takes the place of the last message: the row shows the draft label
            // in the draft colour, a space, then the draft text with emoji rendered.
            if(!TextUtils.isEmpty(draft)){
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                SpannableString spannableString = new SpannableString(v.getContext().getString(R.string.rc_message_content_draft));
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(v.getContext().getResources().getColor(R.color.rc_draft_color));
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // When the draft starts with a reference span, that span is cut off so only the
                // typed text follows the label. Example: if the span ends at index 9 of a
                // 15-character draft, characters 10 to 14 remain. If it ends at the last index the
                // draft becomes empty, and an end of -1 leaves the draft whole.
                if(ReferenceTextUtil.isRefrenceTextSpannableBegin(draft,0)){
                    int end = ReferenceTextUtil.ensureRefrenceTextSpannableEnd(draft, 0);
                    if(end != -1){
                        if(end < draft.length()-1){
                            draft =  draft.substring(end+1);
                            end++;
                        }
                        else if(end == draft.length()-1){
                            draft = "";
                        }
                    }
                }
                spannableStringBuilder.append(spannableString).append(" ").append(draft);
                AndroidEmoji.ensure(spannableStringBuilder);
                holder.contentView.setText(spannableStringBuilder);
                holder.statusView.setVisibility(View.GONE);
            }else{
                boolean readReceipt = false;

                // The read-receipt switch comes from a boolean resource; if the resource is
                // missing, the exception is logged and readReceipt stays false.
                try {
                    readReceipt = v.getResources().getBoolean(R.bool.rc_read_receipt);
                } catch (Resources.NotFoundException e) {
                    RLog.e("EChatPrivateConversationProvider", "rc_read_receipt not configure in rc_config.xml");
                    e.printStackTrace();
                }
                if (readReceipt) {
                    if (uiConversation.getSentStatus() == Message.SentStatus.READ
                            && uiConversation.getConversationType().getName().equals(Conversation.ConversationType.PRIVATE.getName())) {
                        holder.statusView.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                    }
                }
                holder.statusView.setVisibility(View.GONE);
                updateAtMeState(holder, uiConversation);
                // With no draft, the kit's preformatted conversation content is shown.
                holder.contentView.setText(uiConversation.getConversationContent());
            }

            // The message provider tag for the last message's class decides whether send-state
            // warnings apply. It stays null without a kit context or message content, and then no
            // icon is drawn.
            ProviderTag tag = null;

            if (RongContext.getInstance() != null && uiConversation.getMessageContent() != null) {
                tag = RongContext.getInstance().getMessageProviderTag(uiConversation.getMessageContent().getClass());
            }

            // Only failed or sending messages whose provider enables warnings get an icon. Every
            // other row clears its compound drawables, so a recycled row drops an old icon.
            if (uiConversation.getSentStatus() != null && (uiConversation.getSentStatus() == Message.SentStatus.FAILED
                    || uiConversation.getSentStatus() == Message.SentStatus.SENDING) && tag != null && tag.showWarning()) {
                // The icon is a square whose side is the status-image dimension, truncated to
                // whole pixels.
                int right = (int) v.getContext().getResources().getDimension(R.dimen.rc_message_send_status_image_size);
                Drawable drawable = null;

                // A row showing a draft gets no send-state icon, because both branches require the
                // draft to be empty.
                if (uiConversation.getSentStatus() == Message.SentStatus.FAILED && TextUtils.isEmpty(uiConversation.getDraft())) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_send_failure);
                } else if (uiConversation.getSentStatus() == Message.SentStatus.SENDING && TextUtils.isEmpty(uiConversation.getDraft())) {
                    drawable = v.getContext().getResources().getDrawable(R.drawable.rc_conversation_list_msg_sending);
                }

                if (drawable != null) {
                    // setCompoundDrawables uses the drawable's own bounds, which is why setBounds
                    // comes first.
                    drawable.setBounds(0, 0, right, right);
                    holder.contentView.setCompoundDrawablePadding(10);
                    holder.contentView.setCompoundDrawables(drawable, null, null, null);
                }

            } else {
                holder.contentView.setCompoundDrawables(null, null, null, null);
            }

            holder.msgBlockView.setVisibility(View.GONE);
        }

    }

    @Override
    public int portraitPosition() {
        return 1;
    }
}
