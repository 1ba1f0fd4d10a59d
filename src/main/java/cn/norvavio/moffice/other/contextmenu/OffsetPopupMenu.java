/*
 * Track popup menu that adds the offset field to x in both show hooks before delegating to
 * TrackPopupMenu, leaving y unchanged; offset starts at zero.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.view.View;

public class OffsetPopupMenu extends TrackPopupMenu {
	private int offset = 0;

	public OffsetPopupMenu(View popupWidget, View anchorView, boolean wrapContent) {
		super(popupWidget, anchorView, wrapContent);
	}

	@Override
	protected void showAsDropDown(int x, int y) {
		super.showAsDropDown(x + offset, y);
	}

	@Override
	protected void showAtLocation(final View parent, final int gravity, final int x, final int y) {
		super.showAtLocation(parent, gravity, x + offset, y);
	}
}
