/*
 * Shows the messages from one conversation that match a search keyword, both passed in through the
 * launching intent, and opens the chat at a message when a row is tapped. onCreate reads the
 * extras and sets up the toolbar and list. It then fetches a first page of up to pageSize results
 * from the address-book API. Later pages are requested as the list scrolls, each starting from the
 * send time and target of a loaded record, and are appended to one records list that backs the
 * adapter. An empty later page marks the end.
 */
package cn.norvavio.work.addressbook.ui;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.ContactAdapterFactory;
import cn.norvavio.work.addressbook.ui.adapter.listener.ConversationListener;
import cn.norvavio.work.addressbook.ui.adapter.listener.LoadStateAdapter;
import cn.norvavio.work.addressbook.ui.widget.AddressBookToolbar;
import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.contacts.addressbook.team.api.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.publicservice.db.PublicServiceDao;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.HeaderFooterAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddressBookMsgRecordActivity extends SwipeBackBaseActivity implements ConversationListener {

    private RecyclerView recyclerView;
    private TextView emptyView;
    private DelegateSectionAdapter messageAdapter;
    private LinearLayoutManager layoutManager;
    private HeaderFooterAdapter wrappedAdapter;
    private LoadStateAdapter adapter;
    private ConversationNode conversationNode;
    private AddressBookApi conversationApi;
    /**
     * Every loaded page is appended here, and the same list is handed to messageAdapter each time.
     */
    private List<ConversationRecordNode> records = new ArrayList<>();
    private String keyword;
    private int pageSize = 100;
    /**
     * Set once a later page comes back empty; after that, load-more only hides the footer
     * indicator.
     */
    private boolean noMoreData = false;
    private View footerView;

    /**
     * The extra keys must match the ones read in readArguments. Starts the activity itself and
     * also returns the intent it used.
     */
    public static Intent start(Context context, ConversationNode conversationNode, String keyword) {
        Intent intent = new Intent(context, AddressBookMsgRecordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key_word", keyword);
        bundle.putSerializable("convasationnode", conversationNode);
        intent.putExtras(bundle);
        context.startActivity(intent);
        return intent;
    }

    private void loadMore(int first, int last) {
        // Without a keyword or conversation, or once the end is reached, there is nothing to
        // fetch, so only the loading indicator is hidden.
        if (TextUtils.isEmpty(keyword) || conversationNode == null || noMoreData) {
            adapter.hideLoadMore();
        } else {
            // Takes the record at last - 1 as the paging cursor; its target id and send time are
            // sent as the starting point for the next page.
            ConversationRecordNode record = records.get(last - 1);
            conversationApi.searchMessages(keyword, record.getTargetId(), conversationNode.getConversationType(),
                    record.getSendTime(), pageSize, new ApiCallback<ConversationRecordListResult>() {
                        @Override
                        public void onSuccess(ConversationRecordListResult result) {
                            adapter.hideLoadMore();
                            // A missing or empty page ends paging for this screen.
                            if (result == null || result.getRecords() == null || result.getRecords().size() == 0) {
                                noMoreData = true;
                                return;
                            }
                            records.addAll(result.getRecords());
                            // The whole list is set again and the wrapper is notified, because the
                            // footer-wrapping adapter is what the RecyclerView displays.
                            messageAdapter.setItems(records);
                            wrappedAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String error) {
                            // Errors only hide the indicator and leave noMoreData false, so a
                            // later scroll tries again.
                            adapter.hideLoadMore();
                        }
                    });
        }
    }

    private void initList() {
        footerView = LayoutInflater.from(AddressBookMsgRecordActivity.this)
                .inflate(R.layout.addressbook_searchrecord_list_footer, null);
        recyclerView = (RecyclerView) findViewById(R.id.addressbook_searchrecord_list);
        // Attached to the RecyclerView as a scroll listener. Its load-more and refresh callbacks
        // both go to loadMore, so a refresh appends the next page rather than reloading from the
        // start.
        adapter = new LoadStateAdapter(null, footerView) {

            @Override
            public void onLoadMore(int firstVisiblePosition, int lastVisiblePosition) {
                loadMore(firstVisiblePosition, lastVisiblePosition);
            }

            @Override
            public void onRefresh(int firstVisiblePosition, int lastPosition) {
                loadMore(firstVisiblePosition, lastPosition);
            }
        };
        recyclerView.addOnScrollListener(adapter);
    }

    private void initToolbar() {
        // 始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        emptyView = (TextView) findViewById(R.id.addressbook_searchrecord_empty);
        AddressBookToolbar toolbar = (AddressBookToolbar) findViewById(R.id.addressbook_searchrecord_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });
        // Needs conversationNode, so readArguments must run first.
        getSupportActionBar().setTitle(conversationNode.getTitle());
        // Creates footerView and recyclerView, which initLayout uses next.
        initList();
    }

    private void initLayout() {
        messageAdapter = ContactAdapterFactory.createRecordAdapter(AddressBookMsgRecordActivity.this);
        layoutManager = new LinearLayoutManager(AddressBookMsgRecordActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Wraps the message adapter so that the footer inflated in initList appears below the
        // records.
        wrappedAdapter = new HeaderFooterAdapter(messageAdapter, layoutManager);
        wrappedAdapter.setFooterView(footerView);
        recyclerView.setAdapter(wrappedAdapter);
    }

    private void initApi() {
        conversationApi = AddressBookRepository.getInstance().getApi();
    }

    @Override
    public PublicServiceDao getPubService() {
        return PublicServiceDao.getInstance(this);
    }

    private void readArguments() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            // These keys match the ones written by start.
            conversationNode = (ConversationNode) bundle.getSerializable("convasationnode");
            keyword = bundle.getString("key_word");
        }
    }

    private void loadFirstPage() {
        if (!TextUtils.isEmpty(keyword) && conversationNode != null) {

            // The first page starts at send time 0 and uses the conversation's own target id;
            // later pages take both from the last loaded record.
            conversationApi.searchMessages(keyword, conversationNode.getTartgetId(), conversationNode.getConversationType(),
                    0, pageSize, new ApiCallback<ConversationRecordListResult>() {
                        @Override
                        public void onSuccess(ConversationRecordListResult result) {
                            adapter.hideLoadMore();
                            if (result == null || result.getRecords() == null || result.getRecords().size() == 0) {
                                return;
                            }
                            records.addAll(result.getRecords());
                            messageAdapter.setItems(records);
                            wrappedAdapter.notifyDataSetChanged();
                        }

                        // Errors on the first page are ignored and the list stays empty.
                        @Override
                        public void onError(String error) {

                        }
                    });
        }
    }

    @Override
    public void onRecordClicked(ConversationRecordNode recordNode) {
        // Opens the conversation positioned at the tapped message's id.
        AddressBookRepository.getInstance().getApi().openChat(AddressBookMsgRecordActivity.this, conversationNode.getConversationType(), conversationNode.getTartgetId(), recordNode.getMsgId(), true, conversationNode.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_activity_searchrecord);
        // Order matters: the arguments come before the toolbar title, initToolbar comes before
        // initLayout because it creates the views, and initApi comes before loadFirstPage uses
        // conversationApi.
        readArguments();
        initToolbar();
        initLayout();
        initApi();
        loadFirstPage();
    }
}
