/*
 * Shows a screen where the signed-in user can grant another app access, then hands that app a
 * token, user id and key. On each resume, the screen loads the stored session, or starts login for
 * a result when there is none. Once a session exists, the auth layout is shown. Tapping authorize
 * asks AuthErrorHandler for a token; its callback fetches a user key and then starts the caller's
 * activity with everything in an "oauth_result" bundle. The authorized flag makes onResume and
 * onStop close the screen after that.
 */
package cn.norvavio.work;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.SecurityApi;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.http.DefaultResponseCallback;

import org.json.JSONObject;

public class OpenAuthActivity extends AppCompatActivity
{
    /**
     * Both caller names are needed for sendAuthResult to address its reply.
     */
    private String callingPackage;
    private String callingClass;
    /**
     * Read from the "app_id" entry of the "auth_bundle" extra by checkAppId.
     */
    private String appId;
    /**
     * Holds the calling package's signature MD5, which is passed as the title argument of
     * requestAuthToken.
     */
    private String appTitle;
    private int appVersion;

    private static String TAG = "cn.norvavio.work.OpenAuthActivity";
    private ImageView thirdAppImage;
    private TextView thirdAppName;
    private View authLayout;
    private Button authButton;
    private Button cancelButton;
    private Session session;
    /**
     * Set only by sendAuthResult; once true, the next onResume or onStop finishes the activity.
     */
    boolean authorized = false;

    /**
     * Runs from both onCreate and onNewIntent, so the caller fields and app id are recomputed for
     * every delivered intent.
     */
    private void initViews(final Intent intent)
    {
        authLayout = findViewById(R.id.auth_layout);
        thirdAppImage = (ImageView) findViewById(R.id.third_app_image);
        thirdAppName = (TextView) findViewById(R.id.third_app_name);
        authButton = (Button) findViewById(R.id.auth_button);
        authButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the session loaded by onResume or onActivityResult; the token comes back
                // through authCallback.
                AuthErrorHandler.requestAuthToken(OpenAuthActivity.this, session.token, appId, appTitle,
                        String.valueOf(appVersion), 1, callingPackage, authCallback);
            }
        });
        cancelButton = (Button) findViewById(R.id.auth_cancle_button);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 取消授权，则关闭界面
                finish();
            }
        });
        // getCallingActivity is non-null only when this screen was started for a result, so
        // otherwise the caller is taken from the "package" and "className" extras.
        if (getCallingActivity() != null)
        {
            callingPackage = getCallingActivity().getPackageName();
            callingClass = getCallingActivity().getClassName();
        } else
        {
            callingPackage = intent.getStringExtra("package");
            callingClass = intent.getStringExtra("className");
        }
        appTitle = PackageUtil.getSignatureMd5(this, callingPackage);
        thirdAppImage.setImageDrawable(PackageUtil.getAppIcon(this, callingPackage));
        thirdAppName.setText(PackageUtil.getAppLabel(this, callingPackage));
        appVersion = PackageUtil.getVersionCode(this, callingPackage);
        // checkAppId reads getIntent() rather than the parameter, which is why onNewIntent calls
        // setIntent first.
        if (!checkAppId())
        {
            finish();
        }
    }

    /**
     * Turns a granted token into a result for the caller by fetching the user's key first.
     */
    private AuthErrorHandler.ResultCallback<String> authCallback = new AuthErrorHandler.ResultCallback<String>()
    {
        @Override
        public void onResult(final String token)
        {
            SecurityApi.fetchUserKey(token, new DefaultResponseCallback()
            {
                @Override
                public void onServerError(int code, String errorInfo)
                {
                    // Server errors are passed on with the app id so AuthErrorHandler can react to
                    // the code.
                    AuthErrorHandler.handleAuthError(OpenAuthActivity.this, appId, code);
                }

                @Override
                public boolean shouldHandle(int code)
                {
                    // Codes -1007, -1001 and -1000 return false; any other code, for example
                    // -2000, returns true.
                    boolean handle = true;
                    switch (code)
                    {
                        case -1007:
                        case -1001:
                        case -1000:
                            handle = false;
                            break;
                        default:
                            break;
                    }
                    return handle;
                }

                @Override
                public void onSuccess(final JSONObject json)
                {
                    // optString yields an empty string when "key" is missing, and sendAuthResult
                    // then leaves the key out.
                    String ulk = json.optString("key");
                    sendAuthResult(token,session.userid,ulk);
                }

                @Override
                public void onComplete()
                {
                    AuthErrorHandler.requestAuthToken(OpenAuthActivity.this, session.token, appId, appTitle,
                            String.valueOf(appVersion), 1, callingPackage, authCallback);
                }
            });

        }
    };

    private void sendAuthResult(String token, String curId, String ulk)
    {
        // Without both names the reply intent cannot be addressed, so the screen just closes.
        if (null == callingPackage || null == callingClass)
        {
            finish();
            return;
        }
        // Set before startActivity, so that leaving this screen for the caller triggers finish in
        // onStop.
        authorized = true;
        Intent intent = new Intent();
        intent.setClassName(callingPackage, callingClass);
        Bundle bundle = new Bundle();
        // Empty values are skipped; for example, a null key gives a bundle with only access_token
        // and userid.
        if (!TextUtils.isEmpty(token))
        {
            bundle.putString("access_token", token);
        }
        if (!TextUtils.isEmpty(curId))
        {
            bundle.putString("userid", curId);
        }
        if (!TextUtils.isEmpty(ulk))
        {
            bundle.putString("key", ulk);
        }
        intent.putExtra("oauth_result", bundle);
        Log.d(TAG, "success auth.");
        startActivity(intent);
    }

    private boolean checkAppId()
    {
        boolean valid = true;
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getBundleExtra("auth_bundle");
            if (bundle != null)
            {
                appId = bundle.getString("app_id");
            }
        }
        if (TextUtils.isEmpty(appId))
        {
            Log.e(TAG, "appid is empty.");
            valid = false;
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1010 is the request code onResume uses for login; a cancelled login or any other result
        // closes the screen.
        if (requestCode == 1010 && resultCode == Activity.RESULT_OK)
        {
            authLayout.setVisibility(View.VISIBLE);
            session = SessionStorage.getSession();
        } else
        {
            // login not completed, finish now
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_auth);
        initViews(getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back finishes the activity but still lets the superclass handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so checkAppId sees the new extras.
        setIntent(intent);
        initViews(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // After a result has been sent, returning here closes the screen instead of showing it
        // again.
        if (authorized)
        {
            finish();
        } else
        {
            session = SessionStorage.getSession();
            if (session != null)
            {
                authLayout.setVisibility(View.VISIBLE);
            } else
            {
                Intent intent = LoginActivity.createIntent(this);
                // Marks the login as started from this screen; the outcome arrives in
                // onActivityResult.
                intent.putExtra("from_auth", true);
                startActivityForResult(intent, 1010);
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (authorized)
        {
            finish();
        }
    }
}
