/*
 * Converts the address book's network models (server users, departments, groups, favorites,
 * company members and result wrappers) into UI nodes, team beans and other network shapes, and
 * back for a few of them. Every method is static and keeps no state of its own. Group and team ids
 * are built through ContactIdCodec and read back with parseId. Avatars of non-TYPE_1 groups go
 * through formatMention. Null input usually gives null, but the empty-input rules differ between
 * methods, so each method states its own.
 */
package cn.norvavio.work.addressbook.converter;

import android.text.TextUtils;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.contacts.addressbook.type.ChatTypes;
import cn.norvavio.work.base.contacts.addressbook.type.TypeMatcher;
import cn.norvavio.work.base.contacts.addressbook.model.network.DepartmentMemberJsonInfo;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerCompanyMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerFavorite;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupDetail;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.UCompanyMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserRoleItem;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserRoleListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserNode;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.team.bean.TeamBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stateless holder of static conversion methods; none of them caches or shares data between calls.
 */
public class AddressBookConverter {
    /**
     * Get user node.
     */
    public static UserNode toUserNode(ServerUser serverUser) {
        // Copies only nickname, id, avatar and status, so a node made here carries no department
        // or team data. The status copied here is what filterVisibleUsers later tests.
        UserNode userNode = new UserNode();
        userNode.setName(serverUser.getNickName());
        userNode.setId(serverUser.getUserId());
        userNode.setAvatar(serverUser.getAvatar());
        userNode.setStatus(serverUser.getStatus());
        return userNode;
    }

    /**
     * get user node array, or null when the input is null or empty
     */
    public static List<UserNode> toUserNodes(List<ServerUser> companyMembers) {
        // Unlike toDepartmentNodes, an empty list also yields null here, so callers must
        // null-check the result rather than only test it for emptiness.
        if (companyMembers == null || companyMembers.isEmpty()) {
            return null;
        }
        List<UserNode> userNodes = new ArrayList<UserNode>();
        for (ServerUser item : companyMembers) {
            UserNode node = toUserNode(item);
            userNodes.add(node);
        }
        return userNodes;
    }

    /**
     * get department array, empty when the input is null or empty
     */
    public static List<DepartmentNode> toDepartmentNodes(List<ServerDepartment> departments) {
        if (departments == null || departments.isEmpty()) {
            // Returns a fresh empty list rather than null, so callers can iterate the result
            // without a null check.
            return new ArrayList<DepartmentNode>();
        }
        List<DepartmentNode> departmentNodes = new ArrayList<DepartmentNode>();
        for (ServerDepartment item : departments) {
            DepartmentNode departmentNode = toDepartmentNode(item);
            departmentNodes.add(departmentNode);
        }
        return departmentNodes;
    }

    /**
     * get department node
     */
    public static DepartmentNode toDepartmentNode(ServerDepartment serverDepartment) {
        DepartmentNode departmentNode = new DepartmentNode();
        departmentNode.setName(serverDepartment.getName());
        // The node id comes from the department id and the path name is carried over as is; no
        // escaping is undone here, unlike the group converters.
        departmentNode.setId(serverDepartment.getDepartmentId());
        departmentNode.setPathName(serverDepartment.getPathName());
        return departmentNode;
    }

    /**
     * Builds one team node per bean, all sharing the same manager flag and type taken from
     * isManager. Null or empty input returns null.
     */
    public static List<AddressBookNode> toTeamNodes(List<TeamBean> teamBeans, boolean isManager) {
        if (teamBeans == null || teamBeans.isEmpty()) {
            return null;
        }
        // isManager true gives type 107 and false gives 108; the same mapping is used in
        // toTeamNodesFromGroups, so the two methods stay consistent.
        int teamType = isManager ? 107 : 108;
        List<AddressBookNode> teamNodes = new ArrayList<AddressBookNode>();
        for (TeamBean item : teamBeans) {
            TeamNode node = new TeamNode(isManager);
            node.setTeamType(teamType);
            node.setTeamId(item.getId());
            // unsupported type without avatar falls back to the default avatar
            if (item.isSupportedType() || !TextUtils.isEmpty(item.getAvatar())) {
                node.setAvatar(item.getAvatar());
            } else {
                node.setAvatar(AvatarUtils.getDefaultAvatarKey());
            }
            node.setName(item.getName());
            teamNodes.add(node);
        }
        return teamNodes;
    }

