/*
 * Fetches profile data for one or more users from the cloud server's batch users endpoint and
 * turns it into UserInfo entries, with a local content-provider table of group members as a second
 * source. Both constructors post the ids as numbers under "get" and send the session token as a
 * wps_sid cookie in place of the regular token. A success reply goes through parseMembers and a
 * failure through checkResponseError. The network hook reads matching rows from the group_members
 * table through loadLocalMembers, and the local hook writes the holder's users back into that
 * table through saveMembers.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.impub.network.ImBaseRequest;
import cn.norvavio.work.impub.network.request.UserInfoListHolder;
import cn.norvavio.work.impub.provider.EChatProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Response;

public class GetIMUserInfoRequest extends ImBaseRequest {

    /** The cloud server of the company settings when the request is made. */
    private final String batchUrl = cloudServerUrl()+"/v1/companies/self/users/batch";
    private List<String> userIds = new ArrayList<>();
    private boolean isList = false;

    /**
     * The single id is wrapped in a new list so the same conversion as the list form applies. A
     * non-numeric id makes Long.parseLong throw during construction.
     */
    public GetIMUserInfoRequest(String userId) {
        userIds = new ArrayList<String>();
        userIds.add(userId);
        // Field initializers run before the constructor body, so batchUrl is already built when it
        // is copied into url.
        url = batchUrl;
        addParam("get", toUserIdList());
        addHeader("Cookie", "wps_sid="+ SessionStorage.getSession().token);
        disableToken();
    }

    public GetIMUserInfoRequest(List<String> userIds) {
        isList = true;
        // The caller's list is stored as given, not copied, so later changes to it show up in
        // loadLocalMembers.
        this.userIds = userIds;
        url = batchUrl;
        addParam("get", toUserIdList());
        addHeader("Cookie", "wps_sid="+ SessionStorage.getSession().token);
        disableToken();
    }

    /**
     * Returns null for a null user so that toUserInfos can drop it. The server nickname fills both
     * name and nickname, and the numeric user id becomes the contact id string; for example, 1024
     * becomes "1024".
     */
    private UserInfo toUserInfo(ServerUser user) {
        UserInfo info = null;
        if (user != null) {
            info = new UserInfo();
            info.setName(user.getNickName());
            info.setNickname(user.getNickName());
            info.setPortrait(user.getAvatar());
            info.setContactId(String.valueOf(user.getUserId()));
        }
        return info;
    }

    private List<UserInfo> toUserInfos(List<ServerUser> users) {
        List<UserInfo> infos = new ArrayList<UserInfo>();
        for (ServerUser user : users) {
            UserInfo info = toUserInfo(user);
            if (info != null) {
                infos.add(info);
            }
        }
        return infos;
    }

    private static String cloudServerUrl() {
        return CompanySettingsUtils.getInstance().getCloudServerUrl();
    }

    /**
     * Every id must parse as a long: ["12","34"] becomes [12, 34], while "abc" throws
     * NumberFormatException.
     */
    private List<Long> toUserIdList(){
        List<Long> ids = new ArrayList<>();

        for (String id:userIds){
            ids.add(Long.parseLong(id));
        }

        return ids;
    }

    @Override
    protected void onResponse(Response response, ResultBase2 target) {
        UserInfoListHolder result = (UserInfoListHolder) target;
        parseMembers(response, result);
    }

    /**
     * Content URI of the local group_members table, used both for the query and for the bulk
     * insert.
     */
    protected Uri baseUrl() {
        return Uri.parse("content://cn.norvavio.work.echat/group_members");
    }

    protected void loadLocalMembers(Context context, UserInfoListHolder result) {
        // Returning early avoids building the empty clause server_id in ().
        if (userIds == null || userIds.size() == 0) {
            return;
        }
        // Builds a selection such as server_id in ('12','34') by quoting each id and putting
        // commas only between items, so two ids give one comma.
        StringBuilder itemShortUrl = new StringBuilder();
        String sequence = "server_id in (";
        itemShortUrl.append(sequence);
        for (int i = 0; i < userIds.size(); i++) {
            itemShortUrl.append("'").append(userIds.get(i)).append("'");
            if (i < userIds.size() - 1) {
                itemShortUrl.append(",");
            }
        }
        itemShortUrl.append(")");
        Cursor cursor = EChatProvider.getInstance().query(
                baseUrl(), null, itemShortUrl.toString(), null, null);

        if (cursor != null) {
            try {
                // Column indexes are looked up once before the loop. team_role and nick_name are
                // read only when getColumnIndex finds them, that is, when the index is 0 or more.
                int serverIdIndex = cursor.getColumnIndex("server_id");
                int nameIndex = cursor.getColumnIndex("display_name");
                int portraitPathIndex = cursor.getColumnIndex("portrait_path");
                int teamRoleIndex = cursor.getColumnIndex("team_role");
                int nickNameIndex = cursor.getColumnIndex("nick_name");
                while (cursor.moveToNext()) {
                    UserInfo member = new UserInfo();
                    member.setContactId(cursor.getString(serverIdIndex));                 //member id
                    member.setName(cursor.getString(nameIndex));        //display name
                    member.setPortrait(cursor.getString(portraitPathIndex));
                    if (teamRoleIndex >= 0) {
                        member.setTeamRole(cursor.getInt(teamRoleIndex));
                    }
                    if (nickNameIndex >= 0) {
                        member.setNickname(cursor.getString(nickNameIndex));
                    }
                    result.addUser(member);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                cursor.close();
            }
        }
    }

    @Override
    protected void onFailure(Response response, ResultBase2 target) {
        UserInfoListHolder result = (UserInfoListHolder) target;
        checkResponseError(response, result);
    }

    /**
     * Reads the body once, and if reading fails it logs and returns without changing the holder.
     * An empty body resets the holder. A body that parses to the listed error code changes the
     * holder's state, and any other body leaves the holder untouched.
     */
    protected void checkResponseError(Response response, UserInfoListHolder users) {
        if (response != null) {
            String bodyStr = null;
            try {
                // string() consumes the body, so the response cannot be read again afterwards.
                bodyStr = response.body().string();
            } catch (Exception e) {
                Log.e("GetIMUserInfoRequest", e.getMessage());
                return;
            }
            if (TextUtils.isEmpty(bodyStr)) {
                users.reset();
            } else {
                ResultBase res = null;
                try {
                    res = GsonUtil.getExposeGson().fromJson(bodyStr, ResultBase.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (res != null && res.getErrorCode() == 40100100) { //Invalid token
                    users.setState(IResponseCtrl.State.INVALID_TOKEN);
                }
            }
        }
    }

    protected void parseMembers(Response response, UserInfoListHolder result) {
        // Clearing first keeps users from an earlier parse out of the new result.
        if (result.hasData()) {
            result.reset();
        }
        if (response != null) {
            String bodyStr = null;
            try {
                bodyStr = response.body().string();
            } catch (Exception e) {
                Log.e("GetIMUserInfoRequest", e.getMessage());
            }
            // A failed read leaves bodyStr null, which TextUtils.isEmpty treats the same as an
            // empty body.
            if (TextUtils.isEmpty(bodyStr)) {
                result.reset();
            } else {
                try {
                    // The body must be a JSON array of users. Any parse error is caught and
                    // logged, and an empty array never reaches setUsers, so in both cases the
                    // holder stays cleared.
                    List<UserInfo> users = toUserInfos( Arrays.asList(GsonUtil.getPlainGson().fromJson(bodyStr, ServerUser[].class)));
                    if (users != null && !users.isEmpty()) {
                        result.setUsers(users);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean loadLocal(Context context, ResultBase2 target) {
        UserInfoListHolder result = (UserInfoListHolder) target;
        return saveMembers(context, result);
    }

    @Override
    protected void requestNetwork(Context context, ResultBase2 target) {
        UserInfoListHolder result = (UserInfoListHolder) target;
        loadLocalMembers(context, result);
    }

    /**
     * Writes only when the holder has data, returning true after the bulk insert and false
     * otherwise. The nickname, not the name, goes into display_name, and nick_name is not written,
     * so loadLocalMembers reads that nickname back as the member's name.
     */
    protected boolean saveMembers(Context context, UserInfoListHolder result) {
        if (result.hasData()) {
            List<UserInfo> users = result.getUsers();
            ContentValues[] values = new ContentValues[users.size()];
            for (int i = 0; i < values.length; i++) {
                UserInfo u = users.get(i);
                ContentValues val = new ContentValues();
                val.put("server_id", u.getContactId());
                val.put("display_name", u.getNickname());
                val.put("portrait_path", u.getPortrait());
                val.put("team_role", u.getTeamRole());
                values[i] = val;
            }
            EChatProvider.getInstance().bulkInsert(baseUrl(), values);
            return true;
        }
        return false;
    }

    @Override
    protected ResultBase2 createResult() {
        return createUserInfoHolder();
    }

    /**
     * createResult delegates here, so overriding this method changes the holder type for every
     * path.
     */
    protected UserInfoListHolder createUserInfoHolder() {
        return new UserInfoListHolder();
    }
}
