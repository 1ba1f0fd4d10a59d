/*
 * Fetches a page of teams for an app, optionally restricted by type, and moves them between the
 * server reply, a TeamListCache and the local team database. The constructor fixes the URL and
 * paging parameters; switchMode or setLocalOnly then adds a "types" parameter and sets the
 * localOnly flag used for local queries. Server JSON becomes sanitized TeamBeans in the cache;
 * loadLocal saves a non-empty list through TeamDao, and requestNetwork loads stored teams only
 * once the per-user "have_local" flag is set.
 */
package cn.norvavio.work.impub.team.request;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.e.TeamListCache;
import cn.norvavio.work.impub.team.storage.ContactStorage;
import cn.norvavio.work.impub.team.storage.UserStorageKey;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.Response;

public class TeamListRequest extends ImBaseRequest {
    private static final String TAG = TeamListRequest.class.getName();
    private int limit;
    private int offset;
    private String filter = null;
    private String[] types = null;
    private String teamId;
    private boolean localOnly = false;

    // 1: type 1 only, 2: types 2 and 3, 3: all types
    public void switchMode(int mode){
        if(mode == 1){
            setLocalOnly(true);
        }else if(mode == 2){
            setLocalOnly(false);
        }else if (mode == 3){
            requestAllTypes();
        }
    }

    /**
     * offset and limit are sent as given with no range check; teamId fills the "id" parameter.
     */
    public TeamListRequest(String appId, int offset, int limit, String teamId) {
        super();

        this.offset = offset;
        this.limit = limit;
        this.teamId = teamId;
        setUrl(getBaseUrl() + "/contact/chatroom/get-list");
        addStringParam("appid", appId);
        addParam("offset", offset);
        addParam("limit", limit);
        addStringParam("id", teamId);
    }

    private static String getBaseUrl() {
        CompanySettingsUtils companySettingsUtils = CompanySettingsUtils.getInstance();
        return companySettingsUtils.getLoginServerUrl();
    }

    /**
     * Null beans and null or empty names are skipped; otherwise the name is replaced by its
     * sanitized form and both versions are logged.
     */
    private void sanitizeName(TeamBean teamBean) {
        if (teamBean != null) {
            String name = teamBean.getName();
            if (!TextUtils.isEmpty(name)) {
                String sanitizeContent = EscapeUtils.sanitizeName(name);
                LogHelper.logDebug(FliedDef.NORMAL,"TeamListRequest DeptSpecialCharUtils:before:"+
                        teamBean.getName()+"|after:"+sanitizeContent);
                teamBean.setName(sanitizeContent);
            }
        }
    }

    /**
     * Always false for this request.
     */
    @Override
    public boolean isWaitingSave(){
        return false;
    }

    public void requestNormalType() {
        int[] condition = new int[1];
        condition[0] = 1;
        putTypes(condition);
    }

    public void requestSecondaryTypes() {
        int[] condition = new int[2];
        condition[0] = 2;
        condition[1] = 3;
        putTypes(condition);
    }

    public void requestAllTypes() {
        int[] condition = new int[3];
        condition[0] = 1;
        condition[1] = 2;
        condition[2] = 3;
        putTypes(condition);
    }

    private void putTypes(int[] types) {
        addParam("types", types);
    }

    protected TeamListCache createTeamListCache() {
        return new TeamListCache();
    }

    /**
     * Teams are read only after the per-user "have_local" flag was stored as true; when it is
     * missing, the default false leaves the cache empty.
     */
    protected void queryLocal(Context context, TeamListCache teamListCache) {
        ContactStorage contactStorage = ContactStorage.getInstance();
        boolean haveLocal = contactStorage.getBoolean(new UserStorageKey("have_local"), false);
        if(haveLocal){
            teamListCache.setTeams(TeamDao.queryTeams(localOnly, context));
        }
    }

    @Override
    protected void onResponse(Response response, ResultBase2 resultBase) {
        parseResponse(response, (TeamListCache) resultBase);
    }

    /**
     * A null parseJson result adds nothing. The "time" value and the "listChatroomList" array are
     * each optional and skipped when absent or JSON null.
     */
    protected void parseResponse(Response response, TeamListCache teamListCache) {
        JsonObject responseJson = parseJson(response, teamListCache);
        if (responseJson != null) {
            if (responseJson.has("time") && !responseJson.get("time").isJsonNull()) {
                teamListCache.setTimestamp(responseJson.get("time").getAsJsonPrimitive()
                        .getAsLong());
            }
            if (responseJson.has("listChatroomList") && !responseJson.get("listChatroomList")
                    .isJsonNull()) {
                JsonArray members = responseJson.getAsJsonArray("listChatroomList");
                final int membersCount = members.size();
                for (int i = 0; i < membersCount; ++i) {
                    JsonElement member = members.get(i);
                    // A JSON null element yields a null bean, which sanitizeName skips before it
                    // is added.
                    TeamBean teamBean = RequestBase.getGson().fromJson(member, TeamBean.class);
                    sanitizeName(teamBean);
                    teamListCache.addTeam(teamBean);
                }
            }
        }
    }

    /**
     * true selects type 1 and false selects types 2 and 3, keeping the flag and the "types"
     * parameter paired; switchMode modes 1 and 2 go through here.
     */
    public void setLocalOnly(boolean onlyLocal) {
        localOnly = onlyLocal;
        if (onlyLocal) {
            requestNormalType();
        } else {
            requestSecondaryTypes();
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 resultBase) {
        TeamListCache teamListCache = (TeamListCache) resultBase;
        return saveToDatabase(context, teamListCache);
    }

    /**
     * Fills the result from the local database through queryLocal rather than from the server.
     */
    @Override
    protected void requestNetwork(Context context, ResultBase2 resultBase) {
        TeamListCache teamListCache = (TeamListCache) resultBase;
        queryLocal(context, teamListCache);
    }

    /**
     * An empty or missing list is not passed to TeamDao. Returns false whether or not teams were
     * saved.
     */
    protected boolean saveToDatabase(Context context, TeamListCache teamListCache) {
        LogHelper.logDebug(FliedDef.TEAMUPDATE,"TeamListRequest onSaveNetworkDataToLocal");
        if (teamListCache != null && teamListCache.getTeams() != null &&
                teamListCache.getTeams().size() > 0) {
            TeamDao.saveTeamsFromNetwork(context, teamListCache, teamListCache.getTeams());
        }
        return false;
    }

    @Override
    protected ResultBase2 createResult() {
        return createTeamListCache();
    }

}
