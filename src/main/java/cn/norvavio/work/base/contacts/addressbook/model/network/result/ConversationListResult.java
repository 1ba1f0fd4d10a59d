/*
 * Carries conversation nodes with the ResultBase fields. The list field is public, so it can be
 * read or replaced directly as well as through the getter and setter.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationNode;

import java.util.List;

public class ConversationListResult extends ResultBase {
    public List<ConversationNode> conversations;

    public List<ConversationNode> getConversations() {
        return conversations;
    }

    public void setConversations(List<ConversationNode> conversations) {
        this.conversations = conversations;
    }
}
