/*
 * Fetches one page of departments under a given department id, blocking the calling thread, and
 * returns the result from doProcess. execute checks the cancel flag before and after the request.
 * A cancelled task throws InterruptedException instead of returning. Surviving results have their
 * names and paths decoded, and each non-empty name gets a match mask. The result's flag carries
 * the withChildren choice back to whoever consumes it.
 */
package cn.norvavio.work.addressbook.search;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.DepartmentNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.util.EscapeUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class DepartmentSearchTask implements Process {

    private AtomicBoolean canceled = new AtomicBoolean(false);

    private String departmentId;
    /**
     * Public field. It is used directly for the department request, while match masks come from
     * the repository's shared API instead.
     */
    public AddressBookApi api;
    private int page = 0;
    private int pageSize = 0;
    private boolean withChildren = false;

    public DepartmentSearchTask(boolean withChildren, String departmentId, AddressBookApi api, int page, int pageSize) {
        this.api = api;
        this.departmentId = departmentId;
        this.page = page;
        this.pageSize = pageSize;
        this.withChildren = withChildren;
    }

    /**
     * The parameters shadow the fields, but execute always passes the fields.
     */
    private DepartmentNodeListResult requestDepartments(int page, int pageSize) {
        return api.searchDepartments(departmentId, page, pageSize);
    }

    private void sanitizeDepartments(DepartmentNodeListResult result) {
        if (result == null || result.getDepartmentNodes() == null) return;
        for (DepartmentNode department : result.getDepartmentNodes()) {
            String name = EscapeUtils.unescapeEntities(department.getName());
            department.setName(name);
            String pathName = EscapeUtils.unescapeEntities(department.getPathName());
            department.setPathName(pathName);

            if (!TextUtils.isEmpty(name)) {
                // The mask is built from departmentId and the decoded name, not from a typed
                // keyword. pathName is decoded but gets no mask.
                String matchStr = AddressBookRepository.getInstance().getApi().getMatchMask(departmentId, name, true);
                department.setMatchStr(matchStr);
            }
        }
    }

    /**
     * Reporting cancel as InterruptedException lets doProcess's caller handle it the same way as a
     * thread interrupt.
     */
    private void checkCanceled() throws InterruptedException {
        if (canceled.get()) {
            throw new InterruptedException("thread has been canceled");
        }
    }

    public DepartmentNodeListResult execute() throws InterruptedException {
        checkCanceled();
        DepartmentNodeListResult result = requestDepartments(page, pageSize);
        // result must be non-null here, since setFlag is called on it before any check.
        result.setFlag(withChildren);
        // A response that arrives after cancel is thrown away before time is spent sanitizing it.
        checkCanceled();
        sanitizeDepartments(result);
        return result;
    }

    public void onDone(DepartmentNodeListResult result) {

    }

    @Override
    public void onResult(Object result) {
        onDone((DepartmentNodeListResult) result);
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }
}
