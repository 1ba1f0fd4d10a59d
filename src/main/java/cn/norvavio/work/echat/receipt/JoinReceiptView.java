/*
 * Specialises ReceiptView for receipts that receivers can join or decline. It sets the joined,
 * unchecked and declined tab labels and builds a summary with all three counts in red. Its two
 * buttons carry the join and decline labels, and the decline button is hidden for deleted
 * receipts.
 */
package cn.norvavio.work.echat.receipt;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.norvavio.work.echat.R;

public class JoinReceiptView extends ReceiptView {

    public JoinReceiptView(Context context) {
        super(context);
    }

    @Override
    protected void initTabTitles() {
        adapter.setAnsweredText(context.getString(R.string.echat_join));
        adapter.setPendingText(context.getString(R.string.echat_no_checked));
        adapter.setRefusedText(context.getString(R.string.echat_unjoin));
    }

    @Override
    protected void setCheckStateText(TextView checkStateText, int currentAnsweredCount,
            int currentRefusedCount, int currentPendingCount) {
        String titleFormat = context.getString(R.string.echat_count_people);

        // Unlike the check variant, all three counts passed in from countCheckStates are shown, so
        // a refused receiver appears in its own count and not among the pending ones.
        String pendingText = String.format(titleFormat, currentPendingCount);
        String refusedText = String.format(titleFormat, currentRefusedCount);
        String answeredText = String.format(titleFormat, currentAnsweredCount);

        SpannableStringBuilder builder = new SpannableStringBuilder();

        int alertColor = getResources().getColor(R.color.echat_text_red);

        // The summary is built in the order pending, refused, answered; each count is red and is
        // followed by its plain label.
        builder.append(pendingText);
        builder.setSpan(new ForegroundColorSpan(alertColor), 0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(context.getString(R.string.echat_no_checked_comma));

        // Each span starts at the builder's length just before its count is appended, so only the
        // numbers are colored and the labels between them are not.
        int start = builder.length();
        builder.append(refusedText);
        builder.setSpan(new ForegroundColorSpan(alertColor), start, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(context.getString(R.string.echat_unjoin_comma));
        start = builder.length();
        builder.append(answeredText);
        builder.setSpan(new ForegroundColorSpan(alertColor), start, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(context.getString(R.string.echat_join));

        checkStateText.setText(builder);
    }


    @Override
    protected void updatePositiveButton(TextView button, boolean needEnable,
            boolean isDeleted) {
        // The button always shows, always reads "join" unless the receipt is deleted, and only
        // needEnable switches its color and enabled state.
        button.setVisibility(VISIBLE);
        if (needEnable) {
            // Enabled: blue text, or black text with the abort label for a deleted receipt.
            positiveButton.setTextColor(isDeleted ? getResources().getColor(R.color.echat_text_black) : getResources().getColor(R.color.echat_text_blue));
            positiveButton.setText(isDeleted ? R.string.echat_receipt_abort : R.string.echat_join);
            positiveButton.setEnabled(true);
        } else {
            positiveButton.setTextColor(getResources().getColor(R.color.echat_text_gray_unused));
            positiveButton.setText(isDeleted ? R.string.echat_receipt_abort : R.string.echat_join);
            positiveButton.setEnabled(false);
        }
    }

    @Override
    protected void updateNegativeButton(TextView button, boolean needEnable,
            boolean isDeleted) {
        // A deleted receipt hides the decline button completely, whatever needEnable says.
        if (isDeleted) {
            button.setVisibility(GONE);
        } else {
            button.setVisibility(VISIBLE);
            // Enabled, the decline button is blue; disabled, it is gray and cannot be clicked. Its
            // label is the same in both states.
            if (needEnable) {
                negativeButton.setTextColor(getResources().getColor(R.color.echat_text_blue));
                negativeButton.setText(R.string.echat_unjoin);
                negativeButton.setEnabled(true);
            } else {
                negativeButton.setTextColor(getResources().getColor(R.color.echat_text_gray_unused));
                negativeButton.setText(R.string.echat_unjoin);
                negativeButton.setEnabled(false);
            }
        }
    }
}
