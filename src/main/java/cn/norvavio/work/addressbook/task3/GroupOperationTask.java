/*
 * Adds or removes a batch of team members through GroupApi depending on an operation code, and
 * returns the server's ResultBase. Nothing is updated locally because onResult is empty.
 */
package cn.norvavio.work.addressbook.task3;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;

public class GroupOperationTask implements Process {

    private GroupApi repository;    // 执行 增减团队成员 数据请求的仓储
    private long[] ids;
    private String id;
    private int operation;

    /**
     * @param operation 请求类型，包括增加团队成员或减少
     * @param teamId    团队ID
     * @param ids       需要增加或减少的团队成员的用户ID
     * @param repo      用于执行 增减团队成员 数据请求的仓储
     */
    public GroupOperationTask(int operation, String teamId, long[] ids, GroupApi repo) {
        this.id = teamId;
        this.ids = ids;
        this.operation = operation;
        this.repository = repo;
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }

    public ResultBase execute() throws InterruptedException {
        long id = AddressBookConverter.parseId(this.id);
        ResultBase resultBase = null;
        // Code 9 calls addMembers and 10 calls removeMembers; any other code makes no request and
        // returns null. The team id is parsed before the switch in either case.
        switch (operation) {
            case 9:
                resultBase = repository.addMembers(id, ids);
                break;
            case 10:
                resultBase = repository.removeMembers(id, ids);
                break;
        }
        return resultBase;
    }

    public void onResult(ResultBase info) {

    }

    @Override
    public void onResult(Object result) {
        onResult((ResultBase) result);
    }

    @Override
    public void cancel() {

    }
}
