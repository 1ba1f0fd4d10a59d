/*
 * Holds conversation record nodes with the ResultBase fields. setRecords keeps the given list
 * reference, and getRecords returns that same list, or null before any set.
 */
package cn.norvavio.work.base.contacts.addressbook.model.network.result;

import cn.norvavio.work.base.contacts.addressbook.model.ui.ConversationRecordNode;

import java.util.List;

public class ConversationRecordListResult extends ResultBase {
    private List<ConversationRecordNode> records;

    public List<ConversationRecordNode> getRecords() {
        return records;
    }

    public void setRecords(List<ConversationRecordNode> records) {
        this.records = records;
    }
}
