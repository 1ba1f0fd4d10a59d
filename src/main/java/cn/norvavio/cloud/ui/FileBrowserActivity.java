/*
 * Browses cloud folders through a FileBrowserPresenter that drives a FileBrowserFragment, with a
 * breadcrumb PathGallery in the toolbar header. The static start methods encode the entry mode in
 * intent extras, and setupFromIntent reads them on onCreate and again on onNewIntent. It either
 * resolves a group file first or builds the views and loads at once. initBrowser creates the
 * presenter, which the menu, back and result handlers then share, and the presenter reports
 * through onActionSuccess. Picked files, pictures and selections come back through
 * onActivityResult, where they are uploaded or handed back to the caller.
 */
package cn.norvavio.cloud.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.ui.gallery.PathGallery;
import cn.norvavio.cloud.ui.gallery.PathItem;
import cn.norvavio.cloud.ui.helper.AddFileMenuHelper;
import cn.norvavio.cloud.ui.helper.FileOperationHelper;
import cn.norvavio.cloud.ui.helper.FolderNameFilters;
import cn.norvavio.cloud.ui.util.FileActions;
import cn.norvavio.cloud.ui.util.FileComponentUtil;
import cn.norvavio.cloud.vfs.CloudFileManager;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.cloud.vfs.UploadFileNotifyMessage;
import cn.norvavio.cloud.vfs.UploadNotifyManager;
import cn.norvavio.moffice.main.common.FilePicker;
import cn.norvavio.moffice.other.FileFormats;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.material.ActivityTransitions;
import cn.norvavio.work.base.util.InputFilterFactory;
import cn.norvavio.work.base.util.SizeFormatter;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.impub.util.UriPathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileBrowserActivity extends BaseToolbarActivity
        implements PathGallery.OnPathItemClickListener, FileBrowserContract.Presenter.ActionListener {

    /**
     * Created in the constructor, so createFragment and the presenter built in initBrowser always
     * get this same instance.
     */
    private FileBrowserFragment browserFragment;
    /**
     * Null until initBrowser runs; handleBack treats null as nothing to navigate and finishes.
     */
    FileBrowserContract.Presenter browserPresenter;
    /**
     * Read from the "conversation_id" extra and passed on when action 38 opens CloudFileActivity
     * in select mode.
     */
    private String conversationId;
    PathGallery pathGallery;
    FileOperationHelper helper;
    AddFileMenuHelper menuHelper;
    /**
     * When true, back leaves the screen with the exit transition instead of asking the presenter
     * to go up a level.
     */
    volatile boolean exitOnBack;
    /**
     * Built on first use and reused afterwards.
     */
    private PopupMenu moreMenuPopup;

    public FileBrowserActivity() {
        this.browserFragment = new FileBrowserFragment();
    }

    /**
     * The popup is anchored to the view from the first call, and its item visibility is fixed
     * then. Later calls return it unchanged even if the component type has changed. Type 10 shows
     * the clear item and hides sort, and any other type does the reverse; for example, type 0
     * shows sort only.
     */
    private PopupMenu showMoreMenu(View view) {
        if (moreMenuPopup == null) {
            moreMenuPopup = new PopupMenu(this, view);
            getMenuInflater().inflate(R.menu.cloud_toolbar_more, moreMenuPopup.getMenu());
            Menu menu = moreMenuPopup.getMenu();
            if(browserPresenter.getComponentType() == 10){
                menu.findItem(R.id.cloud_toolbar_file_sort).setVisible(false);
                menu.findItem(R.id.cloud_toolbar_file_clear).setVisible(true);
            }else{
                menu.findItem(R.id.cloud_toolbar_file_sort).setVisible(true);
                menu.findItem(R.id.cloud_toolbar_file_clear).setVisible(false);
            }
            moreMenuPopup.setOnMenuItemClickListener(new MoreMenuItemClickListener(this));
        }
        return moreMenuPopup;
    }

    /**
     * Without INVOKE_FROM, setupFromIntent builds the views at once and browses CloudFileManager's
     * current component.
     */
    public static void start(Context context, int fileComponentType) {
        Intent intent = new Intent();
        intent.putExtra("FileComponentType", fileComponentType);
        intent.setClass(context, FileBrowserActivity.class);
        context.startActivity(intent);
    }

    /**
     * The "enter_from_group" marker sends setupFromIntent to handleGroupEnter, which looks the
     * folder up from FLAG_FILE_ID and FLAG_FILE_TYPE before any browsing.
     */
    public static void startFromGroup(Context context, String fileInfoType, String fileInfoId, int fileComponentType) {
        Intent intent = new Intent();
        intent.putExtra("FileComponentType", fileComponentType);
        intent.putExtra("FLAG_FILE_ID", fileInfoId);
        intent.putExtra("FLAG_FILE_TYPE", fileInfoType);
        intent.putExtra("INVOKE_FROM", "enter_from_group");
        intent.setClass(context, FileBrowserActivity.class);
        context.startActivity(intent);
    }

    /**
     * Type 8 and the search flag make initBrowser enter mode 18 with a SearchModeCallback.
     * FLAG_ACTIVITY_FORWARD_RESULT passes the result this activity sets to whichever activity
     * expected a result from the launching one.
     */
    public static void startSearch(Context context, String fileInfoType, String fileInfoId, String conversationId) {
        Intent intent = new Intent();
        intent.putExtra("FileComponentType", 8);
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", true);

        intent.putExtra("FLAG_FILE_ID", fileInfoId);
        intent.putExtra("FLAG_FILE_TYPE", fileInfoType);
        intent.putExtra("INVOKE_FROM", "enter_from_group");
        intent.setClass(context, FileBrowserActivity.class);
        context.startActivity(intent);
    }

    /**
     * The lookup reports to GroupFileFindCallback; this method builds no views and no presenter
     * itself.
     */
    private void handleGroupEnter(Intent intent) {
        String fileInfoId = intent.getStringExtra("FLAG_FILE_ID");
        String fileInfoType = intent.getStringExtra("FLAG_FILE_TYPE");
        CloudFileManager.getInstance().findFile(fileInfoId, fileInfoType, new GroupFileFindCallback(this));
    }

    /**
     * Each URI is turned into a file path through UriPathUtil and uploaded on its own.
     */
    private void importUri(Uri uri) {
        String path = UriPathUtil.getPath(this, uri);
        browserPresenter.uploadFile(path);
    }

    /**
     * A null file or a null name closes the screen. An auto-upload folder is labelled with a fixed
     * string instead of its name. The item keeps the component so that a later tap on it can
     * reopen it.
     */
    private void showPathItem(IFileComponent file) {
        if (file == null || file.getName() == null) {
            finish();
        } else {
            String fileName = FileComponentUtil.isAutoUploadFolder(file) ?
                    getString(R.string.cloud_file_auto_upload) : file.getName();
            PathItem pathItem = new PathItem(fileName, file.getComponentID());
            pathItem.component = file;
            pathGallery.addPath(pathItem);
        }
    }

    /**
     * Runs on every new intent too, so the back listener is reset each time. The literal is the
     * receiver of equalsIgnoreCase, so a missing INVOKE_FROM simply compares false.
     */
    private void setupFromIntent() {
        backButton.setOnClickListener(new BrowserBackClickListener(this));
        Intent intent = getIntent();
        String invoke = intent.getStringExtra("INVOKE_FROM");
        if ("enter_from_group".equalsIgnoreCase(invoke)) {
            handleGroupEnter(intent);
        } else {
            initViews();
            refresh();
        }
    }

    /**
     * The gallery must exist before initBrowser runs, because initBrowser sets its click listener.
     */
    final void initViews() {
        initPathGallery();
        initBrowser();
        setSupportActionBar(toolbar);
    }

    /**
     * A notification message in the extras takes priority. Its notifications are handled and
     * cleared, the presenter is rooted at the upload's parent, and the uploaded files are shown,
     * with the first one naming the title. Otherwise the presenter is rooted at CloudFileManager's
     * current component, which also names the title.
     */
    private void initBrowser() {
        Intent intent = getIntent();
        IFileComponent file;
        UploadFileNotifyMessage notifyMessage =
                (UploadFileNotifyMessage) intent.getSerializableExtra("enter_from_notify");
        if (notifyMessage != null) {
            UploadNotifyManager.getInstance().handleMessage(notifyMessage);
            UploadNotifyManager.getInstance().clearNotifications();
            file = UploadNotifyManager.getInstance().getParentComponent(notifyMessage);
            this.browserPresenter = new FileBrowserPresenter(browserFragment, file);
            browserPresenter.setActionListener(this);
            List<IFileComponent> auto_upload_files = UploadNotifyManager.getInstance().getUploadedFiles(notifyMessage);
            if (auto_upload_files.size() > 0) {
                file = auto_upload_files.get(0);
                browserPresenter.setFiles(auto_upload_files);
            } else {
                Log.e("FileBrowserActivity", "如果发生，即数据有问题。");
                // With no uploaded files, the presenter is told to run action 37 directly, after
                // an error is logged.
                browserPresenter.dispatchAction(37);
            }
        } else {
            file = CloudFileManager.getInstance().getCurrentComponent();
            this.browserPresenter = new FileBrowserPresenter(browserFragment, file);
            browserPresenter.setActionListener(this);
        }

        if (intent.getBooleanExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", false)) {
            browserPresenter.enterMode(18);
            browserPresenter.setSearchCallback(new SearchModeCallback(this));
        }

        // Defaults to 0 when absent; showMoreMenu and onCreateOptionsMenu branch on this value.
        browserPresenter.setComponentType(intent.getIntExtra("FileComponentType", 0));
        conversationId = intent.getStringExtra("conversation_id");

        // finish does not end this method, so the title and the gallery listener below are still
        // set.
        if (intent.getBooleanExtra("FileBrowserActivity", false)) {
            returnSelectedFile(CloudFileManager.getInstance().getCurrentComponent());
        }
        titleText.setText(file.getName());
        pathGallery.setPathItemClickListener(this);
    }

    /**
     * removeAllViews keeps repeated setup from stacking galleries in the header. The path starts
     * empty and grows through showPathItem.
     */
    private void initPathGallery() {
        ViewGroup container = (ViewGroup)
                LayoutInflater.from(this).inflate(R.layout.cloud_structure_nav_path_gallery, null);
        pathGallery = (PathGallery) container.findViewById(R.id.path_gallery);
        pathGallery.setOnClickListener(new PathGalleryClickListener(this));
        ArrayList<PathItem> list = new ArrayList<>();
        pathGallery.setPath(list);
        headerContainer.removeAllViews();
        headerContainer.setVisibility(View.VISIBLE);
        headerContainer.addView(container);
        pathGallery.setPathItemClickListener(this);
        ImageView rect = (ImageView) findViewById(R.id.file_item_rect_divider);
        rect.setVisibility(View.VISIBLE);
    }

    /**
     * With permission already granted, the picker opens at once. Otherwise request code 14 routes
     * the answer to onRequestPermissionsResult.
     */
    final void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    14);
        } else {
            pickFile();
        }
    }

    /**
     * FilePicker is initialized before its intent is built. Request code 12 is handled in
     * onActivityResult, which reads the chosen path from the "SelectFileActivity" extra.
     */
    private void pickFile() {
        FilePicker.init(this);
        startActivityForResult(FilePicker.createIntent(this), 12);
    }

    /**
     * The selector is launched by class name. Request code 13 accepts either one content URI or a
     * list under RETURN_RESULT.
     */
    final void pickPicture() {

        Intent intent = new Intent();
        intent.setClassName(this, "io.rong.imkit.activity.PictureSelectorActivity");
        startActivityForResult(intent, 13);
    }

    /**
     * A null presenter means no browser has been set up yet, so the screen just closes.
     */
    final void handleBack() {
        if (browserPresenter != null) {
            browserPresenter.goBack(new BrowserBackCallback(this));
        } else {
            finish();
        }
    }

    /**
     * Auto-dismiss is off, so the dialog stays open after Save until code dismisses it. The three
     * input filters run in array order on each edit, and the text watcher is handed the dialog as
     * well as the activity.
     */
    final void showAddFolderDialog() {
        final EditText editText = new EditText(this);
        editText.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setHint(R.string.cloud_file_add_hint);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setPositiveButton(R.string.public_save, new AddFolderSaveListener(this, editText));
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.setAutoDismiss(false);
        dialog.setTitleById(R.string.cloud_add_folder);
        dialog.setView(editText);
        dialog.show();
        editText.setFilters(new InputFilter[]{
                InputFilterFactory.create(new FolderNameFilterCallback(this)),
                FolderNameFilters.nameFilter(this),
                FolderNameFilters.lengthFilter(this)});
        editText.addTextChangedListener(new FolderNameTextWatcher(this, dialog));
    }

    /**
     * Returns the fragment made in the constructor, the same one the presenter is bound to.
     */
    @Override
    protected Fragment createFragment() {
        return browserFragment;
    }

    /**
     * Reopens the component stored on the tapped item; the callback also receives the item.
     */
    @Override
    public void onPathItemClick(int action, PathItem pathItem) {
        browserPresenter.openComponent((IFileComponent) pathItem.component, new PathItemOpenCallback(this, pathItem));
    }

    /**
     * Action 38 always finishes this screen. When selecting, it first launches CloudFileActivity
     * in search mode, with the result forwarded to this screen's caller. Actions 37 and 33 push f
     * onto the path, and a null f closes the screen. Every action then invalidates the menu, so
     * onCreateOptionsMenu re-reads the mode and type.
     */
    @Override
    public void onActionSuccess(int action, final IFileComponent f) {
        Log.i("FileBrowserActivity", "action success " + action
                + "    " + (f == null ? " 文件 null" : f.getName()));
        if (38 == action) {
            if (browserPresenter.isSelectMode()) {
                Intent intent = new Intent();
                intent.setClass(this, CloudFileActivity.class);
                intent.putExtra("ACTIVITY_ALLDOC_ENTER_SEARCH_MODE", true);
                intent.putExtra("conversation_id", conversationId);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
            }
            finish();
        } else if (37 == action
                || 33 == action) {
            showPathItem(f);
        }
        invalidateOptionsMenu();
    }

    /**
     * Stores the file as the manager's current component, returns its component ID under
     * "SelectFileActivity" with RESULT_OK, and closes.
     */
    public void returnSelectedFile(IFileComponent file) {
        CloudFileManager.getInstance().setCurrentComponent(file);
        Intent intent = new Intent();
        intent.putExtra("SelectFileActivity", file.getComponentID());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Loads only once the fragment is ready; before that, the load is queued through runWhenReady
     * with DeferredRefreshCallback.
     */
    public void refresh() {
        if (browserFragment.ready) {
            browserPresenter.load();
        } else {
            browserFragment.runWhenReady(new DeferredRefreshCallback(this));
        }
    }

    /**
     * Applies to every close of this screen. When it was launched with CLOUNDSTORAGE_INTENT_KEY
     * true, the main activity of this package is started, carrying the same flag, before
     * finishing.
     */
    @Override
    public void finish() {
        Intent in = getIntent();
        if (in.getBooleanExtra("CLOUNDSTORAGE_INTENT_KEY", false)) {
            Intent intent = new Intent();
            intent.setPackage(getPackageName());
            intent.putExtra("CLOUNDSTORAGE_INTENT_KEY", true);
            intent.setClassName(this, "cn.norvavio.work.MainActivity");
            startActivity(intent);
        }
        super.finish();
    }

    /**
     * The request-code-3 check stands apart from the chain below, so it runs before the other
     * request codes are tested.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3 && resultCode == RESULT_OK) {
            returnSelectedFile(CloudFileManager.getInstance().getCurrentComponent());
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            FileActions.handlePictureResult(this, data, true);
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            // When SizeFormatter renders the stream's available count as "0bytes" for an existing
            // supported file, a toast is shown and nothing is uploaded. A missing or unsupported
            // path skips this check and is still passed to uploadFile.
            String path = data.getExtras().getString("SelectFileActivity");
            File file = new File(path);
            if (file.exists() && FileFormats.isSupported(path)) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    String size = SizeFormatter.format(inputStream.available());
                    if (size.equalsIgnoreCase("0bytes")) {
                        ToastUtil.show(this, R.string.cloud_file_forbid_empty);
                        return;
                    }
                } catch (IOException e) {
                    // no handle
                }
            }
            browserPresenter.uploadFile(data.getExtras().getString("SelectFileActivity"));
        } else if (requestCode == 13 && resultCode == RESULT_OK) {
            // A single content URI takes priority. Otherwise every URI in the RETURN_RESULT list
            // is imported, each as its own upload.
            if (data.getData() != null
                    && "content".equalsIgnoreCase(data.getData().getScheme())) {
                importUri(data.getData());
            } else if (data.hasExtra("android.intent.extra.RETURN_RESULT")) {
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                for (Iterator<Uri> iter = uris.iterator(); iter.hasNext(); ) {
                    Uri uri = iter.next();
                    importUri(uri);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (exitOnBack) {
            ActivityTransitions.exit(this);
            finish();
        } else {
            handleBack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFromIntent();
    }

    /**
     * Runs at creation and after every invalidateOptionsMenu, and reads browserPresenter without a
     * null check, so initBrowser must already have run. Select mode turns the more button into
     * search. Otherwise type 9 hides add and more, and type 10 shows only more. Any other type
     * shows more, plus add unless the current folder is the auto-upload folder.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (browserPresenter.isSelectMode()) {
            addButton.setVisibility(View.GONE);
            titleText.setText(getResources().getText(R.string.cloud_file_select));
            moreButton.setImageDrawable(getResources().getDrawable(R.drawable.home_public_titlebar_search_white));
            moreButton.setOnClickListener(new BrowserSearchClickListener(this));
        } else {
            if (browserPresenter.getComponentType() == 9) {
                addButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            } else if (browserPresenter.getComponentType() == 10) {
                addButton.setVisibility(View.GONE);
                moreButton.setImageResource(R.drawable.cloud_toolbar_more);
                moreButton.setVisibility(View.VISIBLE);
            }else {
                addButton.setImageResource(R.drawable.cloud_toolbar_add);
                boolean isProjectFile = FileComponentUtil.isAutoUploadFolder(browserPresenter.getCurrentComponent());
                addButton.setVisibility(isProjectFile ? View.GONE : View.VISIBLE);

                moreButton.setImageResource(R.drawable.cloud_toolbar_more);
                moreButton.setVisibility(View.VISIBLE);
            }
            moreButton.setOnClickListener(new BrowserMoreClickListener(this));
            // A new menu helper is built on each menu pass.
            menuHelper = new AddFileMenuHelper(this,
                    new AddMenuListener(this));
            addButton.setOnClickListener(new BrowserAddClickListener(this));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so that setupFromIntent reads the new extras rather than the
        // original ones.
        setIntent(intent);
        setupFromIntent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since one permission was requested under code 14. A
        // denial shows a toast, and no picker opens.
        if (14 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickFile();
            } else {
                ToastUtil.show(this, "请设置访问设备存储权限", Toast.LENGTH_SHORT);
            }
        }
    }
}
