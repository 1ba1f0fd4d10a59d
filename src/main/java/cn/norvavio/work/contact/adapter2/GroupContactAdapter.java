/*
 * Lays out one department's contents from a DepartmentMembersResult as up to three sections:
 * sub-companies, sub-departments and members. Each non-empty section adds the shared header row,
 * then a SectionItem carrying the section's title string, then one ContactItem per entry with the
 * last one flagged. The members section's title row is expandable when showMembers is true, and
 * that decides isHeader on that row. Items are built once in the constructor.
 */
package cn.norvavio.work.contact.adapter2;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.contact.R;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.database.beans.ContactTag;
import cn.norvavio.work.contact.loaders.request.result.DepartmentMembersResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupContactAdapter extends BaseContactAdapter {

    private DepartmentMembersResult loader;
    private ContactItem headerItem;
    private List<ContactItem> contactItems;
    private boolean showMembers;
    private HashMap<String, Integer> indexMap;

    /**
     * result must be a non-null DepartmentMembersResult, because buildItems reads it without a
     * null check.
     */
    public GroupContactAdapter(ResultBase2 result, Context context, boolean showMembers) {
        super(context);
        // One HeaderItem instance is added before each section, so the same object can appear up
        // to three times in contactItems.
        headerItem = new GroupContactAdapter.HeaderItem();
        contactItems = new ArrayList();
        indexMap = new HashMap();
        loader = (DepartmentMembersResult) result;
        this.showMembers = showMembers;
        buildItems();
    }

    /**
     * Example: two sub-companies, no sub-departments and one member give 7 rows: header, title,
     * company, company (last), header, title, member (last).
     */
    private void buildItems() {
        // A null or empty list skips its whole section, header and title included.
        boolean hasSubCompanies = loader.getSubCompanies() != null && loader.getSubCompanies().size() > 0;
        boolean hasSubDepartments = loader.getSubDepartments() != null && loader.getSubDepartments().size() > 0;
        boolean hasMembers = loader.getDepartmentMembers() != null && loader.getDepartmentMembers().size() > 0;
        if(hasSubCompanies){
            contactItems.add(headerItem);
            contactItems.add(new GroupContactAdapter.SectionItem(getString(R.string.contact_sub_company)));
            List subCompanies = loader.getSubCompanies();
            LogHelper.logDebug(FliedDef.NORMAL, "下属公司："+subCompanies.size());
            for (int i = 0; i < subCompanies.size(); i++) {
                ContactItem ci = new ContactItem((Contact2) subCompanies.get(i));
                if (i >= subCompanies.size() - 1) {
                    ci.setLast(true);
                }
                contactItems.add(ci);
            }
        }
        if(hasSubDepartments) {
            contactItems.add(headerItem);
            contactItems.add(new GroupContactAdapter.SectionItem(getString(R.string.contact_sub_department)));
            List subDepartments = loader.getSubDepartments();
            LogHelper.logDebug(FliedDef.NORMAL, "下级部门："+subDepartments.size());
            for (int i = 0; i < subDepartments.size(); i++) {
                ContactItem ci = new ContactItem((Contact2) subDepartments.get(i));
                if (i >= subDepartments.size() - 1) {
                    ci.setLast(true);
                }
                contactItems.add(ci);
            }
        }
        // classIndex counts the members already added, so the last one can be flagged.
        int classIndex = 0;
        if(hasMembers) {
            contactItems.add(headerItem);
            // Only this section's title can be expandable; the other two use the one-argument
            // constructor, so isHeader returns false for them.
            contactItems.add(new GroupContactAdapter.SectionItem(getString(R.string.contact_department_member), showMembers));
            List<BaseContact> departMembers = loader.getDepartmentMembers();
            for (BaseContact contact : departMembers) {
                ContactItem item = new ContactItem(contact);
                if(classIndex >= departMembers.size() - 1) {
                    item.setLast(true);
                }
                contactItems.add(item);
                // the member's data entries are walked without being used
                for (ContactTag tag : contact.getDatas()) {
                }
                ++classIndex;
            }
        }
    }

    public ContactItem getItem(int position) {
        // position must be within 0..getCount()-1, or List.get throws IndexOutOfBoundsException.
        return contactItems.get(position);
    }

    public int getCount() {
        return contactItems != null?contactItems.size():0;
    }

    /**
     * A section title row with no contact: getNickname returns the title, isFirst is always true
     * and the UI contact type is 7.
     */
    class SectionItem extends ContactItem {
        String title;
        boolean expandable = false;

        public SectionItem(String title) {
            super((Contact2)null);
            this.title = title;
        }

        public SectionItem(String title, boolean expandable) {
            super((Contact2)null);
            this.title = title;
            this.expandable = expandable;
        }

        public boolean isFirst() {
            return true;
        }

        public boolean isHeader() {
            return expandable;
        }

        public String getNickname() {
            return title;
        }

        public int getUIContactType() {
            return 7;
        }
    }

    /**
     * A separator row with UI contact type 8 and no contact.
     */
    class HeaderItem extends ContactItem {
        public HeaderItem() {
            super((Contact2)null);
        }

        public int getUIContactType() {
            return 8;
        }
    }
}
