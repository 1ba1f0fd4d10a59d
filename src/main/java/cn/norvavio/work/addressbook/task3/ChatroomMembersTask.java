/*
 * Fetches brief member records for a discussion group from GroupApi and mirrors them into the
 * local provider's member and group-member tables. execute runs the request and returns a
 * converted ChatroomUserListResult. onResult hands that result to sync, which runs a
 * MemberSyncWorker on the calling thread. Workers are kept per chatroom id in a static map shared
 * by every task, so a later sync can skip an unchanged list or cancel an unfinished earlier write.
 * Callbacks are only stored here and exposed through getCallbacks.
 */
package cn.norvavio.work.addressbook.task3;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserRoleListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.dataloader.ContentBatchWriter;
import cn.norvavio.work.impub.common.persistent.PersistentKey;
import cn.norvavio.work.impub.common.persistent.PersistentStore;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.provider.EChatProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于封装获取讨论组成员的网络请求。
 *
 */
public class ChatroomMembersTask implements Process {
    private GroupApi repository;
    private List<ApiCallback<ChatroomUserListResult>> callbacks = new ArrayList<>();

    // 团队ID
    private String chatroomId;
    /**
     * userIds, sortType and limit are passed unchanged to listMemberBriefs.
     */
    private int[] userIds;
    // 列排序
    private int sortType;

    private int limit;
    /**
     * Set true by the constructor and cleared only when execute returns a result, so the early
     * null returns leave it true.
     */
    private boolean running;

    /**
     * Static, so one worker per chatroom id is tracked across all task instances; put replaces the
     * previous worker for that id.
     */
    private static ConcurrentHashMap<String, MemberSyncWorker> activeSyncs = new ConcurrentHashMap<>();

    /**
     * @param teamId 需要获取成员列表的讨论组的ID
     * @param repo   用于执行获取讨论组成员列表数据请求的仓储
     */
    public ChatroomMembersTask(String teamId, int[] userIds, int sortType, int limit, GroupApi repo) {
        this.chatroomId = teamId;
        this.userIds = userIds;
        this.sortType = sortType;
        this.limit = limit;
        this.repository = repo;
        setRunning(true);
    }

    private long parseId(String chatroomId){
        DecodedId decodedId = ContactIdCodec.decodeId(chatroomId);
        // An empty decoded value maps to 0, which execute treats as no id; a non-numeric value
        // makes Long.parseLong throw NumberFormatException.
        long id = TextUtils.isEmpty(decodedId.contactValue) ? 0 : Long.parseLong(decodedId.contactValue);
        return id;
    }

    /**
     * 添加任务执行的回调接口
     *
     * @param callback
     */
    public void addCallback(ApiCallback<ChatroomUserListResult> callback) {
        if (callback != null) {
            this.callbacks.add(callback);
        }
    }

    public void sync(ChatroomUserListResult chatroomUserListResult) {

        MemberSyncWorker synchronizer = activeSyncs.get(chatroomId);
        // A match skips writing entirely. Otherwise an unfinished previous worker is cancelled,
        // and it stops at its next isCancelled check between rows.
        if (synchronizer != null && synchronizer.isSameAs(chatroomUserListResult)) {
            // 本次请求的讨论组成员列表与上次相同，无需再次同步
            return;
        } else if (synchronizer != null && !synchronizer.isFinished()) {
            // 上次请求的讨论组成员列表同步并没有完成
            synchronizer.cancel();
        }

        synchronizer = new MemberSyncWorker(chatroomUserListResult);
        activeSyncs.put(chatroomId, synchronizer);
        // The write runs synchronously here and ends by clearing the user list of the passed
        // result object.
        synchronizer.syncMembers();
    }

    @Override
    public void onResult(Object result) {
        sync((ChatroomUserListResult) result);
    }

    public void setRunning(boolean running) {
        synchronized (ChatroomMembersTask.class) {
            this.running = running;
        }
    }

