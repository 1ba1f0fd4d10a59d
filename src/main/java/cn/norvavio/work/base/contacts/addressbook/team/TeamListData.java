/*
 * Loads the team list through the service's queryLocalTeams, choosing the path by whether
 * TeamUpdater reports local data ready. When it is ready, the list is queried immediately and
 * again after the next update finishes, so the callback can receive two results. Otherwise a
 * single query is made.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.team.f.TeamUpdater;

public class TeamListData {
    private static class InstanceHolder {
        static TeamListData instance = new TeamListData();
    }

    public static TeamListData getInstance() {
        return InstanceHolder.instance;
    }

    public void loadTeamList(final boolean saveToCache, final ApiCallback<TeamListResult> callback) {
        if(TeamUpdater.getInstance().isLocalDataReady()){
            loadTeamListAfterUpdate(saveToCache, callback);
        }else{
            fetchTeamList(saveToCache, callback);
        }
    }

    // Loads the list now and once more after the next team update completes.
    private void loadTeamListAfterUpdate(final boolean saveToCache, final ApiCallback<TeamListResult> callback){
        AddressBookRepository.getInstance().getService().queryLocalTeams(saveToCache, callback);
        // The listener removes itself in onUpdateDone before querying again, so each loadTeamList
        // call triggers at most one extra query.
        TeamUpdater.getInstance().addListener(new TeamUpdater.UpdateListener() {
            @Override
            public void onUpdateDone() {
                LogHelper.logDebug(FliedDef.TEAMUPDATE, "TeamListData onUpdate success");
                TeamUpdater.getInstance().removeListener(this);
                refreshTeamList(saveToCache ,callback);
            }

            @Override
            public void onUpdateError() {

            }
        });
    }

    private void fetchTeamList(boolean saveToCache, final ApiCallback<TeamListResult> callback) {
        AddressBookRepository.getInstance().getService().queryLocalTeams(saveToCache, callback);
    }

    /**
     * Queries a slice of the given team ids through queryTeamRange, with start and len passed
     * unchanged.
     */
    public void loadTeamListPage(int[] ids, int start, int len, ApiCallback<TeamListResult> callback) {
        AddressBookRepository.getInstance().getService().queryTeamRange(ids, start, len, callback);
    }

    public void refreshTeamList(final boolean saveToCache, final ApiCallback<TeamListResult> callback) {
        AddressBookRepository.getInstance().getService().queryLocalTeams(saveToCache, callback);
    }

}
