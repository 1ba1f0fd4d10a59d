/*
 * Lists the events the vote page can raise through VoteJsBridge; WebVoteActivity implements each
 * one as an anonymous class.
 */
package cn.norvavio.work.appmarket.vote;

public interface WebVoteCallback {
    
    void onVoteDeleted(String result);
    
    void onVoteCommitted();
    
    void onVoteAdded(String jsonSerializedVote);

    void onUsersSelected(String users);

    void onTitleChanged(String title);

    void onCloseRequested();

    void onCanGoBackChanged(boolean canGoBack);

    void onTimeSelected(long defaultTime);

}
