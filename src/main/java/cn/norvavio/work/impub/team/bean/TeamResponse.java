/*
 * Wraps the brief team info reply: Gson maps "briefChatroom" into a TeamBean, while errorCode and
 * time are kept but have no accessors here.
 */
package cn.norvavio.work.impub.team.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeamResponse implements Serializable {

    @SerializedName("briefChatroom")
    private TeamBean teamBean;
    @SerializedName("errorCode")
    private int errorCode;
    @SerializedName("time")
    private long time;

    public TeamBean getTeamBean() {
        return teamBean;
    }

    public void setTeamBean(TeamBean teamBean) {
        this.teamBean = teamBean;
    }
}
