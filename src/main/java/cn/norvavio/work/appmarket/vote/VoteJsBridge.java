/*
 * Exposes methods to the vote page's JavaScript and forwards each call, with its argument
 * unchanged, to one WebVoteCallback method. The WebView runs these methods on its own background
 * thread, not the main thread, so any callback that touches views must post to the UI thread.
 */
package cn.norvavio.work.appmarket.vote;

import android.webkit.JavascriptInterface;

public class VoteJsBridge {

    private WebVoteCallback callback;

    public VoteJsBridge(WebVoteCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void redirectToVoteList() {
        callback.onCloseRequested();
    }

    @JavascriptInterface
    public void afterCommitVote() {
        callback.onVoteCommitted();
    }
    
    @JavascriptInterface
    public void selectUsers(String users) {
        callback.onUsersSelected(users);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        callback.onTitleChanged(title);
    }

    @JavascriptInterface
    public void setCanGoBack(boolean canGoBack) {
        callback.onCanGoBackChanged(canGoBack);
    }
    
    @JavascriptInterface
    public void deleteVote(String result) {
        callback.onVoteDeleted(result);
    }
    
    @JavascriptInterface
    public void afterAddVote(String jsonSerializedVote) {
        callback.onVoteAdded(jsonSerializedVote);
    }
    
    @JavascriptInterface
    public void selectTime(long defaultTime) {
        callback.onTimeSelected(defaultTime);
    }
}
