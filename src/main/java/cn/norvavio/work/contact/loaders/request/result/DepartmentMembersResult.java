/*
 * Collects what a department view shows as a loader result: its sub-departments, sub-companies,
 * member contacts and parent chain. Departments are routed into sub-companies or sub-departments
 * by their UI contact type as they are added. Members can later be ordered by nickname with
 * sortMembers. Each list is created lazily by its getter, so callers that add through the getters
 * never see null. hasData, copy and clear test the raw fields instead.
 */
package cn.norvavio.work.contact.loaders.request.result;

import android.text.TextUtils;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.pinyin.PinyinConverter;
import cn.norvavio.work.contact.database.PinyinIndexBuilder;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.database.beans.Department2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DepartmentMembersResult extends BaseResult {

    private List<Department2> subDepartments;
    private List<BaseContact> departmentMembers;
    private List<Department2> parentDepartments;
    private List<Department2> subCompanies;

    /**
     * Orders departments by ascending sync time, using the long difference cast to int as the
     * result.
     */
    private Comparator departmentComparator = new Comparator() {
        public int compareDepartments(Department2 lhs, Department2 rhs) {
            return (int) (lhs.getSyncTime() - rhs.getSyncTime());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareDepartments((Department2) lhs, (Department2) rhs);
        }
    };
    private Comparator memberComparator = new Comparator() {
        public int compareMembers(BaseContact lhs, BaseContact rhs) {

            // Members with an empty nickname sort first and compare equal to each other. For
            // example, an empty nickname against "Li" gives -1, and "Li" against an empty one
            // gives 1.
            int res = -1;
            String lhsFisrs = lhs.getNickname();
            String rhsFisrs = rhs.getNickname();

            if (TextUtils.isEmpty(lhsFisrs)) {
                res = TextUtils.isEmpty(rhsFisrs) ? 0 : -1;
            } else if (TextUtils.isEmpty(rhsFisrs)) {
                res = 1;
            } else {
                boolean m1 = PinyinIndexBuilder.matchesPolyphone(lhsFisrs);
                boolean m2 = PinyinIndexBuilder.matchesPolyphone(rhsFisrs);
                if (m1 != m2) {
                    // 只有一个符合时，符合的排在前面; 否则按拼音或原文排序
                    res = m1 ? -1 : 1;
                } else {
                    String p1;
                    String p2;
                    // When both nicknames match, only the first pinyin reading of each one's first
                    // character is compared, so two names sharing that reading compare equal
                    // whatever follows. When neither matches, the whole nicknames are compared as
                    // strings.
                    if (m1) {
                        p1 = PinyinConverter.getInstance().toPinyin(lhsFisrs.charAt(0))[0];
                        p2 = PinyinConverter.getInstance().toPinyin(rhsFisrs.charAt(0))[0];
                    } else {
                        p1 = lhsFisrs;
                        p2 = rhsFisrs;
                    }
                    res = p1.compareTo(p2);
                }
            }
            return res;
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareMembers((BaseContact) lhs, (BaseContact) rhs);
        }
    };

    public void addMember(BaseContact member) {
        if (member != null) {
            getDepartmentMembers().add(member);
        }
    }

    /**
     * A null department is ignored, and any type other than 1 lands in sub-departments.
     */
    public void addDepartment(Department2 department) {
        if (department != null) {
            // 类型1为子公司
            if (department.getUIContactType() == 1) {
                getSubCompanies().add(department);
            } else {
                getSubDepartments().add(department);
            }
        }
    }

    public void setParentDepartments(List<Department2> parentDepartments) {
        this.parentDepartments = parentDepartments;
    }

    /**
     * Parent departments are left out, so a result holding only a parent chain reports no data.
     */
    @Override
    public boolean hasData() {
        return (subDepartments != null && subDepartments.size() > 0)
                || (departmentMembers != null && departmentMembers.size() > 0)
                || (subCompanies != null && subCompanies.size() > 0);
    }

    /**
     * Lists are copied shallowly into new lists that share the contact and department objects.
     * When hasData is false nothing is copied, not even a non-empty parent chain.
     */
    public DepartmentMembersResult copy() {

        DepartmentMembersResult res = copyFieldsTo(new DepartmentMembersResult());
        if (hasData()) {
            if (subCompanies != null) {
                res.subCompanies= new ArrayList<Department2>(subCompanies);
            }
            if (subDepartments != null) {
                res.subDepartments = new ArrayList<Department2>(subDepartments);
            }
            if (departmentMembers != null) {
                res.departmentMembers = new ArrayList<BaseContact>(departmentMembers);
            }
            if (parentDepartments != null) {
                res.parentDepartments = new ArrayList<Department2>(parentDepartments);
            }
        }
        return res;
    }

    /**
     * Empties the lists in place rather than dropping them. setParentDepartments stores the
     * caller's list, so clearing also empties that list for the caller. Nothing happens when
     * hasData is false.
     */
    @Override
    public void clear() {
        if (hasData()) {
            if (subCompanies != null) {
                subCompanies.clear();
            }
            if (subDepartments != null) {
                subDepartments.clear();
            }
            if (departmentMembers != null) {
                departmentMembers.clear();
            }
            if (parentDepartments != null) {
                parentDepartments.clear();
            }
        }
    }

    public List<Department2> getSubDepartments() {
        if (subDepartments == null) {
            subDepartments = new ArrayList<Department2>();
        }
        return subDepartments;
    }

    @Override
    public ResultBase2 duplicate() {
        return copy();
    }

    public List<Department2> getSubCompanies() {
        if (subCompanies == null) {
            subCompanies = new ArrayList<Department2>();
        }
        return subCompanies;
    }

    public List<BaseContact> getDepartmentMembers() {
        if (departmentMembers == null) {
            departmentMembers = new ArrayList<BaseContact>();
        }
        return departmentMembers;
    }

    /**
     * Unlike the other lists, this one is created as a LinkedList.
     */
    public List<Department2> getParentDepartments() {
        if (parentDepartments == null) {
            parentDepartments = new LinkedList<Department2>();
        }
        return parentDepartments;
    }

    /**
     * Sorts the member list in place with memberComparator, creating the list first if it is
     * absent.
     */
    public void sortMembers() {
        Collections.sort(getDepartmentMembers(), memberComparator);
    }

    @Override
    public String toString() {
        return "DepartmentMembersResult{" +
                "mSubCompanies=" + subCompanies +
                "mSubDepartments=" + subDepartments +
                ", mDepartmentMembers=" + departmentMembers +
                ", mParentDepartments=" + parentDepartments +
                "} " + super.toString();
    }

}
