/*
 * Provides the search results list for contact selection. It reuses SearchFragment's layout and
 * keyword search, but installs a ContactSearchAdapter built for the select type taken from the
 * arguments. Contact taps and long presses go to the hosting activity, which must implement
 * SelectFragment.SelectListener. Chatroom and department taps go to the optional ResultCallback
 * and CategoryCallback. Touching the root view or the list hides the keyboard without consuming
 * the touch.
 */
package cn.norvavio.work.contact;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.contact.list.ContactSearchAdapter;
import cn.norvavio.work.contact.list.SearchAdapter;
import cn.norvavio.work.contact.search.SearchFilter;
import cn.norvavio.work.contact.search.SearchRepository;

public class ContactSelectFragment extends SearchFragment implements View.OnTouchListener {

	public interface ResultCallback {
		public void onResult(String serverId, String name);
	}

	public interface CategoryCallback {
		public void onCategoryPicked(String categoryId, String nickname);
	}

	private SelectFragment.SelectListener selectListener;
	private CategoryCallback categoryCallback;


	private ResultCallback resultCallback;
	private SearchRepository contactLoader;

	/**
	 * Runs after SearchFragment's own private setup, which super.onViewCreated triggers first.
	 * That setup installs a plain SearchAdapter; this method then replaces both the shared adapter
	 * field and the list's adapter, so results land in the ContactSearchAdapter.
	 */
	private void setupViews(View view) {
        Bundle arg = getArguments();
		// The arguments bundle must be set; a missing "select_type" falls back to 0.
		int selectType = arg.getInt("select_type", 0);
		contactLoader = new SearchRepository(getActivity(), selectType);
        view.setOnTouchListener(this);
        getListView().setOnTouchListener(this);
		getListView().setDivider(null);
        adapter = new ContactSearchAdapter(getActivity(), selectType);
		adapter.setItemListener(new SearchAdapter.ItemListener() {
			@Override
			public void onContactAction(SearchFilter contact, boolean isAdd) {
				// The isAdded check keeps the host listener from being called after the fragment
				// has left its activity; the add flag is not passed on.
				if (selectListener != null && isAdded()) {
					selectListener.onContactSelected(contact);
				}
			}

			@Override
			public void onChatroomClick(String name, String id) {
				hideKeyboard();
				if (resultCallback != null) {
					resultCallback.onResult(id, name);
				}
			}

			@Override
			public boolean onContactLongPress(SearchFilter contact) {
				// The long press is handled only when a listener exists, the fragment is attached
				// and the listener allows selecting this contact.
				return selectListener != null && isAdded() && selectListener.canSelectContact(contact);
			}

			@Override
			public void onDepartmentClick(String departmentId, String nickname) {
				hideKeyboard();
				if (categoryCallback != null) {
					categoryCallback.onCategoryPicked(departmentId, nickname);
				}
			}

			@Override
			public boolean onContactMenuAllowed(SearchFilter contact) {
				// The menu is allowed by default when there is no listener or the fragment is
				// detached; otherwise the listener's canDeselectContact decides.
				return selectListener == null || !isAdded() || selectListener.canDeselectContact(contact);
			}
			
		});
		
        getListView().setAdapter(adapter);
	}

	public void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	public void setCategoryCallback(CategoryCallback categoryCallback) {
		this.categoryCallback = categoryCallback;
	}

	@Override
	public void onLoadData() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// SelectListener.
		selectListener = (SelectFragment.SelectListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_fragment_search_sliding, parent, false);
		// The hint is looked up here so the inherited setHintVisible has a view to toggle.
		notMatchHint = view.findViewById(R.id.not_match_hint);
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();
		// Returning false lets the list keep scrolling after the keyboard is hidden.
		return false;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }
}
