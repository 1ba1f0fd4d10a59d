/*
 * Serves team details from TeamCache under the key "team" plus the id, and starts a lookup on a
 * cache miss. The lookup is a TeamBriefRequest queued with FLAG_FIRST. If that response is an ok
 * group result without data and network is allowed, the same request is requeued with FLAG_SECOND
 * and remembered per id in pendingRequests. While that request is still running, further misses
 * for the id queue nothing. Any ok response with data is written to the cache, so getTeamFromCache
 * returns null on a miss and callers must ask again later to see the fetched team.
 */
package cn.norvavio.work.impub.team;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.cache.TeamCache;
import cn.norvavio.work.impub.team.request.TeamBriefRequest;
import cn.norvavio.work.impub.team.e.TeamResponseCache;

public class TeamInfoLoader {

    private static final String TAG = TeamInfoLoader.class.getName();
    /**
     * Holds only requeued FLAG_SECOND requests, keyed by team id; an entry is removed when a
     * response carrying the second flag arrives.
     */
    private SimpleArrayMap<String, RequestBase> pendingRequests = new SimpleArrayMap<String, RequestBase>();

    public static TeamInfoLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static TeamInfoLoader INSTANCE = new TeamInfoLoader();
    }

    /**
     * Attaches a handler that returns true from both its forbidden and service-unavailable hooks
     * for this request.
     */
    private void setResponseCtrl(TeamBriefRequest request) {
        IResponseCtrl.ResponseHandler rc = new IResponseCtrl.ResponseHandler() {

            @Override
            public boolean onForbidden(RequestBase request) {
                return true;
            }

            @Override
            public boolean onServiceUnavailable(RequestBase request) {
                return true;
            }
        };
        request.addHandler(rc);
    }

    private void fetchGroupInfo(final boolean allowRequstNet, final String id) {
        Log.d("TestBrief", "getGroupInfoFromDBOrNet");
        if (TextUtils.isEmpty(id)) {
            return;
        }

        RequestBase previousTask = pendingRequests.get(id);

        LogHelper.logDebug(FliedDef.TEAMUPDATE, "mLastRequst: + id:" + id + "|" + (previousTask == null ? "null" : "not null") + "| isRequestting:" + (previousTask == null ? "null" : previousTask.isRequesting()));

        // Skips the lookup while a recorded request for this id is still running, so repeated
        // misses do not pile up duplicate requests.
        if (previousTask != null && previousTask.isRequesting()) {
            LogHelper.logDebug(FliedDef.TEAMUPDATE, "getGroupInfoFromDBOrNet is reqeusting");
            return;
        }

        final TeamBriefRequest request = new TeamBriefRequest(id);
        request.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        request.setWaitingSave(false);
        // Results are delivered on the main thread, where pendingRequests is read and changed.
        request.setCallbackInMainThread(true);

        request.addResultCallback(new IResponseCtrl.ResultCallback<TeamResponseCache>() {

            @Override
            public void onResult(TeamResponseCache response) {
                // The entry is cleared on any second-phase response, ok or not, so a later miss
                // can start a new lookup.
                if (RequestBase.RequestFlags.isSecondSet(response.getResultType())) {
                    pendingRequests.remove(id);
                }

                if (response.isOk()) {
                    if (response.hasData()) {
                        TeamBean team = response.getTeam();
                        // The key must match the "team" + id lookup in getTeamFromCache.
                        TeamCache.getInstance().put("team" + team.getId(), team);
                    } else {
                        if (ResultBase2.ResultType.isGroup(response.getResultType()) && allowRequstNet) {
                            // 本地查询得到的没有数据，就去网络查询
                            LogHelper.logDebug(FliedDef.TEAMUPDATE, "getGroupInfoFromDBOrNet local have no data request net");
                            // The same request object is reused, now flagged FLAG_SECOND, and
                            // recorded so the in-flight check above can see it.
                            RequestBase netRequest = response.getRequest();
                            netRequest.setRequestType(RequestBase.RequestFlags.FLAG_SECOND);

                            RequestLoader2.getInstance().addRequest(netRequest);
                            pendingRequests.put(id, netRequest);
                        }
                    }
                }
            }
        });
        setResponseCtrl(request);

        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Returns null for an empty id, without any lookup, and for a cache miss, which also starts a
     * fetch with network allowed. Only a cached TeamBean is returned; any other cached value
     * counts as a miss.
     */
    public TeamBean getTeamFromCache(String teamId) {
        Log.d("TestBrief", "TeamBean getGroupInfoFromCache");
        TeamBean bean = null;

        if (TextUtils.isEmpty(teamId)) {
            return bean;
        }

        Object item = TeamCache.getInstance().get("team" + teamId);
        if (item != null && item instanceof TeamBean) {
            bean = (TeamBean) item;
        } else {
            fetchGroupInfo(true, teamId);
        }

        return bean;
    }

}
