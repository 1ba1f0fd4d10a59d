/*
 * Builds one section, tagged with position 2, from the departments of a DepartmentsResult,
 * flagging the first and last rows. Before wrapping, each Department2 is set to UI contact type
 * 11, which ContactItemFactory draws with UserContactHolder.
 */
package cn.norvavio.work.contact.adapter;

import android.content.Context;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.widget.adapter.DataProvider;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;
import cn.norvavio.work.contact.adapter2.BaseContactAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.result.DepartmentsResult;

import java.util.ArrayList;
import java.util.List;

public class GroupListItems extends BaseContactAdapter implements DataProvider<BaseContactAdapter, DataSource> {
  private DepartmentsResult loader;
  private List<Contact2> rows = new ArrayList<Contact2>();

  /**
   * Protected, so only subclasses and classes in this package, such as ContactItemFactory, can
   * build it; the result must be a DepartmentsResult or the cast throws ClassCastException.
   */
  protected GroupListItems(Context context, ResultBase2 result, Placeholder placeholder) {
    super(context);
    loader = (DepartmentsResult) result;
    this.contactListener = placeholder;
    buildGroupItems();
  }

  private void buildGroupItems() {
    if (!isLoaded()) {
      return;
    }

    for (int i = 0; i < loader.getDepartments().size(); i++) {
      Department2 department = loader.getDepartments().get(i);
      // The type is set on the Department2 the loader's list returns, not on the ContactItem
      // wrapper made next.
      department.setUiContactType(11);
      ContactItem item = new ContactItem(department);
      if (i == 0) {
        item.setFirst(true);
      }
      // A single department still gets both flags, since index 0 equals size - 1.
      if (i == loader.getDepartments().size() - 1) {
        item.setLast(true);
      }
      rows.add(item);
    }

    List<Contact2> _items = new ArrayList<Contact2>();
    // The section is given a separate list, filled from rows.
    _items.addAll(rows);
    ContactDataSource groupDataSource = new ContactDataSource(_items);
    groupDataSource.setPosition(2);
    items.add(groupDataSource);
  }

  public boolean isLoaded() {
    return loader != null && loader.hasData();
  }

  @Override
  public ContactItem getItem(int position) {
    return null;
  }

  @Override
  public List<DataSource> getItems() {
    return items;
  }

  @Override
  public int getCount() {
    return 0;
  }
}
