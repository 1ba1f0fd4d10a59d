/*
 * Callback contracts for comments: a paged list reports whether more exists, refreshes, delivers
 * loaded messages and toggles loading state; a poster reports its result or an error.
 */
package cn.norvavio.cloud.callback;

import cn.norvavio.cloud.model.comment.Message;

import java.util.List;

public interface CommentCallbacks {

    interface CommentListCallback {
        boolean hasMore();

        void refresh();

        void onCommentsLoaded(List<Message> list, boolean success);

        void onLoadingChanged(boolean loading);
    }

    interface CommentPostCallback {
        void onLoaded(boolean success, int position, int count);

        void onError(String error);
    }

}
