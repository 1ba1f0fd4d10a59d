/*
 * Caps a LinearLayout's measured size with separate width and height limits for landscape and
 * portrait, chosen from the current orientation at each measure. setMaxSize sets all four limits
 * at once; a limit of zero or below, such as the default -1, means no cap.
 */
package cn.norvavio.moffice.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeLimitedLinearLayout extends LinearLayout {

	private int landscapeMaxWidth = -1;
	private int landscapeMaxHeight = -1;
	private int portraitMaxWidth = -1;
	private int portraitMaxHeight = -1;

	public SizeLimitedLinearLayout(Context context) {
		this(context, null);
	}

	public SizeLimitedLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public SizeLimitedLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes effect on the next measure, because this call does not request a layout itself.
	 */
	public void setMaxSize(int standardLandWidth, int standardLandHeight,
			int standardPortWidth, int standardPortHeight) {
		landscapeMaxWidth = standardLandWidth;
		landscapeMaxHeight = standardLandHeight;
		portraitMaxWidth = standardPortWidth;
		portraitMaxHeight = standardPortHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int maxWidth = isLandscape ?  landscapeMaxWidth : portraitMaxWidth;
		// Only a limit smaller than the offered size shrinks the spec, and the original mode is
		// kept. For example, an exact width of 1200 with a landscape cap of 800 becomes an exact
		// 800, while a cap of 1500 leaves it unchanged.
		if (maxWidth > 0 && maxWidth < width) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
					MeasureSpec.getMode(widthMeasureSpec));
		}

		int height = MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = isLandscape ? landscapeMaxHeight : portraitMaxHeight;
		if (maxHeight > 0 && maxHeight < height) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
					MeasureSpec.getMode(heightMeasureSpec));
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
