/*
 * Turns the recent contacts from a RecentContactsResult into a single contact section tagged with
 * position 4, flagging the first and last rows. The constructor stores the loader and the shared
 * placeholder, then builds at once. When isLoaded is false no section is added and getCount stays
 * 0.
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
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;

import java.util.ArrayList;
import java.util.List;

public class ContactListItems extends BaseContactAdapter implements DataProvider<BaseContactAdapter, DataSource> {
  private RecentContactsResult loader;
  private List<Contact2> rows = new ArrayList<Contact2>();

  public ContactListItems(ResultBase2 loader, Context context, Placeholder contactListener) {
    super(context);
    // The loader must be a RecentContactsResult, or the cast throws ClassCastException.
    this.loader = (RecentContactsResult) loader;
    this.contactListener = contactListener;
    buildContactItems();
  }

  private void buildContactItems() {
    if (!isLoaded()) {
      return;
    }

    int size = loader.getRecentContacts().size();
    for (int i = 0; i < size; i++) {
      // getRecentContacts is read again on every pass, so the loop relies on it returning the same
      // list whose size was taken above.
      BaseContact contact = loader.getRecentContacts().get(i);

      ContactItem item = new ContactItem(contact);
      if (i == 0) {
        item.setFirst(true);
      }
      // With one contact, index 0 is both first and last, since 0 >= size - 1.
      if (i >= size - 1) {
        item.setLast(true);
      }
      rows.add(item);
    }
    List<Contact2> _items = new ArrayList<Contact2>();
    // The section is given a separate list. rows keeps the rows for getCount.
    _items.addAll(rows);
    ContactDataSource contactSource = new ContactDataSource(_items);
    contactSource.setPosition(4);

    items.add(contactSource);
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
    return rows != null ? rows.size() : 0;
  }

  public boolean isLoaded() {
    return loader != null && loader.hasData();
  }
}
