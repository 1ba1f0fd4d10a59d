/*
 * Carries only the name of the user linked to a vote, read from JSON.
 */
package cn.norvavio.work.appmarket.vote.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoteUser {
    @Expose
    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }
}
