/*
 * Loads the teams (groups) a file view shows and pushes them to a DataCallback view. onProgress
 * starts a refresh: it fetches one special group, then reloads the team list from TeamListData.
 * That reload falls back to a paged load of the first 200 teams, and it runs again when
 * TeamUpdater finishes its local data. Network callbacks post results through sendMessage with
 * codes 101, 103 and 104, and onMessage delivers them to the view on the handler thread. The
 * loading and teamsLoaded flags stop overlapping loads, and onWarning looks up one team by id to
 * refresh its avatar.
 */
package cn.norvavio.cloud.presenter;

import android.os.Message;
import android.util.Log;

import cn.norvavio.cloud.client.CloudClient;
import cn.norvavio.cloud.helper.NoOp;
import cn.norvavio.cloud.callback.FileOperationCallbacks;
import cn.norvavio.work.base.contacts.addressbook.type.ChatTypes;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.TeamListData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.impub.team.bean.TeamBean;
import cn.norvavio.work.impub.team.storage.ContactStorage;
import cn.norvavio.work.impub.team.storage.UserStorageKey;
import cn.norvavio.work.impub.team.f.TeamUpdater;
import cn.norvavio.work.yunsdk.ClientException;
import cn.norvavio.work.yunsdk.ServiceException;
import cn.norvavio.work.yunsdk.callback.RequestCallback;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupByContactResult;
import cn.norvavio.work.yunsdk.model.group.GetGroupsRequest;
import cn.norvavio.work.yunsdk.model.group.GetGroupsResult;
import cn.norvavio.work.yunsdk.model.group.GetSpecialGroupRequest;
import cn.norvavio.work.yunsdk.model.group.GetSpecialGroupResult;
import cn.norvavio.work.yunsdk.model.bean.FileUserInfo;
import cn.norvavio.work.yunsdk.model.bean.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 为文件列表读取团队信息；实现{@link FileOperationCallbacks.ProgressCallback}接口，处理View层的请求，然后通过View层的接口把处理结果返回
 */
public class CloudFilePresenter extends BaseHandlerPresenter implements FileOperationCallbacks.ProgressCallback {

    /**
     * Receives every result and error; onMessage, onStart and onProgress skip their work when it
     * is null.
     */
    private FileOperationCallbacks.DataCallback view;

    /**
     * Shared by loadGroups and onWarning: whichever starts a request sets it, and the other is
     * skipped until that request's callback clears it, so the two cannot overlap.
     */
    private boolean loading;

    //FIXME 目前团队数量大于200时，首先显示前200个，页面加载完成后再加载其余的
    private boolean teamsLoaded;


    public CloudFilePresenter(FileOperationCallbacks.DataCallback view) {
        this.view = view;
    }

	// 团队列表请求的回调
    private RequestCallback<GetGroupsRequest, GetGroupsResult> loadCallback = new RequestCallback<GetGroupsRequest, GetGroupsResult>() {
        @Override
        public void onSuccess(GetGroupsRequest request, GetGroupsResult result) {
            if (result.getStatusCode() != 200) {
                notifyFinish();
                return;
            }
            fillTeamNames(result.getGroups());
        }

        @Override
        public void onError(GetGroupsRequest request, ClientException exception, ServiceException serviceException) {
            notifyFinish();
        }
    };
    

    /**
     * Generic pass-through to the view; the onMessage branches that call it check the view for
     * null first.
     */
    private <T> void deliver(T object) {
        view.onSuccess(object);
    }

