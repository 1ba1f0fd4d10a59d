/*
 * Colors parts of a TextView's text from a mask string in which each '1' marks a highlighted
 * character position. One SpannableStringBuilder is reused across calls. The highlight color is
 * read once from a color resource in the constructor.
 */
package cn.norvavio.work.contact.highlight;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;


/**
 * 关键字高亮
 */
public class KeywordHighlighter {
    private int highlightColor;
    private SpannableStringBuilder spannable;

    public KeywordHighlighter(Context context) {
        highlightColor = context.getResources().getColor(R.color.contact__text_color_highlight_light);
        spannable = new SpannableStringBuilder();
    }

    public void highlight(String mask, String replace, TextView textView) {
        // A mask of "-1" returns at once, leaving the TextView's current text untouched.
        if ("-1".equals(mask))
            return;

        // Clearing the shared builder drops both the old text and its old spans before the new
        // text is appended.
        spannable.clear();
        spannable.append(replace);
        char[] highlightChars = mask.toCharArray();
        boolean isHighlight = false;
        int start = 0;
        // Each run of '1' becomes one span. For the mask "0110", the run opens at i=1 and closes
        // when i=3 reads '0', giving a span from 1 to 3 (exclusive).
        for (int i = 0; i < highlightChars.length; i++) {
            if (highlightChars[i] == '1') {
                //高亮
                if (!isHighlight) {
                    isHighlight = true;
                    start = i;
                }
            } else {
                if (isHighlight) {
                    spannable.setSpan(new ForegroundColorSpan(highlightColor), start, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    isHighlight = false;
                }
            }
        }

        // A run that reaches the end of the mask is closed here. The mask "011" gives a span from
        // 1 to 3.
        if (isHighlight) {
            spannable.setSpan(new ForegroundColorSpan(highlightColor), start, highlightChars.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannable);
    }

}
