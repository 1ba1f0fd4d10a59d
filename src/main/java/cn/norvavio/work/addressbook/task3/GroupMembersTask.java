/*
 * Requests one page of a team's members from GroupApi using the stored offset and limit, and
 * returns the response unchanged. onResult and cancel do nothing, so nothing is saved locally.
 */
package cn.norvavio.work.addressbook.task3;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;

/**
 * 用于封装获取团队成员列表的网络请求。
 *
 */
public class GroupMembersTask implements Process {
    private GroupApi repository;     // 执行获取团队成员列表数据请求的仓储
    private String groupKey;// team id
    // 参数
    private int limit;
    private int offset;

    /**
     * @param repo     用于执行获取团队成员列表数据请求的实现类
     */
    public GroupMembersTask(int offset, int limit, String groupKey, GroupApi repo) {

        this.limit = limit;
        this.offset = offset;
        this.groupKey = groupKey;
        this.repository = repo;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return load();
    }

    /**
     * An id of 0 returns null without a request. offset and limit are passed through to
     * getGroupMembers.
     */
    public GroupMemberListResult load() throws InterruptedException {
        long id = AddressBookConverter.parseId(groupKey);
        // The second argument to listMembers is always 0; the id comes from
        // AddressBookConverter.parseId on the stored key.
        return id == 0 ? null
                : repository.listMembers(id, 0, offset, limit);
    }

    public void onResult(GroupMemberListResult result) {
        return;
    }

    @Override
    public void onResult(Object result) {
        onResult((GroupMemberListResult) result);
    }

    @Override
    public void cancel() {

    }
}
