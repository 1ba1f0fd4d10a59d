/*
 * Loads one team's details from the server in one of three modes and turns them into a TeamResult.
 * execute picks buildInfoResult for mode 2 (group info plus members), buildMembersResult for mode
 * 3 (members only) and buildResult otherwise (role, info, members and favorite status). Each fetch
 * helper parses the team id and makes a blocking request. On success the team goes into TeamCache,
 * and onResult later persists it through TeamDao under the requested id. The running flag stays
 * true from construction until execute returns.
 */
package cn.norvavio.work.addressbook.task3;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.converter.AddressBookConverter;
import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.DecodedId;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupMemberResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.GroupResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ResultBase;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ServerGroupDetailResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookApi;
import cn.norvavio.work.base.contacts.addressbook.team.GroupApi;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.cache.TeamCache;
import cn.norvavio.work.impub.team.database.TeamDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于封装获取团队详情的网络请求。
 *
 */
public class TeamInfoTask implements Process {

    private String teamId;
    private AddressBookApi dataSource;
    private GroupApi repository;
    private boolean running;
    /**
     * Selects the build path in execute; values other than 2 and 3 take the full path.
     */
    private int mode;

    private List<ApiCallback<TeamResult>> callbacks = new ArrayList<>();

    /**
     * @param teamId  需要获取详情的团队的ID
     * @param ds      用于执行网络请求
     * @param repo    用于执行网络请求
     */
    public TeamInfoTask(int mode, String teamId, AddressBookApi ds, GroupApi repo) {
        this.teamId = teamId;
        this.dataSource = ds;
        this.repository = repo;
        this.mode = mode;
        setRunning(true);
    }

    private long parseId(String teamId) {
        DecodedId decodedId = ContactIdCodec.decodeId(teamId);
        long id = TextUtils.isEmpty(decodedId.contactValue) ? 0 : Long.parseLong(decodedId.contactValue);
        return id;
    }

    /**
     * Starts from the member detail and then applies the group info on top; both parts must be
     * present, or null is returned.
     */
    private TeamBean buildTeam(GroupResult resultInfo, ServerGroupDetailResult resultMems) {
        TeamBean teamB = null;
        if (resultInfo.getGroup() != null && resultMems.getDetail() != null) {
            teamB = AddressBookConverter.toTeamBean(resultMems.getDetail());
            teamB = AddressBookConverter.updateTeamBean(resultInfo.getGroup(), teamB);
            teamB.setFromNet(true);
        }
        return teamB;
    }

    private TeamBean buildTeamFromResult(ServerGroupDetailResult resultMems) {
        TeamBean teamB = null;
        if (resultMems.getDetail() != null) {
            teamB = AddressBookConverter.toTeamBean(resultMems.getDetail());
            teamB.setFromNet(true);
        }
        return teamB;
    }

    /**
     * Same merge as buildTeam, plus favorite set to 1 or 0 from flag.
     */
    private TeamBean buildTeamWithRole(boolean flag, GroupResult resultInfo, ServerGroupDetailResult resultMems) {
        TeamBean teamB = null;
        if (resultInfo.getGroup() != null && resultMems.getDetail() != null) {
            teamB = AddressBookConverter.toTeamBean(resultMems.getDetail());
            teamB = AddressBookConverter.updateTeamBean(resultInfo.getGroup(), teamB);
            teamB.setFromNet(true);
            if (flag) {
                teamB.setFavorite(1);
            } else {
                teamB.setFavorite(0);
            }
        }
        return teamB;
    }

    private void saveTeamCache(TeamBean userTeam1) {
        if (userTeam1 != null) {
            // Removes the entry under the requested id before adding one under the bean's id, so a
            // changed id leaves no stale key.
            TeamCache.getInstance().remove("team" + teamId);
            TeamCache.getInstance().put("team" + userTeam1.getId(), userTeam1);
        }
        return;
    }

    private boolean isRequestOk(ResultBase resultRole) {
        // Used on the status result in buildResult to decide favorite; a null status counts as not
        // favorite.
        return resultRole != null && resultRole.isSuccess() && resultRole.getErrorCode() != 40002100;
    }

    private GroupResult fetchInfo() {
        long id = parseId(teamId);
        // Id 0 means no request and null. A null response becomes an empty GroupResult, so callers
        // can tell a skipped fetch from an empty reply. fetchMembers and fetchRoles follow the
        // same rule.
        if (id == 0) {
            return null;
        }
        // 获取详情
        GroupResult result = repository.getGroupInfo(id);
        return result != null ? result : new GroupResult();
    }

    private ServerGroupDetailResult fetchMembers() {
        long id = parseId(teamId);
        if (id == 0) {
            return null;
        }
        // 获取团队成员
        ServerGroupDetailResult result = repository.getGroupBrief(id);
        return result != null ? result : new ServerGroupDetailResult();
    }

    private ResultBase fetchStatus() {
        long id = parseId(teamId);
        // 获取团队状态
        return id == 0 ? null : dataSource.updateFavorite(3,
                String.valueOf(id));
    }

