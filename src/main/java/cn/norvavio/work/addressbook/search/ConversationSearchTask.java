/*
 * Runs a keyword search over conversations through the shared address-book API and passes the
 * result to the caller's callback. execute only starts the request and returns null at once. The
 * wrapping callback cleans each conversation's preview text and computes its highlight before
 * forwarding. cancel sets a flag that stops delivery of both success and error, but it does not
 * abort the request.
 */
package cn.norvavio.work.addressbook.search;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ConversationListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConversationSearchTask implements Process {

    private AtomicBoolean canceled = new AtomicBoolean(false);

    private String keyword;
    private ApiCallback<ConversationListResult> callback;

    public ConversationSearchTask(String keyword, ApiCallback<ConversationListResult> callback) {
        this.keyword = keyword;
        this.callback = callback;
    }

    /**
     * Expects a non-null result; only a null conversation list makes it return early.
     */
    private void sanitizeConversations(ConversationListResult result) {
        if(result.getConversations() == null) return;
        for (ConversationNode conversation : result.getConversations()) {
            String content = conversation.getContent();
            if(!TextUtils.isEmpty(content)) {
                // Line breaks become spaces before entities are decoded. The decoded text then
                // replaces the content and drives the highlight.
                content = content.replace("\n", " ");
                content = EscapeUtils.unescapeEntities(content);
                conversation.setContent(content);
                SearchDataManager.applyMatchHighlight(conversation, content, keyword);
            }
        }
    }

    /**
     * Returns null right away. callback is called without a null check, so it must be set.
     */
    public Void execute() {
        AddressBookRepository.getInstance().getApi().searchConversations(keyword, new ApiCallback<ConversationListResult>() {
            @Override
            public void onSuccess(ConversationListResult data) {
                if(!canceled.get()) {
                    sanitizeConversations(data);
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String message) {
                if(!canceled.get()) {
                    callback.onError(message);
                }
            }
        });
        return null;
    }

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
