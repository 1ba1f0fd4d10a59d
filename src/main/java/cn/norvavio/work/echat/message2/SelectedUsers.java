/*
 * Holds one static, app-wide list of selected users that every caller shares.
 */
package cn.norvavio.work.echat.message2;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;

import java.util.ArrayList;

public class SelectedUsers {

    private static ArrayList<UserInfo> users = new ArrayList<>();

    public static ArrayList<UserInfo> getUsers() {
        return users;
    }

    public static void setUsers(ArrayList<UserInfo> users) {
        // A null argument is ignored. Otherwise the contents are copied into the same list object,
        // so a reference obtained from getUsers stays current.
        if (users != null) {
            SelectedUsers.users.clear();
            SelectedUsers.users.addAll(users);
        }
    }

    public static void clearUsers() {
        SelectedUsers.users.clear();
    }
}
