/*
 * Fetches the child departments of one department from the server through the AddressBookApi
 * passed in, decodes their names, saves them to the local department table as a separate task, and
 * queues the response delta for that department through IncOperationUtils. doProcess is the
 * Process entry point and delegates to refreshDepartments. refreshDepartments returns the server
 * result as fetched, or null if the fetch threw. Saving is submitted through
 * TaskFactory.executeSilently and does not run inline.
 */
package cn.norvavio.work.addressbook.sync;

import android.annotation.SuppressLint;

import cn.norvavio.work.addressbook.database.DaoManager;
import cn.norvavio.work.addressbook.network.utils.IncOperationUtils;
import cn.norvavio.work.addressbook.task.SimpleProcess;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.addressbook.task.TaskFactory;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerDepartment;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentListResult;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.List;

/**
 * 从服务器获取部门数据并保存到本地数据库
 */
public class DepartmentRefreshProcess implements Process {

    /**
     * Id of the department whose children are requested; it is also the key the delta is queued
     * under.
     */
    private String deptId;
    private AddressBookApi contactsService;

    public DepartmentRefreshProcess(String parentId, AddressBookApi contactsService) {
        this.deptId = parentId;
        this.contactsService = contactsService;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return refreshDepartments();
    }

    /**
     * Exceptions from the fetch, the name conversion, the task submission or the delta queuing are
     * caught and printed, so nothing is thrown to the caller. A null result, or one with a null or
     * empty department list, skips both the save and the delta queuing but is still returned.
     */
    public DepartmentListResult refreshDepartments() {
        DepartmentListResult result = null;
        try {
            result = fetchDepartments();
            if (result != null && result.getDepartments() != null && !result.getDepartments().isEmpty()) {
                List<ServerDepartment> departments = result.getDepartments();
                // Names are decoded in place on the same objects that the save task receives, so
                // the database stores the decoded text.
                convertNames(departments);

                SaveDepartmentsTask saveTask = new SaveDepartmentsTask(departments);
                TaskFactory.executeSilently(saveTask);
                // Reached only after the save task has been submitted and only when at least one
                // department came back.
                IncOperationUtils.queueDepartmentsWaterLevel(deptId, result.getDelta());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void convertNames(List<ServerDepartment> departments) {
        for (ServerDepartment department : departments) {
            department.setName(EscapeUtils.unescapeEntities(department.getName()));
        }
    }

    @SuppressLint("LongLogTag")
    private DepartmentListResult fetchDepartments() throws Exception {
        return contactsService.getSubDepartments(deptId);
    }

    @Override
    public void cancel() {

    }

    public void onResult(DepartmentListResult result) {

    }

    @Override
    public void onResult(Object result) {
        onResult((DepartmentListResult) result);
    }

    /**
     * Runs the bulk save of the received departments as a SimpleProcess so that TaskFactory can
     * execute it; call and doProcess do the same work.
     */
    private class SaveDepartmentsTask extends SimpleProcess {

        private List<ServerDepartment> departments;

        public SaveDepartmentsTask(List<ServerDepartment> departmentList) {
            this.departments = departmentList;
        }

        public Void call() throws InterruptedException {
            DaoManager.getInstance().getDepartmentDao().saveAll(departments);
            return null;
        }

        @Override
        public Object doProcess() throws InterruptedException {
            return call();
        }
    }
}
