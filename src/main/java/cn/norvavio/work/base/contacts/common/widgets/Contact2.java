/*
 * Common read-only view of a contact, group or discussion group: id, name, nickname, portrait,
 * type codes, starred flag and team role.
 */
package cn.norvavio.work.base.contacts.common.widgets;

public interface Contact2 {

    /**
     * 联系人/群组/讨论组Id
     */
    String getContactId();

    /**
     * 联系人/群组/讨论组名称
     */
    String getName();

    /**
     * 昵称
     */
    String getNickname();

    /**
     * 头像，图片地址/資源名称/图片数据编号。
     */
    String getPortrait();

    /**
     * 获取数据的类型：联系人/群组/讨论组。
     */
    int getContactType();

    /**
     * 获取UI显示类型，用户/部门
     */
    int getUIContactType();

    /**
     * 是否收藏
     */
    boolean isStarred();

    /**
     * 团队权限
     */
    int getTeamRole();
}
