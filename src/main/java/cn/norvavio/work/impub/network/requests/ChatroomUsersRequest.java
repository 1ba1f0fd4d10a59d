/*
 * Fetches a chatroom's member list and mirrors it into the local group_members and gm_map content
 * tables. onResponse deserializes the "users" array, tags each member with the chatroom id and
 * unescapes nicknames. loadLocal then hands a copy of the held data to a per-chatroom
 * MemberSyncTask. A static map keeps one task per chatroom id. A new member list cancels an
 * unfinished older task before the new one writes. The sync bulk-inserts members and mappings,
 * then deletes mappings for users no longer in the list.
 */
package cn.norvavio.work.impub.network.requests;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import cn.norvavio.work.base.contacts.dataloader.ContentBatchWriter;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.impub.common.persistent.PersistentKey;
import cn.norvavio.work.impub.common.persistent.PersistentStore;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMembersHolder;
import cn.norvavio.work.impub.provider.EChatProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

public class ChatroomUsersRequest extends AppBaseRequest<ChatroomMembersHolder> {
    public static int timeoutMillis = 3000;

    /**
     * Keyed by chatroom id; shared by all instances so repeated loads of one chatroom can reuse or
     * cancel the previous sync.
     */
    private static ConcurrentHashMap<String, MemberSyncTask> syncTasks = new ConcurrentHashMap<String, MemberSyncTask>();

    private String chatroomId;
    private String sortOrder;
    private int offset;
    private int limit;

    public ChatroomUsersRequest(String chatroomId, int offset, int limit) {
        this.chatroomId = chatroomId;
        this.offset = offset;
        this.limit = limit;
        url = String.format(CONTACT_BASE_URL, "/chatroom/get-users");

        addStringParam("id", this.chatroomId);
        addParam("type", 3);

        // Defaults ask for the full list; they are re-added with the caller's values only when
        // neither offset nor limit is -1.
        addParam("offset", 0);
        addParam("limit", Integer.MAX_VALUE);

        // Assigned here but not read by any code in this class.
        sortOrder = "team_role asc";

        if (offset != -1 && limit != -1) {
            addParam("offset", this.offset);
            addParam("limit", this.limit);
        }
    }

    @Override
    protected void onResponse(Response response, ChatroomMembersHolder result) {
        JsonObject jsonObj = parseJson(response, result);
        if (jsonObj == null)
            return;

        if (jsonObj.has("users")) {
            JsonElement data = jsonObj.get("users");
            if (data.isJsonArray()) {
                JsonArray userArray = data.getAsJsonArray();

                Type type = new TypeToken<ChatroomUser[]>() {
                }.getType();
                ChatroomUser[] members = (ChatroomUser[]) RequestBase.getGson().fromJson(userArray, type);
                if (members != null) {
                    for (ChatroomUser bean : members) {
                        String groupId = chatroomId;
                        // Each member's id is set to the chatroom id, which saveGroupMapping later
                        // reads as the group_id.
                        bean.setId(groupId);
                        String unescapedName =
                                EscapeUtils.unescapeEntities(bean.getNickName());
                        bean.setNickName(unescapedName);
                    }
                }
                result.setMembers(members);
            }
        }

    }

    /**
     * With no data it returns true; otherwise it starts a member sync and returns false. A running
     * task whose member list looks the same is left alone rather than restarted.
     */
    @Override
    protected boolean loadLocal(Context context, ChatroomMembersHolder result) {
        if (!result.hasData()) {
            return true;
        } else {
            // 同步群成员信息
            ChatroomMembersHolder holder = result.copy();
            MemberSyncTask syncTask = syncTasks.get(chatroomId);
            if (syncTask == null || !syncTask.isSameMembers(holder)) {
                if (syncTask != null && !syncTask.isFinished()) {
                    syncTask.cancel();
                }
                syncTask = new MemberSyncTask(holder);
                syncTasks.put(chatroomId, syncTask);
                syncTask.syncMembers();
            }
            return false;
        }
    }


    @Override
    protected void requestNetwork(Context context, ChatroomMembersHolder result) {
    }

    @Override
    protected Uri baseUrl() {
        return null;
    }

    /**
     * Writes one chatroom's members to the provider in batches; cancel may be called from another
     * caller while the task runs.
     */
    private class MemberSyncTask implements ContentBatchWriter.BulkInserter {

        private int memberCount;
        private String firstUserId;
        private String lastUserId;
        private boolean cancelled = false;
        private boolean finished = false;

        ChatroomMembersHolder chatroomData;
        private ContentBatchWriter groupMembersLoader;
        private ContentBatchWriter gmMapLoader;

        /**
         * Expects a non-empty member array, since it reads the first and last element; loadLocal
         * creates the task only after hasData().
         */
        public MemberSyncTask(ChatroomMembersHolder chatroomData) {
            this.chatroomData = chatroomData;
            ChatroomUser[] members = this.chatroomData.getMembers();
            memberCount = members.length;
            firstUserId = members[0].getUserId();
            lastUserId = members[members.length - 1].getUserId();
        }

