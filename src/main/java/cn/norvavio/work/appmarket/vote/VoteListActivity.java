/*
 * Lists the current user's votes with pull-to-refresh, an empty-state view and an add button. The
 * activity registers a listener with the shared VoteManager in onCreate and removes it in
 * onDestroy. Loads start from initViews, from every onResume and from a swipe. Results come back
 * through that listener, which fills the adapter and then hides whichever loading indicator is
 * showing. A network check runs before each load, and when offline a retry runnable is handed to a
 * dialog helper instead.
 */
package cn.norvavio.work.appmarket.vote;

import android.content.Context;
import android.content.Intent;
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
import cn.norvavio.work.appmarket.vote.manager.VoteManager;
import cn.norvavio.work.appmarket.vote.model.UserVote;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.DialogUtils;

import java.util.List;

public class VoteListActivity extends SwipeBackBaseActivity {

    private SwipeRefreshLayout refreshLayout;
    private BaseListRecyclerView voteListView;
    private VoteAdapter voteAdapter;

    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected ImageView backButton;
    protected ImageView addButton;

    private VoteManager voteManager;

    private View progressBar;
    private View emptyView;

    /**
     * Re-runs startLoading, so the centre progress bar shows again. The same runnable is given
     * both to the offline dialog and to voteManager.refresh.
     */
    private Runnable refreshCallback = new Runnable() {
        @Override
        public void run() {
            startLoading();
        }
    };

    private VoteManager.VoteUpdateListener voteListener = new VoteManager.VoteUpdateListener() {
        @Override
        public void onVotesLoaded(List<UserVote> votes) {
            // A null result leaves the current rows in place. Setting the items also drives the
            // adapter's count listener, which toggles the empty view.
            if (votes != null) {
                boolean noData = votes.size() == 0;
                voteAdapter.setItems(votes);
            }
        }
        @Override
        public void onRefreshFinished() {
            // Both checks are needed because a load can come from startLoading, which shows
            // progressBar, or from a swipe, which shows the refresh spinner. Either indicator is
            // cleared here.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    /**
     * Must run before initViews, because initViews ends in startLoading, which calls
     * voteManager.refresh; a null voteManager at that point would throw.
     */
    private void initVoteManager() {
        voteManager = VoteManager.getInstance();
        voteManager.addListener(voteListener);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, VoteListActivity.class);
        context.startActivity(intent);
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.vote_toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.vote_toolbar_title);

        backButton = (ImageView) toolbar.findViewById(R.id.vote_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VoteListActivity.this.onBackPressed();
            }
        });

        addButton = (ImageView) toolbar.findViewById(R.id.vote_add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddVote();
            }
        });

        progressBar = findViewById(R.id.circle_progressBar);
        progressBar.setClickable(false);
        emptyView = findViewById(R.id.empty_view);
        // The order matters: the adapter and refreshLayout must exist before startLoading, because
        // loadVotes may call refreshLayout.setRefreshing.
        initRecyclerView();
        initRefreshLayout();
        startLoading();
    }

    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.news_swipe_refresh);
        refreshLayout.setColorSchemeResources(
                R.color.market_public_color_swipe_refresh_layout_1,
                R.color.market_public_color_swipe_refresh_layout_2,
                R.color.market_public_color_swipe_refresh_layout_3,
                R.color.market_public_color_swipe_refresh_layout_4);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadVotes();
            }
        });

    }

    private void initRecyclerView() {
        voteAdapter = new VoteAdapter();
        // An adapter count of 0 shows emptyView; any other count hides it.
        voteAdapter.setItemCountListener(new LoadMoreAdapter.ItemCountListener() {
            @Override
            public void onCountChanged(int count) {
                emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
            }
        });

        voteListView = (BaseListRecyclerView) findViewById(R.id.vote_list_view);
        voteListView.setAdapter(voteAdapter);
        voteListView.setItemAnimator(new DefaultItemAnimator() {
        });
    }

    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        loadVotes();
    }
    
    private void loadVotes() {
        // When offline, no request is made. The retry runnable goes to the dialog helper and the
        // swipe spinner is stopped at once.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            DialogUtils.showDialogAndRun(this, refreshCallback);
            refreshLayout.setRefreshing(false);
        } else {
            voteManager.refresh(refreshCallback);
        }
    }

    private void openAddVote() {
        Session session = SessionStorage.getSession();
        // The userId and token are appended as a query string. startWebVote splits the URL at the
        // '?', so they travel as POST_DATA and are not part of INTENT_URL.
        WebVoteActivity.startWebVote(this, WebVoteActivity.launchUrl + "?userId=" + session.userid + "&token=" + session.token, getResources().getString(R.string.market_vote_title_launch));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_vote_activity);
        initVoteManager();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops the shared VoteManager from calling back into views of a
        // destroyed activity.
        voteManager.removeListener(voteListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after every return from WebVoteActivity, so the list picks up votes that
        // were added, deleted or committed there.
        startLoading();
    }

}
