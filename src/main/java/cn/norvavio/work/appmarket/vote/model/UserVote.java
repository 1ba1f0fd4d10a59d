package cn.norvavio.work.appmarket.vote.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vote together with whether the current user has already voted on it.
 */
public class UserVote {

    @Expose
    @SerializedName("vote")
    private Vote vote;

    @Expose
    @SerializedName("voted")
    private boolean voted;

    public Vote getVote() {
        return vote;
    }

    public boolean getVoted() {
        return voted;
    }

    /**
     * True only when the current user has not voted yet and the vote is still open.
     */
    public boolean canVote() {
        boolean canVote = false;
        if (!getVoted() && !vote.getClosed()) {
            canVote = true;
        }
        return canVote;
    }
}
