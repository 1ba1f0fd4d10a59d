/*
 * Shows the group list fragment in plain, search-select or copy mode, chosen by intent extras.
 * createFragment passes the extras on and attaches a presenter. After recreation, onCreate finds
 * the restored fragment and attaches a new presenter, since createFragment does not run then. The
 * right button opens copy or search for a result. An OK result from those screens closes this
 * screen with the same data.
 */
package cn.norvavio.cloud.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.List;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.filetalk.GroupListFragment;
import cn.norvavio.cloud.presenter.CloudFilePresenter;
import cn.norvavio.cloud.callback.FileOperationCallbacks;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

public class CloudFileActivity extends BaseCloudActivity {


    private boolean searchMode = false;
    private boolean copyMode = false;
    /**
     * Created once and given to whichever fragment is in use, new or restored.
     */
    private FileOperationCallbacks.ProgressCallback presenter;
    private GroupListFragment fragment;
    /**
     * 0 when the intent has no "file_id" extra.
     */
    private long fileId;

    @Override
    protected Fragment createFragment() {

        Intent intent = getIntent();
        Bundle bundle = new Bundle();

        searchMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
        copyMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_COPY_MODE", false);
        fileId = intent.getLongExtra("file_id", 0);
        bundle.putBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", searchMode);
        bundle.putBoolean("ACTIVITY_ALLDOC_ENTER_COPY_MODE", copyMode );
        bundle.putLong("file_id", fileId);

        fragment = new GroupListFragment();
        fragment.setArguments(bundle);
        if (presenter == null) {
            presenter = new CloudFilePresenter(fragment);
        }
        fragment.setPresenter(presenter);
        return fragment;

    }

    private void finishWithResult(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search result is forwarded only when data is present. Codes 16 and 1002 forward any
        // OK result, even with null data.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                finishWithResult(data);
            }
        }
        else if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read here as well, because createFragment does not run when the fragment is restored.
        searchMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
        copyMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_COPY_MODE", false);
        fileId = intent.getLongExtra("file_id", 0);
        super.onCreate(savedInstanceState);
        // Still null only when the base class skipped createFragment because a fragment already
        // existed.
        if (fragment == null) {
            attachReusedFragment();
        }
        setupViews();
    }

    private void attachReusedFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment f : fragments) {
            // The first GroupListFragment found is used, and the loop stops there.
            if (f instanceof GroupListFragment) {
                fragment = (GroupListFragment) f;
                if (presenter == null) {
                    presenter = new CloudFilePresenter(fragment);
                }
                fragment.setPresenter(presenter);
                return;
            }
        }
    }

    private void setupViews() {
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        midRightButton.setVisibility(View.GONE);
        rightButton.setImageDrawable(getResources().getDrawable(R.drawable.home_public_titlebar_search_white));
        rightButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // In copy mode the right button copies instead of searching, though its icon is
                // the search icon in both modes.
                if (copyMode) {
                    openCopy();
                } else {
                    openSearch();
                }
            }
        });

        // Search mode takes precedence when both extras are true; with neither, the layout's title
        // stays.
        if (searchMode) {
            titleView.setText(getResources().getText(R.string.cloud_file_select));
        } else if (copyMode) {
            titleView.setText(getResources().getString(R.string.cloud_file_copy,"1"));
        }

    }


    private void openSearch() {
        Intent intent= AddressBookIntents.searchIntent(true,
                16, 1, 0);

        startActivityForResult(intent, 1001);
    }

    /**
     * Passes the current file id so the search screen knows which file to copy.
     */
    private void openCopy() {
        Intent intent = AddressBookIntents.searchIntent(false,
                4, 1, fileId);
        startActivityForResult(intent, 1002);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // fragment is null when the base class reused an existing fragment that could not be
        // found.
        if (fragment != null && fragment.isAdded()) {
            fragment.loadIfEmpty();
        }
    }

}
