/*
 * Displays receipt messages by handing every per-message step to a ReceiptRenderer, looked up from
 * RendererRegistry by the message's type. Binding, taps, long presses and the summary all go
 * through that same lookup. The provider itself only inflates the shared receipt layout and fills
 * a ReceiptRenderer.ViewHolder with the layout's child views, so every renderer works on the same
 * set of views. Progress indicators are turned off for these rows.
 */
package cn.norvavio.work.echat.widgets.provider.messages;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.EReceiptMessage;
import cn.norvavio.work.echat.ui.renderer.ReceiptRenderer;
import cn.norvavio.work.echat.ui.renderer.RendererRegistry;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.MessageContent;

/**
 * 收据消息提供器
 */
public class EReceiptProvider extends IContainerItemProvider.MessageProvider {

    private Context context;

    @Override
    public void bindView(View v, int p, MessageContent content, UIMessage data) {
        bindReceipt(v, p, (EReceiptMessage) content, data);
    }

    /**
     * The renderer chosen by data.getType() fills the row. Its result is used without a null
     * check, so every receipt type that can arrive needs a registered renderer.
     */
    public void bindReceipt(View v, int p, EReceiptMessage data, UIMessage content) {
        ReceiptRenderer renderer;
        renderer = RendererRegistry.getRenderer(data.getType());
        renderer.bind(v, p, data, content);
    }

    @Override
    public boolean showProgress() {
        return false;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        View v;
        ReceiptRenderer.ViewHolder holder;

        this.context = context;
        v = LayoutInflater.from(context).inflate(R.layout.echat_receipt_item_message, group, false);

        // The holder collects every view a renderer may use, including a placeholder text and two
        // padding views. It is stored as the tag of the same view that bindReceipt later passes to
        // the renderer.
        holder = new ReceiptRenderer.ViewHolder();
        holder.avatarView = (AsyncImageView) v.findViewById(R.id.rc_img);
        holder.contentView = (TextView) v.findViewById(R.id.receipt_content);
        holder.detailView = (TextView) v.findViewById(R.id.receipt_title);
        holder.statusView = (TextView) v.findViewById(R.id.receipt_extra);
        holder.placeholderView = (TextView) v.findViewById(R.id.echat_not_support_text);
        holder.dividerView = v.findViewById(R.id.left_padding);
        holder.footerView = v.findViewById(R.id.right_padding);
        holder.container = v.findViewById(R.id.echat_receipt_layout);

        v.setTag(holder);
        return v;
    }

    @Override
    public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        handleClick(view, position, (EReceiptMessage) content, message);
    }

    /**
     * Uses the same type lookup as binding, so a tap goes to the renderer that drew the row.
     */
    public void handleClick(View view, int position, EReceiptMessage content, UIMessage message) {
        ReceiptRenderer renderer;
        renderer = RendererRegistry.getRenderer(content.getType());
        renderer.openDetail(view, position, content, message);
    }

    @Override
    public void onItemLongClick(View view, int position, MessageContent content, UIMessage message) {
        handleLongClick(view, position, (EReceiptMessage) content, message);
    }

    /**
     * A long press also goes through the type lookup, so each renderer defines its own long-press
     * behaviour.
     */
    public void handleLongClick(View view, int position, EReceiptMessage content, UIMessage message) {
        ReceiptRenderer renderer;
        renderer = RendererRegistry.getRenderer(content.getType());
        renderer.onLongClick(view, position, content, message);
    }

    @Override
    public Spannable getContentSummary(MessageContent data) {
        return buildSummary((EReceiptMessage) data);
    }

    @Override
    public Class<? extends MessageContent> messageContent() {
        return EReceiptMessage.class;
    }

    /**
     * The summary text comes from the renderer, so it can differ from one receipt type to another.
     */
    public Spannable buildSummary(EReceiptMessage data) {
        ReceiptRenderer renderer;
        renderer = RendererRegistry.getRenderer(data.getType());
        return renderer.createContent(data);
    }

}
