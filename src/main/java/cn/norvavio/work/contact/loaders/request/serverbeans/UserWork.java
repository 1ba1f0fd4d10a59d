/*
 * Pairs one DepartmentMember with a list of Departments. Both setters store the references given,
 * so later changes to those objects show through the getters.
 */
package cn.norvavio.work.contact.loaders.request.serverbeans;

import cn.norvavio.work.base.NeededForReflection;

import java.util.List;

@NeededForReflection
public class UserWork
{
    private DepartmentMember      mDepartmentMember;
    /**
     * Null until setDepartments is called; the getter returns the same list object, not a copy.
     */
    private List<Department> mDepartments;
    
    public DepartmentMember getDepartmentMember() {
        return mDepartmentMember;
    }
    
    public List<Department> getDepartments() {
        return mDepartments;
    }
    
    public void setDepartmentMember(DepartmentMember mDepartmentMember) {
        this.mDepartmentMember = mDepartmentMember;
    }
    
    public void setDepartments(List<Department> mDepartments) {
        this.mDepartments = mDepartments;
    }
	
}
