/*
 * Searches local contacts and departments by keyword, together with the user's chatrooms, and
 * shows the merged results in one list. search removes spaces and restarts only when the key has
 * changed. startSearch marks any earlier provider and chatroom requests as not effective and
 * clears the adapter. It then queues a content provider call and a paged chatroom request under
 * one shared request tag. The provider result sets the no-match hint and the list's visibility and
 * fills the adapter. Chatroom pages are appended as they arrive, and another page is fetched
 * whenever one comes back full. Item taps open the detail screen or the structure browser.
 */
package cn.norvavio.work.contact;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.norvavio.work.base.contacts.common.widgets.BaseFragment;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.contact.list.SearchAdapter;
import cn.norvavio.work.contact.adapter2.ContactListItem;
import cn.norvavio.work.contact.loaders.request.ProviderCallRequest;
import cn.norvavio.work.contact.loaders.request.result.BundleResult;
import cn.norvavio.work.contact.providers.ProviderUris;
import cn.norvavio.work.contact.providers.SearchData;
import cn.norvavio.work.contact.search.SearchFilter;
import cn.norvavio.work.contact.widgets.ContactMarkDialog;
import cn.norvavio.work.impub.network.bean.ChatroomInfo;
import cn.norvavio.work.impub.network.requests.SearchMyGroupsRequest;
import cn.norvavio.work.impub.network.request.ChatroomInfoListHolder;

import java.util.List;

public class SearchFragment extends BaseFragment implements View.OnTouchListener {

	/**
	 * Holds only the latest chatroom page request, since each page replaces it at 321. A new
	 * search can therefore reach the page still in flight.
	 */
	private SearchMyGroupsRequest chatroomRequest;
	ProviderCallRequest searchLoader = null;
	protected SearchAdapter adapter;
	protected String keyword;
	protected View notMatchHint;
	
	private void setupViews(View view) {
        view.setOnTouchListener(this);
        getListView().setOnTouchListener(this);
		getListView().setDivider(null);
		// Subclasses may replace this adapter after this setup runs, and later calls use whatever
		// the field then holds.
		adapter = new SearchAdapter(getActivity());
		adapter.setItemListener(new SearchAdapter.ItemListener() {
			@Override
			public void onContactAction(SearchFilter contact, boolean add) {
			}

			@Override
			public void onChatroomClick(String displayName, String chatId) {
				Intent intent = new Intent();
				intent.putExtra("display_name", displayName);
				intent.putExtra("server_id", chatId);
				intent.setClass(getActivity(), ContactDetailActivity.class);
				getActivity().startActivity(intent);
			}

			@Override
			public boolean onContactLongPress(SearchFilter contact) {
				return false;
			}

			@Override
			public void onDepartmentClick(String contactId, String nickname) {
				Intent intent = new Intent();
				intent.setClass(getContext(), StructureBrowserActivity.class);
				intent.putExtra("server_id", contactId);
				intent.putExtra("display_name", nickname);
				// Tells the structure browser which screen opened it.
				intent.putExtra("activity_source", "MarkedGroupActivity");
				startActivity(intent);
			}

			@Override
			public boolean onContactMenuAllowed(SearchFilter contact) {
				return false;
			}
		});
		adapter.setLongClickListener(new SearchAdapter.LongClickListener() {
			@Override
			public boolean onItemLongClick(ContactListItem item) {
				// Only items of UI contact type 6 open the mark dialog. The method returns true
				// for every item, so each long press is consumed.
				if (item.getUIContactType() == 6) {
					ContactMarkDialog dlg = new ContactMarkDialog(getActivity(), item);
					dlg.show();
				}
				return true;
			}
		});
        getListView().setAdapter(adapter);
	}
	
