/*
 * Shows a file's permission screen: the base activity hosts the fragment returned by
 * createFragment, and onCreate sets up the toolbar, reads the file id from the intent and wires a
 * PermissionPresenter to that fragment. The presenter then drives the fragment through the
 * PermissionView methods.
 */
package cn.norvavio.cloud.permission;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.activity.BaseCloudActivity;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

public class CloudPermActivity extends BaseCloudActivity {
    private PermissionFragment permissionFragment;

    @Override
    protected Fragment createFragment() {
        // Kept in a field because onCreate later hands this same instance to the presenter, so it
        // must be set by the time super.onCreate returns.
        permissionFragment = new PermissionFragment();
        return permissionFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // toolbar
        backButton.setImageResource(R.drawable.cloud_toolbar_white_back);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                finish();
            }
        });

        titleView.setText(R.string.cloud_file_view_item_see_permission);
        // The id comes from the "INTENT_FLAG_FILE_ID" extra and is null if the launching intent
        // did not supply it.
        String componentId = getIntent().getStringExtra("INTENT_FLAG_FILE_ID");
        // The presenter's constructor registers itself with the fragment through accept.
        PermissionPresenter presenter = new PermissionPresenter(permissionFragment, componentId);
        presenter.start();
    }
}