    // 分页加载团队列表
    private void loadGroups(int limit) {
        // Only one paged load runs at a time; a second call while one is pending is dropped, not
        // queued.
        if (loading) {
            return;
        }

        loading = true;

        // The second argument is always 0 and only limit varies: 200 for the first page,
        // Integer.MAX_VALUE for the full list.
        TeamListData.getInstance().loadTeamListPage(ChatTypes.TYPES_2_3, 0, limit, new ApiCallback<TeamListResult>() {
            @Override
            public void onSuccess(TeamListResult teamListResult) {
                loading = false;
                // A null result or team list returns without posting anything, so the view gets
                // neither data nor a finish callback.
                if (teamListResult == null || teamListResult.getTeams() == null) {
                    return;
                }

                ArrayList<GroupInfo> groups = new ArrayList<>();
                // An empty list still posts 101, so the view receives an empty list instead of
                // nothing.
                if (teamListResult.getTeams().size() == 0) {
                    sendMessage(groups, 101);
                    return;
                }

                Log.d("CloudFilePresenter", "onResponse: start");
                //重新排序，放在最底下
                ArrayList<GroupInfo> returnGroups = new ArrayList<>();
                ArrayList<GroupInfo> extGroups = new ArrayList<>();
                // Each team id must hold an underscore followed by a number, e.g. "x_42" gives
                // contacts id 42; without index 1, or with a non-numeric part, the callback throws
                // partway through.
                for (TeamBean team : teamListResult.getTeams()) {
                    GroupInfo g = new GroupInfo();
                    String[] ids = team.getId().split("_");
                    g.setName(team.getName());
                    FileUserInfo owner = new FileUserInfo();
                    owner.setAvatar(team.getPortrait());
                    g.setCreator(owner);
                    g.setContactsId(Long.valueOf(ids[1]));
                    g.setContactsType(team.getType());
                    // Type 2 teams go first and all others after, each keeping its relative order;
                    // e.g. types [1, 2, 3] come out as [2, 1, 3].
                    if (2 == team.getType()) {
                        returnGroups.add(g);
                    } else {
                        extGroups.add(g);
                    }
                }
                groups.addAll(returnGroups);
                groups.addAll(extGroups);

                Log.d("CloudFilePresenter", "onResponse: stop");

                // The full-list load posts 104 so onMessage chains no further load; a 200-limit
                // load posts 101, which fetches the rest when exactly 200 came back.
                sendMessage(groups, limit == Integer.MAX_VALUE ? 104 : 101);
            }

            @Override
            public void onError(String errorMessage) {
                loading = false;
                // The view stops its refresh, so a later load can start again.
                if (view != null) {
                    view.onError(new Exception(errorMessage));
                }
            }
        });
    }
    
