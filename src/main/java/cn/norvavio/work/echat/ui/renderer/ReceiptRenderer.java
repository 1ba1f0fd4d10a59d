/*
 * Abstract base for drawing a receipt message into a bubble view whose tag holds a ViewHolder.
 * bind records the type, picks the bubble by direction and asks the subclass for the icon. It then
 * fills the detail view through bindContent, the content text through styleText and the status
 * through styleExtra, and subclasses override these hooks. openDetail starts EReceiptActivty with
 * the cached sender, type and receipt id. RendererRegistry shares one DefaultRenderer across types
 * 0 to 2.
 */
package cn.norvavio.work.echat.ui.renderer;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.echat.EReceiptActivty;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.EReceiptMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imlib.model.Message;

/**
 * 合同消息的view层基类
 */
public abstract class ReceiptRenderer {
    /**
     * Overwritten at the start of every bind, so with a shared instance it reflects only the
     * message bound most recently.
     */
    protected int type;

    /**
     * 提供配图
     * @param isLeft 消息是否由本方发送
     */
    abstract protected int getIconResource(int type, boolean isLeft);

    /**
     * 构造消息内容
     */
    public Spannable createContent(EReceiptMessage m) {
        String content = m.getContent();
        // Plain text with no spans; subclasses may build richer content.
        return new SpannableString(content);
    }

    public void bind(View view, int position, EReceiptMessage message, UIMessage uiMessage) {
        // toggle icon and background
        type = message.getType();
        // The view tag must already be a ReceiptRenderer.ViewHolder, or the cast fails.
        ViewHolder holder = (ViewHolder) view.getTag();
        // left or right?
        boolean isLeft = uiMessage.getMessageDirection() == Message.MessageDirection.SEND;
        // Sent messages (isLeft true) get the right bubble, and received messages get the left
        // one.
        view.setBackgroundResource(isLeft ? R.drawable.rc_ic_bubble_right : R.drawable.rc_ic_bubble_left);

        int iconResource = getIconResource(type, isLeft);
        holder.avatarView.setImageResource(iconResource);
        // detail
        bindContent(holder.detailView, message, isLeft);
        // text content
        styleText(holder.contentView, message, isLeft);
        // extra
        styleExtra(holder.statusView, message, isLeft);
    }

    abstract protected void bindContent(View contentView, EReceiptMessage message, boolean isLeft);

    /**
     * 打开合同消息详情页.
     */
    public void openDetail(View view, int position, EReceiptMessage message, UIMessage uiMessage) {
        // Extras keys receipt_sender, receipt_type and receipt_id are what the detail screen
        // reads; the sender comes from the Rong user cache.
        Intent intent = new Intent(view.getContext(), EReceiptActivty.class);
        intent.putExtra("receipt_sender", RongContext.getInstance().getUserInfoFromCache(message.getSender()));
        intent.putExtra("receipt_type", message.getType());
        intent.putExtra("receipt_id", message.getReceiptID());
        view.getContext().startActivity(intent);
    }

    /**
     * 长按事件监听
     */
    public void onLongClick(View view, int position, EReceiptMessage message, UIMessage uiMessage) {
        // for overrides
    }

    protected void styleText(View contentView, EReceiptMessage message, boolean isLeft) {
        TextView textView = (TextView) contentView;
        // Sent messages use white text and received ones use the black color resource.
        textView.setTextColor(isLeft ? 0xFFFFFFFF :
                contentView.getContext().getResources().getColor(R.color.echat_text_black));
        // Content is kept to one line and cut with an ellipsis at the end.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(message.getContent());
    }

    protected void styleExtra(View extraView, EReceiptMessage message, boolean isLeft) {
        // for overrides
    }

    /**
     * Filled by whoever creates the item view. The base bind uses avatarView, detailView,
     * contentView and statusView, while UnsupportedRenderer uses container and placeholderView.
     */
    public static class ViewHolder {
        /** 消息体 */
        public View container;
        /** "头像": 实际是icon */
        public AsyncImageView avatarView;
        /** 消息内容 */
        public TextView contentView;
        public TextView statusView;
        public TextView detailView;
        public View dividerView;
        /** 不支持的消息的提示文案 */
        public TextView placeholderView;
        public View footerView;
    }
}
