/*
 * LinearLayout that, after its normal measure pass, stretches children on the cross axis: in a
 * vertical layout narrower children are remeasured to the full inner width, in a horizontal one
 * shorter children to the full inner height. The layout's own measured size stays as measured, and
 * children already that large or larger are not shrunk.
 */
package cn.norvavio.moffice.other.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Linear Layout考虑子控件的随父控件的宽度.
 * 
 */
public class UniformLinearLayout extends LinearLayout
{
	public UniformLinearLayout(Context context) {
		super(context);
	}

	public UniformLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 将较窄的子控件宽度撑满父控件.
	 */
	private void matchChildWidths() {
		// Inner width is measured width minus padding: a width of 300 with padding 10 + 10 gives
		// 280, margins 5 + 5 leave 270, and a child measured at 200 is remeasured at exactly 270.
		int horizontalPadding = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams childParam = (LayoutParams) child.getLayoutParams();
				int childWidth = horizontalPadding - childParam.leftMargin - childParam.rightMargin;
				// Clamped at 0 when margins exceed the space, so makeMeasureSpec never gets a
				// negative size.
				childWidth = Math.max(0, childWidth);
				if (child.getMeasuredWidth() < childWidth) {
					int widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
					// The child's current height is fixed as EXACTLY, so this second measure
					// changes only its width.
					int heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
					child.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}

	/**
	 * 将较矮的子控件高度撑满父控件.
	 */
	private void matchChildHeights() {
		int verticalPadding = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams childParam = (LayoutParams) child.getLayoutParams();
				// Same rule as for widths, using top and bottom margins; a child already at least
				// this tall is left alone.
				int childHeight = verticalPadding - childParam.topMargin - childParam.bottomMargin;
				childHeight = Math.max(0, childHeight);
				if (child.getMeasuredHeight() < childHeight) {
					int widthMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY);
					int heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
					child.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stretching runs after super.onMeasure so it works from the layout's final measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int orientation = getOrientation();

		if (orientation == LinearLayout.VERTICAL) {
			matchChildWidths();
		} else {
			matchChildHeights();
		}
	}

}
