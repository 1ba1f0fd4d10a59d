/*
 * Builds a top section of shortcut rows. When messaging is enabled and contacts exist, it follows
 * that with a spacer, a recent-people header, the cached contacts and the recent contacts from a
 * RecentContactsResult. Company settings decide whether the structure and discussion rows appear,
 * and the constructor's type decides whether the multi-session row does. Each shortcut row is a
 * small ContactItem subclass with a null contact that takes its nickname from a string resource
 * and reports a UI type ContactItemFactory draws with StructureHolder. The spacer reports 8, which
 * is drawn as a divider. The whole build runs once from the constructor.
 */
package cn.norvavio.work.contact.adapter;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.util.Log;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.widget.adapter.DataProvider;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;
import cn.norvavio.work.contact.adapter2.BaseContactAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.selection.ContactGroupItem;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;

import java.util.ArrayList;
import java.util.List;

public class RecentContactItems extends BaseContactAdapter implements DataProvider<BaseContactAdapter, DataSource> {
  private List<ContactItem> cachedContacts;

  private RecentContactsResult loader;
  private List<Contact2> rows = new ArrayList<Contact2>();
  /**
   * Holds the constructor's type and is read only by the type checks in buildItems.
   */
  private int position = -1;

  public RecentContactItems(ResultBase2 loader, Context context, int type, Placeholder contactListener) {
    super(context);
    position = type;
    this.loader = (RecentContactsResult) loader;
    this.contactListener = contactListener;
    buildItems();
  }

  private void buildItems() {

    // Rows are added in display order: structure, multi-session, discussion, then marked contacts,
    // the only row added in every case.
    if (CompanySettingsUtils.getInstance().isStructureEnabled()) {
      rows.add(new StructureItem(null));
    }

    if (isRecentType(position) || isStructureType(position) || isRootType(position)) {
      // The row's multi-session flag is true only when the position is the structure type.
      rows.add(new MultiSessionItem(null, isStructureType(position)));
    }

    if (CompanySettingsUtils.getInstance().isMessagingEnabled()) {
      rows.add(new DiscussionItem(null));
    }
    
    rows.add(new MarkedContactsItem(null));

    // rows is reused for every section below and is cleared before each refill.
    ContactDataSource structureSource = new ContactDataSource(rows);
    structureSource.setPosition(0);
    items.add(structureSource);

    boolean hasRecentOne = loader != null && loader.hasData();
    boolean hasCached = cachedContacts != null && cachedContacts.size() != 0;

    // The recent block needs messaging enabled plus either loaded recent contacts or a non-empty
    // cache; otherwise items ends after the shortcut section.
    if ((hasRecentOne || hasCached) && CompanySettingsUtils.getInstance().isMessagingEnabled()) {
      rows.clear();
      rows.add(new TopSpacerItem(null));

      ContactDataSource spacerSource = new ContactDataSource(rows, 8);
      items.add(spacerSource);

      rows.clear();
      rows.add(new ContactGroupItem(getString(R.string.contact_recent_people)));
      ContactDataSource categorySource = new ContactDataSource(rows, 7);
      items.add(categorySource);

      rows.clear();
      // The first cached contact is flagged first, and the last is flagged last only when no
      // loaded recent contacts follow. For example, with a cache of 3 and no loader data, index 0
      // is first and index 2 is last.
      if (cachedContacts != null && cachedContacts.size() > 0) {
        cachedContacts.get(0).setFirst(true);

        if (loader == null || !loader.hasData()) {
          cachedContacts.get(cachedContacts.size() - 1).setLast(true);
        }
        rows.addAll(cachedContacts);
      }
      ContactDataSource cachedSource = new ContactDataSource(rows);
      cachedSource.setPosition(0);
      items.add(cachedSource);

      rows.clear();
      // Recent contacts are wrapped without first or last flags, and each one's contact type, UI
      // type and nickname is logged under the RecentDataLoader tag.
      if (loader != null) {
        int size = loader.getRecentContacts().size();
        for (int i = 0; i < size; i++) {
          BaseContact contact = loader.getRecentContacts().get(i);
          Log.d("RecentDataLoader", "contractType:" + contact.getContactType() + "|uitype:" + contact.getUIContactType() + "| name:" + contact.getNickname());

          ContactItem item = new ContactItem(contact);
          rows.add(item);
        }
      }

      ContactDataSource recentSource = new ContactDataSource(rows);
      recentSource.setPosition(0);
      items.add(recentSource);
    }
  }

  @Override
  public ContactItem getItem(int i) {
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

  class TopSpacerItem extends ContactItem {

    public TopSpacerItem(Contact2 base) {
      super(base);
    }

    /**
     * The spacer always reports itself as first, whatever flags were set on it.
     */
    @Override
    public boolean isFirst() {
      return true;
    }

    @Override
    public int getUIContactType() {
      return 8;
    }
  }

  /**
   * Reports UI type 12, drawn by StructureHolder, with a label from a string resource in place of
   * a contact name.
   */
  class MarkedContactsItem extends ContactItem {
    public MarkedContactsItem(Contact2 base) {
      super(base);
    }

    @Override
    public String getNickname() {
      return getString(R.string.contact_marked_contacts);
    }

    @Override
    public int getUIContactType() {
      return 12;
    }
  }

  class MultiSessionItem extends ContactItem {

    public MultiSessionItem(Contact2 base, boolean isChecked) {
      // The field initializer below runs before this constructor body, so multiSession keeps the
      // isChecked value instead of being reset to false.
      super(base);
      multiSession = isChecked;
    }

    boolean multiSession = false;

    @Override
    public String getNickname() {
      return getString(R.string.contact_multi_sessions);
    }

    @Override
    public int getUIContactType() {
      return 5;
    }
  }

  class DiscussionItem extends ContactItem {
    public DiscussionItem(Contact2 base) {
      super(base);
    }

    @Override
    public String getNickname() {
      return getString(R.string.contact_discussion);
    }

    @Override
    public int getUIContactType() {
      return 13;
    }
  }

  class StructureItem extends ContactItem {

    public StructureItem(Contact2 base) {
      super(base);
    }

    @Override
    public String getNickname() {
      return getString(R.string.contact_structure);
    }

    @Override
    public int getUIContactType() {
      return 3;
    }
  }
}
