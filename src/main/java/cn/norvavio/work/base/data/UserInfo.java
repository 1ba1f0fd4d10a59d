/*
 * The logged-in user's id, name, avatar, email and login account, kept inside Session and
 * serialized with it. Two factories build it from network or UI user models, and they fill
 * loginAccount differently. getDisplayName derives a label from the nickname and the end of the
 * id.
 */
package cn.norvavio.work.base.data;

import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailNode;
import cn.norvavio.work.base.datastorage.DataModel;

/**
 * 存储在Session中登录用户的基本信息
 */
public class UserInfo implements DataModel {

    private static final long serialVersionUID = -7267534924048339010L;
    public String userid;
    public String nickname;
    //头像url
    public String pic;
    public String email;
    public String loginAccount;
    //登录用户唯一名称
    public String uniqueName;


    private UserInfo(String userid, String nickname, String pic, String email) {
        this.userid = userid;
        this.nickname = nickname;
        this.pic = pic;
        this.email = email;
    }

    /**
     * A null input returns null. loginAccount is set to the email, and uniqueName stays null.
     */
    public static UserInfo fromServerUser(ServerUser serverUser) {
        UserInfo userInfo = null;
        if (serverUser != null) {
            userInfo = new UserInfo(String.valueOf(serverUser.getUserId()), serverUser.getNickName(), serverUser.getAvatar(), serverUser.getEmail());
            userInfo.loginAccount = serverUser.getEmail();
        }
        return userInfo;
    }

    /**
     * The input must not be null. Here loginAccount comes from the name rather than the email, and
     * uniqueName is filled only by this factory.
     */
    public static UserInfo fromUserDetailNode(UserDetailNode userDetailNode) {
        UserInfo userInfo = new UserInfo(String.valueOf(userDetailNode.getId()), userDetailNode.getName(), userDetailNode.getAvatar(), userDetailNode.getEmail());
        userInfo.loginAccount = userDetailNode.getName();
        userInfo.uniqueName = userDetailNode.getUniqueName();
        return userInfo;
    }

    /**
     * 名字+userId的后四位
     */
    public String getDisplayName() {
        // userid must not be null. For nickname "Ann", userid "1234567" gives "Ann4567", and
        // userid "12" stays whole, giving "Ann12".
        String finalId = userid;
        if (finalId.length() > 4) {
            finalId = finalId.substring(finalId.length() - 4);
        }
        return nickname + finalId;
    }
}
