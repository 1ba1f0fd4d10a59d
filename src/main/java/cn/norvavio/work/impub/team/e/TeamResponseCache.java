package cn.norvavio.work.impub.team.e;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.bean.TeamResponse;

/**
 * Holds at most one team: addTeam replaces the bean rather than adding to it.
 */
public class TeamResponseCache extends ResultBase2 {

    private TeamResponse response;

    public void addTeam(TeamBean group) {
        if (response == null) {
            response = new TeamResponse();
        }
        response.setTeamBean(group);
    }

    public void setResponse(TeamResponse response) {
        this.response = response;
    }

    @Override
    public boolean hasData() {
        return response != null && response.getTeamBean() != null;
    }

    public TeamResponseCache copy() {
        // The copy shares this cache's TeamResponse object, so changes to it show in both.
        TeamResponseCache resultBase = copyFieldsTo(new TeamResponseCache());
        if (hasData()) {
            resultBase.response = this.response;
        }
        return resultBase;
    }

    @Override
    protected void clear() {
        // A response without a team bean is left in place, since hasData is false for it.
        if (hasData()) {
            response = null;
        }
    }

    public TeamBean getTeam() {
        return response != null ? response.getTeamBean() : null;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
