/*
 * Shows a cloud file inside a web view, with a bottom action bar and a "more" menu that depend on
 * the file's type and the user's access rights. A caller launches it through start, which packs
 * the URL, title, ids and file type into the intent. onCreate first writes the session cookie for
 * the page's host, then wires up the views. It asks FileService to load the file when both ids are
 * present. updateBottomButtons, showMoreMenu and the dialog helpers all read the shared
 * fileComponent field, so they need it to be set before they run.
 */
package cn.norvavio.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.cloud.FileService;
import cn.norvavio.cloud.R;
import cn.norvavio.cloud.ui.dialog.ShareDialog;
import cn.norvavio.cloud.ui.dialog.ShareLoadingDialog;
import cn.norvavio.cloud.ui.helper.AclChecker;
import cn.norvavio.cloud.ui.helper.FileActions;
import cn.norvavio.cloud.vfs.IFileComponent;
import cn.norvavio.qing.sdk.data.UserAcl;
import cn.norvavio.work.base.AppConfig;
import cn.norvavio.work.base.datastorage.AccountStorage;
import cn.norvavio.work.base.util.FileTypeUtil;
import cn.norvavio.work.base.util.KeyboardUtil;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.base.widget.CustomDialog;

import java.net.MalformedURLException;
import java.net.URL;

public class WebFileActivity extends WebAppActivity {

