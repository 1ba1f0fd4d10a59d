/*
 * Builds a user's detail entirely from the local database: the user row, the user's departments
 * and the company membership. buildUserDetail assembles the node, and buildResult wraps it with
 * status 200 when the user exists or 600 when not. No server call is made.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.database.dao.DepartmentByUserDao;
import cn.norvavio.work.addressbook.prefs.DataHelper;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerCompanyMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.UCompanyMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailNode;

import java.util.List;

public class LoadUserDetailTask implements Process<UserDetailResult> {
    private long userId;

    public LoadUserDetailTask(long userId) {
        this.userId = userId;
    }

    /**
     * Looks up the member row by the current company id from DataHelper, in string form, plus this
     * user id; the result may be null.
     */
    private ServerCompanyMember findLocalCompanyMember() {
        long companyId = DataHelper.getInstance().getCompanyId();

        return DaoManager.getInstance().getCompanyMemberDao()
                .findMember(String.valueOf(companyId), userId);
    }

    public UserDetailResult buildResult() throws InterruptedException {
        UserDetailResult result = new UserDetailResult();
        // Set on every outcome, including the 600 case.
        result.setDbResult(true);

        UserDetailNode detailNode = buildUserDetail();

        // A null node means the user row was not found.
        if (detailNode == null) {
            result.setStatusCode(600);
        } else {

            result.setStatusCode(200);
        }

        result.setUserDetail(detailNode);
        return result;
    }

    @Override
    public void onResult(UserDetailResult result) {
        handleResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public UserDetailResult doProcess() throws InterruptedException {
        return buildResult();
    }

    public UserDetailNode buildUserDetail() {
        // Departments are queried before the user check, so they are loaded even when the user
        // turns out to be missing.
        DepartmentByUserDao departmentDao = new DepartmentByUserDao();
        List<ServerDepartment> departments =
                departmentDao.queryDepartmentsByUser(String.valueOf(userId));

        UserDetailNode UserDetailNode;
        // The user row decides the outcome; without it, no department or company data is attached.
        ServerUser serverUser = DaoManager.getInstance().getUserDao().queryUser(userId);
        if (serverUser == null) {
            UserDetailNode = null;
        } else {
            UserDetailNode = new UserDetailNode();
            UserDetailNode.setId(serverUser.getUserId());
            UserDetailNode.setName(serverUser.getNickName());
            UserDetailNode.setAvatar(serverUser.getAvatar());
            UserDetailNode.setEmail(serverUser.getEmail());
            UserDetailNode.setSex(serverUser.getSex());
            UserDetailNode.setPhone(serverUser.getPhoneNumber());
            UserDetailNode.setAddress(serverUser.getAddress());

            // An empty department list leaves the node's departments unset rather than setting an
            // empty list.
            if (!departments.isEmpty()) {
                UserDetailNode.setDepartments(
                        AddressBookConverter.toDepartmentNodes(departments));
            }

            // 读取数据库中的长名称
            ServerCompanyMember serverMember = findLocalCompanyMember();
            // The conversion runs even when serverMember is null, and its output is set on the
            // node either way.
            UCompanyMember member = AddressBookConverter.toUCompanyMember(serverMember);

            // uniqueName comes only from the stored member row, so it stays unset when no row
            // exists.
            if (serverMember != null) {
                UserDetailNode.setUniqueName(serverMember.getUniqueName());
            }

            UserDetailNode.setCompanyMember(member);
        }
        return UserDetailNode;
    }

    public void handleResult(UserDetailResult result) {
    }
}
