package cn.norvavio.work;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.work.addressbook.AddressbookEngine;
import cn.norvavio.work.addressbook.ui.AddressBookSearchActivity;
import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.work.appmarket.applist.AppListCallback;
import cn.norvavio.work.appmarket.applist.AppListFragment;
import cn.norvavio.work.appmarket.common.AppMarketUtil;
import cn.norvavio.work.appmarket.common.InstallReceiver;
import cn.norvavio.work.appmarket.store.StoreDataManager;
import cn.norvavio.work.base.BasePasscodeActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.appcache.AppCache;
import cn.norvavio.work.base.callback.Validator;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.eventcenter.EventSubscriber;
import cn.norvavio.work.base.message.MessageUtils;
import cn.norvavio.work.base.upgrade.UpgradeManager;
import cn.norvavio.work.base.upgrade.callback.UpgradeListener;
import cn.norvavio.work.base.upgrade.model.UpgradeInfo;
import cn.norvavio.work.base.util.AutoStartUtil;
import cn.norvavio.work.base.util.ChannelUtils;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.echat.EChatroomCreateActivity;
import cn.norvavio.work.homeview.HomeTabLayout;
import cn.norvavio.work.homeview.HomeViewPager;
import cn.norvavio.work.homeview.TabItemView;
import cn.norvavio.work.homeview.overlay.MaskOverlayView;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.utils.AccountIdUtils;
import cn.norvavio.work.impub.utils.ConversationPrefs;
import cn.norvavio.work.impub.team.f.TeamUpdater;
import cn.norvavio.work.notify.NotifyDataManager;

import com.zzhoujay.richtext.RichText;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * 主页 Activity
 */
public class MainActivity extends BasePasscodeActivity implements View.OnClickListener, AppListCallback
{
    private static final String TAG = "MainActivity";
    private RelativeLayout overlayPanel;
    private MaskOverlayView homeDragView;
    private Toolbar toolbar;
    private ImageView moreButton;
    private TextView captionView;
    private ImageView searchButton;
    private HomeViewPager viewPager;
    private HomeTabLayout tabLayout;
    private HomePagerAdapter pagerAdapter;
    private PopupMenu moreMenu;
    private final InstallReceiver.InstallListener installListener = new InstallReceiver.InstallListener()
    {
        @Override
        public void onPackageAdded(String packageName)
        {
            refreshAppStore();
        }

        @Override
        public void onPackageRemoved(String packageName)
        {
            refreshAppStore();
        }
    };
    private MessageListBuilder sessionInitializer;
    private MessageUpdateListener messageListener;

    /**
     * 管理所有页签的 tab view 以及 fragment 实例
     */
    private TabFragmentManager tabManager;
    private UnreadCheckTask unreadTask;
    private boolean hasTouched = false;
    private boolean sessionStopped = false;
    private IResponseCtrl.ResultCallback responseListener = new IResponseCtrl.ResultCallback<ResultBase2>()
    {
        @Override
        public void onResult(ResultBase2 result)
        {
            if (result.isOk())
            {

            } else
            {

            }
        }

    };