    private TeamResult buildResult() {
        TeamResult result = new TeamResult();
        // All four requests are sent before any result is checked.
        GroupMemberResult resultRole = fetchRoles();// 获取收藏以及角色
        GroupResult resultInfo = fetchInfo();// 获取详情
        ServerGroupDetailResult resultMems = fetchMembers(); // 获取团队成员
        ResultBase resultBase = fetchStatus();// 获取团队状态
        // fetchRoles is not in this check because it returns null only when the id is 0. In that
        // case the other three are null too, the block is skipped and an empty TeamResult is
        // returned.
        if (resultBase != null && resultMems != null && resultInfo != null) {
            // do-while(false) lets break leave the chain as soon as one step has set the result.
            do {
                // The status step passes when the status succeeded or failed with any code other
                // than 40100100; only that code makes the status result the answer. A status
                // failure with another code still proceeds, but isRequestOk then gives false and
                // the team is stored with favorite 0.
                if (resultBase.isSuccess() || resultBase.getErrorCode() != 40100100) {
                    // The checks run info, then members, then roles, and the first failure decides
                    // which response is converted into the result.
                    if (resultInfo.isSuccess()) {
                        if (resultMems.isSuccess()) {
                            if (resultRole.isSuccess()) {
                                boolean flag = isRequestOk(resultBase);
                                result = AddressBookConverter.toTeamResult(resultMems);
                                TeamBean userTeam = buildTeamWithRole(flag, resultInfo, resultMems);
                                if (userTeam != null && resultRole.getMember() != null) {
                                    // The member type comes from the member record in the role
                                    // result.
                                    userTeam.setMemberType(resultRole.getMember().getType());
                                }
                                result.setTeam(userTeam);
                                break;
                            }
                            // 获取角色失败
                            result = AddressBookConverter.toTeamResult(resultRole);
                        } else {
                            // 获取团队成员失败
                            result = AddressBookConverter.toTeamResult(resultMems);
                        }
                    } else {
                        // 获取团队详情失败
                        result = AddressBookConverter.toTeamResult(resultInfo);
                    }

                    break;
                }

                // 团队不存在
                result = AddressBookConverter.toTeamResult(resultBase);

            } while (false);
        }
        return result;
    }

    private TeamResult buildMembersResult() {
        TeamResult result = new TeamResult();
        ServerGroupDetailResult resultMems = fetchMembers(); // 获取团队成员
        // With id 0 no request is made and an empty TeamResult is returned.
        if (resultMems != null) {
            if (resultMems.isSuccess()) {
                result = AddressBookConverter.toTeamResult(resultMems);
                TeamBean userTeam = buildTeamFromResult(resultMems);
                result.setTeam(userTeam);
            } else {        // 获取团队成员失败
                result = AddressBookConverter.toTeamResult(resultMems);
            }
        }
        return result;
    }

    private TeamResult buildInfoResult() {
        TeamResult result = new TeamResult();
        GroupResult resultInfo = fetchInfo();// 获取详情
        ServerGroupDetailResult resultMems = fetchMembers(); // 获取团队成员

        // Same chain as buildResult without the status and role steps: info first, then members.
        if (resultInfo != null && resultMems != null) {
            do {

                if (resultInfo.isSuccess()) {
                    if (resultMems.isSuccess()) {
                        result = AddressBookConverter.toTeamResult(resultMems);
                        TeamBean userTeam = buildTeam(resultInfo, resultMems);
                        result.setTeam(userTeam);
                        break;
                    }
                    // 获取团队成员失败
                    result = AddressBookConverter.toTeamResult(resultMems);
                } else {
                    // 获取团队详情失败
                    result = AddressBookConverter.toTeamResult(resultInfo);
                }

            } while (false);
        }
        return result;
    }

    private GroupMemberResult fetchRoles() {
        long id = parseId(teamId);
        if (id == 0) {
            return null;
        }
        GroupMemberResult result = repository.getSelfMember(id);
        return result != null ? result : new GroupMemberResult();
    }

    /**
     * 添加任务执行的回调接口
     *
     * @param callback
     */
    public void addCallback(ApiCallback<TeamResult> callback) {
        if (callback != null) {
            this.callbacks.add(callback);
        }
    }

    public void saveResult(TeamResult result) {
        // Saves only a successful result that carries a team, keyed by the requested id rather
        // than the team's own id.
        if (result != null
                && result.getTeam() != null
                && result.isSuccess()) {
            TeamDao.saveTeam(BaseApplication.getInstance(), teamId, result.getTeam(), result.getDelta());
        }
    }

    @Override
    public void onResult(Object result) {
        saveResult((TeamResult) result);
    }

    public void setRunning(boolean running) {
        synchronized (TeamInfoTask.class) {
            this.running = running;
        }
    }

    public boolean isRunning() {
        synchronized (TeamInfoTask.class) {
            return running;
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }

    /**
     * 执行网络请求，获取数据
     *
     * @return 请求结果集
     */
    public TeamResult execute() throws InterruptedException {
        TeamResult resultGroup = new TeamResult();
        // When the id is 0, each build returns a fresh empty TeamResult, which still gets the
        // flags below.
        if (mode == 2) {
            resultGroup = buildInfoResult();
        } else if (mode == 3) {
            resultGroup = buildMembersResult();
        } else {
            resultGroup = buildResult();
        }

        resultGroup.setNeedSaveDataBackGround(true);
        resultGroup.setFlag(true);
        // Only a successful result updates TeamCache; the running flag is cleared on every path
        // that reaches the end.
        if (resultGroup.isSuccess()) {
            saveTeamCache(resultGroup.getTeam());
        }
        setRunning(false);
        return resultGroup;
    }

    public List<ApiCallback<TeamResult>> getCallbacks() {
        return callbacks;
    }

}
