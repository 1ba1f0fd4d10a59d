/*
 * Builds the pieces a sectioned contact list needs: data providers that turn loader results into
 * DataSource sections, and a DelegateSectionAdapter whose rows are drawn by holders chosen from
 * each item's UI contact type. One FactoryConfig, made in the constructor, carries the listeners,
 * page type and selection limit, and is handed to every provider and holder that takes a config.
 * Each create or load method stores its new provider in the adapter field and returns that
 * provider's sections. The field therefore refers to the most recently built provider.
 */
package cn.norvavio.work.contact.adapter;

import android.content.Context;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.widget.adapter.DataProvider;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.base.widget.adapter.datasource.Placeholder;
import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;
import cn.norvavio.work.base.widget.adapter.sectioned.SectionedAdapter;
import cn.norvavio.work.contact.holder.DepartmentHolder;
import cn.norvavio.work.contact.holder.DividerHolder;
import cn.norvavio.work.contact.holder.LabelHolder;
import cn.norvavio.work.contact.holder.SessionHolder;
import cn.norvavio.work.contact.holder.StructureHolder;
import cn.norvavio.work.contact.holder.UserContactHolder;
import cn.norvavio.work.contact.holder.BaseContactHolder.ItemActionListener;
import cn.norvavio.work.contact.SelectFragment.SelectListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactItemFactory {
  /**
   * Null until the first create or load call, then the provider that call built.
   */
  private DataProvider adapter = null;
  private int pageType;
  private Placeholder config;
  private Set<String> uniqueKeys = new HashSet<String>();

  /**
   * type is the page type. maxSelected ends up in FactoryConfig.maxSelected.
   */
  public ContactItemFactory(ItemActionListener actionListener, SelectListener listener, int type,
      int maxSelected) {
    config = new FactoryConfig(actionListener, listener, type, maxSelected);
    pageType = type;
  }

  /**
   * Maps a view type, which the adapter's typeOf takes from Contact2.getUIContactType, to a new
   * renderer. Several types share one holder: for example 3, 5, 12 and 13 all use StructureHolder.
   * Any unlisted type, such as 2, 4 or 9, yields null.
   */
  public SectionItemRenderer createDelegate(int viewType) {
    SectionItemRenderer holder = null;
    switch (viewType) {
      case 0:
      case 1:
      case 11:
        holder = new UserContactHolder(config);
        break;
      case 3:
      case 5:
      case 12:
      case 13:
        holder = new StructureHolder(config);
        break;
      case 6:
        holder = new SessionHolder(config);
        break;
      case 7:
        holder = new LabelHolder(config);
        break;
      case 8:
        // DividerHolder is the only holder built without the shared config.
        holder = new DividerHolder();
        break;
      case 10:
        holder = new DepartmentHolder(config);
        break;
      default:
        holder = null;
    }
    return holder;
  }

  public DelegateSectionAdapter createAdapter(List<DataSource> ss) {
    // typeOf returns an int, and findHolder casts its Object argument back to Integer before
    // passing it to createDelegate, so a type createDelegate does not list makes findHolder return
    // null.
    SectionedAdapter adapter = new SectionedAdapter<DataSource, Contact2>() {
      @Override
      public int typeOf(DataSource section, Contact2 item) {
        return item.getUIContactType();
      }

      @Override
      public SectionItemRenderer findHolder(Object viewType) {
        return createDelegate((Integer) viewType);
      }
    };

    return new DelegateSectionAdapter<>(ss, adapter);
  }

  public List<DataSource> createTeamItems(Context context, ResultBase2 loaderResult) {
    adapter = new TeamListItems(loaderResult, context, config);
    return adapter.getItems();
  }

  public List<DataSource> loadTeamItems(Context context, ResultBase2 loaderResult) {
    // Builds a new TeamListItems exactly as createTeamItems does, so the loader result must be a
    // TeamListCache.
    adapter = new TeamListItems(loaderResult, context, config);
    return adapter.getItems();
  }

  public List<DataSource> createGroupItems(Context context, ResultBase2 loaderResult) {
    adapter = new GroupListItems(context, loaderResult, config);
    return adapter.getItems();
  }

  public List<DataSource> createContactItems(Context context, ResultBase2 loaderResult) {
    adapter = new ContactListItems(loaderResult, context, config);
    return adapter.getItems();
  }

  public List<DataSource> createChatroomList(Context context, ResultBase2 loaderResult, int type) {
    List<DataSource> sources = null;
    // Only type 6 builds a provider; any other type returns null and leaves the adapter field as
    // it was. The provider receives the factory's page type, while createChatroomItems passes its
    // own type argument instead.
    if (type == 6) {
      adapter = new ChatroomMemberItems(loaderResult, context, pageType);
      sources = adapter.getItems();
    }
    return sources;
  }

  public List<DataSource> createOrganizationItems(Context context, ResultBase2 loaderResult, int type) {
    // type > -1 becomes the member header's isExist flag, so 0 or more sets it and -1 clears it;
    // the page type decides which tag filters OrganizationItems collects.
    adapter = new OrganizationItems(loaderResult, context, type > -1, config, pageType);
    return adapter.getItems();
  }

  public List<DataSource> createRecentItems(Context context, ResultBase2 loaderResult, int type) {
    // type is the position RecentContactItems checks when deciding whether to show the
    // multi-session row.
    adapter = new RecentContactItems(loaderResult, context, type, config);
    return adapter.getItems();
  }

  public List<DataSource> createChatroomItems(Context context, ResultBase2 loaderResult, int type) {
    adapter = new ChatroomMemberItems(loaderResult, context, type);
    return adapter.getItems();
  }

  /**
   * Shared by every provider and holder this factory creates. itemType holds the page type, and
   * maxSelected the selection limit.
   */
  public class FactoryConfig extends Placeholder {

    /**
     * An inner class, so each config is bound to the factory that made it; the constructor only
     * copies its arguments into the public fields below, which holders and providers read
     * directly.
     */
    public FactoryConfig(ItemActionListener actionListener, SelectListener listener, int type, int maxSelected) {
      this.actionListener = actionListener;
      this.listener = listener;
      this.itemType = type;
      this.maxSelected = maxSelected;
    }

    public ItemActionListener actionListener;
    public SelectListener listener;
    public int itemType;
    public int maxSelected;
  }
}