    private Handler touchHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            hasTouched = true;
            TeamUpdater.getInstance().checkUpdate();
        }
    };

    private PopupMenu showMoreMenu(View button)
    {
        if (null == moreMenu)
        {
            moreMenu = new PopupMenu(this, button);
            getMenuInflater().inflate(R.menu.toolbar_more_menu, moreMenu.getMenu());
            moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    boolean handled = false;
                    int itemId = menuItem.getItemId();
                    if (itemId == R.id.public_menu_echat)
                    {
                        handled = true;
                        Intent echatIntent = new Intent(MainActivity.this,
                                EChatroomCreateActivity.class);
                        int index = viewPager.getCurrentItem();
                        int fromValue = 2;
                        if (CompanySettingsUtils.getInstance().isFeatureOne())
                        {
                            switch (index)
                            {
                                case 0:
                                    fromValue = 1;
                                    break;
                                case 1:
                                    fromValue = 2;
                                    break;
                                case 2:
                                    fromValue = 3;
                                    break;
                                case 3:
                                    fromValue = 4;
                                    break;
                                default:
                                    fromValue = 3;
                                    break;
                            }
                        } else
                        {
                            switch (index)
                            {
                                case 0:
                                    fromValue = 2;
                                    break;
                                case 1:
                                    fromValue = 3;
                                    break;
                                case 2:
                                    fromValue = 4;
                                    break;
                                default:
                                    fromValue = 3;
                                    break;
                            }
                        }
                        echatIntent.putExtra("FROM", fromValue);
                        startActivity(echatIntent);
                    }
                    return handled;
                }
            });
        }
        return moreMenu;
    }

    private void handleIntent(Intent intent)
    {
        if (null != intent)
        {
            if (intent.getBooleanExtra("MESSAGE_INTENT_KEY", false))
            {
                viewPager.setCurrentItem(0, false);
            } else if (intent
                    .getBooleanExtra("CLOUNDSTORAGE_INTENT_KEY", false))
            {
                viewPager.setCurrentItem(1, false);
            }
        }
    }

    private void trackSearchClick()
    {
        int index = viewPager.getCurrentItem();
        TabFragmentManager.Tab tab = tabManager.getTabAt(index);
        if (tab != null)
        {
            switch (tab)
            {
                case contact:
                {
                    EventTracker.trackEvent(new String[]
                    { "contacts_search" });
                }
                    break;
                case user_center:
                {
                    EventTracker.trackEvent(new String[]
                    { "me_search" });
                }
                    break;
                case message:
                {
                    EventTracker.trackEvent(new String[]
                    { "chats_search" });
                }
                    break;
                case file_list:
                {
                    EventTracker.trackEvent(new String[]
                    { "files_search" });
                }
                    break;
                default:
                {

                }
                    break;
            }
        }
    }

    private void updateTitle()
    {
        if (ChannelUtils.isCustomChannel())
        {
            captionView.setText(ChannelUtils.getAppName());
        } else
        {
            captionView.setText(getString(R.string.app_name));
        }
    }

    private void checkSessionStatus()
    {
        Log.d(TAG, "checkSessionStatus:" + sessionStopped);
        if (sessionStopped)
        {
            // 界面停止过，重新检查会话
            CloudClient.syncUserInfo();
        }
        sessionStopped = false;
    }

    private void checkUpgrade()
    {
        UpgradeManager manager = UpgradeManager.getInstance(this);
        if (!manager.isChecking() && manager.isLastCheckOnEarlierDay())
        {
            manager.checkForUpdate(new UpgradeListener()
            {
                @Override
                public void onFinish()
                {
                    manager.clearDownloads();
                }

                @Override
                public void onUpdate(final UpgradeInfo info)
                {
                    manager.setDialogShown(true);
                }

                @Override
                public void onError(String msg)
                {

                }
            });
        }
    }

    private void initPlaceholder()
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sessionInitializer = new MessageListBuilder(this);
        sessionInitializer.loadMessages();
        AppCache.release();

        LayoutInflater inflater = LayoutInflater.from(this);
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.activity_main,
                null);
        setContentView(vg);
        vg.setMotionEventSplittingEnabled(false);
        adjustStatusBarHeight();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        moreButton = (ImageView) toolbar.findViewById(R.id.toolbarMoreButton);
        moreButton.setOnClickListener(this);
        moreButton.setImageDrawable(getResources().getDrawable(
                R.drawable.public_menu_add));
        captionView = (TextView) toolbar.findViewById(R.id.toolbarCaption);
        updateTitle();
        captionView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                String tips = String.format(getResources().getString(R.string.pastmessage_tips,
                        Integer.valueOf(RongIM.getInstance().pastMessageCount),
                        Long.valueOf((RongIM.getInstance().tempTime - LifeEmmApp.getInstance().startTime) / 1000L)));
                ToastUtil.showToastText(v.getContext(), tips, 5000);
                return false;
            }
        });
        searchButton = (ImageView) toolbar.findViewById(R.id.toolbarSearchButton);
        searchButton.setImageDrawable(getResources().getDrawable(
                R.drawable.home_public_titlebar_search_white));
        searchButton.setOnClickListener(new DebouncedClickListener()
        {
            @Override
            public void onDebouncedClick(View view)
            {
                Intent intent = new Intent();
                intent.setClass(view.getContext(), AddressBookSearchActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                trackSearchClick();
            }
        });
        setSupportActionBar(toolbar);
        tabManager = new TabFragmentManager();
        viewPager = (HomeViewPager) findViewById(R.id.viewPager);
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (HomeTabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupTabs(viewPager, new HomeTabLayout.TabItemCallback()
        {
            @Override
            public void setTabItem(int index, TabItemView itemView)
            {
                TabFragmentManager.Tab tab = tabManager.getTabAt(index);
                tabManager.bindTabView(tab, itemView);
            }
        }, 0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            private int selectedPosition = -1;
            private boolean primaryItemScrolled = true;

            private void changeToPage(int position)
            {
                if (position != selectedPosition)
                {
                    tabManager.setTabSelected(tabManager.getTabAt(position),
                            true);
                    if (-1 != selectedPosition)
                    {
                        tabManager.setTabSelected(
                                tabManager.getTabAt(selectedPosition), false);
                    }
                    selectedPosition = position;
                    if (position != 0)
                    {
                        captionView.setText(pagerAdapter
                                .getPageTitle(position));
                    } else
                    {
                        if (ChannelUtils.isCustomChannel())
                        {
                            captionView.setText(ChannelUtils.getAppName());
                        } else
                        {
                            captionView.setText(getString(R.string.app_name));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                primaryItemScrolled = state == HomeViewPager.SCROLL_STATE_IDLE;
                if (primaryItemScrolled)
                {
                    changeToPage(viewPager.getCurrentItem());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                if (primaryItemScrolled)
                {
                    changeToPage(position);
                }
            }

        });
        overlayPanel = (RelativeLayout) findViewById(R.id.topOverlayPanel);
        homeDragView = new MaskOverlayView(this);
        InstallReceiver.addListener(installListener);
        messageListener = new MessageUpdateListener();
        handleIntent(getIntent());

        NotifyDataManager.getInstance().refresh();

        initPlaceholder();
        refreshAppStore();
        // 获取在线更新信息
        checkUpgrade();
    }

    private class HomePagerAdapter extends FragmentPagerAdapter
    {
        public HomePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return tabManager.getTabCount();
        }

        @Override
        public Fragment getItem(int position)
        {
            final TabFragmentManager.Tab tab = tabManager.getTabAt(position);
            return tabManager.getFragment(tab);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            final TabFragmentManager.Tab tab = tabManager.getTabAt(position);
            return getString(tabManager.getTabLabelRes(tab));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            tabManager.setFragment(tabManager.getTabAt(position), fragment);
            return fragment;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (null == SessionStorage.getSession())
        {
            throw new RuntimeException("session is NULL!");
        }
        EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE,
                new Object());
        refreshUnreadBadge();
        AddressbookEngine.getInstance().initSdkIfNeeded();
        AddressbookEngine.getInstance().getSdk().resetCache();

        TeamUpdater.getInstance().refreshIfStale();
        checkSessionStatus();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        sessionStopped = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                HashMap members = (HashMap) data.getSerializableExtra("select_ids");
                IMManager.getInstance().getChatRoomManager().createChatroom(this, members);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed()
    {
        int index = viewPager.getCurrentItem();
        TabFragmentManager.Tab tab = tabManager.getTabAt(index);
        Fragment fragment = tabManager.getFragment(tab);
        if (fragment instanceof Validator)
        {
            Validator validator = (Validator) fragment;
            if (validator.isValid())
            {
                // 如果可以处理返回事件，则由 fragment 自行处理
                return;
            }
        }
        AppMarketUtil.reset();
        // 是否设置过自启动权限
        if (!(getSharedPreferences("WPSWorkSetting", Context.MODE_PRIVATE).getBoolean("setOpenStart", false)
                || !AutoStartUtil.isEmui()))
        {
            //强制更新相关
            final UpgradeManager manager = UpgradeManager.getInstance(this);
            final UpgradeInfo info = manager.getCachedInfo();
            if (manager.isDialogShown() && info != null
                    && manager.isNewerThanCurrent(info.version))
            {
                manager.showUpdateDialogWithCancel(info.description, this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 需要下载则重新下载，否则直接安装
                        if (manager.needsDownload(info))
                        {
                            manager.clearDownloads();
                            manager.downloadUpdate(info);
                        } else
                        {
                            manager.installDownloadedApk();
                        }

                    }
                }, null);
            } else
            {
                AutoStartUtil.showAutoStartDialog(this, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        moveTaskToBack(true);
                    }
                });
            }

        } else
        {
            //强制更新相关
            final UpgradeManager manager = UpgradeManager.getInstance(this);
            final UpgradeInfo info = manager.getCachedInfo();
            if (manager.isDialogShown() && info != null
                    && manager.isNewerThanCurrent(info.version))
            {
                manager.showExitDialog(info.description, this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // 需要下载则重新下载，否则直接安装
                        if (manager.needsDownload(info))
                        {
                            manager.clearDownloads();
                            manager.downloadUpdate(info);
                        } else
                        {
                            manager.installDownloadedApk();
                        }

                    }
                }, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        moveTaskToBack(true);
                    }
                });
            } else
            {
                //可退出
                moveTaskToBack(true);
            }

        }

    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.toolbarMoreButton)
        {
            if (!shareWithContacts())
            {
                PopupMenu menu = showMoreMenu(v);
                menu.show();
            }
        }
    }

    /**
     * 在第一个页签时打开通讯录选择联系人.
     *
     * @return true->已打开通讯录   false-> 未打开通讯录
     */
    private boolean shareWithContacts()
    {
        boolean result = false;
        if (CompanySettingsUtils.getInstance().isFeatureOne())
        {
            int index = viewPager.getCurrentItem();
            if (index == 0)
            {
                try
                {
                    UserInfo userInfo = SessionStorage.getSession().userInfo;
                    cn.norvavio.work.base.contacts.common.beans.UserInfo contactUserInfo = new cn.norvavio.work.base.contacts.common.beans.UserInfo(userInfo.userid,
                            userInfo.nickname, userInfo.pic);
                    // 默认选中自己
                    String myselfContactId = contactUserInfo.getContactId();
                    SelectionHolder.setItemsFromArray(new String[]
                                    {myselfContactId});
                    startActivityForResult(AddressBookIntents.selectIntent(true), 1);
                    result = true;
                } catch (Exception e)
                {
                    e.printStackTrace();

                }
            }
        }
        return result;
    }

    /**
     * 适配状态栏的高度，只有在4.4（api 19）以上手机才有
     */
    private void adjustStatusBarHeight()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            View statusBarColorView = findViewById(R.id.status_bar_color_view);
            ViewGroup.LayoutParams layoutParams = statusBarColorView.getLayoutParams();
            layoutParams.height = StatusBarUtils.getStatusBarHeight(this);
            statusBarColorView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 在后台计算消息的红点是否显示
     */
    public void refreshUnreadBadge()
    {
        if (CompanySettingsUtils.getInstance().isFeatureOne())
        {
            if (unreadTask != null)
            {
                unreadTask.cancel(true);
            }
            unreadTask = new UnreadCheckTask(this);
            unreadTask.execute();
        }
    }

    private static class UnreadCheckTask extends AsyncTask<Void, Void, Boolean>
    {
        private final WeakReference<MainActivity> activityRef;

        public UnreadCheckTask(MainActivity activity)
        {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean result = false;
            boolean hasInvalidAccount = false;
            int unreadCount = 0;
            List<String> list = ConversationPrefs.getMarkedConversations();
            if (list != null && list.size() > 0)
            {
                for (String item : list)
                {
                    if (!"Gk096TZWcXZvbFr39P23dg".equalsIgnoreCase(item))
                    {
                        if (AccountIdUtils.isValidAccount(item))
                        {
                            Conversation conversation = RongIM.getInstance().getConversation(
                                    Conversation.ConversationType.PRIVATE, item);
                            if (conversation != null)
                            {
                                unreadCount += conversation.getUnreadMessageCount();
                            }
                        } else
                        {
                            hasInvalidAccount = true;
                        }
                    }
                }
            }
            result = MessageUtils.hasMessagesAbove(unreadCount) || hasInvalidAccount;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean hasUnread)
        {
            showRedPoint(hasUnread);
        }

        protected void showRedPoint(Boolean hasUnread)
        {
            MainActivity activity = activityRef.get();
            if (activity != null)
            {
                TabItemView itemView = (TabItemView) activity.tabLayout.getTabAt(0).getCustomView();
                itemView.setRedPointVisible(hasUnread);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        if (unreadTask != null)
        {
            unreadTask.cancel(true);
        }
        EventBus2.getInstance().removeListener(messageListener);
        InstallReceiver.removeListener(installListener);
        RichText.recycle();
        super.onDestroy();
    }

    private class MessageUpdateListener extends EventSubscriber
    {
        @Override
        public EventName getEventName()
        {
            return EventName.MESSAGE_UPDATE;
        }

        @Override
        public void onEvent(Object[] params, Object[] results)
        {
            refreshUnreadBadge();
        }
    }

    @Override
    public void onAppsUpdated()
    {
        AppListFragment.Mode mode = tabManager.getAppListFragment().getMode();
        if (AppListFragment.Mode.draggable == mode)
        {
            viewPager.setPageScrollable(false);
            overlayPanel.removeAllViews();
            overlayPanel.addView(homeDragView);
            homeDragView.setCallback(new MaskOverlayView.OverlayCallback()
            {
                @Override
                public void onShow()
                {
                }

                @Override
                public void onHide()
                {
                    overlayPanel.removeAllViews();
                    viewPager.setPageScrollable(true);
                }

                @Override
                public void onHideStarted()
                {
                    tabManager.getAppListFragment().setMode(
                            AppListFragment.Mode.clickable);
                }
            });
            homeDragView.show();
        } else
        {
            homeDragView.hide();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (!hasTouched)
        {
            touchHandler.sendEmptyMessage(0);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void refreshAppStore()
    {
        StoreDataManager.getInstance().checkAppUpdates();
    }
}
