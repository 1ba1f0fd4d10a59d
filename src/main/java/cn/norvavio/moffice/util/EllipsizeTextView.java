/*
 * Keeps the untruncated text and, on the next draw, replaces the shown text with a version cut to
 * the max line count and ending in "...". onTextChanged and setMaxLines only mark the text
 * pending. onDraw then runs applyEllipsis once the width is known; it measures with StaticLayout
 * and sets the result under the settingText guard. It also applies a one-shot highlight span and
 * tells listeners when the ellipsized state flips.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.norvavio.moffice.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ellipsize text to n max lines. always remember to set max lines! (Only strict ellipsize is
 * supported. The line will end with "..." no matter what the original text is.)
 */
public class EllipsizeTextView extends TextView {

    private String fullText;
    private int maxLines;
    /**
     * False until setMaxLines runs. Left without an initializer because the super constructor
     * may call setMaxLines before field initializers run.
     */
    private boolean maxLinesSet;
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;

    /**
     * True while applyEllipsis sets its own result, so onTextChanged does not overwrite fullText
     * with the shortened text.
     */
    private boolean settingText;
    private boolean ellipsized;

    /**
     * Set by text or max-line changes, and cleared once applyEllipsis has run.
     */
    private boolean textPending;

    private int highlightStart = -1;
    private int highlightEnd = -1;

    private final List<EllipsizeListener> listeners = new ArrayList<EllipsizeListener>();
    private ForegroundColorSpan highlightSpan;

    public interface EllipsizeListener {
        void onEllipsizeChanged(boolean isEllipsized);
    }

    public EllipsizeTextView(Context context) {
        super(context);
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(
                R.color.home_link_text_color));
    }

    public EllipsizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(
                R.color.home_link_text_color));
    }

    public EllipsizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        highlightSpan = new ForegroundColorSpan(context.getResources().getColor(
                R.color.home_link_text_color));
    }

    /**
     * Uses the content width and the line spacing mirrored from setLineSpacing, so its line breaks
     * match the view's own.
     */
    private Layout buildLayout(String text) {
        return new StaticLayout(text, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(),
                Layout.Alignment.ALIGN_NORMAL, this.lineSpacingMultiplier, this.lineSpacingExtra, false);
    }

    private void applyEllipsis() {
        String text = fullText;
        boolean changed = false;

        final int maxLines = this.maxLinesSet ? this.maxLines : -1;
        if (maxLines != -1) {
            final Layout layout = buildLayout(text);
            if (layout.getLineCount() > maxLines) {
                changed = true;
                // Keeps the text up to the end of line maxLines; e.g. with maxLines 2 and 4
                // measured lines, it cuts at the end offset of the second line.
                text = fullText.substring(0, layout.getLineEnd(maxLines - 1)).trim();
                // Drops two characters per pass until the text plus "..." fits within maxLines
                // lines.
                while (buildLayout(text + "...").getLineCount() > maxLines) {
                    text = text.substring(0, text.length() - 1 - 1);
                }
                text = text + "...";
            }
        }

        if (!text.equals(getText())) {
            try {
                settingText = true;
                // The highlight range indexes the text being set and is cleared in finally, so it
                // applies to one update only.
                if (highlightStart != -1 && highlightEnd != -1 && highlightEnd > highlightStart) {
                    SpannableString spannableString = new SpannableString(text);
                    spannableString.setSpan(highlightSpan, highlightStart, highlightEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setText(spannableString);
                } else {
                    setText(text);
                }
            } catch (Exception e) {
                setText(text);
            } finally {
                highlightStart = -1;
                highlightEnd = -1;
                settingText = false;
            }
        }
        this.textPending = false;

        // Listeners hear only transitions, not every re-ellipsis.
        if (changed != this.ellipsized) {
            this.ellipsized = changed;
            for (EllipsizeListener listener : listeners) {
                listener.onEllipsizeChanged(changed);
            }
        }
    }

    public void setHighlightRange(int start, int end) {
        highlightStart = start;
        highlightEnd = end;
    }

    @Override
    public int getMaxLines() {
        return this.maxLinesSet ? this.maxLines : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Deferred to draw time because the width is zero until the view is laid out. The
        // platform's own ellipsize is turned off so it does not truncate first.
        if (this.textPending) {
            super.setEllipsize(null);
            applyEllipsis();
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if (!this.settingText) {
            this.fullText = text.toString();
            this.textPending = true;
        }
    }

    /**
     * Ignored, so only this class's "..." truncation applies.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
        this.maxLinesSet = true;
        this.textPending = true;
    }
}
