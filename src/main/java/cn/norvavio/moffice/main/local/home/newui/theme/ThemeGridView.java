/*
 * Lays out a grid of theme thumbnails so that the column count fills the width available. Item
 * width and minimum gap come from the device class, and the column count comes from screen size
 * and orientation. relayout spreads the leftover width as equal gaps and side padding, and shrinks
 * the icons when a gap would fall below the minimum. attachTo must run first because it records
 * the parent view and the sizes that relayout reads; callers read icon width and height
 * afterwards.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.common.SecondFullScreenLayout;
import cn.norvavio.moffice.resource.R;

public class ThemeGridView extends GridView {

	private View parentView;

	private int horizontalSpacing;
	private int minSpacing;

	private int itemWidth;
	private int iconWidth;
	private int iconHeight;

	private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel; for example, 156dp at density
		// 1.5 gives 234.
		return (int) (dp * density + 0.5f);
	}

	private void updateItemSizes() {
		boolean phoneStyle = DeviceUtil.isPhoneScreen(getContext());
		itemWidth = dpToPx(phoneStyle ? 156 : 208);
		minSpacing = dpToPx(phoneStyle ? 16 : 35);
	}

	private int getMyNumColumns() {
		boolean portrait = getContext().getResources()
				.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		// Large screens always get four columns; other screens get two in portrait and three in
		// landscape.
		return DeviceUtil.isLargeScreen(getContext()) ? 4 : portrait ? 2 : 3;
	}

	public void relayout() {
		int minWidth = DeviceUtil.getScreenWidth(getContext());
		// If the parent holds the full-screen container, it is measured at screen width, and its
		// child's width replaces the screen width as the space to fill.
		SecondFullScreenLayout screenLayout = (SecondFullScreenLayout)
				parentView.findViewById(R.id.second_full_screen_layout);
		if (screenLayout != null) {
			screenLayout.measure(MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY), 0);
			minWidth = screenLayout.getOnlyChildWidth();
		}

		// spread the free width evenly; shrink the items when the spacing would drop below the minimum
		int numColumns = getMyNumColumns();
		horizontalSpacing = minSpacing;
		if (numColumns > 0) {
			// For example, width 1080, item 312 and two columns give (1080-624)/3 = 152, used both
			// as side padding and between columns.
			horizontalSpacing = (minWidth - itemWidth * numColumns) / (numColumns + 1);
			if (horizontalSpacing < minSpacing) {
				horizontalSpacing = minSpacing;
				// For example, width 720, item 468, minimum 48 and two columns give a negative
				// gap, so the gap becomes 48 and the icon width (720-144)/2 = 288.
				iconWidth = (minWidth - horizontalSpacing * (numColumns + 1)) / numColumns;
			} else {
				iconWidth = itemWidth;
			}
		} else {
			iconWidth = itemWidth;
		}

		setPadding(horizontalSpacing, 0, horizontalSpacing, 0);
		setHorizontalSpacing(horizontalSpacing);
		setNumColumns(numColumns);

		// icons keep a 468:270 aspect ratio
		iconHeight = iconWidth * 270 / 468;
	}

	public void attachTo(View view) {
		parentView = view;
		updateItemSizes();
		relayout();
	}

	/**
	 * Zero until attachTo has run relayout.
	 */
	public int getIconHeight() {
		return iconHeight;
	}

	public int getIconWidth() {
		return iconWidth;
	}

	public ThemeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
