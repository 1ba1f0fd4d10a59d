/*
 * Binds a list of Contact2 users to rows that show a radio button, a check box or a team-role
 * spinner, depending on Mode. Selection state lives in selectedIds and selectedItems, keyed by
 * contact id: RADIO mode replaces the entry on each selection, and MULTI adds and removes entries.
 * A row click reports the contact through SelectionCallback.onItemRemoved. Radio and check box
 * events read the row position from the widget's tag, update the selection, redraw the list and
 * report the new count. In RADIO and MULTI modes the contact first bound at position 0 has its
 * selector hidden.
 */
package cn.norvavio.work.echat.chatsetting;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.widgets.RoundImageView;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.UserListViewItem;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@Deprecated
public class ChatUsersAdapter extends BaseAdapter {

	public static enum Mode {

		NORMAL, RADIO, MULTI;

	}

	/**
	 * Contacts chosen so far, keyed by contact id and kept in step with selectedIds.
	 */
	private HashMap<String, Contact2> selectedItems;

	private HashSet<String> selectedIds;

	private Mode mode;

	private String selectedId;

	private SelectionCallback listener;

	private List<Contact2> items;

	private View parentView;

	/**
	 * The row whose radio button shows as checked in RADIO mode; a radio click sets it.
	 */
	private int checkedPosition;

	private boolean allowSpinner;

	private Chatroom chatroom;

	private boolean multiSelect;

	/**
	 * Id of the contact bound at position 0 while this was still empty. Once set, it is not
	 * refreshed if the list changes.
	 */
	private String firstContactId;

