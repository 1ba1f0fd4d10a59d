package cn.norvavio.work.echat;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.echat.adapter.MessageSnippet;
import cn.norvavio.work.echat.adapter.RecordListAdapter;
import cn.norvavio.work.echat.request.HistoryMessageLoader;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.echat.widgets.SearchBarLogic;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/**
 * A chat's history, opened from its settings ("chat_id", "conversation_type"): its messages are
 * loaded page by page (HistoryMessageLoader), the typed words keep the records that hold them,
 * and a tapped record opens the chat at that message.
 */
public class EChatRecordsActivity extends BaseActivity {
    private final List<MessageSnippet> history = new ArrayList<>();
    private RecordListAdapter adapter;
    private View emptyResultView;
    private Conversation.ConversationType conversationType;
    private String chatId;
    private String query = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_records_layout);
        chatId = getIntent().getStringExtra("chat_id");
        conversationType = Conversation.ConversationType.valueOf(getIntent().getStringExtra("conversation_type").toUpperCase(Locale.US));
        EchatToolbar toolbar = (EchatToolbar) findViewById(R.id.toolbar);
        toolbar.showSearchBar();
        toolbar.getSearchLogic().setSearchCallback(new SearchBarLogic.SearchCallback() {
            @Override
            public void onSearchTextChanged(String text) {
                query = text.trim();
                showMatches();
            }

            @Override
            public void onSearchCancel() {
                finish();
            }
        });
        adapter = new RecordListAdapter(this);
        ListView list = (ListView) findViewById(R.id.search_results);
        list.setAdapter(adapter);
        emptyResultView = findViewById(R.id.empty_search_result);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message message = adapter.getItem(position).getMessage();
                RongIM.getInstance().startConversation(EChatRecordsActivity.this, conversationType, chatId, null);
                RongContext.getInstance().getEventBus().post(new Event.JumpSpecialPositionEvent(message));
            }
        });
        loadPage(-1);
    }

    @Override
    protected String getRequestTag() {
        return hashCode() + "";
    }

    /** The page older than the message (-1: the latest page); the next follows until one is empty. */
    private void loadPage(int startMessageId) {
        HistoryMessageLoader loader = new HistoryMessageLoader(conversationType, chatId, startMessageId);
        loader.addResultCallback(new IResponseCtrl.ResultCallback<ResultBase2>() {
            @Override
            public void onResult(final ResultBase2 result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HistoryMessageLoader.MessageBatch batch = (HistoryMessageLoader.MessageBatch) result;
                        if (batch.hasData() && !isFinishing()) {
                            history.addAll(batch.getMessages());
                            showMatches();
                            loadPage(batch.getLatestId());
                        }
                    }
                });
            }
        });
        RequestLoader2.getInstance().addRequest(loader);
    }

    /** The records holding the typed words, the words marked; none until a word is typed. */
    private void showMatches() {
        List<MessageSnippet> matches = new ArrayList<>();
        if (query.length() > 0) {
            for (MessageSnippet snippet : history) {
                int at = snippet.getText() == null ? -1 : snippet.getText().indexOf(query.replaceAll("\\s", ""));
                if (at >= 0) {
                    snippet.highlight(at, at + query.replaceAll("\\s", "").length());
                    matches.add(snippet);
                }
            }
        }
        adapter.replaceAll(matches);
        adapter.notifyDataSetChanged();
        emptyResultView.setVisibility(query.length() > 0 && matches.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
