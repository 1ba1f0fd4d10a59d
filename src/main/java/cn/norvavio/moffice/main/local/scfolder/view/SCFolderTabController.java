/*
 * Folder-tab controller. It binds the top bar, back button, overflow menu, sort dialog and
 * optional multi-document button, and takes the starting folder key from the activity's intent. On
 * each folder change it updates the path label and the more button. A back press at the first
 * folder finishes the activity. Its bindViews runs from the base constructor, before this class's
 * field initializers; the fields set there have no initializer, so their values survive.
 */
package cn.norvavio.moffice.main.local.scfolder.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.norvavio.moffice.main.local.home.theme.ThemeManager;
import cn.norvavio.moffice.main.local.scfolder.SCFolderManager;
import cn.norvavio.moffice.main.local.scfolder.SCFolderUtils;
import cn.norvavio.moffice.main.local.scfolder.ctr.AbsSCFolderController;
import cn.norvavio.moffice.other.CustomDialog2;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StatusBarHelper;
import cn.norvavio.moffice.other.common.MultiButtonForHome;
import cn.norvavio.moffice.res.R;

public class SCFolderTabController extends AbsSCFolderController {

    // 0 sorts by name, 1 sorts by time
    private int sortType = 1;
    private TextView pathText;
    private CustomDialog2 sortPopup;
    private View moreButton;
    private MultiButtonForHome multiDocumentButton;
    private View bottomBar;


    /**
     * After the base constructor has loaded the starting folder, this updates the multi-document
     * button.
     */
    public SCFolderTabController(Activity activity) {
        super(activity);
        showEmptyLayout();
    }


    /**
     * Sets the select-all and exit-delete buttons here so the base class's bindButtons reuses them
     * instead of looking them up again.
     */
    private void bindTopBar(View parent) {
        View view = parent.findViewById(R.id.home_scf_top_bar);
        ThemeManager.applyTheme(getActivity(), view);
        if (selectAllButton == null) {
            selectAllButton = (Button) getRootView().findViewById(R.id.home_scf_select_all);
        }
        if (exitDeleteButton == null) {
            exitDeleteButton = (Button) getRootView().findViewById(R.id.home_scf_exit_delete);
        }
        StatusBarHelper.applyStatusBarPadding(view);
    }


    /**
     * The label is the location prefix, a space and the folder's title.
     */
    private void updatePathText(String key) {
        int helpRes = SCFolderManager.getTitleRes(key);
        String folderName = getActivity().getString(helpRes);
        String where = getActivity().getString(R.string.documentmanager_qing_roamingdoc_location_from);
        pathText.setText(where + " " + folderName);
    }


    /**
     * The dialog is cancelled and dropped on every click, so the next bindButtons call builds a
     * new one whose radios reflect the updated sortType.
     */
    private class SortClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(android.view.View view) {
            sortPopup.cancel();
            sortPopup = null;

            int viewId = view.getId();
            // The row and its radio button both select the same order: name gives 0 and time gives
            // 1.
            if (viewId == R.id.sortby_name_layout || viewId == R.id.sortby_name_radio) {
                sortType = 0;
            } else if (viewId == R.id.sortby_time_layout || viewId == R.id.sortby_time_radio) {
                sortType = 1;
            }