    /**
     * Unlike toTeamNodes, the manager flag is worked out per group from its type, and the id is
     * encoded from type plus numeric id. Null or empty input returns null.
     */
    public static List<TeamNode> toTeamNodesFromGroups(List<ServerGroup> serverGroups) {
        if (serverGroups == null || serverGroups.isEmpty()) {
            return null;
        }
        List<TeamNode> teamNodes = new ArrayList<TeamNode>();
        TeamNode node = null;
        for (ServerGroup item : serverGroups) {
            // TypeCheckUtils.isKindOne decides the manager flag, which then picks type 107 when
            // true or 108 when false, exactly as in toTeamNodes.
            boolean manager = TypeCheckUtils.isKindOne(item.getType());
            int teamType = manager ? 107 : 108;
            node = new TeamNode(manager);
            node.setTeamType(teamType);
            node.setTeamId(ContactIdCodec.encodeId(item.getType(), String.valueOf(item.getId())));
            node.setAvatar(item.getAvatar());
            // The group's name is unescaped into the node only; the ServerGroup itself is left
            // untouched here, unlike in toTeamBeans.
            node.setName(EscapeUtils.unescapeEntities(item.getName()));
            teamNodes.add(node);
        }
        return teamNodes;
    }

    /**
     * A null list returns null, while an empty list returns an empty list. Each group's name is
     * unescaped in place on the input object before being copied, so the caller's ServerGroup
     * instances are changed.
     */
    public static List<TeamBean> toTeamBeans(List<ServerGroup> teamList) {
        List<TeamBean> list = null;
        if (teamList == null) {
            return null;
        } else {
            list = new ArrayList<TeamBean>();
        }

        for (ServerGroup group : teamList) {
            TeamBean team = new TeamBean();
            if (!TextUtils.isEmpty(group.getName())) {
                group.setName(EscapeUtils.unescapeEntities(group.getName()));
            }
            // The bean id is the encoded type plus id, then normalized, the same recipe used in
            // updateTeamBean and toTeamBean, so beans from any of these paths compare by id.
            team.setId(ContactIdCodec.normalizeId(ContactIdCodec.encodeId(group.getType(), String.valueOf(group.getId()))));
            // TYPE_1 groups keep the raw avatar; all other types pass it through formatMention,
            // which may rewrite it to an "@_" tag.
            if (group.getType() == ChatTypes.TYPE_1) {
                team.setAvatar(group.getAvatar());
            } else {
                team.setAvatar(formatMention(group.getAvatar()));
            }
            team.setName(group.getName());
            team.setCreatedAt(group.getCreateTime());
            team.setNotice(group.getNotice());
            team.setType(group.getType());
            team.setUpdateTime(group.getUpdateTime());
            list.add(team);
        }
        return list;
    }

