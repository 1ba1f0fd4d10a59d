/*
 * Page indicator for a banner pager that sizes itself from the page count and skips drawing when
 * there are fewer than two pages; otherwise it makes itself visible and draws through
 * PageIndicatorView.
 */
package cn.norvavio.moffice.other.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class BannerViewPageIndicator extends PageIndicatorView {

	public BannerViewPageIndicator(Context context) {
		this(context, null);
	}

	public BannerViewPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int measureWidth(int widthMeasureSpec) {

		int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int result = View.MeasureSpec.getSize(widthMeasureSpec);
        // Under EXACTLY the given size wins. Otherwise width = padding + 4·radius per page +
        // radius per gap + 1, e.g. 3 pages, radius 5, no padding: 60 + 10 + 1 = 71, capped by the
        // spec size under AT_MOST.
        if (mode != View.MeasureSpec.EXACTLY && viewPager != null) {
            int count = viewPager.getAdapter().getCount();
            float pageWidth =  count * 4 * radius;
            float paddingWidth = getPaddingLeft() + getPaddingRight();
            float space = (count - 1) * radius;
            result = (int) (paddingWidth + pageWidth + space + 1);   
            if (mode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result,  View.MeasureSpec.getSize(widthMeasureSpec));
            }
        }
        return result;
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Requires viewPager and its adapter to be set before the first draw.
        int count = viewPager.getAdapter().getCount();
        // Indicator draws nothing when there are zero or one pages, but stays visible so it draws again later.
        if (count == 1 || count == 0) {
            return;
        }
        setVisibility(View.VISIBLE);
        super.onDraw(canvas);
    }
}
