/*
 * Resolves team info for a team id from three sources in turn: the in-memory TeamCache under the
 * key "team" + teamId, the service's cached-team query, and a server query through
 * queryTeamInfo(1, ...). A cached team is used only if it is a TeamBean with a nonzero member
 * count that is not marked bulk-inserted. Otherwise it is fetched again; in fetchTeamFromServer, a
 * set result flag skips the bulk-insert test. refreshTeamInfo attaches to a kind-1 request already
 * running for the id instead of starting another, and calls removeTeamCache after the caller's
 * callback.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.cache.TeamCache;

public class TeamInfoData {

    private static class InstanceHolder {
        static TeamInfoData instance = new TeamInfoData();
    }

    public static TeamInfoData getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Looks the team up through queryCachedTeam. Only when saveToCache is true and the result has
     * no team, or a team with zero members, does it start a server query. That query has a null
     * callback, so the fetched data is not handed back here. Errors are ignored.
     */
    private void fetchTeamInfo(final boolean saveToCache, final String teamId) {
        AddressBookRepository.getInstance().getService().queryCachedTeam(teamId, new ApiCallback<TeamResult>() {

            @Override
            public void onSuccess(TeamResult result) {
                if (result.getTeam() == null || (result.getTeam() != null && result.getTeam().getMemberCount() == 0)) {
                    if (saveToCache) {
                        AddressBookRepository.getInstance().getService().queryTeamInfo(1,
                                                                              teamId,
                                                                              null);
                    }
                }
            }

            @Override
            public void onError(String strErr) {

            }
        });
    }


    // Bulk-inserted teams are incomplete locally, so their data is refreshed from the server.
    private boolean requestIfNeeded(TeamBean teamBean, final String teamId, final ApiCallback<TeamResult> callback){
        // Returns true when the request has been handed to refreshTeamInfo, telling callers not to
        // answer the callback themselves. A null teamBean gives false.
        boolean needRequestNetData = teamBean != null && teamBean.isBulkInsert();
        if(needRequestNetData){
            LogHelper.logDebug(FliedDef.TEAMUPDATE, "TeamInfoData needRequestNetData");
            refreshTeamInfo(teamId, callback);
        }
        return needRequestNetData;
    }

    /**
     * Handles a TeamCache miss. The service's cached copy is returned directly when it has members
     * and either its flag is set or it is not bulk-inserted. A bulk-inserted copy goes to
     * refreshTeamInfo, and a missing team or zero member count goes to fetchTeamInfoFromServer. An
     * empty teamId or a query error leaves the callback uncalled.
     */
    private void fetchTeamFromServer(final String teamId, final ApiCallback<TeamResult> callback) {
        if (!TextUtils.isEmpty(teamId)) {
            AddressBookRepository.getInstance().getService().queryCachedTeam(teamId, new ApiCallback<TeamResult>() {
                @Override
                public void onSuccess(TeamResult result) {
                    if(result != null && result.getTeam() != null){
                        // The short-circuit order matters. When isFlag() is true, requestIfNeeded
                        // is never called, so no refresh starts. When a refresh does start, this
                        // branch is skipped and only that refresh answers the callback.
                        if(result.isFlag() || !requestIfNeeded(result.getTeam(), teamId, callback)){
                            if (result.getTeam().getMemberCount() == 0) {
                                fetchTeamInfoFromServer(teamId, callback);
                            } else if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    }else{
                        fetchTeamInfoFromServer(teamId, callback);
                    }
                }

                @Override
                public void onError(String strErr) {

                }
            });
        }
    }

    /**
     * Returns the TeamBean stored under "team" + teamId (for teamId "42" the key is "team42"). It
     * returns null on a miss or when the entry is of another type. On a miss, fetchTeamInfo runs
     * with saveToCache false, so no server query starts and the result stays null.
     */
    public TeamBean getCachedTeam(final String teamId) {
        if (TextUtils.isEmpty(teamId)) {
            return null;
        }

        TeamBean bean = null;
        Object cachedTeam = TeamCache.getInstance().get("team" + teamId);

        if (cachedTeam == null || !(cachedTeam instanceof TeamBean)) {
            fetchTeamInfo(false, teamId);
        } else {
            bean = (TeamBean) cachedTeam;

        }
        return bean;
    }

    public void updateTeamGroup(int type, ServerGroup group, TeamBean group_data, ApiCallback<ResultBase> callback) {
        AddressBookRepository.getInstance().getService().updateTeamGroup(type, group, group_data, callback);
    }

    public void loadChatroomInfo(final Chatroom chatroom, ApiCallback<ChatroomResult> callback) {
        AddressBookRepository.getInstance().getService().loadChatroomTeam(chatroom, callback);
    }

    /**
     * Answers from TeamCache when possible, wrapping the bean in a TeamResult with flag false. A
     * miss falls back to fetchTeamFromServer, and a zero member count goes to the server directly.
     * A bulk-inserted bean is refreshed through requestIfNeeded. An empty teamId returns without
     * calling back.
     */
    public void loadTeamInfo(final String teamId, ApiCallback<TeamResult> callback) {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }

        Object cachedTeam = TeamCache.getInstance().get("team" + teamId);
        if (cachedTeam == null || !(cachedTeam instanceof TeamBean)) {
            fetchTeamFromServer(teamId, callback);
            return;
        }

        TeamBean teamBean = (TeamBean) cachedTeam;

        if (teamBean.getMemberCount() == 0) {
            fetchTeamInfoFromServer(teamId, callback);
        } else if (!requestIfNeeded(teamBean, teamId, callback)) {
            if (callback != null) {
                TeamResult teamResult = new TeamResult();
                teamResult.setFlag(false);
                teamResult.setTeam(teamBean);
                callback.onSuccess(teamResult);
            }
        }
    }


    /**
     * Same lookup as getCachedTeam, but on a miss fetchTeamInfo runs with saveToCache true. A
     * server query then starts when the service's cached team is missing or empty. This call still
     * returns null on a miss.
     */
    public TeamBean getCachedTeamForced(final String teamId) {
        if (TextUtils.isEmpty(teamId)) {
            return null;
        }

        TeamBean bean = null;
        Object cachedTeam = TeamCache.getInstance().get("team" + teamId);

        if (cachedTeam == null || !(cachedTeam instanceof TeamBean)) {
            fetchTeamInfo(true, teamId);
        } else {
            bean = (TeamBean) cachedTeam;
        }
        return bean;
    }

    public void refreshTeamInfo(final String teamId, final ApiCallback<TeamResult> callback) {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }

        // If a kind-1 request for this team is already running, the caller's callback joins it
        // rather than starting a duplicate query.
        if (AddressBookRepository.getInstance().getService().isTeamRunning(1, teamId)) {
            AddressBookRepository.getInstance().getService().addTeamCallback(1, teamId, new ApiCallback<TeamResult>() {
                @Override
                public void onSuccess(TeamResult result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    // removeTeamCache follows the caller's callback on every success and error
                    // path of both branches.
                    AddressBookRepository.getInstance().getService().removeTeamCache(1, teamId);
                }

                @Override
                public void onError(String strErr) {
                    if (callback != null) {
                        callback.onError(strErr);
                    }
                    AddressBookRepository.getInstance().getService().removeTeamCache(1, teamId);
                }
            });
        } else {
            AddressBookRepository.getInstance().getService().queryTeamInfo(1, teamId, new ApiCallback<TeamResult>() {
                @Override
                public void onSuccess(TeamResult result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    AddressBookRepository.getInstance().getService().removeTeamCache(1, teamId);
                }

                @Override
                public void onError(String strErr) {
                    if (callback != null) {
                        callback.onError(strErr);
                    }
                    AddressBookRepository.getInstance().getService().removeTeamCache(1, teamId);
                }
            });
        }
    }

    /**
     * Can call callback.onSuccess twice: first at once with the cached TeamBean (flag false), or
     * with the service's cached result, and again when fetchTeamInfoFromServer returns. A null
     * callback or empty teamId returns immediately.
     */
    public void loadTeamInfoWithCache(final String teamId, final ApiCallback<TeamResult> callback) {
        if (TextUtils.isEmpty(teamId) || callback == null) {
            return;
        }

        Object cachedTeam = TeamCache.getInstance().get("team" + teamId);

        if (cachedTeam != null && cachedTeam instanceof TeamBean) {
            TeamBean teamBean = (TeamBean) cachedTeam;
            TeamResult teamResult = new TeamResult();
            teamResult.setFlag(false);
            teamResult.setTeam(teamBean);
            callback.onSuccess(teamResult);
            fetchTeamInfoFromServer(teamId, callback);
            return;
        }

        AddressBookRepository.getInstance().getService().queryCachedTeam(teamId, new ApiCallback<TeamResult>() {
            @Override
            public void onSuccess(TeamResult result) {
                callback.onSuccess(result);
                fetchTeamInfoFromServer(teamId, callback);
            }

            @Override
            public void onError(String strErr) {
                // On a cached-query error, the caller receives only the server result.
                fetchTeamInfoFromServer(teamId, callback);
            }
        });
    }

    /**
     * Goes straight to queryTeamInfo(1, ...) with the caller's callback. It skips the
     * running-request check and the removeTeamCache cleanup that refreshTeamInfo uses. An empty
     * teamId does nothing.
     */
    public void fetchTeamInfoFromServer(String teamId, ApiCallback<TeamResult> callback) {
        if (!TextUtils.isEmpty(teamId)) {
            AddressBookRepository.getInstance().getService().queryTeamInfo(1, teamId, callback);
        }
    }
}
