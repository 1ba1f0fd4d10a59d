/*
 * Drives the search field inside a ContactToolbar and relays its events to registered
 * SearchListener objects. The constructor switches the toolbar to search mode, looks up the input,
 * back, cancel and clear views, wires them, and shows the soft keyboard 200 ms later. Each text
 * change toggles the clear button and passes through onQueryChanged to every listener. The cancel
 * button goes through onClearQuery, which hides the keyboard before notifying.
 */
package cn.norvavio.work.addressbook.ui.adapter;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norvavio.work.addressbook.ui.adapter.listener.SearchListener;
import cn.norvavio.work.addressbook.ui.widget.ContactToolbar;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

import java.util.ArrayList;

public class SearchBar implements SearchListener {

	private ArrayList<SearchListener> listeners = new ArrayList<>();
	private Context context;

	private View cancelButton;
	private EditText searchInput;
	private RelativeLayout toolbarLayout;
	private ImageView backButton;
	private ContactToolbar toolbar;

	public SearchBar(Context context, final ContactToolbar toolbar, boolean hasEmail) {
		this.context = context;
		this.toolbar = toolbar;
		toolbar.showSearchToolbar();
		searchInput = (EditText)toolbar.findViewById(R.id.ad_search_input_et);
		backButton = (ImageView)toolbar.findViewById(R.id.adsec_search_back);
		toolbarLayout = (RelativeLayout)toolbar.findViewById(R.id.ad_item_search_toolbar);
		cancelButton = toolbar.findViewById(R.id.ad_search_cancel_bt);
		// clearButton is declared further down, but field initializers, including clickListener
		// and textWatcher, run before this constructor body, so both are set by the time they are
		// attached.
		clearButton = toolbar.findViewById(R.id.ad_search_clear_area);
		clearButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		// Clearing before the watcher is added means this reset notifies no listener.
		searchInput.setText(null);
		searchInput.addTextChangedListener(textWatcher);
		searchInput.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, 200);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(searchInput, 0);
		}
	}

	@Override
	public void onClearQuery() {
		hideKeyboard();
		for (SearchListener listener : listeners) {
			listener.onClearQuery();
		}
	}

	public void addListener(SearchListener listener) {
		// A listener already present by equals is not added again, so it is never notified twice
		// per event.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void onQueryChanged(CharSequence query) {
		for (SearchListener listener : listeners) {
			listener.onQueryChanged(query);
		}

	}

	public void setHint(String hint) {
		if (searchInput != null) {
			searchInput.setHint(hint);
		}
	}

	/**
	 * With clearSearch false, only the toolbar mode is restored and the current text stays.
	 */
	public void reset(boolean clearSearch) {
		toolbar.showSearchToolbar();
		if (clearSearch) {
			// The watcher is attached by now, so clearing here hides the clear button and sends an
			// empty query to every listener.
			searchInput.setText(null);
			searchInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					showKeyboard();
				}
			}, 200);

		}
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imm != null) {
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
	}

	public void setText(String text) {
		searchInput.setText(text);

		searchInput.setFocusable(false);
		searchInput.setFocusableInTouchMode(true);
	}

	public void clearText() {
		searchInput.setText("");
	}

	public void requestSearchFocus() {
		searchInput.setFocusable(true);
		searchInput.setFocusableInTouchMode(true);
		searchInput.requestFocus();

	}

	public void disableInput() {
		searchInput.setFocusable(false);
		searchInput.setFocusableInTouchMode(true);
	}

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: typing "a" shows the clear button and forwards "a"; deleting it hides the
			// button and forwards the empty text.
			if (s.length() == 0 || TextUtils.isEmpty(s)) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
			onQueryChanged(s);
		}
	};

	private View clearButton;

	private DebouncedClickListener clickListener = new DebouncedClickListener() {
		@Override
		protected void onDebouncedClick(View v) {
			int id = v.getId();
			if (id == R.id.ad_search_clear_area) {
				// Clearing goes through the watcher, so listeners get an empty query but not
				// onClearQuery, and the keyboard stays shown.
				searchInput.setText("");
			} else if (id == R.id.ad_search_cancel_bt) {
				onClearQuery();
			}
		}
	};

	public EditText getSearchInput() {
		return searchInput;
	}

	public ImageView getBackButton() {
		return backButton;
	}

	public RelativeLayout getToolbarLayout() {
		return toolbarLayout;
	}
}