    /**
     * Does nothing for a null or empty url. Set standAlone when the context is not an Activity,
     * because Android then needs FLAG_ACTIVITY_NEW_TASK to start the screen.
     */
    public static void start(Context context, String url, String title,
                             String fileid, String groupid, int fileType, boolean standAlone) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent();
        if (standAlone)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, WebFileActivity.class);
        intent.putExtra("INTENT_URL", url);
        intent.putExtra("TITLE", title);
        intent.putExtra("INTENT_FILE_TYPE", fileType);
        intent.putExtra("INTENT_FILEID", fileid);
        intent.putExtra("INTENT_GROUPID", groupid);
        context.startActivity(intent);
    }

    /**
     * Read by every menu, button and dialog helper below; each one fails with a
     * NullPointerException while it is still null.
     */
    IFileComponent fileComponent;
    int fileType;

    TextView titleView;

    ImageView moreButton;

    private CustomDialog deleteDialog;
    private ShareDialog shareDialog;

    private PopupMenu moreMenu;


    //bottom bar buttons
    private ViewGroup bottomContainer;
    private LinearLayout editButton;
    private LinearLayout sendButton;
    private LinearLayout talkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the web view is set up so the session cookie is in place for the page's
        // requests.
        syncCookies();

        //handle key events inside the web view
        webView.setOnKeyListener(new BackKeyListener(this));

        bottomContainer = (ViewGroup) findViewById(R.id.bottom_container);
        bottomContainer.setVisibility(View.VISIBLE);

        editButton = (LinearLayout) findViewById(R.id.cloud_web_edit_btn);
        sendButton = (LinearLayout) findViewById(R.id.cloud_web_send_btn);
        talkButton = (LinearLayout) findViewById(R.id.cloud_web_talk_btn);

        moreButton = (ImageView) findViewById(R.id.cloud_more_button);
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setOnClickListener(new MoreButtonListener(this));
        moreButton.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.web_app_title);

        setTitleBackListener(new TitleBackListener(this));


        Intent intent = getIntent();
        // Falls back to 7 when the caller passed no file type.
        fileType = intent.getIntExtra("INTENT_FILE_TYPE", 7);

        String fileid = intent.getStringExtra("INTENT_FILEID");
        String groupid = intent.getStringExtra("INTENT_GROUPID");
        // Loading is skipped unless both ids were passed, and then fileComponent is not filled in
        // here.
        if (fileid != null && groupid != null){
            FileService.getInstance().loadFile(groupid, fileid, new FileIdCallback(this));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2 with RESULT_OK is handled, and its result goes to FileActions as a
        // send result.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            FileActions.handleSendResult(this, data, true);
        }

    }

    @Override
    public void finish() {
        // Hides the soft keyboard before closing, so it does not stay on screen over the previous
        // screen.
        if (KeyboardUtil.isKeyboardShowing(getCurrentFocus()))
            KeyboardUtil.hideKeyboard(getCurrentFocus());
        super.finish();
    }

    /**
     * Builds the popup once and caches it, so item visibility is worked out from the file's state
     * at first use. Later changes, such as a new star state, do not reach the items. The one
     * exception is rename, which updateBottomButtons sets again each time it runs.
     */
    private PopupMenu showMoreMenu(View anchor) {
        if (moreMenu == null) {
            moreMenu = new PopupMenu(this, anchor);
            Menu menu = moreMenu.getMenu();
            getMenuInflater().inflate(R.menu.cloud_preview_more, menu);
            String filename = fileComponent.getName();
            // The send item is shown only for secure or encrypted files, which is the reverse of
            // the bottom bar; that bar is hidden for those same files.
            boolean showSecOfMenu = FileTypeUtil.isSecureFile(filename) || FileTypeUtil.isEncryptedFile(filename);
            menu.findItem(R.id.cloud_menu_send).setVisible(showSecOfMenu);
            UserAcl acl = fileComponent.getUserAcl();
            boolean starred = fileComponent.isstar();
            menu.findItem(R.id.cloud_menu_cancel_star).setVisible(starred);
            menu.findItem(R.id.cloud_menu_add_star).setVisible(!starred);
            menu.findItem(R.id.cloud_menu_delete).setVisible(AclChecker.canDelete(acl));

            moreMenu.setOnMenuItemClickListener(new MoreMenuCallback(this, menu));
        }

        return moreMenu;
    }

    /**
     * Keeps one dialog for the screen and binds the component to it only while it is not already
     * showing, so repeated taps do not stack dialogs.
     */
    private void showShareDialog(IFileComponent cmp) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }

        if (!shareDialog.isShowing()) {
            shareDialog.setup(cmp, new ShareDialogCallback(this, cmp));
            shareDialog.show();
        }
    }


    final void loadShareComponent() {
        // The loading dialog is handed to ShareCallback, which runs when the share info has
        // loaded.
        final ShareLoadingDialog dialog = new ShareLoadingDialog(this);

        fileComponent.getShareComponent().loadShareInfo(new ShareCallback(this, dialog));
    }

    /**
     * Built once; the cancel button has no listener, so it only dismisses, while confirming goes
     * to DeleteConfirmListener.
     */
    final void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CustomDialog(this);
            deleteDialog.setTitleText(getResources()
                    .getString(R.string.cloud_file_view_item_del));
            deleteDialog.setMessage(R.string.cloud_file_del_file);
            deleteDialog.setNegativeButton(R.string.public_cancel, null);
            deleteDialog.setPositiveButton(R.string.cloud_file_view_item_del,
                    new DeleteConfirmListener(this));
        }

        if (!deleteDialog.isShowing())
            deleteDialog.show();
    }

    final void showFileDetail() {
        FileActions.showDetail(fileComponent, this);
    }

    /**
     * Applies the current ACL to the bottom bar. Send is always shown. Edit needs an editable file
     * type plus both write and update rights, and talk needs the talk right. It then builds the
     * more menu anchored to moreButton if it does not exist yet, and refreshes the rename item.
     */
    public void updateBottomButtons() {
        UserAcl acl = fileComponent.getUserAcl();

        boolean isSecurityFile = FileTypeUtil.isSecureFile(fileComponent.getName())
                || FileTypeUtil.isEncryptedFile(fileComponent.getName());
        bottomContainer.setVisibility(isSecurityFile ? View.GONE : View.VISIBLE);

        sendButton.setVisibility(View.VISIBLE);
        sendButton.setOnClickListener(new SendClickListener(this));

        boolean needShowEditButton = FileTypeUtil.isEditableFile(fileComponent.getName());
        editButton.setVisibility(
                needShowEditButton && AclChecker.canWrite(acl) && AclChecker.canUpdate(acl) ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new EditClickListener(this));

        talkButton.setVisibility(AclChecker.canTalk(acl) ? View.VISIBLE : View.GONE);
        talkButton.setOnClickListener(new TalkClickListener(this));

        //刷新更多按钮的菜单项
        Menu menu = showMoreMenu(moreButton).getMenu();
        menu.findItem(R.id.cloud_menu_rename).setVisible(AclChecker.canRename(acl));

        bottomContainer.requestLayout();
    }

    /**
     * Replaces session cookies with one carrying the account token. The cookie is set only when
     * the page host lies inside the server domain, or inside the fallback domain when the config
     * is empty.
     */
    public void syncCookies() {
        String host = null;
        try {
            // A malformed url leaves host null, and isHostInDomain then returns false, so no token
            // cookie is set.
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
        }
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Clears session cookies from earlier pages before the token cookie is added.
        cookieManager.removeSessionCookie();
        String config = AppConfig.serverDomain;

        String defaultDomain = TextUtils.isEmpty(config) ? "docs.example" : config;
        if (isHostInDomain(host, defaultDomain)) {
            String cookieValue = String.format(
                    "wps_sid=%s; domain=%s;path=/",
                    AccountStorage.getAccount().token, defaultDomain);
            cookieManager.setCookie(url, cookieValue);
        }
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Matches the host against the domain or any subdomain of it, ignoring case and any leading
     * dots on the domain. For example, with domain ".docs.example", "a.docs.example" matches
     * because it ends with ".docs.example". "xdocs.example" does not match, because the dot is
     * required.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(domain)) {
            return false;
        }
        String h = host.toLowerCase();
        String d = domain.toLowerCase();
        while (d.startsWith(".")) {
            d = d.substring(1);
        }
        // A domain made only of dots would otherwise reduce to "", and every host ends with ".".
        if (d.length() == 0) {
            return false;
        }
        return h.equals(d) || h.endsWith("." + d);
    }


}
