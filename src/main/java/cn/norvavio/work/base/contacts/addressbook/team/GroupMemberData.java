/*
 * Forwards group-member operations and member queries for a team to the service returned by
 * AddressBookRepository, with results coming back through ApiCallback. The update methods and
 * loadGroupMemberPage pass their arguments straight through. The two chatroom loaders share one
 * pattern. If a sync for the team id is already running, the caller's callback is attached to it;
 * otherwise a new member query starts. Either way the caller is answered first, and
 * removeCacheEntry runs for that team id afterwards.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;

public class GroupMemberData {
    /**
     * Holder-class singleton: the instance is built when InstanceHolder is first touched, which
     * happens only inside getInstance. JVM class initialization builds it once, even when the
     * first calls arrive concurrently.
     */
    private static class InstanceHolder {
        static GroupMemberData instance = new GroupMemberData();
    }

    public static GroupMemberData getInstance() {
        return InstanceHolder.instance;
    }

    public void updateGroupMember(int type, ServerGroupMember groupMember, ApiCallback<ResultBase> callback) {
        AddressBookRepository.getInstance().getService().updateGroupMember(type, groupMember, callback);
    }

    /**
     * Sends a single member id to operateGroupMember. The kind of operation is chosen by type,
     * which is forwarded unchanged.
     */
    public void updateMemberRole(int type, String groupId, long memberId, ApiCallback<ResultBase> callback) {
        AddressBookRepository.getInstance().getService().operateGroupMember(type, groupId, memberId, callback);
    }

    /**
     * Batch form of updateMemberRole: the whole members array goes to operateGroupMembers in one
     * call.
     */
    public void updateMembers(int type, String groupId, long[] members, ApiCallback<ResultBase> callback) {
        AddressBookRepository.getInstance().getService().operateGroupMembers(type, groupId, members, callback);
    }

    public void loadGroupMembers(final String teamId, int start, int len, ApiCallback<ChatroomUserListResult> callback) {
        // A null or empty teamId returns silently, so the callback is never invoked in that case.
        if (TextUtils.isEmpty(teamId)) {
            return;
        }

        // When a sync for this team is already running, no new request is made; the wrapper joins
        // the running one. start and len are not used in this branch.
        if (AddressBookRepository.getInstance().getService().isChatroomSyncing(teamId)) {
            AddressBookRepository.getInstance().getService().addChatroomCallback(teamId, new ApiCallback<ChatroomUserListResult>() {
                @Override
                public void onSuccess(ChatroomUserListResult result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    // removeCacheEntry runs after the caller's callback on both success and error,
                    // so the caller sees the result before cleanup for teamId.
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }

                @Override
                public void onError(String strErr) {
                    if (callback != null) {
                        callback.onError(strErr);
                    }
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }
            });
        } else {
            // No sync is running, so a fresh query starts. The null in place of user ids means no
            // id filter, which is the only difference from loadGroupMembersByIds.
            AddressBookRepository.getInstance().getService().queryChatroomMembers(teamId, null, start, len, new ApiCallback<ChatroomUserListResult>() {
                @Override
                public void onSuccess(ChatroomUserListResult result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }

                @Override
                public void onError(String strErr) {
                    if (callback != null) {
                        callback.onError(strErr);
                    }
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }
            });
        }
    }

    /**
     * Same flow as loadGroupMembers, except that users is passed to queryChatroomMembers. When a
     * sync is already running, users is ignored along with start and len, because only teamId is
     * used to join it.
     */
    public void loadGroupMembersByIds(final String teamId, int[] users, int start, int len, ApiCallback<ChatroomUserListResult> callback) {
        if (TextUtils.isEmpty(teamId)) {
            return;
        }

        if (AddressBookRepository.getInstance().getService().isChatroomSyncing(teamId)) {
            AddressBookRepository.getInstance().getService().addChatroomCallback(teamId, new ApiCallback<ChatroomUserListResult>() {
                @Override
                public void onSuccess(ChatroomUserListResult result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }

                @Override
                public void onError(String strErr) {
                    if (callback != null) {
                        callback.onError(strErr);
                    }
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }
            });
        } else {
            AddressBookRepository.getInstance().getService().queryChatroomMembers(teamId, users, start, len, new ApiCallback<ChatroomUserListResult>() {
                @Override
                public void onSuccess(ChatroomUserListResult result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }

                @Override
                public void onError(String strErr) {
                    if (callback != null) {
                        callback.onError(strErr);
                    }
                    AddressBookRepository.getInstance().getService().removeCacheEntry(teamId);
                }
            });
        }
    }

    /**
     * Paged query through queryGroupMembers. Unlike the chatroom loaders, it has no empty-id check
     * and does not join a running request.
     */
    public void loadGroupMemberPage(String teamId, int offset, int len, ApiCallback<GroupMemberListResult> callback) {
        AddressBookRepository.getInstance().getService().queryGroupMembers(teamId, offset, len, callback);
    }
}
