/*
 * Loads one team's brief info by id, over the network or from the local team content provider. The
 * server reply is parsed into a TeamResponse, its team name sanitized, and stored in a
 * TeamResponseCache created by createResult. loadLocal writes that cached team to the database
 * through TeamDao, while requestNetwork fills the cache from the local provider row. Each hook
 * casts its ResultBase2 to TeamResponseCache, so it only works with results from createResult.
 */
package cn.norvavio.work.impub.team.request;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.team.bean.TeamResponse;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.database.TeamUris;
import cn.norvavio.work.impub.team.e.TeamResponseCache;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import okhttp3.Response;

public class TeamBriefRequest extends ImBaseRequest {

    private String teamId;

    /**
     * The id goes both into the "id" request parameter and into teamId, which later builds the
     * local content URI and the database key.
     */
    public TeamBriefRequest(String id) {
        Log.d("TestBrief","Request");
        setUrl(CompanySettingsUtils.getInstance().getLoginServerUrl() +
                "/contact/chatroom/get-briefInfo");
        addStringParam("id", id);
        teamId = id;
    }

    /**
     * Returns a new result holder.
     */
    protected TeamResponseCache createTeamResponseCache() {
        return new TeamResponseCache();
    }

    /**
     * Reads only the first row for the team's URI; no match leaves the cache untouched. Query or
     * conversion exceptions are printed and swallowed, and the finally block closes the cursor in
     * every case.
     */
    protected void queryLocal(Context context, TeamResponseCache teamResponseCache) {
        Uri uri = Uri.parse(TeamUris.teamUriPrefix + teamId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                teamResponseCache.addTeam(TeamDao.toTeamBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onResponse(Response response, ResultBase2 resultBase) {
        parseResponse(response, (TeamResponseCache) resultBase);
    }

    /**
     * A null result from parseJson leaves the cache without a response; otherwise the response is
     * set even when it holds no team.
     */
    protected void parseResponse(Response response, TeamResponseCache teamResponseCache) {
        JsonObject responseJson = parseJson(response, teamResponseCache);
        if (responseJson != null) {
            Gson gson = RequestBase.getGson();
            TeamResponse teamResponse = gson.fromJson(responseJson, TeamResponse.class);
            if (teamResponse != null && teamResponse.getTeamBean() != null) {
                // For a TeamBean the nickname is its name, so this sanitizes the name and writes
                // it back with setName; null or empty names are kept unchanged.
                String nickname = teamResponse.getTeamBean().getNickname();
                if (!TextUtils.isEmpty(nickname)) {
                    String sanitizeContent = EscapeUtils.sanitizeName(nickname);
                    LogHelper.logDebug(FliedDef.NORMAL,"TeamDao DeptSpecialCharUtils:before:"+
                            teamResponse.getTeamBean().getNickname()+"|after:"+sanitizeContent);
                    teamResponse.getTeamBean().setName(sanitizeContent);
                }
            }
            teamResponseCache.setResponse(teamResponse);
        }
    }

    /**
     * Saves whatever team the cache holds; the result is always false because saveToDatabase
     * returns false.
     */
    @Override
    protected boolean loadLocal(Context context, ResultBase2 resultBase) {
        TeamResponseCache teamResponseCache = (TeamResponseCache) resultBase;
        return saveToDatabase(context, teamResponseCache);
    }

    /**
     * Fills the result from the local content provider instead of calling the server here.
     */
    @Override
    protected void requestNetwork(Context context, ResultBase2 resultBase) {
        TeamResponseCache teamResponseCache = (TeamResponseCache) resultBase;
        queryLocal(context, teamResponseCache);
    }

    /**
     * Nothing is written when the cache or its team is null; otherwise the team and the cache's
     * timestamp go to TeamDao under teamId. Returns false whether or not a save happened.
     */
    protected boolean saveToDatabase(Context context, TeamResponseCache teamResponseCache) {
        if (teamResponseCache != null && teamResponseCache.getTeam() != null) {
            TeamDao.saveTeam(context, teamId, teamResponseCache.getTeam(),
                    teamResponseCache.getTimestamp());
        }
        return false;
    }

    @Override
    protected ResultBase2 createResult() {
        return createTeamResponseCache();
    }

}
