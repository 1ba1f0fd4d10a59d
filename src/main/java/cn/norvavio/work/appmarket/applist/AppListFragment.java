/*
 * Shows the user's apps in a four-column grid and routes each tap to a built-in screen, a web
 * page, a meeting, or an installed package. A long press puts the grid into draggable mode, and a
 * tap-like finger lift reported by AppListView puts it back into clickable mode. Each mode change
 * fades a mask overlay in or out and notifies the host activity. Refresh work goes through an
 * AppListManager created in onCreateView and stopped in onDestroyView. That work is started on
 * resume, on tab selection (throttled to once per 2 s), and by the two event subscribers. The
 * loaded flag keeps asking StoreDataManager to refresh installed apps until a MESSAGE_UPDATE event
 * carries the success marker.
 */
package cn.norvavio.work.appmarket.applist;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.bulletin.BulletinListActivity;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.ApkInfo;
import cn.norvavio.work.appmarket.meeting.WebMeetingActivity;
import cn.norvavio.work.appmarket.news.NewsListActivity;
import cn.norvavio.work.appmarket.pubservice.PubServiceActivity;
import cn.norvavio.work.appmarket.reminder.ReminderListActivity;
import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.appmarket.schedule.ScheduleMainActivity;
import cn.norvavio.work.appmarket.signin.SignInActivity;
import cn.norvavio.work.appmarket.store.StoreActivity;
import cn.norvavio.work.appmarket.store.StoreDataManager;
import cn.norvavio.work.appmarket.vote.VoteListActivity;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.callback.SelectionListener;
import cn.norvavio.work.base.callback.Validator;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.eventcenter.EventSubscriber;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.base.webview.WebHtmlActivity;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.impub.IMManager;

