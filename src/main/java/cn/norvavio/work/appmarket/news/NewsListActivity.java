/*
 * Lists news with pull-to-refresh and an empty placeholder. onCreate registers a listener with the
 * shared NewsManager, builds the views, then starts a first load; loading and refreshing both
 * check the network first and otherwise ask NewsManager to fetch, passing loadRunnable as its
 * callback. When a fetch ends, the listener records the first item's modify date for the signed-in
 * user, hands the items to the adapter, and turns off whichever loading indicator is showing. The
 * listener is removed again in onDestroy.
 */
package cn.norvavio.work.appmarket.news;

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
import cn.norvavio.work.appmarket.common.NetworkUtils;
import cn.norvavio.work.appmarket.common.recyclerview.BaseListRecyclerView;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.appmarket.news.model.NewsItem;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.util.DialogUtils;

import java.util.List;

public class NewsListActivity extends SwipeBackBaseActivity{

	private BaseListRecyclerView recyclerView;
	private NewsAdapter adapter;
	private View emptyView;
	private TextView emptyText;
	private ImageView emptyImage;
	private View progressBar;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * NewsManager calls onNewsLoaded and then onLoadFinished on this listener for each finished
	 * fetch.
	 */
	private NewsManager.NewsListener listener = new NewsManager.NewsListener() {
		@Override
		public void onLoadFinished() {
			// Both checks are needed because a fetch may come from the first load, which shows the
			// centre spinner, or from a swipe, which shows the refresh indicator; only the one in
			// use is reset.
			if (progressBar.getVisibility() == View.VISIBLE) {
				progressBar.setVisibility(View.GONE);
			}
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
		}

		@Override
		public void onNewsLoaded(List<NewsItem> items) {
			// A null list leaves the shown items as they are, while an empty list still replaces
			// them and skips the stored date.
			if (items != null) {
				if (items.size() != 0) {
					// The date is saved only for a signed-in user and only from the first item of
					// the list.
					Session session = SessionStorage.getSession();
					if (session != null) {
						NewsManager.getInstance().saveNewsNotification(session.userid,
								items.get(0).getModifyDate());
					}
				}
				adapter.setItems(items);
			}
		}
	};

	/**
	 * Reruns the whole load; passed both to the no-network dialog and to NewsManager.refresh.
	 */
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			loadNews();
		}
	};

	public static void start(Activity fromActivity) {
		Intent intent = new Intent(fromActivity, NewsListActivity.class);
        fromActivity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_news_list_activity);

		MessageNotifier.getInstance().cancel(7);

		Toolbar toolbar = (Toolbar) findViewById(R.id.news_toolbar);
		toolbar.findViewById(R.id.news_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsListActivity.this.finish();
			}
		});
		setSupportActionBar(toolbar);

		// The listener must be registered before loadNews runs; since the singleton keeps a
		// reference, onDestroy has to remove it again.
		NewsManager.getInstance().addListener(listener);

		// progressBar and refreshLayout must be assigned before loadNews and before any listener
		// callback, as both touch them.
		progressBar = findViewById(R.id.circle_progressBar);
		progressBar.setClickable(false);

		// recyclerView的空view
		emptyView = findViewById(R.id.empty_view);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setText(R.string.market_news_no_data_prompt);
		emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
		initRecyclerView();
		initRefreshLayout();

		loadNews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NewsManager.getInstance().removeListener(listener);
	}

	private void initRecyclerView() {
		adapter = new NewsAdapter();
		adapter.setItemCountListener(new LoadMoreAdapter.ItemCountListener() {
			@Override
			public void onCountChanged(int count) {
				// A count of 0 shows the placeholder; any other count hides it.
				emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
			}
		});

		recyclerView = (BaseListRecyclerView) findViewById(R.id.news_recycler);
		recyclerView.setAdapter(adapter);

		recyclerView.setItemAnimator(new DefaultItemAnimator() {
		});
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
				refreshNews();
			}
		});
	}

	/**
	 * The spinner is shown first and, with no network, hidden again at once since no fetch is
	 * started.
	 */
	private void loadNews() {
		progressBar.setVisibility(View.VISIBLE);
		if (!NetworkUtils.isNetworkAvailable(this)) {
			DialogUtils.showDialogAndRun(this, loadRunnable);
			progressBar.setVisibility(View.GONE);
		} else {
			NewsManager.getInstance().refresh(loadRunnable);
		}
	}

	/**
	 * Same checks as loadNews, but the swipe has already shown the refresh indicator, so that is
	 * what is reset; if a fetch is still running, NewsManager.refresh ignores the call and the
	 * indicator stays until that fetch ends.
	 */
	private void refreshNews() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			DialogUtils.showDialogAndRun(this, loadRunnable);
			refreshLayout.setRefreshing(false);
		} else {
			NewsManager.getInstance().refresh(loadRunnable);
		}
	}

}
