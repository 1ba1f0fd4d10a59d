/*
 * Hosts a SearchFragment built for the search mode passed in the intent, and holds back searches
 * until contact data is ready. onCreate reads the mode, sets up the toolbar, starts a
 * ContactLoadTask on a new thread, checks the contact load request and shows the fragment. If
 * contacts are loaded or no load is needed, dataReady is set and readyRunnable is posted;
 * otherwise the request loads with responseCallback. onDestroy drops pending runnables and this
 * activity's loader requests.
 */
package cn.norvavio.work.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.an;
import android.util.Log;

import cn.norvavio.work.R;
import cn.norvavio.work.base.BaseActivity;
import cn.norvavio.work.base.contacts.dataloader.DataLoaderManager;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.material.MaterialProgressBarCycle;
import cn.norvavio.work.base.util.StatusBarHelper;
import cn.norvavio.work.contact.helper.ContactToolbarHelper;
import cn.norvavio.work.contact.loaders.request.ContactLoadRequest;
import cn.norvavio.work.contact.loaders.request.ContactSyncManager;
import cn.norvavio.work.contact.widgets.ContactToolbar;

import java.lang.ref.WeakReference;

public class SearchActivity extends BaseActivity {

	private SearchFragment searchFragment;
	String keyword;
	boolean dataReady = false;
	MaterialProgressBarCycle progressBar;
	private int searchMode = 0;

	Handler handler = new WeakActivityHandler(this);
	Runnable searchRunnable = new SearchStartRunnable(this);
	Runnable readyRunnable = new SearchReadyRunnable(this);

	/**
	 * Holds the activity only weakly and passes messages to default handling only while it is
	 * still reachable; posted runnables bypass handleMessage.
	 */
	private static class WeakActivityHandler extends android.os.Handler {
		private final WeakReference<SearchActivity> activityRef;

		public WeakActivityHandler(final SearchActivity activity) {
			this.activityRef = new WeakReference<SearchActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final SearchActivity ref = this.activityRef.get();
			if (ref != null) {
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Before contacts are ready the keyword is not passed on, and searchRunnable is posted
	 * instead.
	 */
	final void runSearch(String keyword) {
		if (dataReady) {
			getSearchFragment().search(keyword);
		} else {
			handler.post(searchRunnable);
		}
	}

	private IResponseCtrl.ResponseCallback responseCallback = new LoadCallbackCtrl(this);

	private void readSearchMode() {
		Intent data = getIntent();
		if (data != null) {
			searchMode = data.getIntExtra("search_mode", 0);
		}
	}

	private void loadContacts() {
		ContactLoadRequest request = ContactSyncManager.getLoadRequest();
		if (request.isLoaded()) {
			dataReady = true;
			handler.post(readyRunnable);
		} else {
			Log.d("+++", "hasCompleteVersion:" + ContactSyncManager.hasCompleteVersion()
					+ "| isUpadating:" + request.isUpdating());

			request.reset();
			// A load starts only when no complete version exists and the request reports it is
			// updating. In every other case the data is treated as ready and the activity goes on
			// with what it has.
			if (!ContactSyncManager.hasCompleteVersion() && request.isUpdating()) {
				request.load(responseCallback);
			} else {
				dataReady = true;
				handler.post(readyRunnable);
			}
		}
	}

	/**
	 * Created once, so showFragment and runSearch use the same instance; searchMode must be read
	 * first because it is fixed at creation.
	 */
	private SearchFragment getSearchFragment() {
		if (searchFragment == null) {
			searchFragment = SearchFragment.newInstance(searchMode);
		}
		return searchFragment;
	}

	private void showFragment() {
		final an fragmentTransaction = getSupportFragmentManager().a();
		fragmentTransaction
				.b(R.id.app_fragment_container, getSearchFragment());
		fragmentTransaction.a();
	}

	protected String getRequestTag() {
		// Built from this instance's hash code; onDestroy cancels the loader requests filed under
		// it.
		return "" + this.hashCode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ContactToolbar toolbar = (ContactToolbar) findViewById(R.id.app_toolbar);
		progressBar = (MaterialProgressBarCycle) findViewById(R.id.app_progress_bar);

		readSearchMode();
		ContactToolbarHelper helper = new ContactToolbarHelper(this, toolbar, false);
		helper.setCallback(new ToolbarCallback(this));
		new Thread(new ContactLoadTask(this)).start();
		// loadContacts may post readyRunnable, but the main-thread handler runs it only after
		// onCreate returns, by which time showFragment has run.
		loadContacts();
		showFragment();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(searchRunnable);
		handler.removeCallbacks(readyRunnable);
		DataLoaderManager.getInstance().cancelRequests(getRequestTag());
		super.onDestroy();
	}

	@Override
	public void setContentView(final int layoutResID) {
		getDelegate().b(layoutResID);
		StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.white));
	}
}
