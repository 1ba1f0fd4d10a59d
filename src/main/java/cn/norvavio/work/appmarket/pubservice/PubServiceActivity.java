/*
 * Shows the list of public services with pull-to-refresh and lets the user follow one. onCreate
 * wires the views, registers a listener with the shared PublicServiceManager and starts loadData.
 * The manager's results come back through that listener, which ends both loading indicators and
 * hands the list to PubServiceAdapter. The adapter calls followPublicService when a row asks to
 * follow, and the outcome arrives through the same listener as a toast and a redrawn list. The
 * listener stays registered from onCreate until onDestroy.
 */
package cn.norvavio.work.appmarket.pubservice;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.common.NetworkUtils;
import cn.norvavio.work.appmarket.common.recyclerview.BaseListRecyclerView;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.publicservice.beans.PublicServiceManager;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.util.DialogUtils;

import java.util.List;

public class PubServiceActivity extends SwipeBackBaseActivity
{
    //////////////////////////////////////////////////////////////////////////
    // UI

    private BaseListRecyclerView recyclerView;
    /**
     * Created in initRecyclerView, which onCreate runs before registering the listener, so both
     * listener callbacks can use it.
     */
    private PubServiceAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;

    //////////////////////////////////////////////////////////////////////////
    // Operation

    private PublicServiceManager.Listener publicServiceListener = new PublicServiceManager.Listener()
    {
        // Ends whichever indicator loadData or refreshData started, then replaces the rows with
        // the new list.
        @Override
        public void onPublicServicesChanged(List<PublicService> publicServices)
        {
            hideLoading();
            adapter.setItems(publicServices);
        }

        // Reached after a subscribe request. Follow state has changed, so the list is read again
        // from the manager and every row is redrawn. The adapter keeps the section split it
        // computed from its first list. success selects the toast text.
        @Override
        public void onSubscriptionChanged(boolean success)
        {
            hideLoading();
            adapter.setItems(PublicServiceManager.getInstance().getPublicServices());
            adapter.notifyDataSetChanged();
            ToastUtil.showToastRes(PubServiceActivity.this,
                    success ? R.string.market_pubservice_follow_ok :
                            R.string.market_pubservice_follow_failed);
        }
    };

    /**
     * Shown at startup and whenever the adapter reports zero items.
     */
    private View emptyView;
    private View progressBar;

    private void initRecyclerView()
    {
        recyclerView = (BaseListRecyclerView) findViewById(R.id.pubservice_recycler);

        adapter = new PubServiceAdapter(this, recyclerView, this);
        adapter.setItemCountListener(new LoadMoreAdapter.ItemCountListener()
        {
            @Override
            public void onCountChanged(int count)
            {
                emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator()
        {
        });
        // Zero change duration lets notifyItemChanged, as used by the description toggle, redraw a
        // row with no visible change animation.
        recyclerView.getItemAnimator().setChangeDuration(0L);
    }

    private void initSwipeRefresh()
    {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.pubservice_swipe_refresh);
        swipeRefresh.setColorSchemeResources(
                R.color.market_public_color_swipe_refresh_layout_1,
                R.color.market_public_color_swipe_refresh_layout_2,
                R.color.market_public_color_swipe_refresh_layout_3,
                R.color.market_public_color_swipe_refresh_layout_4);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshData();
            }
        });
    }

    /**
     * Retry action handed to the manager and to the offline dialog. It re-enters loadData, so each
     * retry shows the progress bar again.
     */
    private Runnable refreshRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            loadData();
        }
    };

    /**
     * Initial load, marked by the centre progress bar. Offline, no request is made, so the dialog
     * gets the retry action and the bar is hidden at once.
     */
    private void loadData()
    {
        progressBar.setVisibility(View.VISIBLE);
        if (NetworkUtils.isNetworkAvailable(this))
        {
            PublicServiceManager.getInstance().fetchList(refreshRunnable);
        }
        else
        {
            DialogUtils.showDialogAndRun(this, refreshRunnable);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pull-to-refresh variant of loadData. The swipe spinner is the indicator here, so offline it
     * stops that spinner instead of the progress bar.
     */
    private void refreshData()
    {
        if (NetworkUtils.isNetworkAvailable(this))
        {
            PublicServiceManager.getInstance().fetchList(refreshRunnable);
        }
        else
        {
            DialogUtils.showDialogAndRun(this, refreshRunnable);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Shared by both listener callbacks, which cannot tell whether the first load or a
     * pull-to-refresh started the request.
     */
    private void hideLoading()
    {
        if (progressBar.getVisibility() == View.VISIBLE)
        {
            progressBar.setVisibility(View.GONE);
        }
        if (swipeRefresh.isRefreshing())
        {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Called by the adapter for a row that is not yet followed. The callback given to subscribe
     * repeats this method for the same position. Because it looks the item up again, a changed
     * list may give another item, and a missing item (null) does nothing.
     */
    public void followPublicService(final int position)
    {
        PublicService publicService = adapter.getItem(position);
        if (publicService != null)
        {
            Runnable callback = new Runnable()
            {
                @Override
                public void run()
                {
                    followPublicService(position);
                }
            };
            progressBar.setVisibility(View.VISIBLE);
            PublicServiceManager.getInstance().subscribe(
                    publicService.getPublicServiceId(), callback);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Life cycle

    @Override
    public void onBackPressed()
    {
        // Finishes directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.market_pubservice_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.pubservice_toolbar);
        View backButton = toolbar.findViewById(R.id.pubservice_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.circle_progressBar);
        progressBar.setClickable(false);

        emptyView = findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.empty_text)).setText(R.string.market_pubservice_no_data);
        ((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.market_publicservice_no_data_icon);
        // Visible until the first list arrives, so the list area is never blank while loading.
        emptyView.setVisibility(View.VISIBLE);

        // The adapter and swipe layout must exist before the listener is registered and loadData
        // runs, since the callbacks touch both.
        initRecyclerView();
        initSwipeRefresh();

        PublicServiceManager.getInstance().addListener(publicServiceListener);

        loadData();

        EventTracker.onEvent(new String[]{"official_accounts"});
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Pairs with addListener in onCreate so the manager no longer holds this activity's
        // listener.
        PublicServiceManager.getInstance().removeListener(publicServiceListener);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
