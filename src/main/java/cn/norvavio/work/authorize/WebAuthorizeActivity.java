/*
 * Handles an authorization request for the app named by the appId extra. It checks the passed
 * token against the account service on a worker thread. If the session is valid, it returns at
 * once with the app key and that token. Otherwise it shows AuthorizeFragment with the stored
 * session token, or sends the user to login first and shows the fragment after a successful login.
 */
package cn.norvavio.work.authorize;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.norvavio.work.LoginActivity;
import cn.norvavio.work.R;
import cn.norvavio.work.aidl.IAccountBinder;
import cn.norvavio.work.appmarket.common.db.AppDao;
import cn.norvavio.work.appmarket.common.db.ServiceRegistry;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.baseshare.service.ServiceManager;

public class WebAuthorizeActivity extends SwipeBackBaseActivity {
    private String appId;
    private String token;
    /**
     * Guards setContentView so the layout is set only once, even when the fragment is shown again
     * after a login round trip.
     */
    private boolean contentViewShown = false;

    private void showLayout() {
        if (!contentViewShown) {
            setContentView(R.layout.activity_web_authorize);
            contentViewShown = true;
        }
    }
    private void showAuthorizeFragment(String token) {
        // An empty token ends the activity without a result. Otherwise replace swaps out any
        // fragment already in the container.
        if (TextUtils.isEmpty(token)) {
            finish();
        } else {
            showLayout();
            AuthorizeFragment fragment = new AuthorizeFragment();
            String tagName = fragment.getClass().getSimpleName();
            Bundle args = new Bundle();
            args.putString("appId", appId);
            args.putString("token", token);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.web_authorize_container, fragment, tagName).commit();
        }
    }

    private void finishAuthorization(final boolean success) {
        // Called from the worker thread, so the UI work is posted to the main thread. The loading
        // dialog is dismissed on both paths.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.dismiss(WebAuthorizeActivity.this);
                if (success) {
                    // On success the result carries the intent's original token, not a new one.
                    AppInfo app = ((AppDao) ServiceRegistry.getInstance().
                            getService("app_dao")).findById(appId);
                    String url = app.getAppKey();
                    setResult(RESULT_OK, new Intent().
                            putExtra("redirect_url", url).
                            putExtra("token", token));
                    finish();
                } else {
                    Session session = SessionStorage.getSession();
                    if (session == null) {
                        launchLogin();
                    } else {
                        showAuthorizeFragment(session.token);
                    }
                }
            }
        });
    }

    private void readIntentParams() {
        appId = getIntent().getStringExtra("appId");
        token = getIntent().getStringExtra("token");
    }
    private boolean isAppIdEmpty() {
        return TextUtils.isEmpty(appId);
    }

    private void checkAccountAndAuthorize() {
        LoadingDialog.show(this);
        // Without a token no service call is made, and the failure path runs right away.
        if (TextUtils.isEmpty(token)) {
            finishAuthorization(false);
        } else {
            // The binder call is made off the main thread. A RemoteException counts as an invalid
            // session.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    IAccountBinder binder = IAccountBinder.AccountBinderStub.asInterface(
                            ServiceManager.getInstance(WebAuthorizeActivity.this).
                                    getService(ServiceManager.ID.ACCOUNT_SERVICE));
                    try {
                        // A result of 0 means the passed-in token is still a valid session
                        boolean success = binder.checkSession(token, false) == 0;
                        finishAuthorization(success);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        finishAuthorization(false);
                    }
                }
            }).start();
        }
    }
    private void launchLogin() {
        Intent intent = LoginActivity.createIntent(this);
        intent.putExtra("from_auth", true);
        // The request code 1010 ties the login result to onActivityResult below.
        startActivityForResult(intent, 1010);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled login, is ignored and the activity stays open. A
        // successful login with no stored session opens login again.
        if (requestCode == 1010 && resultCode == RESULT_OK) {
            Session session = SessionStorage.getSession();
            if (session == null) {
                launchLogin();
            } else {
                showAuthorizeFragment(session.token);
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentParams();
        // The parameters must be read before this check. A missing appId is reported with a toast,
        // and nothing else runs.
        if (isAppIdEmpty()) {
            ToastUtil.showToastRes(this, R.string.web_auth_param_error);
            finish();
        } else {
            checkAccountAndAuthorize();
        }
    }
}
