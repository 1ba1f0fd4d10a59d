package cn.norvavio.work.echat.ui.renderer;

import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.EReceiptMessage;
import cn.norvavio.work.impub.message.MessageTypes;

import io.rong.imkit.model.UIMessage;

/**
 * 回执、提醒、会议消息: the type's icon and name over the content, as the receipt rows show them.
 */
public class DefaultRenderer extends ReceiptRenderer {

    @Override
    public void bind(View view, int position, EReceiptMessage message, UIMessage uiMessage) {
        // the row may have shown an unsupported receipt before
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.container.setVisibility(View.VISIBLE);
        holder.placeholderView.setVisibility(View.GONE);
        super.bind(view, position, message, uiMessage);
    }

    @Override
    protected int getIconResource(int type, boolean isLeft) {
        if (type == 0) {
            return isLeft ? R.drawable.receipt_title_white : R.drawable.receipt_title_blue;
        }
        return isLeft ? R.drawable.reminder_title_white : R.drawable.reminder_title_blue;
    }

    @Override
    protected void bindContent(View contentView, EReceiptMessage message, boolean isLeft) {
        TextView title = (TextView) contentView;
        title.setTextColor(isLeft ? 0xFFFFFFFF : contentView.getContext().getResources().getColor(R.color.echat_text_black));
        title.setText(MessageTypes.getMessageTypeRes(message.getType()));
    }
}
