/*
 * String constants naming group command message types, plus a separator and its regex form.
 */
package cn.norvavio.work.echat.message;

/**
 * <p/>
 * 职责描述：自定义消息类型
 */
public interface CommandMessageType {

    String CREATE_GROUP = "CreateGroup"; // 创建群

    String DISMISS_GROUP = "DismissGroup"; // 解散群

    String QUIT_GROUP = "QuitGroup"; // 退出群

    String ENTER_GROUP = "EnterGroup"; // 加入 群

    String KICKED_GROUP = "KickedGroup"; // 踢出群

    String TRANS_GROUP_RIGHT = "TransGroupRright"; // 转让群

    String MODIFY_GROUP_AVATAR ="ModifyGroupAvatar";

    String MODIFY_GROUP_NAME = "ModifyGroupName";

    String MODIFY_GROUP_DESCRIPTION = "ModifyGroupDescription";

    String UPDATE_GROUP_MEMBER = "UpdateGroupMember";

    String UPGRADE_DISCUSSION = "UpGradeDiscussion"; // 讨论组转化为群组

    String DATA_SEPARATOR = "、";

    /**
     * Holds the same single character as DATA_SEPARATOR, which has no regex meaning, so splitting
     * on it matches it literally.
     */
    String DATA_SEPARATOR_REGEX = "、";
}
