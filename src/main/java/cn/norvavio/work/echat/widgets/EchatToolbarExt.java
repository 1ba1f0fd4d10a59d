/*
 * Extends the custom toolbar with a subtitle line that shows a conversation's login status. It
 * swaps in a layout that has a sub_title view. setConStatus stores the status and setTitle reads
 * it, so the status must be set before setTitle for the title and subtitle to reflect it.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.model.ConversationStatus;

public class EchatToolbarExt extends EchatToolbar {
    private ConversationStatus conStatus;

    public EchatToolbarExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EchatToolbarExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.echat_toolbar_ext, this, true);
    }

    public void showSubTitle() {
        TextView subtitle = (TextView) findViewById(R.id.sub_title);
        subtitle.setVisibility(View.VISIBLE);
    }

    public void hideSubTitle() {
        TextView subtitle = (TextView) findViewById(R.id.sub_title);
        subtitle.setVisibility(View.GONE);
    }

    public void setConStatus(ConversationStatus status) {
        conStatus = status;
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(title);

        TextView subtitleTV = (TextView) findViewById(R.id.sub_title);

        // A non-empty target id from the status replaces the title passed in.
        if (conStatus != null && !TextUtils.isEmpty(conStatus.getTargetId())) {
            titleTV.setText(conStatus.getTargetId());
        }
        // ONLINE and OFFLINE each pick their own word, and every other value falls to the unknown
        // word. All three go through the same format string. With no status, the subtitle text is
        // left as it was.
        if (conStatus != null)
            subtitleTV.setText(
                    conStatus.getLoginStatus().equals(ConversationStatus.LoginStatus.ONLINE)
                            ? String.format(
                            context.getResources().getString(
                                    R.string.echat_online_status_format),
                            context.getResources().getString(
                                    R.string.echat_online_status_online))
                            : conStatus.getLoginStatus().equals(ConversationStatus.LoginStatus.OFFLINE)
                            ? String.format(
                            context.getResources().getString(
                                    R.string.echat_online_status_format),
                            context.getResources().getString(
                                    R.string.echat_online_status_offline))
                            : String.format(
                            context.getResources().getString(
                                    R.string.echat_online_status_format),
                            context.getResources().getString(
                                    R.string.echat_online_status_unknown)));
        // Shown only when a status exists; otherwise the subtitle keeps its current visibility.
        if (conStatus != null)
            subtitleTV.setVisibility(View.VISIBLE);
    }
}
