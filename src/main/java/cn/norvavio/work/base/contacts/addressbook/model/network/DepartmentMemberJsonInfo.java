package cn.norvavio.work.base.contacts.addressbook.model.network;

/**
 * The extra member fields kept as JSON in a company member's json_info column: the employee id.
 */
public class DepartmentMemberJsonInfo {

    private String employeeId;

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }
}