public class AppListFragment extends Fragment
        implements AppListView.OnTouchActionUpListener, AppListAdapter.Listener,
        Validator, SelectionListener {

    private AppListView listView;
    private AppListAdapter adapter;
    /**
     * Overlay whose alpha is 0 in clickable mode and 1 in draggable mode; the animation listeners
     * set in onCreateView keep it that way.
     */
    private View maskLayer;

    /**
     * Both animations are built once and reused for every mode change, so each must be cancelled
     * before the other is started on maskLayer.
     */
    private AlphaAnimation draggableAnimation = createFadeAnimation(Mode.draggable);
    private AlphaAnimation clickableAnimation = createFadeAnimation(Mode.clickable);

    /**
     * Null until onCreateView runs.
     */
    private AppListManager refresher;
    /**
     * Starts as clickable; setMode acts only when the requested mode differs from this value.
     */
    private Mode mode = Mode.clickable;
    /**
     * Time in ms of the last selection that triggered a refresh; starting at 0 means the first
     * selection always refreshes.
     */
    private long lastSelectedTime = 0;
    /**
     * Set to true only by MessageUpdateReceiver and never reset, so the installed-app refresh
     * happens once per fragment instance.
     */
    private boolean loaded = false;
    /**
     * Draggable gets a fade-in from alpha 0 to 1; any other mode gets a fade-out from 1 to 0, both
     * over 300 ms. setFillAfter keeps the final alpha applied after the animation ends.
     */
    public static AlphaAnimation createFadeAnimation(Mode mode) {
        AlphaAnimation alphaAnimation = null;
        if (Mode.draggable == mode) {
            alphaAnimation = new AlphaAnimation(0, 1);
        } else {
            alphaAnimation = new AlphaAnimation(1, 0);
        }
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

    /**
     * defines the mode of the application list
     */
    public enum Mode {
        /**
         * apps are static, can be clicked
         */
        clickable,
        /**
         * apps can be dragged
         */
        draggable
    }

    /**
     * Stops whichever fade is running, so two fades never compete on maskLayer.
     */
    private void cancelAnimations(){
        draggableAnimation.cancel();
        clickableAnimation.cancel();
    }

    /**
     * Called when the user drops a dragged item; the manager then sorts the list into its new
     * order.
     */
    @Override
    public void onDragEnd() {
        refresher.startSort();
    }

    /**
     * Only a lift that counts as a tap leaves draggable mode; a lift after a scroll keeps the
     * current mode. When already clickable, setMode does nothing.
     */
    @Override
    public void onTouchUpState(AppListView.TouchUpState state) {
        switch (state) {
            case upAsClick: {
                setMode(Mode.clickable);
                break;
            }
            case upNotAsClick:{
                //Do nothing
                break;
            }
        }
    }

    /**
     * Company apps are handed to the manager and the method returns true. For any other app it
     * starts the system uninstall for its package and returns false.
     */
    @Override
    public boolean onItemDelete(AppInfo item) {
        if (item.isCompanyApp()) {
            refresher.addMessage(item);
            return true;
        } else {
            ApkInfo pkg = item.getPackageInfo();
            PackageUtil.uninstallApp(getActivity(), pkg.getPackageName());
            return false;
        }
    }

    /**
     * Built-in items are matched by appId against fixed ids, and each opens its own screen; an
     * unmatched built-in item opens its URL. Other items open the meeting screen when their app
     * key matches, open through AppListItem when they are company apps, and otherwise are treated
     * as installable packages.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder vh, AppListItem item) {
        if (item.isInner) {
            String appId = item.innerItem.appId;
            if ("o6dCSs5jQJyTj1oOr49Oqw".equals(appId)) {
                // For a flavor other than the three checked below, chatId stays null and is passed
                // on as null.
                String chatId = null;
                if (ServerConfig.getInstance().getFlavor().equals("pub_dev")) {
                    chatId = "6878";
                } else if (ServerConfig.getInstance().getFlavor().equals("pub_release")) {
                    chatId = "191251894";
                } else if (ServerConfig.getInstance().getFlavor().equals("pub_wpsplus")) {
                    chatId = "191251894";
                }
                IMManager.getInstance().getMessageCache().openStreamByFlag(
                        getContext(), chatId, null, false);
            } else if ("40ScPQbRNVRkPOSTTezmvA".equals(appId)) {
                BulletinListActivity.start(getActivity());
            } else if ("oeRIylkMmxb67rVp3Phlnw".equals(appId)) {
                NewsListActivity.start(getActivity());
            } else if ("103".equals(appId)) {
                // Tries an explicit calendar component first. If that is missing, it sends an
                // insert-event intent on the calendar events URI. If neither resolves, it shows a
                // toast.
                try {
                    Intent calendarIntent = new Intent();
                    calendarIntent.setComponent(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
                    startActivity(calendarIntent);
                } catch (ActivityNotFoundException e) {
                    try {
                        Intent oldCalenderIntent = new Intent(Intent.ACTION_INSERT);
                        oldCalenderIntent.setData(CalendarContract.Events.CONTENT_URI);
                        startActivity(oldCalenderIntent);
                    } catch (ActivityNotFoundException e1) {
                        ToastUtil.showToastString(getActivity(), "系统日历没找准");
                    }
                }
            } else if ("MqgQiM7np7lcPFeXTVqEtw".equals(appId)) {
                // Cancels the pending reminder notification before opening the store.
                MessageNotifier.getInstance().cancelReminder();
                getActivity().startActivity(new Intent(getActivity(), StoreActivity.class));
            } else if (TextUtils.equals(appId, "INNER_IM")) {
                IMManager.getInstance().getMessageCache().openMessageList(getActivity());
            } else if ("EZlcOiipUbuZ41JJgLGbMw".equals(appId)) {
                // Clears the reminder data store before opening the reminder list; the schedule
                // entry below does the same.
                ReminderManager.getInstance().getDataStore().clear();
                ReminderListActivity.start(getActivity());
            } else if ("2cMGP3GVcv9jGmYlVUJuug".equals(appId)) {
                VoteListActivity.start(getActivity());
            } else if ("o6rlZB3LFuFIXo3Kyp4FYw".equals(appId)){
                startActivity(new Intent(getContext(),SignInActivity.class));
            } else if("SIVcYTMkADgwQ6HYmlqvTA".equals(appId)){
                ReminderManager.getInstance().getDataStore().clear();
                ScheduleMainActivity.start(getActivity());
            } else if("Gk096TZWcXZvbFr39P23dg".equals(appId)){
                Intent scheduleIntent = new Intent();
                scheduleIntent.setClass(getActivity(),PubServiceActivity.class);
                startActivity(scheduleIntent);
            } else {
                // A null or empty URL makes the tap do nothing.
                String url = item.getUrl();
                if (url != null && url.length() > 0) {
                    WebHtmlActivity.start(getActivity(), url, item.getTitle());
                }
            }
        } else {
            // The app key is compared without regard to case.
            if ("njwSWpElZ90ldx02l4T34I".equalsIgnoreCase(item.getAppKey())) {
                WebMeetingActivity.launch(this.getActivity(),
                        item.getUrl(), this.getString(R.string.market_meeting_title));
            } else if (item.outerItem.isCompanyApp()) {
                AppListItem.openOuterItem(getActivity(), item);
            } else {
                // A package item without ApkInfo ignores the tap.
                final ApkInfo pkg = item.outerItem.getPackageInfo();
                if (pkg != null) {
                    if (PackageUtil.isPackageInstalled(getActivity(), pkg.getPackageName())) {
                        // The app launches only if its signing certificate MD5 equals the stored
                        // app key. An empty digest or a mismatch shows the re-login dialog
                        // instead.
                        String digest = PackageUtil.getSignatureMd5(BaseApplication.getInstance(), pkg.getPackageName());
                        if (!TextUtils.isEmpty(digest) && digest.equals(pkg.getAppKey())) {
                            PackageUtil.launchApp(getActivity(), pkg.getPackageName());
                        } else {
                            DialogUtils.showReLoginDialog(getActivity(), null);
                        }
                    } else {
                        // The app is not installed: the dialog offers to add it, and the positive
                        // button opens the store page for its appId. setDismissOnClick closes the
                        // dialog after any button.
                        CustomDialog dialog = new CustomDialog(getActivity());
                        dialog.setDismissOnClick(true);
                        dialog.setMessage(R.string.market_app_list_item_uninstalled_tip);
                        dialog.setNegativeButton(R.string.public_cancel, null);
                        dialog.setNeutralButton(
                                R.string.market_app_list_item_remove_clearly_msg,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //TODO 卸载手机apk包移除应用中心只提示不做实际处理
                                             }
                                }
                        );
                        dialog.setPositiveButton(R.string.public_add, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StoreActivity.start(AppListFragment.this.getActivity(),pkg.getAppId());
                            }
                        });
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * The fade-in is started here even if setMode made no change, so a long press while already
     * draggable replays it.
     */
    @Override
    public void onItemLongClick() {
        cancelAnimations();
        setMode(Mode.draggable);
        maskLayer.startAnimation(draggableAnimation);
    }

    /**
     * Does nothing if the mode is unchanged. Otherwise it pushes the mode to the adapter, swaps
     * the running fade for the one matching the new mode, and tells the host the apps changed.
     */
    public void setMode(Mode newMode) {
        if (mode != newMode) {
            mode = newMode;
            adapter.setMode(mode);
            cancelAnimations();
            if (Mode.draggable == newMode) {
                maskLayer.startAnimation(draggableAnimation);
            } else {
                maskLayer.startAnimation(clickableAnimation);
            }
            if (host != null) {
                host.onAppsUpdated();
            }
        }
    }

    /**
     * Returns true when it leaves draggable mode; returns false with no effect when the grid is
     * already clickable.
     */
    @Override
    public boolean isValid() {
        if(Mode.draggable == this.mode){
            setMode(Mode.clickable);
            return true;
        }
        return false;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Stays null unless the attaching context implements AppListCallback, in which case setMode
     * skips host notification.
     */
    private AppListCallback host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AppListCallback) {
            host = (AppListCallback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.market_app_list_layout, container, false);
        maskLayer = view.findViewById(R.id.maskLayer);
        // Starts hidden to match the initial clickable mode.
        maskLayer.setAlpha(0);

        // AlphaAnimation scales the view's own alpha, so the view alpha is raised to 1 as the
        // fade-in starts; otherwise the mask would stay invisible.
        draggableAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                maskLayer.setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Once the fade-out finishes, the view alpha is dropped to 0, so the mask stays hidden
        // after the animation is cleared.
        clickableAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                maskLayer.setAlpha(0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        listView = (AppListView) view.findViewById(R.id.listView);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 4);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        // The adapter takes the view and this fragment as its listener, which is how item taps,
        // long presses, deletes and drag ends reach the methods above.
        adapter = new AppListAdapter(listView, this);
        listView.setAdapter(adapter);
        listView.setLayoutManager(glm);
        refresher = new AppListManager(adapter);
        listView.setOnTouchActionUpListener(this);
        // These receivers are detached from EventBus2 in onDestroyView.
        messageReceiver = new MessageUpdateReceiver();
        updateDoneReceiver = new UpdateDoneReceiver();
        return view;
    }

    /**
     * Requests a refresh only while loaded is false. The completion callback calls this method
     * again, which checks the flag again.
     */
    private void loadAppsIfNeeded() {
        if (!loaded) {
            StoreDataManager.getInstance().refreshLocalInstalledApps(new Runnable() {
                @Override
                public void run() {
                    loadAppsIfNeeded();
                }
            });
        }
    }

    private AppListFragment.MessageUpdateReceiver messageReceiver;
    private AppListFragment.UpdateDoneReceiver updateDoneReceiver;

    private class MessageUpdateReceiver extends EventSubscriber {
        @Override
        public EventName getEventName() {
            return EventName.MESSAGE_UPDATE;
        }

        @Override
        public void onEvent(Object[] objects, Object[] objects2) {
            // Only a second array whose first element equals the success marker counts as an
            // installed-apps refresh. Null or empty arrays are treated as a message update.
            boolean refreshLocalInstalledApps = objects2 != null
                    && objects2.length > 0
                    && "REFRESH_LOCAL_INSTALLED_APKS_2DB_SUCCESS".equals(objects2[0]);

            if (refreshLocalInstalledApps) {
                // Only the first success event triggers a latest-version check; later ones are
                // ignored.
                if (!loaded) {
                    loaded = true;
                    refresher.startCheckLatest();
                }
            } else { // msg update
                refresher.startCountRefresh();
            }

        }
    }

    private class UpdateDoneReceiver extends EventSubscriber {

        @Override
        public EventName getEventName() {
            return EventName.APP_CHECK_UPDATE_DONE;
        }

        @Override
        public void onEvent(Object[] params, Object[] extra) {
            // Checks for the latest versions again once the app update check reports it is done.
            refresher.startCheckLatest();
        }
    }


    /**
     * Tears down animations, subscribers and the manager before super, while the view-bound fields
     * are still set.
     */
    @Override
    public void onDestroyView() {
        cancelAnimations();
        EventBus2.getInstance().removeListener(messageReceiver);
        EventBus2.getInstance().removeListener(updateDoneReceiver);
        refresher.stop();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresher.startCheckLatest();
        loadAppsIfNeeded();
    }

    @Override
    public void onSelected(boolean status) {
        if (status) {
            // Example: a selection at t=10000 refreshes; one at 11500 (1500 ms later) is skipped;
            // one at 12500 (2500 ms later) refreshes. The timestamp moves only when a refresh
            // runs, but loadAppsIfNeeded runs on every selection.
            if (System.currentTimeMillis() - lastSelectedTime > 2000) {
                lastSelectedTime = System.currentTimeMillis();
                refresher.startCheckLatest();
            }
            loadAppsIfNeeded();
        }
    }

}
