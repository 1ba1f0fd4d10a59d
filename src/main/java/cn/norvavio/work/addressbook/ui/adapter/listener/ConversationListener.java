/*
 * Contract for a conversation-record list: the implementer supplies a PublicServiceDao and
 * receives the record the user clicks.
 */
package cn.norvavio.work.addressbook.ui.adapter.listener;

import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;
import cn.norvavio.work.base.publicservice.db.PublicServiceDao;

public interface ConversationListener {
    PublicServiceDao getPubService();

    void onRecordClicked(ConversationRecordNode conversationRecordNode);
}
