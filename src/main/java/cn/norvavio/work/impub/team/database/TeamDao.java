/*
 * Converts between team records and the rows the team content provider keeps, and is the path app
 * code uses to save, read and delete teams. Saves build ContentValues from a TeamBean or a
 * Chatroom and hand them to the content resolver, which upserts them. Network lists go through a
 * single bulkInsert call. Reads map cursor rows back to TeamBean objects. Chatroom saves and
 * deletions also keep TeamCache in step under the key "team" plus the id, and deleteRedundantTeams
 * prunes rows whose update_time is older than a given time.
 */
package cn.norvavio.work.impub.team.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.impub.IMManager;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.cache.TeamCache;
import cn.norvavio.work.impub.team.e.TeamListCache;
import cn.norvavio.work.impub.team.message.TeamEvent;

import java.util.ArrayList;
import java.util.List;

public class TeamDao {
    /**
     * Maps the cursor's current row to a TeamBean; the caller positions the cursor and closes it.
     * Every column is looked up by name, so the cursor must carry the full team column set.
     */
    public static TeamBean toTeamBean(Cursor cursor) {
        TeamBean team = new TeamBean();

        team.setId(cursor.getString(cursor.getColumnIndex("id")));

        int type = cursor.getInt(cursor.getColumnIndex("type"));

        // A stored type of 0 is reported as 3.
        team.setType(type == 0 ? 3: type);

        team.setName(cursor.getString(cursor.getColumnIndex("name")));

        team.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));

        team.setMemberCount(cursor.getInt(cursor.getColumnIndex("member_count")));

        team.setMemberType(cursor.getInt(cursor.getColumnIndex("member_type")));

        team.setFavorite(cursor.getInt(cursor.getColumnIndex("is_favorite")));

        team.setNotice(cursor.getString(cursor.getColumnIndex("notice")));

        team.setNotify(cursor.getInt(cursor.getColumnIndex("notify")));

        team.setSelfRole(cursor.getInt(cursor.getColumnIndex("self_role")));

        // The is_data_valid column is exposed through setBulkInsert.
        team.setBulkInsert(cursor.getInt(cursor.getColumnIndex("is_data_valid")));

        team.setCreatedAt(cursor.getLong(cursor.getColumnIndex("create_at")));

        String roomOwnerNickName = cursor.getString(cursor.getColumnIndex("room_owner"));

        // An owner object is attached only when room_owner is non-empty; otherwise the bean's
        // owner is left untouched.
        if (!TextUtils.isEmpty(roomOwnerNickName)) {
            TeamBean.TeamOwner teamOwner = new TeamBean.TeamOwner();
            teamOwner.setNickName(roomOwnerNickName);
            team.setOwnerUser(teamOwner);
        }

        return team;
    }

    /**
     * Reads one team from the local store; null when there is no such row.
     */
    public static TeamBean getTeamById(String teamId) {

        TeamBean team = null;
        Cursor c = null;

        try {
            c = BaseApplication.getInstance().getContentResolver().query(
                    Uri.parse(TeamUris.teamUriPrefix + teamId),
                    null,
                    null,
                    null,
                    null);

            // Unlike toTeamBean, type is copied as stored, so 0 stays 0. Member type, creation
            // time, the validity flag and the owner are not read. An exception is printed, and the
            // bean is returned as far as it was built, or null.
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                team = new TeamBean();
                team.setId(c.getString(c.getColumnIndex("id")));
                team.setType(c.getInt(c.getColumnIndex("type")));
                team.setName(c.getString(c.getColumnIndex("name")));
                team.setAvatar(c.getString(c.getColumnIndex("avatar")));
                team.setMemberCount(c.getInt(c.getColumnIndex("member_count")));
                team.setFavorite(c.getInt(c.getColumnIndex("is_favorite")));
                team.setNotice(c.getString(c.getColumnIndex("notice")));
                team.setNotify(c.getInt(c.getColumnIndex("notify")));
                team.setSelfRole(c.getInt(c.getColumnIndex("self_role")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(c != null){
                c.close();
            }
        }

        return team;
    }

    /**
     * Returns teams of type 1 when isOnlyFetchNormalTeam is true, and teams of type 2 or 3
     * otherwise, ordered by type and then by creation time. The list is empty when nothing
     * matches.
     */
    public static List<TeamBean> queryTeams(boolean isOnlyFetchNormalTeam, Context context) {
        String[] projection = {
                "id",
                "avatar",
                "name",
                "type"};

        String selection;
        String[] selectionArgs;

        if(isOnlyFetchNormalTeam){
            selection = "type = ?";
            selectionArgs = new String[] { String.valueOf(1)};
        }else{
            selection = "(type = ?) OR (type = ?)";
            selectionArgs = new String[] {
                    String.valueOf(2),
                    String.valueOf(3)};
        }

        final String sortOrder = "type asc, create_at asc";
        List<TeamBean> teams = new ArrayList<>();
        Cursor cursor = null;
        if(isOnlyFetchNormalTeam){
            cursor = context.getContentResolver().query(Uri.parse(TeamUris.teamUri), null, selection, selectionArgs, sortOrder);
        }else{
            // This branch sends a complete statement in the selection argument to the raw-query
            // URI, for the provider to run as a whole statement.
            String sql = "select * from team where type in ('2', '3') order by " + sortOrder;
            LogHelper.logDebug(FliedDef.TEAMUPDATE,"sql :" + sql);
            cursor = context.getContentResolver().query(Uri.parse(TeamUris.teamRawQueryUri), null, sql, null, null);
        }

        // Rows are converted one at a time. An exception stops the loop, and the rows read so far
        // are returned.
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TeamBean team = toTeamBean(cursor);
                    teams.add(team);
                }
            }
        } catch (Exception e) {
            Log.e("TeamDao", e.getMessage().toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return teams;
    }


    /**
     * Deletes every team whose update_time is strictly earlier than startTime, one at a time
     * through deleteTeamFromLocal. With startTime 1000, a row stamped 999 is deleted and a row
     * stamped 1000 is kept. Each deletion clears the cache entry and fires team event code 2.
     */
    public static void deleteRedundantTeams(long startTime){

        String[] projection = {
                "id",
        };
        String selection = "update_time < ?";

        String[] selectionArgs = {String.valueOf(startTime)};

        Cursor cursor = null;
        try {
            cursor = BaseApplication.getInstance().getContentResolver().query(Uri.parse(TeamUris.teamUri),
                    projection, selection, selectionArgs, null);
            String teamId;
            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()){
                    teamId = cursor.getString(cursor.getColumnIndex("id"));
                    LogHelper.logDebug(FliedDef.TEAMUPDATE,"TeamDaodeleteRedundanceTeams");
                    deleteTeamFromLocal(teamId);
                }
            }
        } catch (Exception e) {
            Log.e("TeamDao", e.getMessage().toString());
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Upserts a team from a Chatroom through the single-team URI, after replacing its TeamCache
     * entry with a fresh TeamBean built from the room. Only fields that are present are written,
     * so an update leaves the other stored columns as they are.
     */
    public static void saveChatroom(Context context, int operatorType,Chatroom room, long systemCurrentServerTime){
        LogHelper.logDebug(FliedDef.TEAMUPDATE,"TeamDao chatrooom ad save:" + room.getSrcSubject() + "| type:" + room.getChatRoomType());
        ContentValues values = new ContentValues();
        values.put("id", room.getId());
        String teamName = room.getSrcSubject();
        if(!TextUtils.isEmpty(teamName)){
            // For rooms where TypeCheckUtils.isKindTwo holds, the name goes through
            // EscapeUtils.unescapeEntities before it is stored. The same rule applies in the other
            // two save methods.
            if(TypeCheckUtils.isKindTwo(room.getChatRoomType())){
                teamName = EscapeUtils.unescapeEntities(teamName);
                LogHelper.logDebug(FliedDef.NORMAL,"TeamDao DeptSpecialCharUtils:before:" + room.getSrcSubject() + "|after:" + teamName);
            }
            values.put("name",teamName);
        }
        // Type is written only for operatorType 0; any other operator type keeps the type already
        // stored.
        if(operatorType == 0){
            LogHelper.logDebug(FliedDef.TEAMUPDATE,"TeamDao save type:" + room.getChatRoomType());
            values.put("type",room.getChatRoomType());
        }
        if (!TextUtils.isEmpty(room.getDescription())) {
            values.put("notice", room.getDescription());
        }
        // Discussions, and rooms with their own avatar, keep the stored avatar unless a new
        // non-empty one is given. Any other room without an avatar gets the default avatar key.
        if(room.isDiscussion() || !TextUtils.isEmpty(room.getAvatar())){
            if(!TextUtils.isEmpty(room.getAvatar())){
                values.put("avatar", room.getAvatar());
            }
        }else{
            values.put("avatar", AvatarUtils.getDefaultAvatarKey());
        }

        values.put("is_data_valid",1);
        // The row is stamped with the server time passed in, while the provider decides whether to
        // update by comparing the stored stamp with the device clock.
        values.put("update_time",systemCurrentServerTime);

        // The cache entry is replaced before the database write, so TeamCache reflects the room
        // even when the provider write fails.
        TeamCache.getInstance().remove("team" + room.getId());
        TeamBean bean = new TeamBean(room);
        TeamCache.getInstance().put("team" + bean.getId(), bean);

        context.getContentResolver().insert(Uri.parse(TeamUris.teamUriPrefix + room.getId()), values);
    }

    /**
     * Synchronized on the class so that two network saves do not interleave their batches. Each
     * bean fills one ContentValues slot, so the array is full when handed to bulkInsert, and an
     * empty list sends an empty array. All rows share cache.getTimestamp() as update_time, and a
     * stored row is overwritten only when its own update_time is older. self_role, notice and
     * is_favorite are not written, so existing values survive.
     */
    public static synchronized void saveTeamsFromNetwork(Context context, TeamListCache cache,List<TeamBean> teamBeanList){
        int count = 0;
        ContentValues[] valuesArray = new ContentValues[teamBeanList.size()];
        ContentValues values;
        for(TeamBean teamBean:teamBeanList){
            LogHelper.logDebug(FliedDef.TEAMUPDATE,"onSaveNetworkDataToLocal name:"+ teamBean.getName() + "| id:" + teamBean.getId() + "| type:" + teamBean.getType() + "| avatar:" + teamBean.getAvatar());
            values = new ContentValues();
            values.put("id", teamBean.getId());
            values.put("type", teamBean.getType());
            values.put("member_count", teamBean.getMemberCount());
            String teamName = teamBean.getName();
            if(!TextUtils.isEmpty(teamName)){
                if(TypeCheckUtils.isKindTwo(teamBean.getType())){
                    teamName = EscapeUtils.unescapeEntities(teamName);
                    LogHelper.logDebug(FliedDef.NORMAL,"TeamDao DeptSpecialCharUtils:before:" + teamBean.getName() + "|after:" + teamName);
                }
                values.put("name", teamName);
            }
            // Beans of a supported type, or beans with an avatar, store their avatar as given,
            // even when empty; others get the default key.
            if(teamBean.isSupportedType() || !TextUtils.isEmpty(teamBean.getAvatar())){
                values.put("avatar", teamBean.getAvatar());
            }else{
                values.put("avatar", AvatarUtils.getDefaultAvatarKey());
            }

            values.put("update_time", cache.getTimestamp());

            values.put("create_at", teamBean.getCreatedAt());

            values.put("is_data_valid",1);
            valuesArray[count] = values;
            ++count;
        }

        context.getContentResolver().bulkInsert(Uri.parse(TeamUris.teamUri), valuesArray);

    }

    /**
     * Clears the cache entry and deletes the row; unlike deleteTeamFromLocal, this method notifies
     * no listener itself.
     */
    public static void  deleteTeam(Context context, String teamId){
        LogHelper.logDebug(FliedDef.TEAMUPDATE,"TeamDaodelete chatroomId;" + teamId);
        TeamCache.getInstance().remove("team" + teamId);
        context.getContentResolver().delete(Uri.parse(TeamUris.teamUriPrefix + teamId),null,null);
    }

    /**
     * Writes the full detail of one team. The row's id column comes from the bean, while the URI
     * is built from the separate teamId argument. Nothing happens for a null bean or for one with
     * an empty id.
     */
    public static void saveTeam(Context context, String teamId, TeamBean teamBean, long currentServerTime) {
        if (teamBean != null) {
            if (!TextUtils.isEmpty(teamBean.getId())) {
                LogHelper.logDebug(FliedDef.TEAMUPDATE, "TeamDao name:" + teamBean.getName() + " | teamRole:" + teamBean.getTeamRole() + "| teamId:" + (TextUtils.isEmpty(teamId) ? "null" : teamId) + "| teambeanId:" +
                        (TextUtils.isEmpty(teamBean.getId()) ? "null" : teamBean.getId()) + " | type:" + teamBean.getType() + " | createTime:" + teamBean.getCreatedAt());
                ContentValues values = new ContentValues();
                values.put("id", teamBean.getId());
                values.put("type", teamBean.getType());
                values.put("member_count", teamBean.getMemberCount());
                String teamName = teamBean.getName();
                if (!TextUtils.isEmpty(teamName)) {
                    if (TypeCheckUtils.isKindTwo(teamBean.getType())) {
                        teamName = EscapeUtils.unescapeEntities(teamName);
                        LogHelper.logDebug(FliedDef.NORMAL, "TeamDao DeptSpecialCharUtils:before:" + teamBean.getName() + "|after:" + teamName);
                    }
                    values.put("name", teamName);
                }
                // For supported types, or beans with an avatar, the avatar is written only when
                // non-empty, so a blank value leaves the stored avatar in place. Other teams get
                // the default key.
                if (teamBean.isSupportedType() || !TextUtils.isEmpty(teamBean.getAvatar())) {
                    if (!TextUtils.isEmpty(teamBean.getAvatar()))
                        values.put("avatar", teamBean.getAvatar());
                } else {
                    values.put("avatar", AvatarUtils.getDefaultAvatarKey());
                }

                values.put("update_time", currentServerTime);

                values.put("self_role", teamBean.getSelfRole());

                // A favorite value of -1 is not written, which leaves the stored flag unchanged.
                if (teamBean.getFavorite() != -1) {
                    values.put("is_favorite", teamBean.getFavorite());
                }
                values.put("notice", teamBean.getNotice());

                values.put("create_at", teamBean.getCreatedAt());

                values.put("member_type", teamBean.getMemberType());

                // Detail saves set is_data_valid to 0, while chatroom and network saves set it to
                // 1.
                values.put("is_data_valid", 0);

                if (teamBean.getOwnerUser() != null) {
                    values.put("room_owner", teamBean.getOwnerUser().getNickName());
                }

                context.getContentResolver().insert(Uri.parse(TeamUris.teamUriPrefix + teamId), values);
            }
        }
    }

    /**
     * Removes a team from the cache and the database, then tells the team listener with event code
     * 2. A failing delete is printed, and the listener is still called.
     */
    public static void deleteTeamFromLocal(String teamId){
        LogHelper.logDebug(FliedDef.TEAMUPDATE,"deleteTeamFromLocal:" + teamId);
        TeamCache.getInstance().remove("team" + teamId);
        try {
            BaseApplication.getInstance().getContentResolver().delete(Uri.parse(TeamUris.teamUriPrefix + teamId), null, null);
        }catch (Exception e){
            e.printStackTrace();
        }
        IMManager.getInstance().getTeamListener().onTeamEvent(new TeamEvent(teamId, 2));
    }
}
