/*
 * Runs a contact search screen that holds back queries until the shared contact loader is ready.
 * onCreate wires the toolbar's SearchController to search and calls loadContacts. loadContacts
 * either marks the data ready at once or registers loadCallback to do so later. Queries typed
 * before then only post showProgressTask. hideProgressTask hides the spinner and replays the last
 * keyword into the SearchFragment. All UI changes go through the handler as posted runnables.
 */
package cn.norvavio.work.contact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.material.MaterialProgressBarCycle;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.contact.callback.TextCallback;
import cn.norvavio.work.contact.list.SearchController;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.loaders.request.ContactRequestManager;
import cn.norvavio.work.contact.widgets.ContactToolbar;

import java.lang.ref.WeakReference;

public class SearchActivity extends ContactBaseActivity {

    /**
     * Latest query text. It is kept so that hideProgressTask can re-run it once contacts are
     * ready.
     */
    private String keyword;
    /**
     * Starts false and is only ever set to true. While false, search shows the spinner instead of
     * querying.
     */
    private boolean searchDone = false;

    private SearchFragment resultFragment;

    private MaterialProgressBarCycle progressBar;
    private Handler handler = new SearchHandler(this);
    private Runnable showProgressTask = new Runnable() {
        @Override
        public void run() {
            progressBar.setVisibility(View.VISIBLE);
        }
    };
    private Runnable hideProgressTask = new Runnable() {
        @Override
        public void run() {
            // Drops any queued show, so a spinner posted before loading ended cannot reappear
            // after this hide.
            handler.removeCallbacks(showProgressTask);
            progressBar.setVisibility(View.GONE);
            // Example: the user types "ab" before loading ends. The spinner is shown, then the
            // callback sets searchDone and posts this task. Here search("ab") now reaches the
            // fragment.
            if (!TextUtils.isEmpty(keyword)) {
                search(keyword);
            }
        }
    };
    private IResponseCtrl.ResultCallback<ResultBase2> loadCallback = new IResponseCtrl.ResultCallback<ResultBase2>() {
        @Override
        public void onResult(ResultBase2 resultBase) {
            searchDone = true;
            // Posting through the handler runs the hide and the replayed search on the handler's
            // thread rather than in the loader callback.
            handler.post(hideProgressTask);
        }
    };

    private void search(String param) {
        if (searchDone) {
            getResultFragment().search(param);
        } else {
            //等待加载
            handler.post(showProgressTask);
        }
    }

    private void loadContacts() {
        ContactRequestManager loader = ContactLoaderFactory.getSharedLoader();
        // Only when hasMembersWaterLevel is false and the loader is running does the screen wait
        // for loadCallback. A busy loader, or any other state, counts as ready at once.
        if (loader.isBusy()) {
            searchDone = true;
            handler.post(hideProgressTask);
        } else if (!ContactLoaderFactory.hasMembersWaterLevel() && loader.isRunning()) {
            //未加载完毕，注册加载完成后的回调事件
            loader.addDataCallback(loadCallback);
        } else {
            //已经加载完毕
            searchDone = true;
            handler.post(hideProgressTask);
        }
    }

    /**
     * Created lazily and reused. The fragment that showResultFragment puts on screen is therefore
     * the same one that search sends queries to.
     */
    private SearchFragment getResultFragment() {
        if (resultFragment == null) {
            resultFragment = SearchFragment.newInstance();
        }
        return resultFragment;
    }

    private void showResultFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, getResultFragment());
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity_search);
        ContactToolbar toolbar = (ContactToolbar) findViewById(R.id.toolbar);
        progressBar = (MaterialProgressBarCycle) findViewById(R.id.progress_bar);
        SearchController searchHelper = new SearchController(this, toolbar,false);
        searchHelper.addListener(new TextCallback() {
            @Override
            public void onQueryChanged(CharSequence param) {
                String pra = param.toString();
                keyword = pra;
                search(pra);
            }

            @Override
            public void onClear() {
                finish();
            }
        });

        // The ready branches only post hideProgressTask, so the replay runs after onCreate returns
        // and the fragment transaction is queued.
        loadContacts();
        showResultFragment();
    }

    @Override
    protected void onDestroy() {
        // Drops pending spinner tasks so that none run against this activity's views after it is
        // destroyed.
        handler.removeCallbacks(showProgressTask);
        handler.removeCallbacks(hideProgressTask);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResId) {
        getDelegate().setContentView(layoutResId);
        // Every layout set through this override also gets a white status bar.
        StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.white));
    }

    /**
     * Holds the activity only through a WeakReference. handleMessage passes messages to default
     * handling only while the activity is still reachable.
     */
    private static class SearchHandler extends Handler {

        private final WeakReference<SearchActivity> activityRef;

        public SearchHandler(SearchActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchActivity activity = activityRef.get();
            if (activity != null) {
                super.handleMessage(msg);
            }
        }
    }
}
