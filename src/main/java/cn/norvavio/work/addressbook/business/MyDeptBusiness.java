/*
 * Department page for the user's own department. Its path entry shows the company name from
 * AddressBookSettings when one is set. Its group id comes from the settings' root department
 * instead of the path entry, so every request in SubDeptBusiness uses that id.
 */
package cn.norvavio.work.addressbook.business;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.prefs.AddressBookSettings;
import cn.norvavio.work.addressbook.ui.widget.PathItem;

public class MyDeptBusiness extends SubDeptBusiness{

public MyDeptBusiness(ContactListView view, PathItem position, BaseBusiness next) {
    super(view, position, next);
}

public MyDeptBusiness(ContactListView view, String id, String name, BaseBusiness next) {
    super(view, id, name, next);
    String companyName = AddressBookSettings.getInstance().getCompanyName();
    // Keeps the caller's name when the stored company name is null or empty.
    if (!TextUtils.isEmpty(companyName)) {
        name = companyName;
    }
    scrollPosition.displayName = name;
}

@Override
public BaseBusiness createFor(ContactListView view) {
    return  new MyDeptBusiness(view, scrollPosition, nextBusiness);
}
@Override
public boolean equals(Object obj) {
    return obj == this || obj instanceof MyDeptBusiness;
}
@Override
protected String getGroupId() {
    return AddressBookSettings.getInstance().getRootDepartment();
}

}
