/*
 * Hosts a talk screen for one cloud file. start serializes the file's info into the intent, and
 * onCreate rebuilds a FileComponent from it and binds a CloudTalkPresenter to the fragment made in
 * createFragment.
 */
package cn.norvavio.cloud.talk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.norvavio.cloud.CSFileData;
import cn.norvavio.cloud.R;
import cn.norvavio.cloud.ui.BaseToolbarActivity;
import cn.norvavio.cloud.vfs.FileComponent;
import cn.norvavio.cloud.vfs.IFileComponent;

public class CloudTalkActivity extends BaseToolbarActivity {

    private IFileComponent fileComponent;

    public static String EXTRA_FILE_INFO = "INTENT_FILE_INFO";
    private CloudTalkFragment talkFragment;

    public static void start(Context context, IFileComponent fileComponent) {
        Intent intent = new Intent(context, CloudTalkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_FILE_INFO, fileComponent.getFileInfo());
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Uses the inherited toolbar widgets. Only the back button and the title stay visible, and
     * back is handled by CloudTalkBackClickListener.
     */
    private void initViews() {
        backButton.setImageResource(R.drawable.cloud_toolbar_back);
        moreButton.setImageResource(R.drawable.cloud_toolbar_more);
        addButton.setImageResource(R.drawable.cloud_toolbar_add);
        addButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        titleText.setText(R.string.cloud_file_view_item_talk);
        backButton.setOnClickListener(new CloudTalkBackClickListener(this));
    }

    @Override
    protected Fragment createFragment() {
        // talkFragment is assigned only here, and onCreate hands it to the presenter.
        talkFragment = CloudTalkFragment.newInstance();
        return talkFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // The extra is cast to CSFileData, so the value that start stored from getFileInfo must be
        // one.
        CSFileData data = (CSFileData) getIntent().getSerializableExtra(EXTRA_FILE_INFO);

        fileComponent = new FileComponent(data);

        // the presenter attaches itself to the fragment
        new CloudTalkPresenter(talkFragment, fileComponent);
    }

}
