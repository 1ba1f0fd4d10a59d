/*
 * Fetches a range of the user's groups from GroupApi and saves them as teams. load converts the
 * GroupListResult into a TeamListResult with TeamBeans, flagged true and marked for background
 * saving. onResult then writes the teams through TeamDao, together with a TeamListCache whose
 * timestamp is the result's delta.
 */
package cn.norvavio.work.addressbook.task3;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.database.TeamDao;
import cn.norvavio.work.impub.team.e.TeamListCache;

import java.util.List;

/**
 * 用于封装获取团队列表的网络请求。
 */
public class RangeListTask implements Process {
    private GroupApi repository;         // 执行获取团队列表数据请求的仓储

    private int[] ids;

    // 起始位置
    private int start;

    // 获取个数
    private int count;


    @Override
    public Object doProcess() throws InterruptedException {
        return load();
    }

    /**
     * @param repo   用于执行获取团队列表数据请求的仓储。
     */
    public RangeListTask(int[] ids, int start, int count, GroupApi repo) {
        this.ids = ids;
        this.start = start;
        this.count = count;
        this.repository = repo;
    }

    private GroupListResult queryRange() {
        // No repository gives null here, which load turns into an unfilled TeamListResult.
        return repository != null ? repository.listUserGroups(ids, start, count) : null;
    }

    public TeamListResult load() throws InterruptedException {
        TeamListResult cachedResult = new TeamListResult();
        GroupListResult result = queryRange();
        // The returned object is never null, so callers get an unfilled TeamListResult instead of
        // null.
        if (result == null) {
            return cachedResult;
        }
        // The converted result replaces the unfilled one; the team list is built separately from
        // the same response's groups.
        cachedResult = AddressBookConverter.toTeamListResult(result);
        List<TeamBean> teamBeans = AddressBookConverter.toTeamBeans(result.getGroups());
        cachedResult.setFlag(true);
        cachedResult.setTeams(teamBeans);
        cachedResult.setNeedSaveDataBackGround(true);
        return cachedResult;
    }

    public void onResult(TeamListResult result) {
        // Nothing is saved for a null result or one with no team list.
        if (result == null || result.getTeams() == null) {
            return;
        }
        TeamListCache teamListCache = new TeamListCache();
        teamListCache.setTimestamp(result.getDelta());
        TeamDao.saveTeamsFromNetwork(BaseApplication.getInstance(), teamListCache, result.getTeams());
    }

    @Override
    public void onResult(Object result) {
        onResult((TeamListResult) result);
    }

    @Override
    public void cancel() {

    }
}
