/*
 * Lets the user pick a cloud file. The toolbar offers search, and the fragment gets the
 * search-mode flag from the launching intent. When request code 3 comes back OK, the manager's
 * current component is returned to the caller.
 */
package cn.norvavio.cloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.vfs.CloudFileManager;
import cn.norvavio.cloud.vfs.IFileComponent;

public class CloudFileActivity extends BaseToolbarActivity {
    private boolean enterSearchMode = false;

    /**
     * Records the file as CloudFileManager's current component, hands its component ID back under
     * "SelectFileActivity" with RESULT_OK, and closes.
     */
    private void returnSelectedFile(IFileComponent file) {
        CloudFileManager.getInstance().setCurrentComponent(file);
        Intent intent = new Intent();
        intent.putExtra("SelectFileActivity", file.getComponentID());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initToolbar() {
        backButton.setOnClickListener(new CloudFileBackClickListener(this));
        addButton.setVisibility(View.GONE);
        // The more button is reused as a search button.
        moreButton.setImageDrawable(getResources().getDrawable(R.drawable.home_public_titlebar_search_white));
        moreButton.setOnClickListener(new CloudFileSearchClickListener(this));
        titleText.setText(getResources().getText(R.string.cloud_file_select));
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        Bundle data = new Bundle();

        // The flag defaults to false and is copied unchanged into the fragment's arguments under
        // the same key.
        enterSearchMode = intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false);
        data.putBoolean("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", enterSearchMode);
        Fragment f = new CloudFileFragment();
        f.setArguments(data);

        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {
            returnSelectedFile(CloudFileManager.getInstance().getCurrentComponent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();
    }
}
