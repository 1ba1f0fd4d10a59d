/*
 * Carries TeamNode entries and a boolean flag with the ResultBase fields. Both are set
 * independently: the list stays null and the flag false until their setters are called.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;

import java.util.List;

public class TeamNodeListResult extends ResultBase {
    private List<TeamNode> teamNodes;
    private boolean flag;

    public List<TeamNode> getTeamNodes() {
        return teamNodes;
    }

    public void setTeamNodes(List<TeamNode> teamNodes) {
        this.teamNodes = teamNodes;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }
}
