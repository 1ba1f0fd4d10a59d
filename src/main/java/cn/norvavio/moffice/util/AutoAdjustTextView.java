/*
 * Shrinks the text until it fits in at most maxLine lines, and can draw a red dot beside the first
 * line. Each measure pass restores originalTextSize and measures once. If there are too many
 * lines, it binary searches a smaller pixel size with repeated super measures. setTextSize is
 * overridden to record the requested size, while the search calls super.setTextSize so its trial
 * sizes never replace that record.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

@SuppressWarnings("UnusedDeclaration")
public class AutoAdjustTextView extends TextView {

    private static final Paint dotPaint = new Paint();

    static {
        dotPaint.setColor(Color.RED);
        dotPaint.setAntiAlias(true);
    }

    /**
     * The search stops once the remaining size range is at most 2 px wide.
     */
    private final float shrinkStep = 2.0f;
    private float originalTextSize;
    private int maxLine = 2;
    private boolean hasRedPoint;
    private Rect textBounds = new Rect();

    public AutoAdjustTextView(final Context context) {
        this(context, null);
    }

    public AutoAdjustTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AutoAdjustTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 3, 2.5 dp is 7.5, plus 0.5 gives 8 after the
        // cast.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }


    protected void readAttributes(final AttributeSet attrs) {
        if (attrs != null) {
            // Captured only when attributes exist. With no attrs, originalTextSize stays 0 and
            // onMeasure does not reset the size until setTextSize is called.
            originalTextSize = getTextSize();
            maxLine = attrs.getAttributeIntValue(null, "MaxLine", maxLine);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (hasRedPoint) {
            Layout layout = getLayout();
            String text = layout.getText().toString();
            if (text == null || text.length() == 0) {
                return;
            }

            int lines = getLayout().getLineCount();
            if (lines > 0) {
                int end = layout.getLineEnd(0);
                String text_first = text.substring(layout.getLineStart(0), end);
                getPaint().getTextBounds(text_first, 0, text_first.length(), textBounds);

                canvas.save();
                canvas.translate(getScrollX(), getScrollY());
                // x is the right edge of a first line centred in the view, plus 0.8 dp. y is the
                // top of a block of lines, each as tall as the first line's bounds, centred
                // vertically. The scroll translation keeps the dot at that place in the view.
                canvas.drawCircle((getWidth() + textBounds.width()) / 2 + dpToPx(0.8f), (getHeight() - lines * textBounds.height()) / 2, dpToPx(2.5f), dotPaint);
                canvas.restore();
            }
        }
    }


    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        float initialTextSize = 0;
        // Restoring the requested size first lets text that was shrunk on an earlier pass grow
        // again when more room is available.
        if (originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A maxLine of 0 or less turns shrinking off.
        if (maxLine > 0 && getLineCount() > maxLine && getMeasuredWidth() > 0) {
            float textSize = getTextSize();
            float low = 0;
            float high = textSize;
            float testTextSize;
            // binary search for the largest size that fits in maxLine lines
            while (high - low > shrinkStep) {
                testTextSize = (high + low) / 2;
                super.setTextSize(TypedValue.COMPLEX_UNIT_PX, testTextSize);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                if (getLineCount() > maxLine) {
                    high = testTextSize;
                } else {
                    low = testTextSize;
                }

                // Remembers the last trial size, so the final re-measure is skipped when the
                // layout was already measured at the chosen size.
                initialTextSize = testTextSize;
            }

            final float computedTextSize;
            // Example: starting at 40 px, with text that fits at 25 px or less, the trials are 20
            // (fits), 30, 25 (fits), 27.5 and 26.25, leaving low at 25. If no trial fits, low
            // stays 0 and the original size is kept.
            if (low < 1) {
                computedTextSize = textSize;
            } else {
                computedTextSize = low;
            }



            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, computedTextSize);
            if (initialTextSize != computedTextSize) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public void setHasRedPoint(boolean hasRedPoint) {
        this.hasRedPoint = hasRedPoint;
    }


    public void setMaxLine(final int maxLine) {
        this.maxLine = maxLine;
    }


    public void setPaddingRight(float paddingRight) {
        setPadding(getPaddingLeft(), getPaddingTop(), dpToPx(paddingRight), getPaddingBottom());
    }

    @Override
    public void setTextSize(final int unit, final float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }

}