    // 加载某个团队的负责人信息
    private void loadOwner(final String name, final GroupInfo info) {
        TeamInfoData.getInstance().loadTeamInfo(name, new ApiCallback<TeamResult>() {
            @Override
            public void onSuccess(TeamResult teamResult) {
                // The avatar is written onto the GroupInfo found by onWarning, and that single
                // item goes to view.onData rather than the whole list.
                if (teamResult == null || teamResult.getTeam() == null) return;
                Log.d("CloudFilePresenter", "onResponse: " + teamResult.getTeam().getId());
                info.getCreator().setAvatar(teamResult.getTeam().getPortrait());
                if (view != null) {
                    view.onData(info);
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
            }
        });
    }

    // 填充本地已经本地化的部分团队的信息
    private void fillTeamNames(final ArrayList<GroupInfo> groups) {
        // Without local team data nothing is posted, so the view gets neither the groups nor a
        // finish callback.
        if (!TeamUpdater.getInstance().isLocalDataReady()) {
            return;
        }

        TeamListData.getInstance().loadTeamList(false, new ApiCallback<TeamListResult>() {
            @Override
            public void onSuccess(TeamListResult teamListResult) {
                if (teamListResult == null || teamListResult.getTeams() == null) {
                    // If the local list cannot be read, the groups are posted unchanged.
                    sendMessage(groups, 101);
                    return;
                }

                applyTeamNames(groups, teamListResult.getTeams());
            }

            @Override
            public void onError(String errorMessage) {}
        });
    }

    private void applyTeamNames(ArrayList<GroupInfo> groups, List<TeamBean> localTeams) {
        for (TeamBean localTeam : localTeams) {
            // Local ids use the same prefix_number form, and ids without an underscore are
            // skipped. Matching compares the number as a string with String.valueOf(contactsId),
            // so "x_007" would not match id 7.
            String[] part = localTeam.getId().split("_");
            String targetId = "";

            if (part.length > 1) {
                targetId = part[1];
            } else {
                continue;
            }

            for (GroupInfo group : groups) {
                if (String.valueOf(group.getContactsId()).equals(targetId)) {
                    FileUserInfo owner = group.getCreator();
                    // Only the avatar comes from local data, and only the first group with a
                    // matching id is updated.
                    owner.setAvatar(localTeam.getAvatar());
                    break;
                }
            }
        }

        // Posted whether or not anything matched, so the view still gets the list.
        sendMessage(groups, 101);
    }

    // 请求特定团队的信息
    private void loadGroupInfo() {
        // A null result or null group info ends the load through notifyFinish() without posting 103.
        GetSpecialGroupRequest request = new GetSpecialGroupRequest();
        CloudClient.getApiClient().execute(request, new RequestCallback<GetSpecialGroupRequest, GetSpecialGroupResult>() {
            @Override
            public void onSuccess(GetSpecialGroupRequest request, GetSpecialGroupResult result) {
                if (result == null || result.getGroupInfo() == null) {
                    notifyFinish();
                    return;
                }

                // onMessage hands this single GroupInfo to the view through the 103 branch.
                sendMessage(result.getGroupInfo(), 103);
            }

            @Override
            public void onError(GetSpecialGroupRequest request, ClientException exception, ServiceException serviceException) {
                notifyFinish();
            }
        });
    }

    private void loadRemoteTeams(int limit) {
        if (teamsLoaded) {
            return;
        }
        // With no "have_local" flag stored, a 200-team paged load starts at once alongside the
        // refresh, so a first page can be posted while the refresh is still pending.
        if (!ContactStorage.getInstance().getBoolean(new UserStorageKey("have_local"), false)) {
            loadGroups(200);
        }
        TeamListData.getInstance().refreshTeamList(false, new ApiCallback<TeamListResult>() {
            @Override
            public void onSuccess(final TeamListResult teamListResult) {
                // Set before the result is checked, so even an empty result blocks further
                // refreshes until onProgress clears the flag; the empty case falls back to the
                // 200-team paged load.
                teamsLoaded = true;
                if (teamListResult == null || teamListResult.getTeams() == null || teamListResult.getTeams().size() == 0) {
                    loadGroups(200);
                    return;
                }

                ArrayList<GroupInfo> groups = new ArrayList<>();

                Log.d("CloudFilePresenter", "onResponse: start");


                // Same id parsing as loadGroups, but the teams keep the server's order with no
                // type-2-first grouping, and 104 is posted so no further page is chained.
                for (TeamBean team : teamListResult.getTeams()) {
                    GroupInfo g = new GroupInfo();
                    String[] ids = team.getId().split("_");
                    g.setName(team.getName());
                    FileUserInfo owner = new FileUserInfo();
                    owner.setAvatar(team.getPortrait());
                    g.setCreator(owner);
                    g.setContactsId(Long.valueOf(ids[1]));
                    g.setContactsType(team.getType());
                    groups.add(g);
                }

                Log.d("CloudFilePresenter", "onResponse: stop");

                sendMessage(groups, 104);
            }

            // A failed refresh leaves teamsLoaded false and posts nothing, so the next
            // loadRemoteTeams call tries again.
            @Override
            public void onError(String errorMessage) {}
        });
    }

    /**
     * Sets loggedIn only when an API client exists; the view gets onStatus(1) either way.
     */
    @Override
    public void onStart() {
        if (view == null) {
            NoOp.doNothing();
        } else {
            if (CloudClient.getApiClient() != null) {
                loggedIn = true;
            }
            view.onStatus(1);
        }

    }

    /**
     * Used by the request failure paths to tell the view a load ended without data; it expects a
     * non-null view.
     */
    private void notifyFinish() {
        view.onFinish();
    }

    /**
     * Any call starts a full refresh, whatever position and total are. It fetches the special
     * group, then resets teamsLoaded so loadRemoteTeams does not return early.
     */
    @Override
    public void onProgress(int position, int total) {
        if (view == null) {
            NoOp.doNothing();
        } else {
            loadGroupInfo();
            teamsLoaded = false;
            loadRemoteTeams(Integer.MAX_VALUE);
            // If local data is not ready yet, a listener reloads the teams once the update is
            // done, removing itself first so it fires once. The reload only goes ahead if the
            // earlier refresh has not yet succeeded, since teamsLoaded blocks it otherwise.
            if (!TeamUpdater.getInstance().isLocalDataReady()) {
                TeamUpdater.getInstance().addListener(new TeamUpdater.UpdateListener() {
                    @Override
                    public void onUpdateDone() {
                        TeamUpdater.getInstance().removeListener(this);
                        loadRemoteTeams(Integer.MAX_VALUE);
                    }

                    @Override
                    public void onUpdateError() {

                    }
                });
            }
        }
    }

    /**
     * Runs on the handler thread; each list is copied into a new ArrayList before delivery, so the
     * view does not hold the list the callbacks built.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case 101: {
                if (view != null) {
                    ArrayList<GroupInfo> teams = new ArrayList<>();
                    teams.addAll((ArrayList<GroupInfo>) msg.obj);
                    deliver(teams);
                    // Exactly 200 items means the first page may be cut short, so the full list is
                    // requested; with 199 it stops here. The full load posts 104, so it does not
                    // chain again.
                    if (teams.size() == 200) {
                        loadGroups(Integer.MAX_VALUE);
                    }
                }
                break;
            }

            case 104: {
                if (view != null) {
                    ArrayList<GroupInfo> teams = new ArrayList<>();
                    teams.addAll((ArrayList<GroupInfo>) msg.obj);
                    deliver(teams);
                }
                break;
            }

            case 103: {
                if (view != null) {
                    deliver((GroupInfo)msg.obj);
                }
                break;
            }


            default:
                break;
        }
    }

    /**
     * Takes a team id such as "x_42" and fetches the group for contact 42. Unless that group has
     * contacts type 1, loadOwner reloads its avatar. A missing or non-numeric part, or 0, ends it
     * early; e.g. "x" leaves tId as "0" and nothing is sent.
     */
    @Override
    public void onWarning(String name) {
        String[] part = name.split("_");
        String tId = "0";
        if (part.length > 1) {
            tId = part[1];
        }
        long targetId = 0;
        try {
            targetId = Long.valueOf(tId);
        } catch (NumberFormatException e) {
            return;
        }
        // Skipped while a paged load or another lookup is running; the request is dropped, not
        // queued.
        if (targetId != 0 && !loading) {
            loading = true;
            final long finalTargetId = targetId;
            GetGroupByContactRequest getGroupByContactRequest = new GetGroupByContactRequest(targetId);
            CloudClient.getApiClient().execute(getGroupByContactRequest, new RequestCallback<GetGroupByContactRequest, GetGroupByContactResult>() {
                @Override
                public void onSuccess(GetGroupByContactRequest request, GetGroupByContactResult result) {
                    loading = false;
                    if (result == null || result.getGroupInfo() == null) {
                        return;
                    }
                    if (result.getGroupInfo().getContactsType() == 1) {
                        return;
                    }
                    loadOwner(name, result.getGroupInfo());
                }

                @Override
                public void onError(GetGroupByContactRequest request, ClientException exception, ServiceException serviceException) {
                    loading = false;
                    Log.e("CloudFilePresenter", "update item failed with targetId: " + finalTargetId);
                    if (view != null) {
                        // On failure the original id string goes back to the view through
                        // onMessage.
                        view.onMessage(name);
                    }
                }
            });
        }
    }
}
