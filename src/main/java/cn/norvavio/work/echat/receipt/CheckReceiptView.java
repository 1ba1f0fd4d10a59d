/*
 * Specialises ReceiptView for receipts that receivers either check or leave unchecked. It supplies
 * the adapter's three tab labels and builds a summary with the unchecked and checked counts in
 * red. It styles the single action button and hides the second button whenever the base class asks
 * to show it.
 */
package cn.norvavio.work.echat.receipt;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.norvavio.work.echat.R;

public class CheckReceiptView extends ReceiptView {

    public CheckReceiptView(Context context) {
        super(context);
    }

    @Override
    protected void initTabTitles() {
        // The answered, pending and refused labels are set on the shared adapter before the base
        // class hands it the receiver list.
        adapter.setAnsweredText(context.getString(R.string.echat_checked));
        adapter.setPendingText(context.getString(R.string.echat_no_checked));
        adapter.setRefusedText(context.getString(R.string.echat_refused));
    }


    @Override
    protected void setCheckStateText(TextView checkStateText, int currentAnsweredCount,
            int currentRefusedCount, int currentPendingCount) {
        String titleFormat = context.getString(R.string.echat_count_people);
        // Refused receivers count as not checked, and the pending and refused arguments are
        // ignored. Example: 10 receivers with 6 answered and 1 refused gives 4 not checked and 6
        // checked.
        int noCheckedCount = ackUsers.size() - currentAnsweredCount;
        String noCheckedStr = String.format(titleFormat, noCheckedCount);
        String checkedStr = String.format(titleFormat, currentAnsweredCount);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // When every receiver has checked, one plain message replaces the two-count summary, and
        // no red span is added.
        if (noCheckedCount == 0) {
            builder.append(context.getString(R.string.echat_all_member_checked));
        } else {
            int alertColor = getResources().getColor(R.color.echat_text_red);

            builder.append(noCheckedStr);
            // The first red span covers only the formatted unchecked count, from offset 0 to the
            // current length.
            builder.setSpan(new ForegroundColorSpan(alertColor), 0, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append(context.getString(R.string.echat_no_checked_comma));
            // Records where the checked count starts, so the second red span covers just that
            // count and not the comma label before it.
            int start = builder.length();
            builder.append(checkedStr);
            builder.setSpan(new ForegroundColorSpan(alertColor), start, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(context.getString(R.string.echat_checked));
        }

        checkStateText.setText(builder);
    }

    @Override
    protected void updatePositiveButton(TextView button, boolean needEnable,
            boolean isDeleted) {
        // The button is made visible here even though the base class only calls this after its own
        // visibility check.
        button.setVisibility(VISIBLE);
        if (needEnable) {
            // An enabled button reads "check" in blue, or "abort" in black for a deleted receipt.
            // This writes to the positiveButton field, which is the same view the base class
            // passes in.
            positiveButton.setTextColor(isDeleted ? getResources().getColor(R.color.echat_text_black) : getResources().getColor(R.color.echat_text_blue));
            positiveButton.setText(isDeleted ? R.string.echat_receipt_abort : R.string.echat_receipt_check);
            positiveButton.setEnabled(true);
        } else {
            // A disabled button is gray and reads "checked", or "abort" for a deleted receipt.
            positiveButton.setTextColor(getResources().getColor(R.color.echat_text_gray_unused));
            positiveButton.setText(isDeleted ? R.string.echat_receipt_abort : R.string.echat_checked);
            positiveButton.setEnabled(false);
        }
    }

    @Override
    protected void updateNegativeButton(TextView button, boolean needEnable,
            boolean isDeleted) {
        // Check receipts have one action, so the negative button is hidden whatever the flags say.
        button.setVisibility(GONE);
    }
}
