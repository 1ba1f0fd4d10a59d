/*
 * Wraps one TeamBean and a boolean flag with the ResultBase fields. setTeam stores the given bean
 * itself, and getTeam returns null before that.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.impub.team.bean.TeamBean;

public class TeamResult extends ResultBase {
    private TeamBean team;
    private boolean flag;

    public void setTeam(TeamBean teamBean) {
        this.team = teamBean;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public TeamBean getTeam() {
        return team;
    }
}