    public boolean isRunning() {
        synchronized (ChatroomMembersTask.class) {
            return running;
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }

    public ChatroomUserListResult execute() throws InterruptedException {
        long id = parseId(chatroomId);
        if (repository == null || id == 0) {
            return null;
        }
        UserRoleListResult resultUser = repository.listMemberBriefs(userIds, sortType, limit, id);
        if (resultUser == null) {
            return null;
        }
        ChatroomUserListResult resultChatroomUserListResult = AddressBookConverter.toChatroomUserListResultWithUsers(resultUser);
        resultChatroomUserListResult.setNeedSaveDataBackGround(true);
        setRunning(false);
        return resultChatroomUserListResult;
    }

    public List<ApiCallback<ChatroomUserListResult>> getCallbacks() {
        return callbacks;
    }

    /**
     * Holds one member list and writes it in batches through two ContentBatchWriter instances that
     * call back into insert. The constructor records the count and the first and last user ids up
     * front, because syncMembers nulls the list when done and isSameAs still needs them.
     */
    private class MemberSyncWorker implements ContentBatchWriter.BulkInserter {
        ChatroomUserListResult chatroom;
        private ContentBatchWriter mapLoader;
        private ContentBatchWriter memberLoader;
        private boolean cancelled = false;
        private boolean finished = false;
        private String firstUserId;
        private String lastUserId;
        private int memberCount;

        public MemberSyncWorker(ChatroomUserListResult chatroom) {
            this.chatroom = chatroom;
            // 讨论组成员用户ID第一个与最后一个
            List<ChatroomUser> users = this.chatroom.getChatroomUsers();
            // Needs a non-null user list; an empty one leaves both ids null and memberCount 0.
            memberCount = users.size();
            if (memberCount > 0) {
                this.firstUserId = users.get(0).getUserId();
                this.lastUserId = users.get(users.size() - 1).getUserId();
            }
        }

        @Override
        public int insert(Uri uri, ContentValues[] contentValueses) {
            return EChatProvider.getInstance().bulkInsert(uri, contentValueses);
        }

        private void upsertMember(ChatroomUser user) {
            if (isCancelled()) {
                return;
            }

            // 更新用户数据
            ContentValues values = memberLoader.takeScratchValues(true);
            values.put("display_name", user.getRealName());
            values.put("server_id", user.getUserId());
            values.put("portrait_path", user.getAvatar());
            values.put("team_role", user.getTeamRole());
            values.put("nick_name", user.getNickName());
            memberLoader.add(values);
        }

        private void upsertMapping(String teamId, String userId, int order) {
            if (isCancelled()) {
                return;
            }

            ContentValues values = mapLoader.takeScratchValues(true);
            values.put("group_id", teamId);
            values.put("member_id", userId);
            // The stored order is the list index offset by the hash of the id passed in, so orders
            // for one id keep the list sequence.
            values.put("member_order", order + teamId.hashCode());
            mapLoader.add(values);
        }

        private void syncMembers() {
            // A finished worker never writes again; a new list needs a new worker.
            if (isCancelled() || finished) {
                return;
            }

            finished = false;

            List<ChatroomUser> users = chatroom.getChatroomUsers();
            // An empty or null list returns before any write, leaving finished false.
            if (users == null || users.size() == 0) {
                return;
            }
            memberLoader = new ContentBatchWriter(this, Uri.parse("content://cn.norvavio.work.echat/group_members"));
            mapLoader = new ContentBatchWriter(this, Uri.parse("content://cn.norvavio.work.echat/gm_map"));

            // 打开讨论组
            int totalCount = users.size();
            // The current chatroom id and member count are recorded while writing and removed only
            // after an uncancelled run flushes; a cancelled run leaves them set.
            PersistentStore.getInstance().putEncryptedString(PersistentKey.CURRENT_CHATROOM_ID, chatroomId);
            PersistentStore.getInstance().putInt(PersistentKey.CURRENT_CHATROOM_USER_COUNT, totalCount);

            if (isCancelled()) {
                return;
            }
            // Builds a parenthesised SQL list of every written user id, each quoted by
            // sqlEscapeString, with NULL for a missing id; for ids a and b it ends as ('a','b')
            // once the trailing comma is removed.
            StringBuffer userIdsSb = new StringBuffer("(");
            for (int i = 0; i < totalCount; ++i) {
                if (isCancelled()) {
                    break;
                }
                // 更新用户数据
                ChatroomUser user = users.get(i);
                upsertMember(user);
                // 更新用户与讨论组映射
                upsertMapping(user.getId(), user.getUserId(), i);
                String memberId = user.getUserId();
                userIdsSb.append(memberId == null ? "NULL" : DatabaseUtils.sqlEscapeString(memberId)).append(",");
            }

            if (!isCancelled()) {
                // Flushing writes any rows still queued in each batch writer before the stale
                // mappings are deleted.
                memberLoader.flush();
                mapLoader.flush();

                // 关闭讨论组
                PersistentStore.getInstance().removeKey(PersistentKey.CURRENT_CHATROOM_USER_COUNT);
                PersistentStore.getInstance().removeKey(PersistentKey.CURRENT_CHATROOM_ID);

                // 强制删除讨论组剩余用户
                int index = userIdsSb.lastIndexOf(",");
                if (index != -1) {
                    userIdsSb.deleteCharAt(index);
                }
                userIdsSb.append(")");
                // Deletes this group's mapping rows whose member id is not in the list just
                // written, so members absent from the new list lose their mapping rows.
                String selection = "group_id=? AND member_id NOT IN " + userIdsSb.toString();
                String[] selectionArgs = new String[]{chatroomId};
                EChatProvider.getInstance().delete(Uri.parse("content://cn.norvavio.work.echat/gm_map"), selection, selectionArgs);
            }

            finished = true;
            // Releases the user list; isSameAs relies on the count and ids captured in the
            // constructor.
            chatroom.setChatroomUsers(null);
        }

        public boolean isFinished() {
            return finished;
        }

        public boolean isSameAs(ChatroomUserListResult chatroomUserListResult) {
            // A worker built from an empty list never matches, so an empty previous result never
            // blocks a sync.
            if (memberCount == 0) {
                return false;
            }

            List<ChatroomUser> users = chatroomUserListResult.getChatroomUsers();
            if (memberCount != users.size()) {
                // 团队成员数量不同
                return false;
            }

            // 判断两个成员列表中用户ID第一个与最后一个是不是相同，如果相同，则认为成员数据没有发生变化。
            String newFirstUserId = users.get(0).getUserId();
            String newLastUserId = users.get(users.size() - 1).getUserId();

            // Only the count and the first and last ids are compared. For a previous list
            // u1,u2,u3, a new list u1,u4,u3 counts as the same and is not written.
            return (firstUserId.equals(newFirstUserId)) && (lastUserId.equals(newLastUserId));
        }

        /**
         * synchronized so that a cancel from another thread's sync is seen by the writing loop.
         */
        public synchronized void cancel() {
            this.cancelled = true;
        }

        public synchronized boolean isCancelled() {
            return cancelled;
        }
    }
}
