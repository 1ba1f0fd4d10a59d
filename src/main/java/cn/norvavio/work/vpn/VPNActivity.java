/*
 * Collects a user name and password, brings the VPN SDK up through VpnManager and VpnCore, and
 * closes with RESULT_OK once authentication succeeds. A click on the connect button checks both
 * fields and the network. It initialises the SDK if VpnManager has not done so yet, then asks
 * VpnCore to start the tunnel. VpnCore reports back through the two ResultListener methods: a
 * successful init goes straight on to the login, and a successful login ends the screen. A loading
 * dialog spans init and login and is hidden on every reported result except a successful init,
 * while the activity is VpnCore's listener from onCreate until onDestroy.
 */
package cn.norvavio.work.vpn;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import cn.norvavio.work.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.material.LoadingDialog;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.base.util.SoftKeyboardAssist;
import cn.norvavio.work.base.util.StatusBarUtils;

public class VPNActivity extends AppCompatActivity implements VpnCore.ResultListener {

    private ScrollView scrollLayout;
    private EditText userInput;
    private EditText pwdInput;
    private Button connectButton;

    /**
     * Which field the user touched last: true for the user field, false for the password field.
     * focusInput uses it to put focus back after a scroll, and it starts true so the user field
     * wins before any touch.
     */
    private boolean userFocused = true;
    /**
     * Holds the outcome of the last authentication; while it is true onBackPressed ignores the
     * back key.
     */
    private boolean connected = false;

    /**
     * The dialog is shown before startInit because startInit can report success at once through
     * onInitResult, which goes straight on to login; it stays up until init fails or onAuthResult
     * arrives.
     */
    private void startVpn() {
        showLoading();
        VpnCore.getInstance().startInit();
    }

    private void initViews(Bundle savedInstanceState) {
        scrollLayout = (ScrollView) findViewById(R.id.scroll_layout);

        userInput = (EditText) findViewById(R.id.edt_vpn_user);
        userInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                userFocused = true;
                // Returning false leaves the touch unconsumed, so the EditText still handles it as
                // usual (focus, cursor, keyboard).
                return false;
            }
        });

        pwdInput = (EditText) findViewById(R.id.edt_vpn_pwd);
        pwdInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                userFocused = false;
                return false;
            }
        });

        connectButton = (Button) findViewById(R.id.btn_vpn_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = userInput.getText() == null ? null : userInput.getText().toString();
                String password = pwdInput.getText() == null ? null : pwdInput.getText().toString();
                // getText() is null-checked before toString(); an empty or missing value in either
                // field makes the click do nothing, with no message.
                if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
                    return;
                }

                // Offline: show a toast and stop before any SDK call.
                if (!NetworkUtils.isNetworkAvailable(VPNActivity.this)) {
                    ToastUtil.showToastRes(VPNActivity.this, R.string.public_network_invalid);
                    return;
                }

                // isConnected turns true once VpnManager has run SDK init without an exception, so
                // later clicks skip init and go straight to startVpn; otherwise startVpn runs only
                // from onSuccess.
                if (VpnManager.getInstance().isConnected()) {
                    startVpn();
                } else {
                    VpnManager.getInstance().initWithCallback(VPNActivity.this, new VpnManager.ConnectCallback() {
                        @Override
                        public void onSuccess() {
                            startVpn();
                        }

                        @Override
                        public void onError(Exception e) {
                            // startVpn has not run on this path, so no loading dialog is up and
                            // nothing needs hiding here or in onPermissionDenied.
                            ToastUtil.showToastString(VPNActivity.this, e.getMessage());
                        }

                        @Override
                        public void onPermissionDenied(String permission) {
                            ToastUtil.showToastRes(VPNActivity.this, R.string.vpn_permission_error);
                        }
                    });
                }
            }
        });

        // Prefills only on a fresh start, so text the EditTexts restore after recreation is not
        // overwritten.
        if (savedInstanceState == null) {
            userInput.setText("public");
            pwdInput.setText("YOUR_VPN_PASSWORD");
        }


        // When the keyboard shows, the scroll view jumps to the bottom; when it hides, it jumps to
        // the top. fullScroll can move focus to another view, so focusInput puts it back on the
        // field last touched.
        SoftKeyboardAssist.attach(this, new SoftKeyboardAssist.KeyboardChangeListener() {
            @Override
            public void onKeyboardHidden() {
                scrollLayout.fullScroll(View.FOCUS_UP);
                focusInput();
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                scrollLayout.fullScroll(View.FOCUS_DOWN);
                focusInput();
            }
        });
    }

    /**
     * Runs from onInitResult(true) and reads the fields again at that moment, so an edit made
     * during init is what gets sent; empty fields stop it before any login.
     */
    private void loginWithInput() {
        String userName = userInput.getText() == null ? null : userInput.getText().toString();
        String password = pwdInput.getText() == null ? null : pwdInput.getText().toString();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }

        showLoading();

        VpnCore.getInstance().login(userName, password);
    }

    /**
     * The field is made focusable, also in touch mode, before requestFocus, since requestFocus
     * does nothing on a view that cannot take focus.
     */
    private void focusInput() {
        if (userFocused) {
            userInput.setFocusable(true);
            userInput.setFocusableInTouchMode(true);
            userInput.requestFocus();
        } else {
            pwdInput.setFocusable(true);
            pwdInput.setFocusableInTouchMode(true);
            pwdInput.requestFocus();
        }
    }

    private void showLoading() {
        // Guarded so the second call, from loginWithInput after startVpn, calls show only while
        // isShowing reports false.
        if (LoadingDialog.isShowing() == false) {
            LoadingDialog.show(this);
        }
    }

    private void hideLoading() {
        LoadingDialog.dismiss(this);
    }

    /**
     * 初始化连接结果回调接口
     */
    @Override
    public void onInitResult(boolean success) {
        // On success the login starts at once with the current field values, and the dialog stays
        // up until onAuthResult.
        if (success) {
            loginWithInput();
        } else {
            hideLoading();
            ToastUtil.showToastRes(this, R.string.vpn_connect_fail);
        }
    }

    /**
     * 认证结果回调接口
     */
    @Override
    public void onAuthResult(boolean success) {
        // Login is the last step, so the dialog is hidden whatever the outcome.
        hideLoading();

        connected = success;
        if (success) {
            ToastUtil.showToastRes(this, R.string.vpn_connect_success);
            // The caller gets RESULT_OK only here; on failure the screen stays open for another
            // attempt.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showToastRes(this, R.string.vpn_auth_fail);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called: back finishes with RESULT_CANCELED while not
        // connected and does nothing otherwise.
        if (!connected) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without support the activity closes with RESULT_CANCELED before any layout is set, so
        // initViews and setListener are skipped.
        if (!VpnManager.isSupported()) {
            ToastUtil.showToastRes(this, R.string.vpn_version_error);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.activity_vpn_layout);
        initViews(savedInstanceState);
        // Registered after initViews, because the callbacks read and update the views.
        VpnCore.getInstance().setListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared so the VpnCore singleton keeps no reference to a destroyed activity; VpnCore
        // drops results while its listener is null.
        VpnCore.getInstance().setListener(null);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every setContentView call, including the one in onCreate, sets the layout through the
        // AppCompat delegate and then colours the status bar white.
        getDelegate().setContentView(layoutResID);
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white));
    }

}
