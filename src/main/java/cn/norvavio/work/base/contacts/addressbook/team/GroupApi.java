/*
 * Declares the group backend as synchronous calls that return result objects. It covers creating a
 * group from a Chatroom, member add, remove, update and listing, and updates to name, notice,
 * avatar and type. The calls also fetch group info, a brief view and the caller's own membership.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ServerGroupDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserRoleListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupListResult;
import cn.norvavio.work.impub.network.bean.Chatroom;

/**
 * 群组API
 */

public interface GroupApi {

    /**
     * Takes only the group id; any new type value is not a parameter.
     */
    ResultBase updateGroupType(long groupId);

    /**
     * Returns the generic ResultBase, while getSelfMember returns a typed GroupMemberResult.
     */
    ResultBase getMember(long groupId, long userId);

    ResultBase addMembers(long groupId, long[] userIds);

    /**
     * Avatar, name and notice updates each take a whole ServerGroup rather than a single field.
     */
    ResultBase updateGroupAvatar(ServerGroup serverGroup);

    ResultBase updateMember(ServerGroupMember groupMember);

    /**
     * deleteGroup is the only call keyed by a String id; every other call takes a long groupId.
     */
    ResultBase deleteGroup(String groupId);

    GroupResult createGroup(Chatroom chatroom);

    /**
     * groupType and offset/limit paging are given together; listMemberBriefs and listUserGroups
     * instead filter by an int array.
     */
    GroupMemberListResult listMembers(long groupId, int groupType, int offset, int limit);

    UserRoleListResult listMemberBriefs(int[] type, int offset, int limit, long groupId);

    GroupListResult listUserGroups(int[] type, int offset, int limit);

    ResultBase removeMember(long groupId, long userId);

    /**
     * Batch removal takes the user ids as an array, in the same way as addMembers.
     */
    ResultBase removeMembers(long groupId, long[] userIds);

    ResultBase updateGroupName(ServerGroup serverGroup);

    GroupResult getGroupInfo(long groupId);

    ResultBase updateGroupNotice(ServerGroup serverGroup);

    ServerGroupDetailResult getGroupBrief(long groupId);

    GroupMemberResult getSelfMember(long groupId);
}
