/*
 * Turns the members of a chatroom loader result into one contact section. Each ChatroomUser
 * becomes a BaseContact built from its avatar, id and real name, wrapped in a ContactItem with the
 * first and last rows flagged. The rows are then wrapped in a ContactDataSource and appended to
 * the inherited items list. The whole build runs once from the constructor, so getItems and
 * getCount show the loader's state at construction time.
 */
package cn.norvavio.work.contact.adapter;

import android.content.Context;

import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.widget.adapter.DataProvider;
import cn.norvavio.work.base.widget.adapter.datasource.ContactDataSource;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;
import cn.norvavio.work.contact.adapter2.BaseContactAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMembersHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatroomMemberItems extends BaseContactAdapter implements DataProvider<BaseContactAdapter, DataSource> {
  private List<Contact2> rows = new ArrayList<Contact2>();
  private ChatroomMembersHolder chatroomLoader;
  private int position = -1;
  private int sourceType;

  /**
   * The loader must be a ChatroomMembersHolder, or the cast throws ClassCastException; a null
   * loader passes the cast and leads to no section.
   */
  public ChatroomMemberItems(ResultBase2 loader, Context context, int type) {
    super(context);
    position = type;
    chatroomLoader = (ChatroomMembersHolder) loader;
    buildItems();
  }

  private void buildItems() {
    // With no loader, or a loader without data, nothing is added to items and rows stays empty, so
    // getCount returns 0.
    if (chatroomLoader == null || !chatroomLoader.hasData()) {
      return;
    }

    ChatroomUser[] chatroomUsers = chatroomLoader.getMembers();
    List<ContactItem> memberItems = new ArrayList<>();
    String selfNickname = SessionHolder.getSession().userInfo.nickname;
    String[] ids = null;
    int chatroomLen = chatroomUsers.length;
    if (chatroomLen > 0) {
      ids = new String[chatroomLen];
    }
    for (int i = 0; i < chatroomUsers.length; i++) {
      ChatroomUser chatroomUser = chatroomUsers[i];
      String contactId = chatroomUser.getUserId();
      String name = chatroomUser.getRealName();
      String avatar = chatroomUser.getAvatar();

      BaseContact member = new BaseContact();
      member.setPortrait(avatar);
      member.setContactId(contactId);
      member.setName(name);
      member.setContactType(sourceType);

      ContactItem item = new ContactItem(member);
      // A single member gets both flags: with length 1, index 0 passes both the first check and
      // the last check.
      if (i == 0) {
        item.setFirst(true);
      }
      if (i >= chatroomUsers.length - 1) {
        item.setLast(true);
      }

      rows.add(item);
      ids[i] = contactId;
    }
    // The section is tagged with position 6, the same value ContactItemFactory.createChatroomList
    // requires before it builds this provider.
    ContactDataSource source = new ContactDataSource(rows);
    source.setPosition(6);
    items.add(source);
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
    return rows != null && rows.size() > 0 ? rows.size() : 0;
  }
}
