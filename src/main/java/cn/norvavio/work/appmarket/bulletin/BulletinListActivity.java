/*
 * Lists bulletins with pull-to-refresh. onCreate wires the toolbar, registers a listener with the
 * shared BulletinManager, sets up the adapter and swipe layout, and starts a load. A load goes
 * through loadData, which shows a progress view, or through refreshData, which is driven by the
 * swipe spinner. Both check the network first and otherwise ask the manager to fetch. When the
 * fetch ends, the listener hands the list to the adapter, records the first bulletin's modify date
 * for the signed-in user, and hides whichever indicator is showing.
 */
package cn.norvavio.work.appmarket.bulletin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.bulletin.model.Bulletin;
import cn.norvavio.work.appmarket.common.NetworkUtils;
import cn.norvavio.work.appmarket.common.recyclerview.BaseListRecyclerView;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.util.DialogUtils;

import java.util.List;

public class BulletinListActivity extends SwipeBackBaseActivity {
    private BulletinAdapter adapter;
    private BaseListRecyclerView recyclerView;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    private View progressView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept as a field so the same instance is added in onCreate and removed in onDestroy; the
     * manager ignores a duplicate add.
     */
    private BulletinManager.BulletinListener listener = new BulletinManager.BulletinListener() {
        @Override
        public void onBulletinsLoaded(List<Bulletin> appInfoList) {
            // A null list leaves the adapter's items as they are. An empty list skips the
            // recording step but is still passed to setItems.
            if(appInfoList != null){
                if(appInfoList.size() != 0){
                    Session session = SessionStorage.getSession();
                    if(session != null){
                        // The first item's modify date is stored under this user's id. Nothing is
                        // recorded when there is no session.
                        BulletinManager.getInstance().recordBulletinUpdate(session.userid, appInfoList.get(0).getModifyDate());
                    }
                }
                adapter.setItems(appInfoList);
            }
        }

        @Override
        public void onLoadFinished() {
            // Both indicators are checked because either loadData or a swipe refresh may have
            // started this load.
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BulletinListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_bulletin_list_activity);
        MessageNotifier.getInstance().cancel(4);

        Toolbar toolbar = (Toolbar) findViewById(R.id.bulletin_toolbar);
        View back = toolbar.findViewById(R.id.bulletin_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        BulletinManager.getInstance().addListener(listener);
        progressView = findViewById(R.id.circle_progressBar);
        progressView.setClickable(false);
        emptyView = findViewById(R.id.empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(R.string.market_bulletin_no_data_prompt);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        setupRecyclerView();
        setupSwipeRefresh();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is a process-wide singleton; without this removal it would keep calling into
        // this destroyed activity's views.
        BulletinManager.getInstance().removeListener(listener);
    }

    private void setupSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.bulletin_swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.market_public_color_swipe_refresh_layout_1,
                R.color.market_public_color_swipe_refresh_layout_2,
                R.color.market_public_color_swipe_refresh_layout_3,
                R.color.market_public_color_swipe_refresh_layout_4);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new BulletinAdapter();
        adapter.setItemCountListener(new LoadMoreAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int itemCount) {
                // Shows the empty prompt whenever the reported count is zero and hides it
                // otherwise.
                emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView = (BaseListRecyclerView) findViewById(R.id.bulletin_recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
        });
    }

    /**
     * Unlike loadData, this does not show the progress view, because the swipe spinner is already
     * visible. When offline, it stops that spinner and hands loadRunnable to the dialog helper.
     */
    private void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showDialogAndRun(this, loadRunnable);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // If a fetch is already running, the manager drops this call; the spinner is then stopped
        // by that fetch's onLoadFinished.
        BulletinManager.getInstance().loadBulletins(loadRunnable);
    }

    /**
     * Given to the manager as the fetch's completion callback and to the offline dialog helper;
     * each run starts another load through loadData.
     */
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            loadData();
        }
    };

    private void loadData() {
        // Shown before the network check so it is visible while the fetch runs; the offline branch
        // hides it again.
        progressView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showDialogAndRun(this, loadRunnable);
            progressView.setVisibility(View.GONE);
            return;
        }
        BulletinManager.getInstance().loadBulletins(loadRunnable);
    }
}
