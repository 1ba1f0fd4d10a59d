/*
 * Result holder for UserInfo entries, filled either in one go by setUsers or one at a time by
 * addUser; it has data once the list has at least one entry.
 */
package cn.norvavio.work.impub.network.request;

import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import java.util.ArrayList;
import java.util.List;

public class UserInfoListHolder extends ResultBase2 {
    List<UserInfo> users;

    /**
     * Creates the list lazily; a null contact is still added and makes the list non-empty, so
     * hasData turns true.
     */
    public void addUser(UserInfo contact) {
        if (users == null) {
            users = new ArrayList<>();
        }
        users.add(contact);
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    @Override
    public boolean hasData() {
        return users != null && users.size() > 0;
    }

    /**
     * The copy shares the existing list, so while it is non-null, users added through one holder
     * appear in the other.
     */
    public UserInfoListHolder copy() {
        UserInfoListHolder tmp = copyFieldsTo(new UserInfoListHolder());
        tmp.users = users;
        return tmp;
    }

    @Override
    protected void clear() {
        users = null;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ResultBase2 duplicate() {
        return copy();
    }
}
