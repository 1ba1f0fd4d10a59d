/*
 * Holds an action's ids and its click listener, and turns a view click into a callback that
 * carries both the clicked view and this item.
 */
package cn.norvavio.moffice.other;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem implements View.OnClickListener {

	public interface ItemClickListener {
		void onItemClick(View anchor, ActionItem actionItem);
	}

	private Drawable icon;
	private String title;
	/**
	 * -1 marks an unset id: the constructor copies defaultId into currentId, and getCurrentId
	 * falls back to defaultId while currentId is still -1.
	 */
	private int id = -1, defaultId = -1, currentId = -1;
	private boolean enabled = true;
	private boolean checked;
	private boolean hidden = false;

	private ItemClickListener listener;

	@SuppressWarnings("unused")
	private ActionItem() {
		// intentionally blank
	}

	public ActionItem(int id, int defaultId, ItemClickListener listener) {
		this.id = id;
		this.defaultId = defaultId;
		this.listener = listener;
		this.currentId = defaultId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getDefaultId() {
		return defaultId;
	}

	public Drawable getIcon() {
		return icon;
	}

	public int getCurrentId() {
		return (-1 == currentId) ? getDefaultId() : currentId;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Does nothing when the item was built with a null listener; otherwise the clicked view is
	 * passed on as the anchor.
	 */
	@Override
	public void onClick(View v) {
		if (this.listener != null) {
			listener.onItemClick(v, this);
		}
	}
}
