/*
 * Fetches a user's detail from the server and stores it locally: the user row, the company
 * membership, each department and one department-member link per department. On success,
 * syncFromRemote starts a background SyncTask for the writes and unescapes department names and
 * paths on the returned nodes. onResult runs the same three saves again through saveResult. Both
 * write paths read the same UserDetailResult object, and saveDepartments also rewrites its
 * department names in place.
 */
package cn.norvavio.work.addressbook.task2;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.prefs.DataHelper;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.task.SimpleProcess;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerCompanyMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartmentMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerUser;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.UserDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.List;

public class UserDetailSyncTask implements Process<UserDetailResult> {

    private long userId;

    private AddressBookApi dataSource;

    /**
     * Copies the detail fields into a new ServerUser and saves it, then saves a company member
     * when the converter returns one.
     */
    private void saveUser(UserDetailResult user) {
        if (user == null || user.getUserDetail() == null) {
            return;
        }

        UserDetailNode UserDetailNode = user.getUserDetail();

        // The stored id comes from the detail node, not from the userId field this task was built
        // with.
        long realUserId = UserDetailNode.getId();
        String nickName = UserDetailNode.getName();
        String avatar = UserDetailNode.getAvatar();
        String email = UserDetailNode.getEmail();
        int sex = UserDetailNode.getSex();

        // update user info
        ServerUser serverUser = new ServerUser();
        serverUser.setUserId(realUserId);
        serverUser.setNickName(nickName);
        serverUser.setSex(sex);
        serverUser.setAvatar(avatar);
        serverUser.setEmail(email);
        serverUser.setAddress(UserDetailNode.getAddress());
        serverUser.setPhoneNumber(UserDetailNode.getPhone());
        serverUser.setSortKey(UserDetailNode.getSortKey());

        DaoManager.getInstance().getUserDao().saveUser(serverUser);

        // update company info
        ServerCompanyMember member = AddressBookConverter.toServerCompanyMember(realUserId,
                UserDetailNode.getCompanyMember());
        // When the converter returns null, no member row is written. Otherwise, the company id
        // comes from DataHelper rather than from the server reply.
        if (member != null) {
            member.setCompanyId(DataHelper.getInstance().getCompanyId());
            member.setUniqueName(UserDetailNode.getUniqueName());
            DaoManager.getInstance().getCompanyMemberDao().saveMember(member);
        }
    }

    /**
     * Returns early for a null result, a null detail or a null department list; an empty list
     * saves nothing.
     */
    private void saveDepartments(UserDetailResult user) {
        if (user == null || user.getUserDetail() == null) {
            return;
        }

        if (user.getUserDetail().getDepartments() == null) { // no save need
            return;
        }

        List<DepartmentNode> departments = user.getUserDetail().getDepartments();

        // Only id, path, name and sort key are stored. The path is saved as received, not unescaped.
        for (DepartmentNode di : departments) {
            ServerDepartment d = new ServerDepartment();

            d.setDepartmentId(di.getDepartmentId());
            d.setPathName(di.getPathName());
            d.setSortKey(di.getSortKey());

            // The unescaped name is written both to the stored row and back onto the node, so the
            // node the caller holds also changes.
            String name = EscapeUtils.unescapeEntities(di.getName());
            di.setName(name);
            d.setName(name);
            DaoManager.getInstance().getDepartmentDao().save(d);
        }
    }

    /**
     * Writes one link row per department; an empty list writes none.
     */
    private void saveDepartmentMembers(UserDetailResult user) {
        if (user == null || user.getUserDetail() == null) {
            return;
        }

        if (user.getUserDetail().getDepartments() == null) { // no save need
            return;
        }

        List<DepartmentNode> departments = user.getUserDetail().getDepartments();

        for (DepartmentNode dn : departments) {
            ServerDepartmentMember departmentMember = new ServerDepartmentMember();

            departmentMember.setDepartmentId(dn.getDepartmentId());
            // Each row links the detail's own id to one department, in the user's order there.
            departmentMember.setUserId(user.getUserDetail().getId());
            // The sort key comes from the user detail, so every link row for this user carries the
            // same key.
            departmentMember.setSortKey(user.getUserDetail().getSortKey());

            DaoManager.getInstance().getDepartmentMemberDao().save(departmentMember);
        }
    }

    /**
     * fetchRemote never returns null, so result is non-null here. A failed reply is returned
     * without saving or unescaping.
     */
    public UserDetailResult syncFromRemote() {
        UserDetailResult result = fetchRemote();

        if (result != null && result.isSuccess()) {
            // save to db
            TaskFactory.executeSilently(new SyncTask(result));

            // build data
            if (result.getUserDetail() != null && result.getUserDetail().getDepartments() != null) {
                // Each department node's name and path are unescaped in place on the result that
                // is returned.
                for (DepartmentNode departmentNode : result.getUserDetail().getDepartments()) {
                    String name = EscapeUtils.unescapeEntities(departmentNode.getName());
                    departmentNode.setName(name);

                    String unescapePath = EscapeUtils.unescapeEntities(departmentNode.getPathName());
                    departmentNode.setPathName(unescapePath);
                }
            }
        }

        return result;
    }


    public UserDetailSyncTask(long userId, AddressBookApi dataSource) {
        this.userId = userId;
        this.dataSource = dataSource;
    }

    /**
     * Runs the three saves in the same order as SyncTask.call: user, then departments, then member
     * links.
     */
    public void saveResult(UserDetailResult result) {
        saveUser(result);
        saveDepartments(result);
        saveDepartmentMembers(result);
    }

    @Override
    public void onResult(UserDetailResult result) {
        saveResult(result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public UserDetailResult doProcess() throws InterruptedException {
        return syncFromRemote();
    }

    /**
     * A null server reply becomes an empty UserDetailResult, so this method never returns null.
     */
    public UserDetailResult fetchRemote() {
        UserDetailResult result = dataSource.getUserDetail(String.valueOf(userId));
        return (result == null) ? new UserDetailResult() : result;
    }

    /**
     * A non-static inner class, so it can call the enclosing task's private save methods on the
     * result it holds.
     */
    private class SyncTask extends SimpleProcess<Void> {

        private UserDetailResult result;

        public SyncTask(UserDetailResult result) {
            this.result = result;
        }

        public Void call() throws InterruptedException {
            saveUser(result);
            saveDepartments(result);
            saveDepartmentMembers(result);
            return null;
        }

        @Override
        public Void doProcess() throws InterruptedException {
            return call();
        }

    }
}
