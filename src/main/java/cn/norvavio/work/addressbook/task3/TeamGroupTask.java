/*
 * Performs one group edit on the server, chosen by the task type, then mirrors successful edits
 * into the local team cache and database. doProcess runs execute, which makes the API call and
 * marks any non-null result for background saving. The framework then passes that result to
 * onResult. For a notice or name change (9, 10), onResult copies the group into the TeamBean,
 * refreshes the cache and saves the team. For a delete (5), it removes the team from cache and
 * database. Types 7 and 8 change only the server.
 */
package cn.norvavio.work.addressbook.task3;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.ServerGroup;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;
import cn.norvavio.work.base.util.AvatarUtils;
import cn.norvavio.work.impub.team.cache.TeamCache;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;

public class TeamGroupTask implements Process {

    private int taskType;
    private GroupApi api;
    private ServerGroup group;
    private TeamBean team;

    public TeamGroupTask(int type, ServerGroup serverGroup, TeamBean teamBean, GroupApi apiInstance) {
        this.taskType = type;
        this.group = serverGroup;
        this.team = teamBean;
        this.api = apiInstance;
    }

    private void updateTeamCache() {
        // Cache keys are "team" plus the team id, e.g. "team123"; removing first and then putting
        // replaces any stale entry.
        TeamCache.getInstance().remove("team" + team.getId());
        TeamCache.getInstance().put("team" + team.getId(), team);
    }

    private void removeTeamCache() {
        TeamCache.getInstance().remove("team" + team.getId());
    }

    public ResultBase execute() throws InterruptedException {
        ResultBase resultBase = null;
        switch (taskType) {
            case 9:
                resultBase = api.updateGroupNotice(group);
                break;
            case 10:
                resultBase = api.updateGroupName(group);
                break;
            case 5:
                resultBase = api.deleteGroup(String.valueOf(group.getId()));
                break;
            case 8:
                resultBase = api.updateGroupAvatar(group);
                break;
            case 7:
                // After a successful type change, the group gets a new random avatar key and that
                // avatar update is sent too. The avatar call's result is not checked, and the
                // method returns the type change's result.
                resultBase = api.updateGroupType(group.getId());
                if (resultBase != null && resultBase.isSuccess()) {
                    group.setAvatar(AvatarUtils.randomAvatarKey(BaseApplication.getInstance()));
                    api.updateGroupAvatar(group);
                }
                break;
            default:
                break;
        }
        if (resultBase != null) {
            // Set on every non-null result, whether or not the call succeeded.
            resultBase.setNeedSaveDataBackGround(true);
        }
        return resultBase;
    }

    public void onResult(ResultBase result) {
        // Nothing local changes on a null or failed result, so the cache and database keep their
        // old values.
        if (result != null && result.isSuccess()) {
            switch (taskType) {
                case 9:
                case 10:
                    AddressBookConverter.updateTeamBean(group,team);
                    updateTeamCache();
                    // Saved after the cache is refreshed, passing along the result's delta.
                    TeamDao.saveTeam(BaseApplication.getInstance(), team.getId(), team,
                            result.getDelta());
                    break;
                case 5:
                    removeTeamCache();
                    TeamDao.deleteTeam(BaseApplication.getInstance(), team.getId());
                default:
                    break;
            }
        }
    }

    @Override
    public void onResult(Object result) {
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
