/*
 * Fallback renderer that RendererRegistry creates anew for each type without a registered
 * renderer. Instead of the normal content it hides the container and shows a "not supported"
 * placeholder, with no-icon bubble variants and the text color chosen by direction. createContent
 * returns the same string, and openDetail does nothing, so tapping opens no detail screen.
 */
package cn.norvavio.work.echat.ui.renderer;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.message.EReceiptMessage;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;

public class UnsupportedRenderer extends ReceiptRenderer {

    @Override
    protected int getIconResource(int type, boolean isLeft) {
        // Never reached through bind, which is overridden and sets no icon.
        return 0;
    }

    @Override
    public Spannable createContent(EReceiptMessage context) {
        String values = RongContext.getInstance().getString(R.string.echat_not_support_message);
        return new SpannableString(values);
    }

    @Override
    public void bind(View view, int position, EReceiptMessage message, UIMessage uiMessage) {
        // Same direction rule as the base: sent messages use the right-side no-icon bubble.
        boolean isLeft = uiMessage.getMessageDirection() == Message.MessageDirection.SEND;
        view.setBackgroundResource(isLeft? R.drawable.rc_ic_bubble_no_right : R.drawable.rc_ic_bubble_no_left);
        ViewHolder holder = (ViewHolder)view.getTag();
        // Hiding the container and showing the placeholder replaces the whole normal layout inside
        // the bubble.
        holder.container.setVisibility(View.GONE);
        int color = isLeft ? 0xFFFFFFFF :
                view.getContext().getResources().getColor(R.color.echat_text_black);
        holder.placeholderView.setVisibility(View.VISIBLE);
        holder.placeholderView.setTextColor(color);
        holder.placeholderView.setText(R.string.echat_not_support_message);
    }

    @Override
    protected void bindContent(View contentView, EReceiptMessage message, boolean isLeft) {
    }

    @Override
    public void openDetail(View view, int position, EReceiptMessage message, UIMessage uiMessage) {
    }
}
