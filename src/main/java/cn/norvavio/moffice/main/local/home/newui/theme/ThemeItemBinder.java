/*
 * Binds the built-in home themes to grid item views and handles choosing one. buildItems wraps
 * each theme from the theme manager in a color item. bindItem hides the progress and lock
 * overlays, sets the theme's image and shows the selection marker only on the current theme.
 * onItemClick switches the current theme and notifies the host with the old and new values.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.view.View;
import android.widget.ImageView;

import cn.norvavio.moffice.main.local.home.theme.HomeTheme;
import cn.norvavio.moffice.main.local.home.theme.Theme;
import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.ColorItem;
import cn.norvavio.moffice.main.local.home.newui.theme.bean.ThemeItem;
import cn.norvavio.moffice.resource.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeItemBinder {
	private ThemeHost callback;

	public ThemeItemBinder(ThemeHost callback) {
		this.callback = callback;
	}

	/**
	 * Time of the last theme switch. A marker change within one second of it fades in or out, so
	 * rebinding right after a click animates, while other rebinds set the alpha at once.
	 */
	private long lastSelectTime;

	private void updateSelection(View view, HomeTheme theme) {
		final ImageView selectedView = (ImageView) view.findViewById(R.id.grid_item_image_selected);
		final float selectedAlpha = ThemeManager.getCurrentTheme().equals(theme) ? 1 : 0;
		// Alpha is compared first, so views already in the right state are not animated again on
		// every bind.
		if (selectedView.getAlpha() != selectedAlpha) {
			final boolean anim = System.currentTimeMillis() - lastSelectTime < 1000;
			if (anim) {
				selectedView.animate().alpha(selectedAlpha).start();
			} else {
				selectedView.setAlpha(selectedAlpha);
			}
		}
		if (1 == selectedAlpha) {
			// Binding the current theme hides the title action button.
			callback.setTitleAction(false, null);
		}
	}

	public List<ColorItem> buildItems() {
		List<ColorItem> colorItems = new ArrayList<ColorItem>();
		for (HomeTheme theme : ThemeManager.getAllThemes()) {
			colorItems.add(new ColorItem(theme));
		}
		return colorItems;
	}

	public void bindItem(View view, ThemeItem item) {
		view.findViewById(R.id.grid_item_progress).setVisibility(View.GONE);
		view.findViewById(R.id.grid_item_lock).setVisibility(View.GONE);

		final HomeTheme theme = (HomeTheme) item.getData();
		((ImageView) view.findViewById(R.id.grid_item_image))
				.setImageDrawable(view.getResources().getDrawable(theme.getSelectorRes()));
		updateSelection(view, theme);
	}

	public void onItemClick(ThemeItem item, ThemeHost owner) {
		HomeTheme theme = (HomeTheme) item.getData();
		// Clicking the current theme does nothing. The old theme is read before setThemeId so the
		// host receives both values.
		if (!ThemeManager.getCurrentTheme().equals(theme)) {
			lastSelectTime = System.currentTimeMillis();
			Theme oldValue = ThemeManager.getCurrentTheme();
			ThemeManager.setThemeId(theme.getThemeId());
			owner.onThemeChanged(oldValue, theme);
		}
	}

}
