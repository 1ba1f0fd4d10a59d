/*
 * Builds the sections of a user detail screen, shaped by which fields a ContactFieldFilter allows.
 * buildDetails fills one shared node list per section through the add helpers, wraps it in a
 * SearchResultAdapter and clears it before the next section. The result is four sections, or five
 * when isNeedAvatar adds a spacer section. Each helper adds at most one node, with a
 * string-resource title where it is a field, and a UI type. Dividers appear only after sections
 * that received rows.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SpaceNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;
import cn.norvavio.work.base.setttings.ContactFieldFilter;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;

public class UserDetailBuilder {

    /**
     * filter must be non-null, since every field helper calls it. isNeedAvatar also sets the phone
     * rows' UI type and adds the chat section.
     */
    public static List<DataSource> buildDetails(boolean isNeedAvatar, ContactFieldFilter filter) {
        List<DataSource> dataSources = new ArrayList<>();

        List<AddressBookNode> nodes = new ArrayList<>();
        UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
        userDetailItemNode.setUIType(209);
        // The top section is built from a single separator node with UI type 209.
        addDetailSeparator(nodes);
        SearchResultAdapter top = new SearchResultAdapter(nodes);
        // The same list object is passed to every SearchResultAdapter here; it is cleared after
        // each wrap and filled again for the next section.
        nodes.clear();

        addEmail(filter, nodes);
        addPhone(isNeedAvatar, filter, nodes);

        addExtPhone(isNeedAvatar, filter, nodes);
        addAddress(filter, nodes);
        SearchResultAdapter phone = new SearchResultAdapter(nodes);

        // A divider opens the contact section only when the phone section got rows; with no email,
        // phones or address allowed, the list is already empty and the contact section starts with
        // its first field.
        if (!nodes.isEmpty()) {
            nodes.clear();
            addDivider(nodes);
        }
        addEmployeeId(filter, nodes);
        addSex(filter, nodes);
        addJobTitle(filter, nodes);
        addDepartment(filter, nodes);
        SearchResultAdapter contact = new SearchResultAdapter(nodes);
        SearchResultAdapter chat = null;
        if (isNeedAvatar) {
            nodes.clear();
            // Passing true means the chat section always gets exactly one SpaceNode.
            addSpace(true, nodes);
            chat = new SearchResultAdapter(nodes);
        }
        // With an avatar, the space node makes the bottom divider appear. Without one, the list
        // still holds the contact section, so a filter that allows no field at all leaves the
        // bottom section empty.
        if (!nodes.isEmpty()) {
            nodes.clear();
            addDivider(nodes);
        }
        SearchResultAdapter bottom = new SearchResultAdapter(nodes);
        // The order is fixed as top, phone, contact, optional chat, then bottom, giving 4 or 5
        // entries.
        dataSources.add(top);
        dataSources.add(phone);
        dataSources.add(contact);
        if (isNeedAvatar) {
            dataSources.add(chat);
        }
        dataSources.add(bottom);
        return dataSources;
    }

    private static void addEmail(ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasEmail()) {
            UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
            userDetailItemNode.setItemContentTitle(BaseApplication.getInstance().getResources().getString(R.string.addressbook_userdetailitem_email));
            userDetailItemNode.setUIType(207);
            nodes.add(userDetailItemNode);
        }
    }

    private static void addDetailSeparator(List<AddressBookNode> nodes) {
        UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
        userDetailItemNode.setUIType(209);
        nodes.add(userDetailItemNode);
    }

    /**
     * The phone row uses UI type 207 like the other fields when isNeedAvatar is true, and 210
     * otherwise; addExtPhone follows the same rule.
     */
    private static void addPhone(boolean isNeedAvatar, ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasPhoneNumber()) {
            UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
            userDetailItemNode.setItemContentTitle(BaseApplication.getInstance().getResources().getString(R.string.addressbook_phone));
            if (isNeedAvatar) {
                userDetailItemNode.setUIType(207);
            } else {
                userDetailItemNode.setUIType(210);
            }
            nodes.add(userDetailItemNode);
        }
    }

    /**
     * Adds nothing when the flag is false.
     */
    private static void addSpace(boolean isNeedAvatar, List<AddressBookNode> nodes) {
        if (isNeedAvatar) {
            SpaceNode spaceNode = new SpaceNode();
            nodes.add(spaceNode);
        }
    }

    private static void addAddress(ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasAddress()) {
            UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
            userDetailItemNode.setItemContentTitle(BaseApplication.getInstance().getResources().getString(R.string.addressbook_address));
            userDetailItemNode.setUIType(207);
            nodes.add(userDetailItemNode);
        }
    }

    private static void addDivider(List<AddressBookNode> nodes) {
        UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
        userDetailItemNode.setUIType(206);
        nodes.add(userDetailItemNode);
    }

    private static void addExtPhone(boolean isNeedAvatar, ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasExtPhoneNumber()) {
            UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
            userDetailItemNode.setItemContentTitle(BaseApplication.getInstance().getResources().getString(R.string.addressbook_ext_phone));
            if (isNeedAvatar) {
                userDetailItemNode.setUIType(207);
            } else {
                userDetailItemNode.setUIType(210);
            }
            nodes.add(userDetailItemNode);
        }
    }

    private static void addEmployeeId(ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasEmployeeId()) {
            UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
            userDetailItemNode.setItemContentTitle(BaseApplication.getInstance().getResources().getString(R.string.addressbook_employeeid));
            userDetailItemNode.setUIType(207);
            userDetailItemNode.setContent("");
            nodes.add(userDetailItemNode);
        }
    }

    /**
     * Unlike the other rows, this is a DepartmentNode marked as both first and last, with UI type
     * 203.
     */
    private static void addDepartmentDivider(List<AddressBookNode> nodes) {
        DepartmentNode departmentNode = new DepartmentNode();
        departmentNode.setFirst(true);
        departmentNode.setLast(true);
        departmentNode.setUIType(203);
        nodes.add(departmentNode);
    }

    private static void addSex(ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasSex()) {
            UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
            userDetailItemNode.setItemContentTitle(BaseApplication.getInstance().getString(R.string.addressbook_sex));
            userDetailItemNode.setUIType(207);
            nodes.add(userDetailItemNode);
        }
    }

    private static void addJobTitle(ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasTitle()) {
            UserDetailItemNode userDetailItemNode = new UserDetailItemNode();
            userDetailItemNode.setItemContentTitle(BaseApplication.getInstance().getResources().getString(R.string.addressbook_title));
            userDetailItemNode.setUIType(207);
            nodes.add(userDetailItemNode);
        }
    }

    /**
     * The department field adds that department node rather than a titled detail row.
     */
    private static void addDepartment(ContactFieldFilter filter, List<AddressBookNode> nodes) {
        if (filter.hasDept()) {
            addDepartmentDivider(nodes);
        }
    }

}
