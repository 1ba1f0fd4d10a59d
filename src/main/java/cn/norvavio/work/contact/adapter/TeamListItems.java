/*
 * Turns the teams in a TeamListCache into one contact section tagged with position 3, built once
 * from the constructor. Only the last row is marked, and it is made through the ContactItem
 * builder instead of the constructor. getCount reports the number of rows built.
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
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.e.TeamListCache;

import java.util.ArrayList;
import java.util.List;

public class TeamListItems extends BaseContactAdapter implements DataProvider<BaseContactAdapter, DataSource> {
  private TeamListCache loader;
  private List<Contact2> rows = new ArrayList<Contact2>();

  public TeamListItems(ResultBase2 loader, Context context, Placeholder placeholder) {
    super(context);
    // The loader must be a TeamListCache, or the cast throws ClassCastException.
    this.loader = (TeamListCache) loader;
    this.contactListener = placeholder;
    buildTeamItems();
  }

  private void buildTeamItems() {
    // With no loader or no data, no section is added and getCount returns 0.
    if (loader == null || !loader.hasData()) {
      return;
    }

    int teamLen = loader.getTeams().size();
    for (int i = 0; i < teamLen; i++) {
      TeamBean team = loader.getTeams().get(i);
      // Every team except the last becomes a plain item, and the last is built marked as the last
      // row. For example, with 3 teams, indices 0 and 1 are plain and index 2 is last.
      if (i < teamLen - 1) {
        ContactItem item = new ContactItem(team);
        rows.add(item);
      } else {
        // A single team, with teamLen 1, skips the plain branch because 0 < 0 is false, so it is
        // built as the last row; no row here is flagged first.
        ContactItem item = ContactItem.builder().setContact(team).setLast(true).build();
        rows.add(item);
      }
    }
    ContactDataSource source = new ContactDataSource(rows);
    source.setPosition(3);
    items.add(source);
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
    return rows.size();
  }
}
