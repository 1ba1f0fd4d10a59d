package cn.norvavio.work.impub.team.e;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.impub.team.bean.TeamBean;

import java.util.ArrayList;
import java.util.List;

public class TeamListCache extends ResultBase2 {

    private List<TeamBean> teams;

    public void addTeam(TeamBean group) {
        if (teams == null) {
            teams = new ArrayList<>();
        }
        teams.add(group);
    }

    public void setTeams(List<TeamBean> teams) {
        this.teams = teams;
    }

    @Override
    public boolean hasData() {
        return teams != null && teams.size() > 0;
    }

    public TeamListCache copy() {
        // New list, same TeamBean objects. Adding or removing in the copy leaves this cache's list
        // alone.
        TeamListCache resultBase = copyFieldsTo(new TeamListCache());
        if (hasData()) {
            resultBase.teams = new ArrayList<>(teams);
        }
        return resultBase;
    }

    @Override
    protected void clear() {
        // The list is emptied before it is dropped, so a list passed in through setTeams is
        // emptied for its caller too. An already empty list is kept as it is.
        if (hasData()) {
            teams.clear();
            teams = null;
        }
    }

    /**
     * Returns the live list, or null when nothing was added.
     */
    public List<TeamBean> getTeams() {
        return teams;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
