/*
 * Loads team lists through TeamListRequest on RequestLoader2, and picks a path by whether
 * TeamUpdater reports local data ready. When ready, one request for all teams is made and the
 * callback always hears back, with (null, null) on failure or no data. When not ready, a first
 * request for 50 teams is queued and an update listener is registered. When the update is done,
 * that first callback is detached and the full list is requested. loadTeamList maps isLocalOnly to
 * mode 1 and otherwise to mode 2.
 */
package cn.norvavio.work.impub.team;

import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.e.TeamListCache;
import cn.norvavio.work.impub.team.f.TeamUpdater;
import cn.norvavio.work.impub.team.request.TeamListRequest;

import java.util.List;

public class TeamListLoader {

    private static final String TAG = TeamListLoader.class.getName();

    public static TeamListLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Replaced on every ready-path call and holds that call's request.
     */
    private TeamListRequest lastRequest;

    private static class InstanceHolder {
        static TeamListLoader INSTANCE = new TeamListLoader();
    }

    public interface TeamListCallback {
        void onTeamListResult(TeamListCache response, List<TeamBean> teams);
    }

    private void loadTeamListByMode(int mode, String teamId, String tag, TeamListCallback l) {
        if (TeamUpdater.getInstance().isLocalDataReady()) {
            loadTeamListIfUpdated(mode, teamId, tag, l);
        } else {
            loadTeamListWhenUpdating(mode, teamId, tag, l);
        }
    }

    /**
     * Hands the response and its team list to the callback with no null check on response.
     */
    private void notifyTeamListResult(int mode, String teamId, String tag, TeamListCache response, TeamListCallback l) {
        if (l != null) {
            l.onTeamListResult(response, response.getTeams());
        }
    }

    /**
     * On a failed or empty response the callback still runs with (null, null), so callers on this
     * path always get an answer.
     */
    private void deliverIfUpdated(TeamListCache response, TeamListCallback l) {
        if (l != null) {
            if (response.isOk() && response.hasData()) {
                LogHelper.logDebug(FliedDef.TEAMUPDATE, "loadTeamListIfUpdated onResponse: type" + response.getResultType());
                l.onTeamListResult(response, response.getTeams());
            } else {
                l.onTeamListResult(null, null);
            }
        }
    }

    private void loadTeamListWhenUpdating(final int mode, final String teamId, final String tag, final TeamListCallback l) {
        LogHelper.logDebug(FliedDef.TEAMUPDATE, "loadTeamListIfUpdating");
        // Only the first 50 teams, from offset 0, are asked for while the update is running.
        final TeamListRequest request = new TeamListRequest(teamId, 0, 50, "");
        request.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        request.switchMode(mode);
        request.setTag(tag);

        // once the local update is done, this callback is dropped and the full list is loaded again
        final IResponseCtrl.ResultCallback<TeamListCache> resultCallback = new IResponseCtrl.ResultCallback<TeamListCache>() {
            @Override
            public void onResult(TeamListCache response) {
                // On this path failures and empty results are not reported at all.
                if (response.hasData() && response.isOk()) {
                    LogHelper.logDebug(FliedDef.TEAMUPDATE, "loadTeamListIfUpdating onResponse type:" + response.getResultType());
                    notifyTeamListResult(mode, teamId, tag, response, l);
                }
            }
        };

        request.addResultCallback(resultCallback);

        RequestLoader2.getInstance().addRequest(request);

        // A new listener is added on every call and is removed only in onUpdateDone. onUpdateError
        // does nothing, leaving the listener registered and the first callback attached.
        TeamUpdater.getInstance().addListener(new TeamUpdater.UpdateListener() {
            @Override
            public void onUpdateDone() {
                LogHelper.logDebug(FliedDef.TEAMUPDATE, "TeamListData onUpdate success");
                // Detaching the first callback first stops a late partial response from reaching
                // the caller after the full load has been started.
                request.removeResultCallback(resultCallback);
                TeamUpdater.getInstance().removeListener(this);
                loadTeamListNow(mode, teamId, tag, l);
            }

            @Override
            public void onUpdateError() {
            }
        });
    }

    private void loadTeamListIfUpdated(final int mode, final String teamId, final String tag, final TeamListCallback l) {
        LogHelper.logDebug(FliedDef.TEAMUPDATE, "loadTeamListIfUpdated");
        lastRequest = new TeamListRequest(teamId, 0, Integer.MAX_VALUE, ""); // 加载所有的群组
        lastRequest.switchMode(mode);
        lastRequest.setTag(tag);

        IResponseCtrl.ResultCallback<TeamListCache> resultCallback = new IResponseCtrl.ResultCallback<TeamListCache>() {
            @Override
            public void onResult(TeamListCache response) {
                deliverIfUpdated(response, l);
            }
        };
        lastRequest.addResultCallback(resultCallback);
        lastRequest.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        RequestLoader2.getInstance().addRequest(lastRequest);
    }

    /**
     * Same full request as the ready path, but failures, empty results and a null callback produce
     * no call at all.
     */
    private void loadTeamListNow(final int mode, final String teamId, final String tag, final TeamListCallback l) {
        final TeamListRequest request = new TeamListRequest(teamId, 0, Integer.MAX_VALUE, "");
        request.switchMode(mode);
        request.setTag(tag);

        IResponseCtrl.ResultCallback<TeamListCache> resultCallback = new IResponseCtrl.ResultCallback<TeamListCache>() {
            @Override
            public void onResult(TeamListCache response) {
                if (response.hasData() && response.isOk() && l != null) {
                    l.onTeamListResult(response, response.getTeams());
                }
            }
        };
        request.addResultCallback(resultCallback);
        request.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * true selects mode 1 and false selects mode 2.
     */
    public void loadTeamList(boolean isLocalOnly, String teamId, String tag, TeamListCallback l) {
        loadTeamListByMode(isLocalOnly ? 1 : 2, teamId, tag, l);
    }

}
