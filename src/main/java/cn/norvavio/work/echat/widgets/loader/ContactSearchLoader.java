/*
 * Turns each query into a group-member search request and sends it through RequestLoader2. It
 * reports start and completion to the LoadCallback, whose getData() supplies the response
 * callback.
 */
package cn.norvavio.work.echat.widgets.loader;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.impub.network.requests.SearchGroupMembersRequest;

public class ContactSearchLoader extends BaseLoader<IResponseCtrl.ResultCallback> {
    private int limit = 200;
    private String keyword;
    private String tag;
    private SearchGroupMembersRequest request;

    public ContactSearchLoader(String query, int size, String cancelTag) {
        keyword = query;
        limit = size;
        tag = cancelTag;
    }

    public ContactSearchLoader(String query, String cancelTag) {
        this(query, 200, cancelTag);
    }

    /**
     * Does nothing without a callback. Any earlier request is marked not effective first, also
     * when the query is cleared. Only space characters are removed, so "a b" searches "ab". A null
     * or all-space query completes with false instead of searching.
     */
    @Override
    public void onQuery(String query) {
        if (callback != null) {
            if (request != null) {
                request.setEffective(false);
            }
            query = query != null ? query.replaceAll("[ ]+", "") : null;
            if (TextUtils.isEmpty(query)) {
                onFinished(false);
            } else {
                callback.onStart();
                // keyword, limit and tag come from the constructor, and state comes from
                // BaseLoader.
                request = new SearchGroupMembersRequest(SessionStorage.getSession().token, keyword, state, limit, query);
                request.addResultCallback(callback.getData());
                request.setTag(tag);
                RequestLoader2.getInstance().addRequest(request);
            }
        }
    }

    @Override
    public void onFinished(boolean isSearch) {
        if (callback != null) {
            callback.onComplete(isSearch);
        }
    }

}
