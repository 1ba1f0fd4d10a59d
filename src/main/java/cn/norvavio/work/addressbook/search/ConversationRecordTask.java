/*
 * Searches the messages of one chat for a keyword through the shared address-book API and passes
 * the page of hits to the caller's callback. execute only starts the request and returns null at
 * once, so the real result comes later through the wrapping callback, which decodes entities,
 * flattens line breaks and computes highlights before forwarding. cancel sets a flag that stops
 * both success and error delivery; it does not stop the request itself.
 */
package cn.norvavio.work.addressbook.search;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationRecordListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConversationRecordTask implements Process {

    /**
     * Written by cancel and read inside the API callbacks, which may run on another thread, hence
     * the atomic flag.
     */
    private AtomicBoolean canceled = new AtomicBoolean(false);

    private String keyword;
    private String chatId;
    private int offset;
    private long startTime;
    private int pageSize;
    /**
     * When null, the search still runs but its outcome is dropped.
     */
    private ApiCallback<ConversationRecordListResult> callback;

    public ConversationRecordTask(String keyword, String chatId, int offset, long startTime,
                                  int pageSize, ApiCallback<ConversationRecordListResult> callback) {
        this.keyword = keyword;
        this.chatId = chatId;
        this.offset = offset;
        this.startTime = startTime;
        this.pageSize = pageSize;
        this.callback = callback;
    }

    /**
     * Changes each record in place; a null result, a null list or an empty list returns with
     * nothing changed.
     */
    private void sanitizeRecords(ConversationRecordListResult result) {
        if (result == null || result.getRecords() == null || result.getRecords().size() == 0) {
            return;
        }
        for (ConversationRecordNode record : result.getRecords()) {
            String content = record.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Entities are decoded before line breaks become spaces, so the stored content and
                // the text used for highlighting are the same string.
                content = EscapeUtils.unescapeEntities(content);
                content = content.replace("\n", " ");
                record.setContent(content);
                SearchDataManager.applyMatchHighlight(record, content, keyword);
            }
        }
    }

    /**
     * Always returns null; the search result reaches the caller only through callback.
     */
    public Void execute() {
        AddressBookRepository.getInstance().getApi().searchMessages(keyword, chatId, offset, startTime, pageSize, new ApiCallback<ConversationRecordListResult>() {
            @Override
            public void onSuccess(ConversationRecordListResult data) {
                if (!canceled.get() && callback != null) {
                    sanitizeRecords(data);
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String message) {
                if (!canceled.get() && callback != null) {
                    callback.onError(message);
                }
            }
        });
        return null;
    }

    /**
     * Receives the null that doProcess returns, by way of onResult, and does nothing with it.
     */
    public void onDone(Void aVoid) {

    }

    @Override
    public void onResult(Object result) {
        onDone((Void) result);
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }
}
