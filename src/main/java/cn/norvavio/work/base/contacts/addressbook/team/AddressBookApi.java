/*
 * Declares the contacts-directory backend calls as a plain interface whose methods return their
 * result objects directly, with no callback. Lookups cover the company, departments, users and
 * favorites. Search and list calls page with offset and limit pairs, and most favorite writes
 * report a StatusResult.
 */
package cn.norvavio.work.base.contacts.addressbook.team;

import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultCompany;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.StatusResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.FavoriteListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ParentDeptListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.SearchUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;

public interface AddressBookApi {


    ResultCompany getCompany();

    /**
     * Paged by offset and limit, like searchUsers and getDeptUsers below.
     */
    DepartmentNodeListResult searchDepartments(String keyword, int offset, int limit);

    ParentDeptListResult getParentDepartments(String deptId);

    /**
     * Sub-departments are found by an entry key string, while parent departments are found by a
     * department id string.
     */
    DepartmentListResult getSubDepartments(String entryKey);

    DepartmentResult getPrimaryDept();

    /**
     * Takes a keyword but no paging, unlike getDeptUsers.
     */
    UserListResult getAllDeptUsers(String keyWord);

    SearchUserListResult searchUsers(String keyword, int offset, int limit);

    /**
     * status is an int and isStar a String; this call returns the generic ResultBase rather than a
     * StatusResult.
     */
    ResultBase updateFavorite(int status, String isStar);

    UserListResult getDeptUsers(String query, int offset, int limit);

    StatusResult deleteFavoriteFolder(long id);

    StatusResult addFavoriteUser(long id, String name);

    /**
     * getUser takes only the long id; getUserWithSession takes the same id plus a name.
     */
    UserResult getUser(long id);

    UserResult getUserWithSession(long id, String name);

    FavoriteListResult getFavoriteList();

    /**
     * User detail is looked up by a chatroom key string, not by the long user id the other user
     * calls take.
     */
    UserDetailResult getUserDetail(String chatroomKey);

    /**
     * Folder and item favorites both take a long id; addFavoriteItem and addFavoriteUser also take
     * a name.
     */
    StatusResult addFavoriteFolder(long id);

    StatusResult addFavoriteItem(long id, String name);
}