    /**
     * A null list returns null; otherwise the result holds one node per user that has a user id,
     * so it may be shorter than the input or empty.
     */
    public static List<AddressBookNode> toUserNodesFromChatroom(List<ChatroomUser> users) {
        List<AddressBookNode> nodes = null;
        if (users == null) {
            return null;
        } else {
            nodes = new ArrayList<AddressBookNode>();
        }
        UserNode node = null;
        for (ChatroomUser item : users) {
            // Items without a user id are skipped. Long.parseLong throws NumberFormatException for a
            // non-numeric user id, which aborts the whole conversion.
            if (TextUtils.isEmpty(item.getUserId())) {
                continue;
            }
            node = new UserNode();
            node.setId(Long.parseLong(item.getUserId()));
            node.setName(item.getNickName());
            node.setAvatar(item.getAvatar());
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Each element is converted with parseId, so the result has the same length as the input and
     * empty decoded values become 0 in place.
     */
    public static long[] parseIds(String[] ids) {
        if (ids == null) {
            return null;
        }
        long[] returnIds = new long[ids.length];
        for (int i = 0; i < ids.length; i++) {
            returnIds[i] = parseId(ids[i]);
        }
        return returnIds;
    }

    public static long parseId(String id) {
        // The id is decoded first and only its value part is parsed. An empty value gives 0, while
        // a non-numeric value makes Long.parseLong throw NumberFormatException.
        DecodedId decode = ContactIdCodec.decodeId(id);
        return TextUtils.isEmpty(decode.contactValue) ? 0 : Long.parseLong(decode.contactValue);
    }

    /**
     * Group id comes from the user's encoded id via parseId, while the user id is parsed directly
     * as a plain number.
     */
    public static ServerGroupMember toServerGroupMember(ChatroomUser user) {
        if (null == user) {
            return null;
        }
        ServerGroupMember member = new ServerGroupMember();
        member.setRole(user.getTeamRole());
        member.setGroupId(parseId(user.getId()));
        // Long.parseLong throws NumberFormatException when the user id is null, empty or not
        // numeric, so callers must pass users that have a numeric user id.
        member.setUserId(Long.parseLong(user.getUserId()));
        member.setType(user.getMemberType());
        return member;
    }

    public static ServerUser fromFavoriteToServerUser(ServerFavorite serverFavorite) {
        if (serverFavorite == null) {
            return null;
        }
        ServerUser serverFav = new ServerUser();
        // The favorite's id becomes the user id, so this only makes sense for favorites that refer
        // to users; fromFavoriteToServerGroup is the group counterpart.
        serverFav.setUserId(serverFavorite.getFavoriteId());
        serverFav.setNickName(serverFavorite.getName());
        serverFav.setAvatar(serverFavorite.getAvatar());
        return serverFav;
    }

    /**
     * The userId argument, not the member, supplies the user id. The member's id is wrapped as
     * employeeId in a JSON string, which toUCompanyMember reads back.
     */
    public static ServerCompanyMember toServerCompanyMember(long userId, UCompanyMember member) {
        if (member == null) {
            return null;
        }
        ServerCompanyMember serverCompanyMember = new ServerCompanyMember();
        serverCompanyMember.setUserId(userId);
        serverCompanyMember.setTitle(member.getTitle());
        serverCompanyMember.setExtPhoneNumber(member.getPhoneNum());

        try {
            // jsonInfo stays unset when the member has no id, and any failure while building or
            // serializing it is only printed, so the member is still returned without jsonInfo.
            if (!TextUtils.isEmpty(member.getId())) {
                DepartmentMemberJsonInfo jsonInfo = new DepartmentMemberJsonInfo();
                jsonInfo.setEmployeeId(member.getId());

                serverCompanyMember.setJsonInfo(GsonUtil.getPlainGson().toJson(jsonInfo));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return serverCompanyMember;
    }

    /**
     * This reverses toServerCompanyMember, but the user id is not carried into UCompanyMember.
     */
    public static UCompanyMember toUCompanyMember(ServerCompanyMember serverCompanyMember) {
        if (serverCompanyMember == null) {
            return null;
        }
        UCompanyMember uCompanyMember = new UCompanyMember();
        uCompanyMember.setPhoneNum(serverCompanyMember.getExtPhoneNumber());
        uCompanyMember.setTitle(serverCompanyMember.getTitle());
        try {
            if (!TextUtils.isEmpty(serverCompanyMember.getJsonInfo())) {
                // Malformed JSON throws inside the try and is only printed, so the result still
                // has phone number and title but no id. A null parse result is also skipped.
                DepartmentMemberJsonInfo memberJsonInfo = GsonUtil.getPlainGson().fromJson(serverCompanyMember.getJsonInfo(), DepartmentMemberJsonInfo.class);
                if (memberJsonInfo != null) {
                    uCompanyMember.setId(memberJsonInfo.getEmployeeId());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uCompanyMember;
    }

    public static ServerGroup fromFavoriteToServerGroup(ServerFavorite serverFavorite) {
        if (serverFavorite == null) {
            return null;
        }
        ServerGroup serverGroup = new ServerGroup();
        // The favorite id becomes the group id and the favorite's entity type becomes the group
        // type, which is what the codec later pairs with the id.
        serverGroup.setId(serverFavorite.getFavoriteId());
        serverGroup.setType(serverFavorite.getEntityType());
        serverGroup.setName(serverFavorite.getName());
        serverGroup.setAvatar(serverFavorite.getAvatar());
        return serverGroup;
    }

    /**
     * A null list returns null. Otherwise a new list is returned with every node whose status
     * TypeMatcher.isSecondType rejects; the input list is not modified.
     */
    public static List<UserNode> filterVisibleUsers(List<UserNode> users) {
        if (users == null) {
            return null;
        } else {
            List<UserNode> list = new ArrayList<UserNode>();
            for (UserNode node : users) {
                if (!TypeMatcher.isSecondType(node.getStatus())) {
                    list.add(node);
                }
            }
            return list;
        }
    }

    /**
     * Copies the six common fields (status code, error code, delta, error message, db result and
     * the background-save flag) into a new TeamResult; the next three converters do the same for
     * their own types.
     */
    public static TeamResult toTeamResult(ResultBase result) {
        if (result == null) {
            return null;
        }
        TeamResult teamResult = new TeamResult();
        teamResult.setStatusCode(result.getStatusCode());
        teamResult.setErrorCode(result.getErrorCode());
        teamResult.setDelta(result.getDelta());
        teamResult.setErrorMessage(result.getErrorMessage());
        teamResult.setDbResult(result.isDbResult());
        teamResult.setNeedSaveDataBackGround(result.isNeedSaveDataBackGround());

        return teamResult;
    }

    public static ChatroomResult toChatroomResult(GroupResult result) {
        if (result == null) {
            return null;
        }
        ChatroomResult chatroomResult = new ChatroomResult();
        chatroomResult.setStatusCode(result.getStatusCode());
        chatroomResult.setErrorCode(result.getErrorCode());
        chatroomResult.setDelta(result.getDelta());
        chatroomResult.setErrorMessage(result.getErrorMessage());
        chatroomResult.setDbResult(result.isDbResult());
        chatroomResult.setNeedSaveDataBackGround(result.isNeedSaveDataBackGround());

        return chatroomResult;
    }

    /**
     * Only the shared result fields are copied; the group list itself is not carried into the
     * TeamListResult.
     */
    public static TeamListResult toTeamListResult(GroupListResult result) {
        if (result == null) {
            return null;
        }

        TeamListResult teamResult = new TeamListResult();
        teamResult.setStatusCode(result.getStatusCode());
        teamResult.setErrorCode(result.getErrorCode());
        teamResult.setDelta(result.getDelta());
        teamResult.setErrorMessage(result.getErrorMessage());
        teamResult.setDbResult(result.isDbResult());
        teamResult.setNeedSaveDataBackGround(result.isNeedSaveDataBackGround());

        return teamResult;
    }

    public static ChatroomUserListResult toChatroomUserListResult(UserRoleListResult result) {
        if (result == null) {
            return null;
        }
        ChatroomUserListResult chatroomUserListResult = new ChatroomUserListResult();
        chatroomUserListResult.setStatusCode(result.getStatusCode());
        chatroomUserListResult.setErrorCode(result.getErrorCode());
        chatroomUserListResult.setDelta(result.getDelta());
        chatroomUserListResult.setErrorMessage(result.getErrorMessage());
        chatroomUserListResult.setDbResult(result.isDbResult());
        chatroomUserListResult.setNeedSaveDataBackGround(result.isNeedSaveDataBackGround());

        return chatroomUserListResult;
    }

    /**
     * Builds the base fields through toChatroomUserListResult and then adds the users. When
     * getUserRoles() is null the user list is left unset rather than empty.
     */
    public static ChatroomUserListResult toChatroomUserListResultWithUsers(UserRoleListResult result) {
        if (result == null) {
            return null;
        }
        ChatroomUserListResult userListResult = toChatroomUserListResult(result);
        List<ChatroomUser> chatroomUsers = null;
        if (result.getUserRoles() != null) {
            chatroomUsers = new ArrayList<ChatroomUser>();
            ChatroomUser chatroomUser = null;

            for (UserRoleItem item : result.getUserRoles()) {
                chatroomUser = new ChatroomUser();
                // A role item without a user still yields a ChatroomUser carrying only member type
                // and team role, so its user id stays unset and toUserNodesFromChatroom will later
                // skip it.
                if (item.getUser() != null) {
                    chatroomUser.setAvatar(item.getUser().getAvatar());
                    // The numeric id is stored as a string; toUserNodesFromChatroom and
                    // toServerGroupMember parse it back with Long.parseLong.
                    chatroomUser.setUserId(String.valueOf(item.getUser().getUserId()));
                    chatroomUser.setNickName(EscapeUtils.unescapeEntities(item.getUser().getNickName()));
                }
                chatroomUser.setMemberType(item.getType());
                chatroomUser.setTeamRole(item.getTeamRole());

                chatroomUsers.add(chatroomUser);
            }
            userListResult.setChatroomUsers(chatroomUsers);
        }

        return userListResult;
    }

    /**
     * Reverses the codec step: the bean id is decoded into type and numeric id. The remaining
     * fields are set only after Long.parseLong succeeds.
     */
    public static ServerGroup fromTeamBeanToServerGroup(TeamBean teamBean) {
        if (teamBean == null) {
            return null;
        }
        ServerGroup group = new ServerGroup();
        try {
            DecodedId decodedId = ContactIdCodec.decodeId(teamBean.getId());
            group.setType(decodedId.contactType);
            // If the decoded value is not numeric, the exception is caught and printed, and the
            // group is returned with only its type set; avatar, name, notice and times stay unset.
            group.setId(Long.parseLong(decodedId.contactValue));

            group.setAvatar(teamBean.getAvatar());
            group.setName(teamBean.getName());
            group.setNotice(teamBean.getNotice());
            group.setCreateTime(teamBean.getCreatedAt());
            group.setUpdateTime(teamBean.getUpdateTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Overwrites the passed bean in place and returns that same instance, or null when either
     * argument is null. The group's name is also unescaped in place on the input.
     */
    public static TeamBean updateTeamBean(ServerGroup group, TeamBean teamBean) {
        if (group == null || teamBean == null) {
            return null;
        }

        teamBean.setId(ContactIdCodec.normalizeId(ContactIdCodec.encodeId(group.getType(), String.valueOf(group.getId()))));
        if (group.getType() == ChatTypes.TYPE_1) {
            teamBean.setAvatar(group.getAvatar());
        } else {
            teamBean.setAvatar(formatMention(group.getAvatar()));
        }

        // Unescaping must happen before setName below, otherwise the bean would get the
        // still-escaped name.
        if (!TextUtils.isEmpty(group.getName())) {
            group.setName(EscapeUtils.unescapeEntities(group.getName()));
        }

        teamBean.setName(group.getName());
        teamBean.setCreatedAt(group.getCreateTime());
        teamBean.setNotice(group.getNotice());
        teamBean.setType(group.getType());
        teamBean.setUpdateTime(group.getUpdateTime());

        return teamBean;
    }

    /**
     * Builds a new bean from a group detail, adding member count, owner and own role on top of
     * what toTeamBeans copies. The detail's name is unescaped in place first.
     */
    public static TeamBean toTeamBean(ServerGroupDetail group) {
        if (null == group) {
            return null;
        } else {
            if (!TextUtils.isEmpty(group.getName())) {
                group.setName(EscapeUtils.unescapeEntities(group.getName()));
            }
        }

        TeamBean teamBean = new TeamBean();
        teamBean.setId(ContactIdCodec.normalizeId(ContactIdCodec.encodeId(group.getType(), String.valueOf(group.getId()))));
        teamBean.setName(group.getName());
        teamBean.setType(group.getType());
        teamBean.setNotice(group.getNotice());
        teamBean.setCreatedAt(group.getCreateTime());

        if (group.getType() == ChatTypes.TYPE_1) {
            teamBean.setAvatar(group.getAvatar());
        } else {
            teamBean.setAvatar(formatMention(group.getAvatar()));
        }

        teamBean.setMemberCount(group.getMemberCount());
        // An owner object is always created but attached only when the detail has an owner user,
        // so the bean's owner stays unset otherwise.
        TeamBean.TeamOwner owner = new TeamBean.TeamOwner();
        if (group.getOwnerUser() != null) {
            owner.setUserId(String.valueOf(group.getOwnerUser().getId()));
            owner.setNickName(group.getOwnerUser().getNickName());
            teamBean.setOwnerUser(owner);
        }

        // The own role is set only when the detail has a self member entry; otherwise the bean's
        // default is kept.
        if (group.getSelfMember() != null) {
            teamBean.setSelfRole(group.getSelfMember().getTeamRole());
        }

        return teamBean;
    }

    /**
     * Extracts the first "digits_digit" token from the given value.
     *
     * @return the token if found, otherwise NULL
     */
    private static String extractMentionId(String mentionMeta) {
        // Null or empty input skips the search and returns null. The pattern needs one or more
        // digits, an underscore and exactly one digit, so "a12_34b" yields "12_3".
        if (!TextUtils.isEmpty(mentionMeta)) {
            String regex = "\\d+_\\d";
            // The pattern is compiled again on every call.
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(mentionMeta);
            if (matcher.find()) {
                return matcher.group();
            }
        }
        return null;
    }
    private static String toMentionTag(String mentionId) {
        // A null or empty id gives null; otherwise "12_3" becomes "@_12_3".
        return TextUtils.isEmpty(mentionId) ? null : "@_" + mentionId;
    }

    // Avatar keys pass through; other values are rewritten to "@_" plus their extracted token when one is found.
    public static String formatMention(String mention) {
        // Empty input, including the empty string, is turned into null.
        if (TextUtils.isEmpty(mention)) {
            mention = null;
        } else if (!AvatarUtils.isAvatarKey(mention)) {
            String actualMention = extractMentionId(mention);
            if (!TextUtils.isEmpty(actualMention)) {
                mention = toMentionTag(actualMention);
            }
        }
        return mention;
    }
}
