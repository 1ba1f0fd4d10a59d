/*
 * Lists the departments from a DepartmentsResult as ContactItem rows, led by one header row. Items
 * are built once in the constructor. Each department is given UI contact type 11 before it is
 * wrapped, and the first and last departments are flagged.
 */
package cn.norvavio.work.contact.adapter2;

import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;

import android.content.Context;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.result.DepartmentsResult;

import java.util.ArrayList;
import java.util.List;

public class ContactRoleAdapter extends BaseContactAdapter {

    private DepartmentsResult loader;
    private List<ContactItem> contactItems;

    public ContactRoleAdapter(ResultBase2 result, Context context) {
        super(context);
        contactItems = new ArrayList();
        loader = (DepartmentsResult) result;
        buildItems();
    }

    private void buildItems() {
        // Without data the list stays empty, and not even the header row is added.
        if(hasData()) {
            ContactRoleAdapter.HeaderItem header = new ContactRoleAdapter.HeaderItem();
            contactItems.add(header);
            for(int jobIndex = 0; jobIndex < loader.getDepartments().size(); ++jobIndex) {
                Department2 department = (Department2) loader.getDepartments().get(jobIndex);
                // This changes the department object taken from the result list itself.
                department.setUiContactType(11);
                ContactItem item = new ContactItem(department);
                if(jobIndex == 0) {
                    item.setFirst(true);
                }

                if(jobIndex == loader.getDepartments().size() - 1) {
                    item.setLast(true);
                }

                contactItems.add(item);
            }
        }
    }

    public ContactItem getItem(int position) {
        return contactItems != null && contactItems.size() > 0?contactItems.get(position):null;
    }

    public boolean hasData() {
        return loader != null && loader.hasData();
    }

    public int getCount() {
        return contactItems != null?contactItems.size():0;
    }

    /**
     * A header row with no contact. Only its UI contact type, 8, is overridden, so its other
     * getters return ContactItem's fallbacks.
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
