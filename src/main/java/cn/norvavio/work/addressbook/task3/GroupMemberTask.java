/*
 * Runs one group-member API call, chosen by the task type, when the task framework calls
 * doProcess, and returns its ResultBase; onResult and cancel do nothing. Type 9 calls getMember
 * and type 10 calls removeMember, each with the group id parsed from text and the stored contact
 * id. Type 11 calls updateMember with the stored member. Any other type returns null.
 */
package cn.norvavio.work.addressbook.task3;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroupMember;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;

/**
 * 通讯录-群组组员task
 */
public class GroupMemberTask implements Process {

    private int taskType;
    private GroupApi api;
    private ServerGroupMember groupMember;
    private long id;
    private String idText;

    public GroupMemberTask(int type, GroupApi apiInstance, ServerGroupMember member) {
        this.taskType = type;
        this.api = apiInstance;
        this.groupMember = member;
    }

    /**
     * Used for types 9 and 10: groupId is parsed to a long, and contactId is the member to add or
     * remove.
     */
    public GroupMemberTask(int type, String groupId, long contactId, GroupApi apiInstance) {
        this.idText = groupId;
        this.id = contactId;
        this.taskType = type;
        this.api = apiInstance;
    }

    public ResultBase execute() throws InterruptedException {
        ResultBase result = null;
        // Parsed before the switch for every type; after the first constructor, idText is still
        // null here.
        long groupId = AddressBookConverter.parseId(idText);
        switch (taskType) {
            case 9:
                result = api.getMember(groupId, id);
                break;
            case 10:
                result = api.removeMember(groupId, id);
                break;
            case 11:
                result = api.updateMember(groupMember);
                break;
            default:
                break;
        }
        return result;
    }

    public void onResult(ResultBase result) {

    }

    @Override
    public void onResult(Object result) {
        // The framework passes an Object; the cast relies on it being the ResultBase that
        // doProcess returned.
        onResult((ResultBase) result);
    }

    @Override
    public void cancel() {

    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }
}
