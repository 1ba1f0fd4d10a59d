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

    ResultBase createGroup(ServerGroup groupLog);

    GroupResult importChatroom(Chatroom chatroomLog);

    GroupListResult queryStats(int[] types, int page, int timestamp);

    GroupMemberListResult queryTeams(long userId, int page, int timestamp, int limit);

    GroupMemberResult getMemberCount(long cid);

    GroupResult getChatroom(long gid);

    UserRoleListResult queryTeamStats(int[] types, int page, int timestamp, long companyId);

    ResultBase updateGroup(ServerGroup groupLog);

    ResultBase updateMembers(long cid, long[] rids);

    ResultBase deleteById(long gid);

    ResultBase deleteMembers(long cid, long[] rids);

    ResultBase addGroupMember(ServerGroupMember memberLog);

    ServerGroupDetailResult getMemberById(long cid);

    ResultBase updateMember(long gid, long rid);

    ResultBase removeGroup(ServerGroup groupLog);

    ResultBase deleteMember(long cid, long rid);

    ResultBase deleteByKey(String wid);
}
