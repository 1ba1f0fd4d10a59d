package cn.norvavio.work.base;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.norvavio.work.base.PermissionUtil.WorkBroadcast;
import cn.norvavio.work.base.contentprovider.cryptio.CryptIOClient;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.permission.PermissionManager;
import cn.norvavio.work.permission.PermissionUtil;

import org.json.JSONObject;

/**
 * Base of the app's activities: tracks the activity in front, asks for the storage permission,
 * and fetches the security key again when a signed-in screen finds it missing.
 */
public class BaseActivity extends AppCompatActivity {

    /** The activity in front; null while the app is in the background. */
    public static String mCurrentActiveActivityName;
    /** The activity in front, leaving out the error dialog and the lock screen shown over it. */
    public static String mCurrentActivityNameExcludeSpecial;

    private static final String[] SPECIAL = {
            "cn.norvavio.work.base.http.RequestErrorDialog",
            "cn.norvavio.work.base.passcode.PasscodeUnlockActivity"};

    protected boolean mUserExist;
    private boolean needCheckPermission = true;

    public void setNeedCheckPermission(boolean needCheckPermission) {
        this.needCheckPermission = needCheckPermission;
    }

    /** Whether this screen needs the security key of the session. */
    public boolean isCheckSecurityKey() {
        return true;
    }

    /**
     * Runs after the subclass's onCreate, so a screen that calls setNeedCheckPermission(false)
     * there is not asked for the storage permission.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (needCheckPermission && PermissionUtil.isPermissionDeclared(this, storage)
                && !PermissionManager.hasPermissions(this, storage)) {
            PermissionManager.request(this, storage);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String name = getClass().getName();
        mCurrentActiveActivityName = name;
        boolean special = false;
        for (String s : SPECIAL) {
            special |= s.equals(name);
        }
        if (!special) {
            mCurrentActivityNameExcludeSpecial = name;
        }
        if (isCheckSecurityKey()) {
            checkSecurityKey();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getClass().getName().equals(mCurrentActiveActivityName)) {
            mCurrentActiveActivityName = null;
        }
    }

    private void checkSecurityKey() {
        Session session = SessionStorage.getSession();
        if (session == null || TextUtils.isEmpty(session.token)
                || !TextUtils.isEmpty(CryptIOClient.getSecurityKey())) {
            return;
        }
        SecurityApi.fetchSecurityKey(session.token, new DefaultResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                WorkBroadcast.sendSecurityKey(response.optString("key"), false);
            }

            @Override
            public boolean shouldRetry() {
                return false;
            }
        });
    }

    /** Colours the status bar for this screen; screens with their own colour override it. */
    protected void setUpStatusBar() {
    }

    public void toast(int resId) {
        toast(getString(resId));
    }

    /** Callable from any thread: ToastUtil shows the toast on the main thread. */
    public void toast(String msg) {
        ToastUtil.showToastString(this, msg);
    }
}
