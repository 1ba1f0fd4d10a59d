/*
 * Hosts the contact search screen in a single ContactSearchFragment, configured by the mode,
 * search-type and entry-flag extras. A successful result from a screen it launched is passed back
 * to its own caller. Back first dismisses the fragment's secondary search before leaving.
 */
package cn.norvavio.work.addressbook.ui;

import cn.norvavio.work.addressbook.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.norvavio.work.base.SwipeBackBaseActivity;

/**
 * 搜索Activity 显示搜索界面
 */
public class AddressBookSearchActivity extends SwipeBackBaseActivity {

	private ContactSearchFragment searchFragment;
	private boolean enterSearchMode = false;
	private int searchType = 63;
	private int mode = 1;
	private long fileId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_activity_search);
		readIntent();
		showSearchFragment();
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing or zero extra keeps the default, so mode stays 1 and searchType stays 63
			// unless a nonzero value is passed.
			enterSearchMode = intent.getBooleanExtra(
					"ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
			if (intent.getIntExtra("mode", 0) != 0)
				mode = intent.getIntExtra("mode", 0);
			if (intent.getIntExtra("search_type", 0) != 0)
				searchType = intent.getIntExtra("search_type", 0);
			if (intent.getIntExtra("file_id", 0) != 0)
				fileId = intent.getIntExtra("file_id", 0);
		}
	}

	private void showSearchFragment() {
		// Reuses a fragment already attached under this tag, such as after the activity is
		// recreated, so a second copy is not added.
		searchFragment = (ContactSearchFragment) getSupportFragmentManager()
				.findFragmentByTag("searchfragment");
		if (searchFragment != null)
			return;
		searchFragment = ContactSearchFragment.newInstance(
				mode, enterSearchMode,
				searchType);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.search_fragment,
				searchFragment, "searchfragment");
		transaction.show(searchFragment);
		transaction.commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero animation ids turn off the exit transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request 16 is passed back with its data, and this screen
		// then closes too.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 16) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}

	}

	@Override
	public void onBackPressed() {
		// A back press only closes the secondary search while it is visible; otherwise the records
		// are refreshed before the normal back action.
		if (searchFragment.isSecondaryVisible()) {
			searchFragment.dismissSecondarySearch();
		} else {
			searchFragment.refreshRecords();
			super.onBackPressed();
		}
	}

}
