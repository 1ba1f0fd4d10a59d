/*
 * Shows the signed-in user's profile header, a version line and a set of menu rows, and sends taps
 * on them to other screens. User data comes first from the cached session and then from an address
 * book detail request; the result is written back to the session and bound again on the UI thread.
 * Failed requests are retried a limited number of times, and the count is reset each time the tab
 * is selected. onCreateView only inflates the layout and sizes the status bar spacer, while
 * onViewCreated finds the views, wires listeners and starts the first load, so bindUserInfo
 * depends on the view fields assigned there.
 */
package cn.norvavio.work;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.appmarket.store.StoreActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.widgets.RoundImageView;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.callback.SelectionListener;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.base.util.UserPhotoUtil;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.impub.chat.cache.GroupInfoCache;

/**
 * 个人中心
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, SelectionListener {

    /**
     * Assigned in onViewCreated; bindUserInfo and the icon click listener rely on these fields.
     */
    private RoundImageView icon;
    private TextView userCenterName;
    private TextView userCenterEmail;

    private boolean selected = false;

    private boolean paused = false;
    private long lastUpdate = 0L;
    /**
     * Counts failed detail requests since the last onSelected; it is compared before increment, so
     * at most three retries follow the first failure.
     */
    private int retryCount = 0;
    /**
     * Ensures the placeholder avatar is set only once per fragment instance, so that a later
     * URL-loaded photo is not overwritten by it.
     */
    private boolean avatarLoaded = false;

    /**
     * Falls back to "1.0" when the package lookup fails.
     */
    private String getVersionName(Context context) {
        String versionName = "1.0";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Binds the cached user info immediately, then refreshes it from the address book service when
     * that service is initialised. With no session, nothing happens.
     */
    private void loadUserInfo() {
        Session session = SessionStorage.getSession();
        if (session != null) {
            UserInfo userInfo = session.userInfo;
            if (userInfo != null) {
                bindUserInfo(userInfo);
            }
            // The login account is captured here because the detail result is rebuilt from the
            // server and would otherwise lack it.
            String loginAccount = userInfo == null ? null : userInfo.loginAccount;

            // Requires the session userid to be a decimal number; otherwise parseLong throws
            // before any request is made.
            final long userid = Long.parseLong(session.userid);
            if (AddressBookRepository.getInstance().isInitialized()) {
                AddressBookRepository.getInstance().getService()
                        .loadDetail(userid, new ApiCallback<UserDetailResult>() {
                            @Override
                            public void onSuccess(UserDetailResult result) {
                                if (result != null && result.isSuccess()) {
                                    UserInfo userInfo = UserInfo.fromUserDetailNode(result.getUserDetail());
                                    // The group cache is updated only when both the new info and
                                    // the saved login account exist.
                                    if (userInfo != null && loginAccount != null) {
                                        userInfo.loginAccount = loginAccount;
                                        GroupInfoCache.getInstance().updateUserInfo(userInfo);
                                    }

                                    // The session is saved even when fromUserDetailNode returned
                                    // null.
                                    session.setUserInfo(userInfo);
                                    SessionStorage.saveSession(session);
                                    // The callback may arrive after the fragment is detached, in
                                    // which case getActivity would have no activity to post to, so
                                    // binding is skipped.
                                    if (isAdded()) {
                                        final UserInfo finalUserInfo = userInfo;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!paused) {
                                                    bindUserInfo(finalUserInfo);
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onError(String message) {
                                // Checking before incrementing means that errors 1 to 3 each
                                // trigger a new request and the fourth does not.
                                if (retryCount < 3){
                                    loadUserInfo();
                                }
                                retryCount++;
                            }
                        });
            }
        }
    }

    /**
     * On KitKat and later, the spacer view is given exactly the status bar's height so that the
     * header is placed below it.
     */
    private void loadAvatarStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View menuBlankHeader = view.findViewById(R.id.status_bar_color_view);
            ViewGroup.LayoutParams layoutParams = menuBlankHeader.getLayoutParams();
            layoutParams.height = StatusBarUtils.getStatusBarHeight(getContext());
            menuBlankHeader.setLayoutParams(layoutParams);
        }
    }

    private void showVersion(TextView appVersion) {
        // Shows the version name, a fixed tag and the channel, joined by hyphens and prefixed with
        // "v".
        appVersion.setText("v" + getVersionName(getContext()) + "-85ff849-" + ChannelUtils.getChannel());
    }

    private void showAvatar(UserInfo userInfo) {
        if (!avatarLoaded) {
            // The placeholder avatar is generated from the nickname.
            Drawable avatarDrawable = UserPhotoUtil.getAvatarDrawable(getResources(), userInfo.nickname);
            icon.setImageDrawable(avatarDrawable);
            avatarLoaded = true;
        }
    }

    /**
     * Requires the view fields from onViewCreated to be set. A null uniqueName keeps the previous
     * email text, and a non-empty pic URL loads over the placeholder.
     */
    private void bindUserInfo(UserInfo userInfo) {
        showAvatar(userInfo);
        userCenterName.setText(userInfo.nickname);
        if (userInfo.uniqueName != null) {
            userCenterEmail.setText(userInfo.uniqueName);
        }
        if (!TextUtils.isEmpty(userInfo.pic)) {
            AvatarLoader.loadUrlNoTag(icon, userInfo.pic, -1);
        }
    }

    /**
     * Dispatches by view id; ids that match no branch are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.user_center_applist) {
            getActivity().startActivity(new Intent(getActivity(), StoreActivity.class));
        } else if (id == R.id.user_center_userinfo_setting) {
            ToastUtil.showToastResWithDuration(getActivity(), R.string.user_center_userinfo_setting, 1000);
        } else if (id == R.id.user_center_system_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (id == R.id.user_center_feedback) {
            ToastUtil.showToastResWithDuration(getActivity(), R.string.user_center_feedback, 1000);
        } else if (id == R.id.user_center_wps_recommended) {
            // Opens a fixed web page titled with the localized recommended-page string.
            WebAppActivity.start(getActivity(), "http://203.0.113.10:8001/wap/index.aspx", getActivity().getResources().getString(R.string.market_wps_recommended));
        } else if (id == R.id.user_center_pubservice) {
            Intent intent = new Intent();
            // The target activity is named by string, so a wrong name fails only when the row is
            // tapped.
            intent.setClassName("cn.norvavio.work", "cn.norvavio.work.appmarket.pubservice.PubServiceActivity");
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is not attached here because the fragment manager attaches it.
        View view = inflater.inflate(R.layout.user_center_fragment, container, false /* attachToRoot */);
        loadAvatarStatusBar(view);

        return view;
    }

    /**
     * Called when the tab's selection changes. Selecting the tab resets the retry budget and
     * reloads; deselecting only records the state.
     */
    @Override
    public void onSelected(boolean selected) {
        this.selected = selected;
        retryCount = 0;
        if (this.selected) {
            loadUserInfo();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is the view returned from onCreateView; the check guards against a null from
        // getView.
        final View rootView = getView();
        if (rootView == null) {
            throw new IllegalStateException("Content view not yet created");
        }

        // The recommended page, app list and divider rows start hidden and are shown and wired
        // only for the park channel.
        if (ChannelUtils.isParkChannel()) {
            rootView.findViewById(R.id.user_center_wps_recommended).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.user_center_wps_recommended).setOnClickListener(this);
            rootView.findViewById(R.id.user_center_applist).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.user_center_applist).setOnClickListener(this);
            rootView.findViewById(R.id.user_center_divider).setVisibility(View.VISIBLE);
        }
        rootView.findViewById(R.id.user_center_userinfo_setting).setOnClickListener(this);
        rootView.findViewById(R.id.user_center_system_setting).setOnClickListener(this);
        rootView.findViewById(R.id.user_center_feedback).setOnClickListener(this);

        View serviceView = rootView.findViewById(R.id.user_center_pubservice);
        if (serviceView != null) {
            // The public-service row is visible only when feature one is enabled and the channel
            // is not a privatisation channel; the null check covers layouts that lack this view.
            serviceView.setVisibility(CompanySettingsUtils.getInstance().isFeatureOne() && !ChannelUtils.isPrivatisationChannel() ? View.VISIBLE : View.GONE);
            serviceView.setOnClickListener(this);
        }

        icon = (RoundImageView) rootView.findViewById(R.id.user_center_icon);
        userCenterName = (TextView) rootView.findViewById(R.id.user_center_name);
        userCenterEmail = (TextView) rootView.findViewById(R.id.user_center_email);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's own address book detail; an empty userid makes the tap do
                // nothing.
                String control = SessionStorage.getSession().userid;
                if (!TextUtils.isEmpty(control)) {
                    Intent intent = AddressBookIntents.userDetailIntent(Long.parseLong(control));
                    startActivity(intent);
                }
            }
        });

        // Loads at view creation as well as on selection, so the header is filled even before
        // onSelected is called.
        loadUserInfo();

        TextView appVersion = (TextView) rootView.findViewById(R.id.user_center_app_version);
        showVersion(appVersion);
        appVersion.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press shows a five-second toast with diagnostics: the company settings
                // summary, the IM app key from the manifest meta-data, the package name and the
                // auto-login key.
                StringBuilder showStr = new StringBuilder(CompanySettingsUtils.getSettingsSummary());
                showStr.append("IM APP Key ： ");

                ApplicationInfo appInfo = null;
                try {
                    appInfo = view.getContext().getPackageManager()
                            .getApplicationInfo(view.getContext().getPackageName(), PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (appInfo != null) {
                    showStr.append(appInfo.metaData.getString("RONG_CLOUD_APP_KEY"))
                            .append("\n");
                }

                showStr.append("PackageName ： ").append(view.getContext().getPackageName()).append("\n")
                        .append("AutoLogin: ").append(ServerConfig.getInstance().getAutoLoginKey()).append("\n");
                ToastUtil.showToastText(view.getContext(), showStr.toString(), 5000);
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }
}
