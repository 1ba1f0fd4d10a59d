/*
 * Shows the comment thread of one file. The FileInfo travels as a serializable extra and reaches
 * the fragment as "file_info". After creation or restore, onCreate builds a CommentPresenter for
 * the file and gives it to the fragment as its loader. Back hides any open keyboard before
 * closing.
 */
package cn.norvavio.cloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.filetalk.TalkFragment;
import cn.norvavio.cloud.presenter.CommentPresenter;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.util.KeyboardUtils;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

public class CloudTalkActivity extends BaseCloudActivity {

    /**
     * Extra key shared by newIntent, createFragment and onCreate.
     */
    public static String EXTRA_FILE_INFO = "INTENT_FILE_INFO";

    private TalkFragment fragment;
    private FileInfo fileInfo;
    private CommentPresenter presenter;

    public static Intent newIntent(Context context, FileInfo fileInfo) {
        Intent intent = new Intent(context, CloudTalkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_FILE_INFO, fileInfo);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    protected Fragment createFragment() {
        Intent intent = getIntent();
        fileInfo = (FileInfo) intent.getSerializableExtra(EXTRA_FILE_INFO);
        fragment = new TalkFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("file_info", fileInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore createFragment is skipped, so the file comes from the intent and the fragment
        // from the manager; without a break, the last TalkFragment found wins.
        if (fragment == null) {
            fileInfo = (FileInfo) getIntent().getSerializableExtra(EXTRA_FILE_INFO);
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f instanceof TalkFragment) {
                    fragment = (TalkFragment) f;
                }
            }
        }

        // finish() only schedules closing, so the code below still runs with a null file.
        if (fileInfo == null) {
            finish();
        }

        setupViews();
        // The presenter is wired after the views. fragment is found in the fragment manager when createFragment did not run.
        presenter = new CommentPresenter(fragment);
        presenter.setFile(fileInfo);
        fragment.setTalkLoader(presenter);
    }

    private void setupViews() {
        backButton.setImageResource(R.drawable.cloud_toolbar_back);
        rightButton.setImageResource(R.drawable.cloud_toolbar_more);
        midRightButton.setImageResource(R.drawable.cloud_toolbar_add);
        midRightButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        titleView.setText(R.string.cloud_file_view_item_talk);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // Hides the keyboard first so it does not stay open over the previous screen.
                if (KeyboardUtils.isKeyboardActive(getCurrentFocus())) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                }
                finish();
            }
        });

    }
}
