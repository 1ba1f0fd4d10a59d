/*
 * Carries TeamBean objects plus a boolean flag with the ResultBase fields. The list is kept by
 * reference and stays null, and the flag false, until set.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.impub.team.bean.TeamBean;

import java.util.List;

public class TeamListResult extends ResultBase {
    private List<TeamBean> teams;
    private boolean flag;

    public void setTeams(List<TeamBean> teams) {
        this.teams = teams;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public List<TeamBean> getTeams() {
        return teams;
    }
}