	/**
	 * Pages through the user's chatrooms that match the keyword, starting at skip. For example,
	 * with pageSize 50, the first call uses skip 0; a full page of 50 leads to a call with skip
	 * 50, and a page of 30 ends the chain.
	 */
	private void requestChatrooms(String requestTag, final String keyword, final int skip) {
		SearchMyGroupsRequest request = new SearchMyGroupsRequest(SessionStorage.getSession().token, skip, pageSize, keyword);
		request.setTag(requestTag);
		request.addResultCallback(new IResponseCtrl.ResultCallback<ChatroomInfoListHolder>() {
			@Override
			public void onResult(ChatroomInfoListHolder requestResult) {
				// A failed result is ignored entirely; a successful result with no data still
				// refreshes the list.
				if (requestResult.isOk()) {
					if (requestResult.hasData()) {
						List<ChatroomInfo> list = requestResult.getChatrooms();
						// The count is the size of the page before filtering, so paging follows
						// what the server returned, not how many rooms were kept.
						int count = list.size();
						for (int i=0; i<count; i++) {
							ChatroomInfo info = list.get(i);
							// Every room is kept when the company feature flag is on; otherwise
							// only types accepted by isKindTwoOrThree are kept.
							if (CompanySettingsUtils.getInstance().isFeatureOne()|| TypeCheckUtils.isKindTwoOrThree(info.getType())) {
								adapter.addChatroom(info, keyword);
							}
						}
	
						refreshAdapter();
						if (count >= pageSize) {
							requestChatrooms(requestTag, keyword, skip+count);
						}
					} else {
						refreshAdapterOnError();
					}
				}
			}
		});
		this.chatroomRequest = request;
		RequestLoader2.getInstance().addRequest(request);
	}

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }
	
	/**
	 * Page size for chatroom requests; it is static and so shared by all instances.
	 */
	private static int pageSize = 50;

	private void startSearch(final String keyword, boolean isDepartment, int deptId) {
		// The provider request is marked not effective only while it is still requesting, and the
		// latest chatroom page is marked whenever one exists. Both happen before the adapter is
		// cleared for the new keyword.
		if (searchLoader != null && searchLoader.isRequesting()) {
			searchLoader.setEffective(false);
		}
		if (chatroomRequest != null) {
			chatroomRequest.setEffective(false);
		}
        adapter.clear();

		// An empty keyword only clears the list and sends no request.
		if (TextUtils.isEmpty(keyword)) {
			adapter.notifyDataSetChanged();
		} else {
            SearchData s = new SearchData();
            s.setFilter(keyword);
            // The department flag is stored through setHasData, and the department id is set only
            // when that flag is true.
            s.setHasData(isDepartment);
            if (isDepartment) {
                s.setDataType(deptId);
            }
			// Each part of the query is capped at 100 rows through the order clause. Contacts are
			// ordered by department id and departments by server id.
			s.setContactSortOrder("department_id ASC LIMIT 100");
			s.setDepartmentSortOrder("server_id ASC LIMIT 100");

            Bundle arg = new Bundle();
            arg.putSerializable("SearchData", s);

            // One tag covers both the provider call and every chatroom page, so they can be
            // cancelled together.
            final String requestTag = getRequestTag();
			searchLoader = new ProviderCallRequest(Uri.parse(ProviderUris.baseUri),
					"method_filter", null, arg);
			searchLoader.setTag(requestTag);
			searchLoader.addResultCallback(new IResponseCtrl.ResultCallback<BundleResult>() {
                @Override
				public void onResult(BundleResult requestResult) {
                    if (TextUtils.isEmpty(keyword.replace("", ""))) {
						setHintVisible(false);
						setListVisible(false);
					} else {
                        // With no data, the hint is shown but the list's visibility is left as it
                        // was.
                        if (!requestResult.hasData()) {
                            setHintVisible(true);
                        } else {
                            Bundle bundle = requestResult.getBundle();
                            SearchData searchData = (SearchData) bundle.getSerializable("SearchData");
                            // When both counts are zero, the hint is shown, yet the list stays
                            // visible so chatroom results can still appear.
                            if (searchData.getContactCount() != 0 || searchData.getDepartmentCount() != 0) {
                                setHintVisible(false);
                            } else {
                                setHintVisible(true);
                            }
                            setListVisible(true);
                            adapter.updateSearch(searchData, keyword);
                        }
                    }
                }
			});
			RequestLoader2.getInstance().addRequest(searchLoader);

			// In this branch the keyword is already non-empty, so the chatroom search starts at
			// skip 0.
			if (TextUtils.isEmpty(keyword == null ? "" : keyword)) {
				adapter.notifyDataSetChanged();
			} else {
				requestChatrooms(requestTag, keyword, 0);
			}
		}
	}
	
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}
	
	private void refreshAdapterOnError() {
		adapter.notifyDataSetChanged();
	}

    public void search(String keyword) {
        // Searches with no department, using -1 as the department id.
        search(keyword, false, -1);
    }

    public void search(String keyword, boolean isDepartment, int deptId) {
        // Calls are ignored while detached, before the view is ready, or with a null keyword.
        if (!isDetached() && isViewReady()) {
            if (keyword == null) {
                return;
            }
            // All spaces are removed before the comparison. For example, "a b" becomes "ab", and
            // typing "ab " after it yields the same key, so no new search starts.
            String key = keyword.replace(" ", "");
            if (!TextUtils.equals(key, this.keyword)) {
                this.keyword = key;
                startSearch(this.keyword, isDepartment, deptId);
            }
        }
    }
	
	protected void setHintVisible(boolean visible) {
            notMatchHint.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	protected void setListVisible(boolean visible) {
		// Skipped until the view exists, because getListView needs it.
		if (isViewReady()) {
			getListView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

    protected void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view in the activity has focus, because its window
        // token is needed.
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_fragment_search_sliding, parent, false);
		notMatchHint = view.findViewById(R.id.not_match_hint);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter is reset when the fragment is destroyed; it is created in onViewCreated.
		adapter.reset();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();
		// Returning false leaves the touch to the view, so scrolling still works.
		return false;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }
}
