/*
 * Shows the app store list: a recycler view fed by the shared StoreDataManager, with
 * pull-to-refresh, a progress indicator and an empty view. onCreate registers dataListener with
 * the manager and starts a load, and onDestroy removes the listener again. Each loaded list
 * replaces the adapter items, and an app id passed through start makes one item refresh once,
 * after which the extra is removed. Without a network, both loadData and refreshData show a dialog
 * given loadRunnable instead of asking the manager for data.
 */
package cn.norvavio.work.appmarket.store;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.NetworkUtils;
import cn.norvavio.work.appmarket.common.recyclerview.BaseListRecyclerView;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.appmarket.store.bean.StoreData;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.datastorage.common.PublicPersistentKeys;
import cn.norvavio.work.base.datastorage.common.PublicStorage;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.util.DialogUtils;

import java.util.List;

public class StoreActivity extends SwipeBackBaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private BaseListRecyclerView recyclerView;
    private StoreAdapter storeAdapter;
    private View progressView;
    private View emptyView;

    /**
     * Receives results from StoreDataManager for as long as it is registered, from onCreate until
     * onDestroy.
     */
    private StoreDataManager.StoreDataListener dataListener = new StoreDataManager.StoreDataListener() {
        @Override
        public void onDataChanged() {
            // Both loading indicators are cleared here, so a finished first load and a finished
            // pull-to-refresh end the same way.
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onDataLoaded(List<StoreData> data) {
            if (data != null) {
                storeAdapter.setItems(data);

                // The extra is read only after setItems, so the item to refresh is already in the
                // adapter; it is then removed so later reloads do not refresh that item again.
                String key = getIntent().getStringExtra("KEY_DOWNLOAD_APP_ID");
                if (!TextUtils.isEmpty(key)) {
                    storeAdapter.refreshItemByKey(key);
                    getIntent().removeExtra("KEY_DOWNLOAD_APP_ID");
                }
            }
        }
    };

    private void initRecyclerView() {
        recyclerView = (BaseListRecyclerView) findViewById(R.id.store_recycler);
        storeAdapter = new StoreAdapter(recyclerView, this);
        storeAdapter.setItemCountListener(new LoadMoreAdapter.ItemCountListener() {

            @Override
            public void onCountChanged(int count) {
                // The empty view follows the adapter count: it is visible at 0 items and hidden
                // otherwise.
                emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setAdapter(storeAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
        });
        // A change duration of 0 draws changed items, such as a refreshed entry, at once, without
        // the animator's cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0L);
    }

    public static void start(Context context, String appId) {
        Intent intent = new Intent(context, StoreActivity.class);
        // The extra is added only for a non-empty app id, which matches the isEmpty check in
        // onDataLoaded.
        if (!TextUtils.isEmpty(appId)) {
            intent.putExtra("KEY_DOWNLOAD_APP_ID", appId);
        }
        context.startActivity(intent);
    }

    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.store_swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.market_public_color_swipe_refresh_layout_1,
                R.color.market_public_color_swipe_refresh_layout_2,
                R.color.market_public_color_swipe_refresh_layout_3,
                R.color.market_public_color_swipe_refresh_layout_4);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void loadData() {
        progressView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showDialogAndRun(StoreActivity.this, loadRunnable);
            // Offline, the progress view shown just above is hidden at once, so only the dialog
            // stays on screen.
            progressView.setVisibility(View.GONE);
            return;
        }

        StoreDataManager.getInstance().loadStoreData(loadRunnable);
    }

    private void refreshData() {
        // Unlike loadData, this path does not show progressView, because the swipe spinner is
        // already showing; offline, it stops that spinner.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showDialogAndRun(StoreActivity.this, loadRunnable);
            refreshLayout.setRefreshing(false);
            return;
        }
        StoreDataManager.getInstance().loadStoreData(loadRunnable);
    }

    /**
     * Serves both as the action handed to the no-network dialog and as the argument to
     * loadStoreData, so either can start a full loadData with the progress view.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records that the app center has been entered and cancels the pending message reminder
        // before any view is built.
        PublicStorage.getInstance().putBoolean(PublicPersistentKeys.ENTER_APP_CENTER_BEFORE, true);
        MessageNotifier.getInstance().cancelReminder();

        setContentView(R.layout.market_store_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.store_toolbar);
        View toolbarContainer = toolbar.findViewById(R.id.store_back);
        toolbarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        progressView = findViewById(R.id.circle_progressBar);
        progressView.setClickable(false);
        // emptyView must be assigned before initRecyclerView, because the item count listener set
        // there uses it.
        emptyView = findViewById(R.id.empty_view);

        initRecyclerView();
        initRefreshLayout();
        storeAdapter.loadMoreIfNeeded();
        storeAdapter.registerInstallListener();

        // The listener is added before loadData, so a result that arrives during the first load is
        // not missed.
        StoreDataManager.getInstance().addListener(dataListener);
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the install listener and the data listener, so neither adapter nor manager calls
        // back into this finished activity.
        storeAdapter.notifyCountChanged();
        storeAdapter.unregisterInstallListener();
        StoreDataManager.getInstance().removeListener(dataListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so installs or removals made elsewhere show in the
        // list.
        storeAdapter.refreshInstalledItems();
    }
}