	/**
	 * Any click on a row hands its contact to listener.onItemRemoved. The adapter does not drop
	 * the contact itself; removeItem does that separately.
	 */
	private void bindClickListener(View view, final Contact2 contact) {
		view.setOnLongClickListener(null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != listener) {
					listener.onItemRemoved(contact);
				}
			}
		});
	}

	private void loadAvatar(ImageView iconView, Contact2 contact) {

		RequestLoader2
				.getInstance()
				.getImageLoader()
				.load(contact.getPortrait(), contact.getNickname(), iconView,
						R.drawable.contacts_public_user_default_loading_ic);
	}

	/**
	 * The entries are keyed by contact id, so checking the same contact twice leaves one entry.
	 */
	private void updateMultiSelection(Contact2 contact, String contactId,
			boolean isChecked) {
		if (isChecked) {
			selectedIds.add(contactId);
			selectedItems.put(contactId, contact);
		} else {
			selectedIds.remove(contactId);
			selectedItems.remove(contactId);
		}
	}

	/**
	 * Null contacts and contacts with an empty id are ignored. In NORMAL mode the sets stay
	 * unchanged, but the list is still redrawn and the count reported.
	 */
	private void applySelection(Contact2 contact, boolean isChecked) {
		if (null == contact) {
			return;
		}

		String contactId = contact.getContactId();
		if (TextUtils.isEmpty(contactId))
			return;
		if (isRadioMode()) {
			selectSingle(contact, contactId, isChecked);
		} else if (isMultiMode()) {
			updateMultiSelection(contact, contactId, isChecked);
		}

		notifyDataSetChanged();
		notifySelectionChanged();
	}

	private void bindListeners(ItemHolder holder) {
		bindRadioClick(holder);
		bindCheckListener(holder);
	}

	private void bindPosition(ItemHolder holder, int position) {
		holder.listItem.setPostion(position);
	}

	private void bindView(ItemHolder holder, View view, int position) {
		bindItem(holder, view, position, multiSelect);
	}

	/**
	 * Order matters here: applyModeVisibility shows the selector for the mode, then bindOptions
	 * may hide it again for the first contact.
	 */
	private void bindItem(ItemHolder holder, View view, int position,
			boolean isMultiSelect) {
		Contact2 contact = getItemAt(position);

		holder.bindTeamRole(contact.getTeamRole(), position);

		bindPosition(holder, position);
		bindClickListener(view, contact);
		bindCheckState(holder, contact);
		bindRadioState(holder, position);
		holder.applyModeVisibility();
		bindOptions(holder, contact, position);
		bindName(holder, contact);
	}

	private void bindName(ItemHolder holder, Contact2 contact) {
		String name = contact.getNickname();
		holder.nameText.setText(name);

		loadAvatar(holder.icon, contact);
	}

	private void bindOptions(ItemHolder holder, Contact2 contact, int position) {
		// The first contact cannot be selected
		if (TextUtils.isEmpty(firstContactId) && position == 0)
			firstContactId = contact.getContactId();
		// In the selection modes this needs a non-null contact id, since equals is called on it.
		if (isMultiMode()) {
			if (contact.getContactId().equals(firstContactId)) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
			}		 
		}

		if (isRadioMode()) {
			if (contact.getContactId().equals(firstContactId)) {
				holder.radioButton.setVisibility(View.GONE);
			} else {
				holder.radioButton.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setAllowSpinner(boolean allow) {
		allowSpinner = allow;
	}

	/**
	 * Replaces any earlier selection with this contact, so the sets hold exactly one id; isChecked
	 * is not consulted.
	 */
	private void selectSingle(Contact2 contact, String contactId,
			boolean isChecked) {
		selectedIds.clear();
		selectedItems.clear();
		selectedIds.add(contactId);
		selectedItems.put(contactId, contact);
	}

	private void bindRadioClick(ItemHolder holder) {

		holder.radioButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object tag = v.getTag();
				if (null == tag) {
					return;
				}

				// The tag is the row position set in getView on each bind, so the handler acts on
				// the row the widget shows at click time, even after recycling.
				int position = (Integer) tag;

				// Ignores a tag that no longer fits the list, for example after the list has
				// shrunk.
				if (isInvalidPosition(position)) {
					return;
				}

				checkedPosition = position;
				Contact2 selected = getItemAt(position);

				applySelection(selected, true);
			}
		});
	}

	private void bindRadioState(ItemHolder holder, int position) {
		if (isRadioMode()) {
			if (checkedPosition == position) {
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
			}
		}
	}

	private void bindCheckState(ItemHolder holder, Contact2 contact) {
		if (isMultiMode()) {
			// The listener is removed before setChecked so that restoring a recycled row's state
			// does not call applySelection, and it is attached again afterwards.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectedIds.contains(contact.getContactId()));
			bindCheckListener(holder);
			setAllowSpinner(true);
		}
	}

	/**
	 * True for positions outside 0..getCount()-1. For example, 5 is invalid when there are 5
	 * items.
	 */
	private boolean isInvalidPosition(int position) {
		if (position < 0 || position >= getCount()) {
			return true;
		} else {
			return false;
		}

	}

	private void bindCheckListener(ItemHolder holder) {

		holder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Object tag = buttonView.getTag();
						if (null == tag) {
							return;
						}
						int position = (Integer) tag;

						if (isInvalidPosition(position)) {
							return;
						}

						Contact2 selected = getItemAt(position);
						applySelection(selected, isChecked);
					}
				});
	}

	private boolean canSpin() {
		return allowSpinner;
	}

	private class ItemHolder {

		private View itemView;
		private RoundImageView icon;
		private TextView nameText;

		private CheckBox checkBox;
		private RadioButton radioButton;
		private CustomSpinner teamRoleSpinner;
		private FrameLayout optionsRoot;

		private CompoundButton activeSelector;
		private UserListViewItem listItem;

		public ItemHolder(View itemView) {
			this.itemView = itemView;
			icon = (RoundImageView) itemView
					.findViewById(R.id.chat_user_item_icon);
			checkBox = (CheckBox) itemView
					.findViewById(R.id.chat_user_item_check_box);
			radioButton = (RadioButton) itemView
					.findViewById(R.id.chat_user_item_radio_btn);
			// Both start non-clickable, and applyModeVisibility makes the one for the current mode
			// clickable.
			checkBox.setClickable(false);
			radioButton.setClickable(false);
			nameText = (TextView) itemView
					.findViewById(R.id.chat_user_item_name);
			teamRoleSpinner = (CustomSpinner) itemView
					.findViewById(R.id.chat_user_item_teamrole);
			optionsRoot = (FrameLayout) itemView
					.findViewById(R.id.options_root);
			listItem = (UserListViewItem) itemView
					.findViewById(R.id.echat_list_item);
			// Consumes long presses on the options area by returning true.
			optionsRoot.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {


					return true;

				}
			});

		}

		/**
		 * RADIO and MULTI show their own selector and hide the spinner; NORMAL shows only the
		 * team-role spinner. The spinner is given the mode in every case.
		 */
		public void applyModeVisibility() {
			if (isRadioMode()) {
				checkBox.setVisibility(View.GONE);
				radioButton.setVisibility(View.VISIBLE);
				teamRoleSpinner.setVisibility(View.GONE);
				activeSelector = radioButton;
				activeSelector.setEnabled(true);

				checkBox.setClickable(false);
				radioButton.setClickable(true);
			} else if (isMultiMode()) {
				checkBox.setVisibility(View.VISIBLE);
				radioButton.setVisibility(View.GONE);
				teamRoleSpinner.setVisibility(View.GONE);

				activeSelector = checkBox;
				activeSelector.setEnabled(true);

				checkBox.setClickable(true);
				radioButton.setClickable(false);
			} else {
				checkBox.setVisibility(View.GONE);
				radioButton.setVisibility(View.GONE);
				teamRoleSpinner.setVisibility(View.VISIBLE);
				activeSelector = null;

				checkBox.setClickable(false);
				radioButton.setClickable(false);
			}

			teamRoleSpinner.setMode(mode);
		}

		public void bindTeamRole(int teamRole, int position) {

			// The listener is detached while the spinner is bound and positioned, so the
			// programmatic selection is made without it, and it is attached again afterwards.
			teamRoleSpinner.setOnItemSelectedListener(null);
			teamRoleSpinner.bind(selectedId, chatroom, ChatUsersAdapter.this,
					itemView, position);
			int tag = teamRoleSpinner.getRoleOffset(teamRole);

			teamRoleSpinner.setSelection(tag, true);
			teamRoleSpinner.setOnItemSelectedListener(teamRoleSpinner);
		}

	}

	private void notifySelectionChanged() {
		if (null != listener) {
			listener.onCountChanged(selectedIds.size());
		}
	}

	/**
	 * Returns null only when no list is set; an out-of-range position throws from List.get.
	 */
	public Contact2 getItemAt(int position) {
		return null != items ? items.get(position) : null;
	}

	/**
	 * Only changes the list, so callers must refresh the view themselves.
	 */
	public void removeItem(Contact2 contact) {
		if (null == contact || null == items) {
			return;
		}

		items.remove(contact);
	}

	public boolean isRadioMode() {
		return mode == Mode.RADIO;
	}

	public boolean isMultiMode() {
		return mode == Mode.MULTI;
	}

	@Override
	public int getCount() {
		// An unset list shows as empty.
		return null != items ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		parentView = parent;
		ItemHolder holder = null;
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.echat_user_show_list_item, parent, false);

			holder = new ItemHolder(convertView);
			convertView.setTag(holder);

			// Listeners are attached once per new view; they find their row through the widget
			// tags set below.
			bindListeners(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// The tags are set on every bind, so reused views carry the current position.
		holder.radioButton.setTag(Integer.valueOf(position));
		holder.checkBox.setTag(Integer.valueOf(position));

		bindView(holder, convertView, position);
		return convertView;
	}

	/**
	 * Both callbacks default to doing nothing, so subclasses override only what they need.
	 */
	public static abstract class SelectionCallback {

		public void onItemRemoved(Contact2 contact) {

		}

		public void onCountChanged(int count) {

		}

	}

}
