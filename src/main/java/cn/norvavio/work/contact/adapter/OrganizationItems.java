/*
 * Lays out a department's contents as up to three header-and-list pairs, in the order
 * sub-companies, sub-departments, then department members. A pair is added only when its list is
 * non-empty. Each header section starts with the shared PlaceholderItem (UI type 8, drawn by
 * DividerHolder), followed by a ContactGroupItem title. The member header also carries
 * SearchFilter entries built from the members, with the tag type chosen by mapListType from the
 * page type. The constructor therefore sets groupType before calling buildSections, because the
 * member header reads it.
 */
package cn.norvavio.work.contact.adapter;

import cn.norvavio.work.contact.R;
import android.content.Context;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.widget.adapter.DataProvider;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;
import cn.norvavio.work.contact.adapter2.BaseContactAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.selection.ContactGroupItem;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.database.beans.ContactTag;
import cn.norvavio.work.contact.database.beans.Department2;
import cn.norvavio.work.contact.loaders.request.result.DepartmentMembersResult;
import cn.norvavio.work.contact.search.SearchFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OrganizationItems extends BaseContactAdapter implements DataProvider<BaseContactAdapter, DataSource> {
  /**
   * One instance is reused as the leading row of every header section.
   */
  private ContactItem placeholderItem = new PlaceholderItem();
  private boolean membersExpanded;
  private DepartmentMembersResult loader;
  private int groupType;

  public OrganizationItems(ResultBase2 loader, Context context, boolean expanded, Placeholder placeHolder, int pageType) {
    super(context);
    this.loader = (DepartmentMembersResult) loader;
    this.membersExpanded = expanded;
    this.contactListener = placeHolder;
    mapListType(pageType);
    buildSections();
  }

  /**
   * Type 0 yields one filter per contact, with the contact id as item id. Any other type yields
   * one filter per tag whose id equals that type, with the tag name as item id. For example, a
   * contact with tags of ids 1, 2 and 1 gives two filters for type 1. In both cases the group id,
   * keyword and parent id come from the contact's id, nickname and portrait.
   */
  private List<SearchFilter> collectContactItems(Collection<BaseContact> dataList, int type) {
    ArrayList<SearchFilter> filters = new ArrayList<SearchFilter>();
    if (type == 0) {
      for (BaseContact contact : dataList) {
        filters.add(SearchFilter.builder(type).setGroupId(contact.getContactId()).setKeyword(contact.getNickname()).setParentId(contact.getPortrait()).setItemId(contact.getContactId()).build());
      }
    } else {
      for (BaseContact contact : dataList) {
        for (ContactTag tag : contact.getDatas()) {
          if (tag.getId() == type) {
            String name = tag.getName();
            filters.add(SearchFilter.builder(type).setGroupId(contact.getContactId()).setKeyword(contact.getNickname()).setParentId(contact.getPortrait()).setItemId(name).build());
          }
        }
      }
    }
    return filters;
  }

  private void addSectionHeader(String title) {
    List<Contact2> _items = new ArrayList<Contact2>();
    _items.add(placeholderItem);
    ContactGroupItem headerItem = new ContactGroupItem(title);
    _items.add(headerItem);

    ContactDataSource section = new ContactDataSource(_items);

    items.add(section);
  }

  /**
   * isExist is passed to the header unchanged; buildSections supplies the expanded flag from the
   * constructor.
   */
  private void addSectionWithDivider(String title, boolean isExist) {
    List<Contact2> _items = new ArrayList<Contact2>();
    _items.add(placeholderItem);
    ContactGroupItem headerItem = new ContactGroupItem(title, isExist);
    headerItem.setContacts(getContactItems(groupType));
    // The count is the index the members section is about to take. For example, if items holds
    // only the two earlier pairs, it has 4 sections, so the count is 5, this header goes to index
    // 4 and the members to index 5.
    headerItem.setCount(items.size() + 1);
    _items.add(headerItem);

    ContactDataSource section = new ContactDataSource(_items);

    items.add(section);
  }

  private void buildSections() {
    // Each list counts only when it is non-null and non-empty, so an empty list adds neither its
    // header nor its list section.
    boolean isSubCom = loader.getSubCompanies() != null && loader.getSubCompanies().size() > 0;
    boolean isSubDep = loader.getSubDepartments() != null && loader.getSubDepartments().size() > 0;
    boolean isDepMember = loader.getDepartmentMembers() != null && loader.getDepartmentMembers().size() > 0;

    if (isSubCom) {
      addSectionHeader(getString(R.string.contact_sub_company));
      List<Department2> list = loader.getSubCompanies();
      List<Contact2> _items = new ArrayList<Contact2>();
      _items.addAll(list);
      ContactDataSource section = new ContactDataSource(_items);
      items.add(section);
    }
    if (isSubDep) {
      addSectionHeader(getString(R.string.contact_sub_department));
      List<Department2> list = loader.getSubDepartments();
      List<Contact2> _items = new ArrayList<Contact2>();
      _items.addAll(list);

      ContactDataSource section = new ContactDataSource(_items);
      items.add(section);
    }
    if (isDepMember) {
      addSectionWithDivider(getString(R.string.contact_department_member), membersExpanded);
      List<BaseContact> list = loader.getDepartmentMembers();
      List<Contact2> _items = new ArrayList<Contact2>();
      _items.addAll(list);
      ContactDataSource section = new ContactDataSource(_items);
      items.add(section);
    }
  }

  /**
   * Page type 0 or 3 maps to tag type 0, 1 maps to 2, and 2 maps to 1. Any other page type leaves
   * groupType at its default of 0, since this runs once, from the constructor.
   */
  private void mapListType(int type) {
    switch (type) {
      case 0:
      case 3:
        groupType = 0;
        break;
      case 1:
        groupType = 2;
        break;
      case 2:
        groupType = 1;
        break;
    }
  }

  public List<SearchFilter> getContactItems(int type) {
    return collectContactItems(getContacts(), type);
  }

  public Collection<BaseContact> getContacts() {
    return loader != null ? loader.getDepartmentMembers() : null;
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

  /**
   * Static, with a null contact; it reports UI type 8, which ContactItemFactory maps to
   * DividerHolder.
   */
  public static class PlaceholderItem extends ContactItem {
    public PlaceholderItem() {
      super(null);
    }

    @Override
    public int getUIContactType() {
      return 8;
    }
  }
}
