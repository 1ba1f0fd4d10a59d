/*
 * Renders call-record notices as chat bubbles and reopens a call screen when one is tapped.
 * buildCallText composes the text from the call type, the connect type and whether the current
 * user invited, and serves both the bubble binding and the conversation summary. newView inflates
 * the layout and caches the tip TextView as the view's tag, which bindVoip reads back. handleClick
 * packs the current user, the conversation's target ID and the call type into a LaunchInfo and
 * asks UILauncher for the video UI, catching and printing any exception from the launch.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.launcher.ILauncher;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.launcher.info.LaunchInfo;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.VoipNotifyMessage;
import cn.norvavio.work.impub.utils.TimeUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class VoipNotifyMessageProvider extends IContainerItemProvider.MessageProvider {
    /**
     * Assigned in newView; the other methods get their Context from the bound view or from
     * RongContext.
     */
    private Context context;

    public Spannable buildSummary(VoipNotifyMessage data) {
        String summary = buildCallText(data);
        return new SpannableString(summary);
    }

    /**
     * Starts with the audio or video tip and appends one suffix, e.g. type 257 with connect type 1
     * and a recorded time gives the audio tip followed by the duration text holding the time
     * formatted by TimeUtils.
     */
    private String buildCallText(VoipNotifyMessage data) {
        String inviterUserId = data.getInviterID();

        boolean isSelf = false;
        // A null or empty inviter ID leaves isSelf false, so such a call uses the wording shown
        // when the other side invited.
        if (!TextUtils.isEmpty(inviterUserId))
            isSelf = SessionHolder.getUserId().equals(inviterUserId);

        String tip;
        // Type 257 selects the audio tip; every other type falls through to the video tip.
        if (data.getType() == 257)
            tip = RongContext.getInstance().getString(R.string.echat_audio_tip);
        else
            tip = RongContext.getInstance().getString(R.string.echat_video_tip);

        // connect type 1: call connected, 3: call refused, otherwise cancelled
        tip += (data.getConnectType() == 1 ? String.format
                (RongContext.getInstance().getString(R.string.echat_call_duration),
                        TimeUtils.formatDuration(data.getVoipTime())) :
                (data.getConnectType() == 3 ?
                        (isSelf?RongContext.getInstance().getString(R.string.echat_other_side_refused) :
                RongContext.getInstance().getString(R.string.echat_refuse_call)) :
                        RongContext.getInstance().getString(R.string.echat_has_cancel)));
        // For a refused call the inviter sees that the other side refused, while the invitee sees
        // the refuse-call text; any connect type other than 1 or 3 yields the cancelled text.
        return tip;
    }

    public void bindVoip(View view, int position, VoipNotifyMessage data, UIMessage message) {
        boolean isSend = message.getMessageDirection() == Message.MessageDirection.SEND;
        // The bubble shows the same text as the conversation preview built by buildSummary.
        String text = buildCallText(data);
        ViewHolder holder = (ViewHolder) view.getTag();
        applyBubbleStyle(view, holder, isSend);
        holder.tipText.setText(text);
    }

    /**
     * Both directions use the same text color resource, so only the bubble background changes with
     * direction.
     */
    public void applyBubbleStyle(View v, ViewHolder holder, boolean isSender) {
        int backgroundRes;
        int textColor;
        if (isSender) {
            textColor = R.color.echat_message_title_text_color_middle;
            backgroundRes = R.drawable.rc_ic_bubble_right;
        } else {
            textColor = R.color.echat_message_title_text_color_middle;
            backgroundRes = R.drawable.rc_ic_bubble_left;
        }

        v.setBackgroundResource(backgroundRes);
        textColor = v.getContext().getResources().getColor(textColor);
        holder.tipText.setTextColor(textColor);
    }

    public void handleLongClick(View v, int position, VoipNotifyMessage data, UIMessage message) {
    }

    public void handleClick(View v, int position, VoipNotifyMessage data, UIMessage message) {
        String targetId = message.getTargetId();
        // Both the session ID passed to LaunchInfo and the contact ID on the new UserInfo are the
        // current user's ID.
        String mGid = SessionHolder.getUserId();

        UserInfo userInfo = new UserInfo();
        userInfo.setContactId(SessionHolder.getUserId());

        // The call type is copied from the message, placed between the fixed values 4097 and 16,
        // and the conversation's target ID is passed last.
        LaunchInfo launchInfo = new LaunchInfo(
                mGid, 4097, data.getType(), 16, userInfo, targetId);

        Bundle args = new Bundle();
        args.putParcelable("channel_bean", launchInfo);
        // Any exception from the launcher is printed and swallowed, so a failed launch leaves the
        // user in the conversation with no error shown.
        try {
            UILauncher.getInstance().launch(ILauncher.UIType.VideoUI, args, v.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        bindVoip(v, position, (VoipNotifyMessage) content, message);
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return buildSummary((VoipNotifyMessage) content);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return VoipNotifyMessage.class;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        handleClick(view, position, (VoipNotifyMessage) content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        handleLongClick(view, position, (VoipNotifyMessage) content, message);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.echat_voip_tips
                , viewGroup, false);
        ViewHolder holder = new ViewHolder();
        // Only the tip TextView is cached; applyBubbleStyle and bindVoip both write into it.
        holder.tipText = (TextView) view.findViewById(R.id.echat_voip_tip_text);
        view.setTag(holder);
        return view;
    }

    @Override
    public boolean showProgress() {
        return false;
    }

    private class ViewHolder {
        TextView tipText;
    }
}
