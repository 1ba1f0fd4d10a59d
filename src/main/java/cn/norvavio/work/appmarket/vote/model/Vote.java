/*
 * Holds one vote's fields under their JSON key names. VoteManager reads only createTime and
 * closed, for sorting and for the notification.
 */
package cn.norvavio.work.appmarket.vote.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A vote object returned from portal server.
 */
public class Vote {

    @Expose
    @SerializedName("voteId")
    private String voteId;

    @Expose
    @SerializedName("user")
    private VoteUser user;

    @Expose
    @SerializedName("subject")
    private String subject;

    @Expose
    @SerializedName("createTime")
    private long createTime;

    @Expose
    @SerializedName("closed")
    private boolean closed;

    /**
     * These initial values stay when the JSON has no deadline, type or anonymous key, since Gson
     * fills an object made by the implicit no-argument constructor.
     */
    @Expose
    @SerializedName("deadline")
    private long deadline = -1;

    @Expose
    @SerializedName("type")
    private int type = 1;

    @Expose
    @SerializedName("anonymous")
    private int anonymous = 1;

    public String getVoteId() {
        return voteId;
    }

    public String getSubject() {
        return subject;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean getClosed() {
        return closed;
    }

    public VoteUser getUser() {
        return user;
    }
}
