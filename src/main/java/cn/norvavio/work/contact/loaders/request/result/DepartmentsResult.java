/*
 * Holds a flat list of departments as a loader result, with the list created on the first add or
 * get.
 */
package cn.norvavio.work.contact.loaders.request.result;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.database.beans.Department2;

import java.util.ArrayList;
import java.util.List;

public class DepartmentsResult extends BaseResult{

    protected List<Department2> departments = null;

    public void addDepartment(Department2 department) {
        if (department != null) {
            getDepartments().add(department);
        }
    }

    @Override
    public boolean hasData() {
        return departments != null && departments.size() > 0;
    }

    /**
     * The copy gets its own list holding the same department objects. An empty or absent list
     * leaves the copy's list null.
     */
    public DepartmentsResult copy() {
        DepartmentsResult res = copyFieldsTo(new DepartmentsResult());
        if (hasData()) {
            res.departments = new ArrayList<Department2>(departments);
        }
        return res;
    }

    /**
     * Unlike the other list results, clear also drops the list, so the next getDepartments call
     * builds a new one.
     */
    @Override
    public void clear() {
        if (hasData()) {
            departments.clear();
            departments = null;
        }
    }

    public List<Department2> getDepartments() {
        if (departments == null) {
            departments = new ArrayList<Department2>();
        }
        return departments;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

    @Override
    public String toString() {
        return "DepartmentsResult{" +
                "departments=" + departments +
                "} " + super.toString();
    }

}