            sortBy(sortType);
        }
    }


    /**
     * Builds the sort dialog only when none exists, checking the radio that matches sortType at
     * build time.
     */
    private CustomDialog2 bindButtons() {
        if (sortPopup == null) {
            sortPopup = new CustomDialog2(getActivity());
            sortPopup.clearMessagePadding();
            sortPopup.setTitle(R.string.documentmanager_sort_type);
            View.OnClickListener listener = new SortClickListener();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            ViewGroup content = (ViewGroup) inflater.inflate(R.layout.phone_home_sort_layout, null);
            content.findViewById(R.id.sortby_name_layout).setOnClickListener(listener);
            content.findViewById(R.id.sortby_time_layout).setOnClickListener(listener);
            content.findViewById(R.id.sortby_name_radio).setOnClickListener(listener);
            content.findViewById(R.id.sortby_time_radio).setOnClickListener(listener);
            ((RadioButton) content.findViewById(R.id.sortby_name_radio)).setChecked(0 == sortType);
            ((RadioButton) content.findViewById(R.id.sortby_time_radio)).setChecked(1 == sortType);
            sortPopup.setView(content);
        }
        return sortPopup;
    }


    private class BackClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(android.view.View view) {
            // Goes through onBackPressed, so on the first folder this finishes the activity.
            if (view.getId() == R.id.home_scf_back) {
                onBackPressed();
            }
        }
    }


    public void setBottomBarVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        bottomBar.setVisibility(v);
    }


    /**
     * Does nothing while multiDocumentButton is null, which is the case when bindViews hid it in
     * foreground mode.
     */
    private void showEmptyLayout() {
        if (multiDocumentButton != null) {
            multiDocumentButton.onDocumentUpdated();
        }
    }


    /**
     * Runs for the refresh posted by getRootView and on each resume, so the multi-document button
     * is updated after every reload.
     */
    @Override
    public void refresh() {
        super.refresh();
        showEmptyLayout();
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.phone_home_scf_tab_layout;
    }


    @Override
    protected void bindViews(View view) {
        // Building the sort dialog here means tabController.init can show it without delay.
        sortPopup = bindButtons();

        BackClickListener listener = new BackClickListener();
        view.findViewById(R.id.home_scf_back).setOnClickListener(listener);
        bottomBar = view.findViewById(R.id.scf_bottom_bar_layout);
        pathText = (TextView) view.findViewById(R.id.home_scf_top_bar_text);
        moreButton = view.findViewById(R.id.home_scf_more_btn);
        moreButton.setOnClickListener(new MoreMenuHelper(this).getOpenListener());
        // In foreground mode the multi-document button is hidden and never stored.
        if (OfficeApplication.getInstanceFromBase().isForeground()) {
            view.findViewById(R.id.home_scf_multidocument_btn).setVisibility(View.GONE);
        } else {
            multiDocumentButton = (MultiButtonForHome) view.findViewById(R.id.home_scf_multidocument_btn);
        }
        bindTopBar(view);
    }


    /**
     * The tab's own bottom bar is shown before the base class shows the delete bars;
     * enterNormalMode hides it after the base class has restored the normal bars.
     */
    @Override
    public void enterDeleteMode() {
        setBottomBarVisible(true);
        super.enterDeleteMode();
    }


    @Override
    public void enterNormalMode() {
        super.enterNormalMode();
        setBottomBarVisible(false);
    }


    /**
     * Always returns true. When the base class has nothing to undo, the activity is finished here.
     */
    @Override
    public boolean onBackPressed() {
        if (!super.onBackPressed()) {
            getActivity().finish();
        }
        return true;
    }


    @Override
    protected void setEditMode(boolean editMode) {
        setDeleteBottomBarVisible(editMode);
    }


    @Override
    protected void onFolderChanged(String key) {
        // The special catalog hides the bottom bar and the more button; every other folder shows
        // the more button.
        if ("SPECIAL_FILE_CATALOG".equals(key)) {
            setBottomBarVisible(false);
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        updatePathText(key);
    }


    /**
     * The key comes from the intent through SCFolderUtils.readFolderKey; if it is null, the first
     * navigate pushes it but loads nothing.
     */
    @Override
    protected String getInitialFolder() {
        Intent intent = getActivity().getIntent();
        String path = SCFolderUtils.readFolderKey(intent);
        return path;
    }


    /**
     * Opens the sort dialog unless it is already showing; bindButtons rebuilds it if a sort click
     * discarded the previous one.
     */
    public void init() {
        if (!bindButtons().isShowing()) {
            bindButtons().show();
        }
    }


}
