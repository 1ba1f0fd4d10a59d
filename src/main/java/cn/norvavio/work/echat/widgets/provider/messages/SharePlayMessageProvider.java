/*
 * Renders share-play messages as a bubble with an access code and file name, and starts remote
 * playback when an incoming one is tapped. The SharePlayHelper comes in through the constructor
 * and is only used on click. newView caches four child views in a ViewHolder tag; bindView styles
 * the bubble by direction and then sets the texts, directly or after a short delay when either
 * text is long. getContentSummary builds the preview from a fixed label and at most 100 characters
 * of the content.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.SharePlayMessage;
import cn.norvavio.work.echat.shareplay.SharePlayHelper;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.AndroidEmoji;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class SharePlayMessageProvider extends IContainerItemProvider.MessageProvider {
    class ViewHolder{
        TextView titleView;
        TextView accessCodeView;
        TextView fileNameView;
        ImageView icon;
    }

    /**
     * Set once by the constructor; handleClick is its only user.
     */
    private SharePlayHelper shareHelper;

    public SharePlayMessageProvider(SharePlayHelper shareHelper) {
        this.shareHelper = shareHelper;
    }

    /**
     * Returns null for null data or null content. Longer content is cut to its first 100
     * characters before the label is prefixed, e.g. 150 characters become the label plus
     * characters 0 to 99; the combined text then passes through AndroidEmoji.ensure.
     */
    public Spannable buildSummary(SharePlayMessage data) {
        if (data == null)
            return null;
        String content = data.getContent();
        Context context = RongContext.getInstance();
        String access_code_label = context.getString(R.string.echat_share_play_operate);
        if (content != null) {
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(access_code_label + content));
        }
        return null;
    }

    public void bindSharePlay(View v, int position, SharePlayMessage data, UIMessage message) {
        boolean isSender = message.getMessageDirection() == Message.MessageDirection.SEND;
        ViewHolder holder = (ViewHolder) v.getTag();
        applyBubbleStyle(v, holder, isSender);

        TextView accessCodeView = holder.accessCodeView;
        TextView fileNameView = holder.fileNameView;

        // The content holds the access code and the extra holds the file name.
        String accessCode = data.getContent();
        final String fileName = data.getExtra();
        final String shareAccessCode;
        StringBuffer sb = new StringBuffer();

        // The label is prefixed to the access code, but the two text views are only written when
        // both the code and the file name are non-null.
        sb.append(v.getContext().getString(R.string.echat_access_code_labe));
        sb.append(accessCode);

        shareAccessCode = sb.toString();
        if (accessCode != null && fileName != null) {
            int accessCodeLen = accessCode.length();
            int fileNameLen = fileName.length();
            // long texts are set a little later so the list is not held up
            if (v.getHandler() != null && (accessCodeLen > 500 || fileNameLen > 500)) {
                v.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        accessCodeView.setText(shareAccessCode);
                        fileNameView.setText(fileName);
                    }
                }, 50);
            } else {
                accessCodeView.setText(shareAccessCode);
                fileNameView.setText(fileName);
            }
        }
        // The icon follows message direction and is set even when the texts were skipped.
        holder.icon.setImageResource(isSender? R.drawable.echat_ic_share_play_message_r :
                R.drawable.echat_ic_share_play_message);
    }

    /**
     * Both directions use the same color resource, so only the bubble background differs; the
     * color is resolved through the title view's Resources and applied to all three text views.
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
        textColor = holder.titleView.getResources().getColor(textColor);
        holder.titleView.setTextColor(textColor);
        holder.accessCodeView.setTextColor(textColor);
        holder.fileNameView.setTextColor(textColor);
    }


    public void handleLongClick(View v, int position, SharePlayMessage data, UIMessage message) {
    }

    public void handleClick(View v, int position, SharePlayMessage data, UIMessage message) {
        // Only messages not sent by this device react to a tap; the content is passed to the
        // helper as the access code.
        if (message.getMessageDirection() != Message.MessageDirection.SEND) {
            String accessCode = data.getContent();
            this.shareHelper.playRemote(v.getContext(), accessCode);
        }
    }

    @Override
    public void bindView(View v, int position, MessageContent content, UIMessage message) {
        bindSharePlay(v, position, (SharePlayMessage) content, message);
    }

    @Override
    public Spannable getContentSummary(MessageContent content) {
        return buildSummary((SharePlayMessage) content);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return SharePlayMessage.class;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        handleClick(view, position, (SharePlayMessage) content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        handleLongClick(view, position, (SharePlayMessage) content, message);
    }

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        ViewHolder holder = new ViewHolder();
        // The inflated view and its ViewHolder tag are what bindSharePlay and applyBubbleStyle
        // read back later.
        View view = LayoutInflater.from(context).inflate(R.layout.echat_rc_message_share_play, viewGroup, false);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.accessCodeView = (TextView) view.findViewById(R.id.access_code);
        holder.fileNameView = (TextView) view.findViewById(R.id.file_name);
        holder.icon = (ImageView) view.findViewById(R.id.ic_share_play);
        view.setTag(holder);
        return view;
    }
}