        private void saveMember(ChatroomUser member) {
            if (isCancelled())
                return;

            ContentValues memberValue = groupMembersLoader.takeScratchValues(true);
            memberValue.put("display_name", member.getRealName());
            memberValue.put("server_id", member.getUserId());
            memberValue.put("portrait_path", member.getAvatar());
            memberValue.put("team_role", member.getTeamRole());
            memberValue.put("nick_name", member.getNickName());
            groupMembersLoader.add(memberValue);
        }

        /**
         * member_order is offset by the group id's hash, so position 2 in group "g" stores 2 +
         * "g".hashCode().
         */
        private void saveGroupMapping(String groupId, String memberId, int order) {
            if (isCancelled())
                return;

            ContentValues groupMapValue = this.gmMapLoader.takeScratchValues(true);
            groupMapValue.put("group_id", groupId);
            groupMapValue.put("member_id", memberId);
            groupMapValue.put("member_order", order + groupId.hashCode());
            this.gmMapLoader.add(groupMapValue);
        }

        /**
         * A cancelled or already finished task returns at once, so syncMembers does its work at
         * most once per task.
         */
        private void syncMembers() {
            if (isCancelled() || finished)
                return;
            finished = false;
            if (!chatroomData.hasData())
                return;

            groupMembersLoader = new ContentBatchWriter(this, Uri.parse("content://cn.norvavio.work.echat/group_members"));
            this.gmMapLoader = new ContentBatchWriter(this, Uri.parse("content://cn.norvavio.work.echat/gm_map"));
            {
                ChatroomUser[] groupMembers = chatroomData.getMembers();
                int count = groupMembers.length;
                // The chatroom id and count are stored before writing and removed only after both
                // flushes, so a sync cut off midway leaves them behind.
                PersistentStore.getInstance().putEncryptedString(PersistentKey.CURRENT_CHATROOM_ID, chatroomId);
                PersistentStore.getInstance().putInt(PersistentKey.CURRENT_CHATROOM_USER_COUNT, count);
                if (isCancelled()) {
                    return;
                }
                // Joins the member ids into one argument, so the clause binds two variables
                // whatever the member count. whereArgs[0] is the chatroom id for group_id=?. For
                // three members the args become [chatroomId, ",u1,u2,u3,"].
                StringBuffer sb = new StringBuffer(",");
                List<String> whereArgs = new ArrayList<String>();
                whereArgs.add(chatroomId);
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }
                    ChatroomUser member = groupMembers[i];
                    saveMember(member);
                    saveGroupMapping(member.getId(), member.getUserId(), i);
                    sb.append(member.getUserId());
                    sb.append(",");
                }
                // When cancelled, the pending batches are not flushed and nothing is deleted, but
                // the task is still marked finished below.
                if (!isCancelled()) {
                    groupMembersLoader.flush();
                    this.gmMapLoader.flush();
                    PersistentStore.getInstance().removeKey(PersistentKey.CURRENT_CHATROOM_USER_COUNT);
                    PersistentStore.getInstance().removeKey(PersistentKey.CURRENT_CHATROOM_ID);
                    {
                        // 清理群中已经不存在的user
                        whereArgs.add(sb.toString());
                        // Deletes mappings of this group whose member id is absent from the list;
                        // with ",u1,u2," a row for u2 matches ",u2," and stays, while u3 gives 0
                        // and is removed. The surrounding commas stop u1 from matching inside u12.
                        String where = "group_id=? AND instr(?, ',' || member_id || ',') = 0";
                        EChatProvider.getInstance().delete(Uri.parse("content://cn.norvavio.work.echat/gm_map"), where,
                                whereArgs.toArray(new String[whereArgs.size()]));
                    }
                }
                finished = true;
                // Drops the member array once written; the copy made in loadLocal keeps this from
                // clearing the caller's result.
                chatroomData.setMembers((ChatroomUser[]) null);
            }
        }

        @Override
        public int insert(Uri uri, ContentValues[] contentValues) {
            return EChatProvider.getInstance().bulkInsert(uri, contentValues);
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * A cheap check that compares only the count and the first and last user ids; a task built
         * from an empty list never counts as the same.
         */
        public boolean isSameMembers(ChatroomMembersHolder holder) {
            boolean same = false;
            if (memberCount != 0) {
                ChatroomUser[] members = holder.getMembers();
                same = memberCount == members.length;
                same = same && firstUserId.equals(members[0].getUserId());
                same = same && lastUserId.equals(members[members.length - 1].getUserId());
            }
            return same;
        }

        /**
         * Synchronized with isCancelled so a cancel from another thread is seen by the sync loop's
         * checks.
         */
        public synchronized void cancel() {
            cancelled = true;
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }


    }

    @Override
    protected ChatroomMembersHolder createResult() {
        return new ChatroomMembersHolder();
    }
}
