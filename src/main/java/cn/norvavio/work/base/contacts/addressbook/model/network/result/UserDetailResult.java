/*
 * Wraps one UserDetailNode with the ResultBase fields; getUserDetail returns null until
 * setUserDetail has stored one.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailNode;

public class UserDetailResult extends ResultBase {
    private UserDetailNode userDetail;

    public UserDetailNode getUserDetail() {
        return this.userDetail;
    }

    public void setUserDetail(UserDetailNode userDetail) {
        this.userDetail = userDetail;
    }

}
