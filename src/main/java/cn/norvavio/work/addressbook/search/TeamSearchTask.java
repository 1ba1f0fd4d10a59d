/*
 * Searches the groups the current user belongs to, page by page, and passes converted team nodes
 * to the caller's callback. execute queues a SearchMyGroupsRequest, using the session token, page
 * as the offset, pageSize and the keyword, on the RequestLoader2 singleton and returns null at
 * once. When the response is ok, buildTeamResult turns chatrooms into team nodes, drops kind-one
 * rooms unless the company feature allows them, and sets the flag. The wrapping callback in
 * execute then decodes names, adds match masks and forwards the result unless cancelled. Responses
 * that are not ok reach neither callback.
 */
package cn.norvavio.work.addressbook.search;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.task.Process;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamNodeListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.team.AddressBookRepository;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.util.EscapeUtils;
import cn.norvavio.work.base.util.TypeCheckUtils;
import cn.norvavio.work.impub.network.bean.ChatroomInfo;
import cn.norvavio.work.impub.network.request.ChatroomInfoListHolder;
import cn.norvavio.work.impub.network.requests.SearchMyGroupsRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TeamSearchTask implements Process {

    private AtomicBoolean canceled = new AtomicBoolean(false);

    private String keyword;
    private ApiCallback<TeamNodeListResult> callback;

    private int page;
    /**
     * Stays true until a response with data is delivered, then becomes false. Its value is passed
     * as the result flag.
     */
    private boolean firstPage = true;
    /**
     * The default of 50 is always replaced by the constructor argument.
     */
    private int pageSize = 50;

    public TeamSearchTask(int page, int pageSize, String keyword, ApiCallback<TeamNodeListResult> callback) {
        this.keyword = keyword;
        this.callback = callback;
        this.pageSize = pageSize;
        this.page = page;
    }

    /**
     * Returns null for a null list. An empty list gives status 200 and an empty node list. If
     * every entry of a non-empty list is filtered out, neither status nor node list is set. The
     * flag is set on every non-null result.
     */
    private TeamNodeListResult buildTeamResult(List<ChatroomInfo> chatroomList, boolean hasMore) {
        TeamNodeListResult data = chatroomList == null ? null : new TeamNodeListResult();
        if (data != null) {
            List<TeamNode> teams = new ArrayList<TeamNode>();
            if (chatroomList.isEmpty()) {
                data.setStatusCode(200);
                data.setTeamNodes(teams);
            } else {
                for (ChatroomInfo chatroom : chatroomList) {
                    // For example, with the feature off and three rooms of which one is kind-one,
                    // two nodes are produced.
                    if (!CompanySettingsUtils.getInstance().isFeatureOne() && TypeCheckUtils.isKindOne(chatroom.getType())) {
                        continue;
                    }
                    // The node records whether the room is kind-one, using the same check as the
                    // filter above.
                    TeamNode team = new TeamNode(TypeCheckUtils.isKindOne(chatroom.getType()));
                    team.setTeamId(chatroom.getId());
                    team.setAvatar(chatroom.getAvatar());
                    team.setName(chatroom.getName());
                    teams.add(team);
                }
                if(!teams.isEmpty()) {
                    data.setStatusCode(200);
                    data.setTeamNodes(teams);
                }
            }
            data.setFlag(hasMore);
        }
        return data;
    }

    /**
     * Each chatroom from a data response is appended to outAllChatrooms, which execute creates
     * fresh on every run.
     */
    private void requestGroups(int offset, String key, final List<ChatroomInfo> outAllChatrooms,
                               final ApiCallback<TeamNodeListResult> callback
    ) {
        SearchMyGroupsRequest searchMyGroupRequest =
                new SearchMyGroupsRequest(SessionStorage.getSession().token, offset, pageSize, key);
        searchMyGroupRequest.setTag("SearchGroupProcess");
        searchMyGroupRequest.addResultCallback(new IResponseCtrl.ResultCallback<ChatroomInfoListHolder>() {
            @Override
            public void onResult(ChatroomInfoListHolder holder) {
                if(holder.isOk()) {
                    if(holder.hasData()) {
                        List<ChatroomInfo> gList = holder.getChatrooms();
                        gList.size();

                        outAllChatrooms.addAll(gList);
                        // Passing firstPage makes the flag true for the first page with data and
                        // false for later ones on this instance.
                        TeamNodeListResult value = buildTeamResult(gList, firstPage);
                        callback.onSuccess(value);
                        if(firstPage) {
                            firstPage = false;
                        }
                    } else {
                        // A successful response without data yields an empty result flagged true.
                        TeamNodeListResult value = buildTeamResult(new ArrayList<ChatroomInfo> (), true);
                        callback.onSuccess(value);
                    }
                }
            }
        });
        // Only queues the request; the result callback fires later.
        RequestLoader2.getInstance().addRequest(searchMyGroupRequest);
    }

    private void sanitizeTeams(TeamNodeListResult result) {
        if (result == null || result.getTeamNodes() == null) return;
        for (TeamNode team : result.getTeamNodes()) {
            String name = team.getName();
            if (!TextUtils.isEmpty(name)) {
                name = EscapeUtils.unescapeEntities(name);
                team.setName(name);
                // Unlike the department task, the mask is built from the search keyword.
                String matchStr = AddressBookRepository.getInstance().getApi().getMatchMask(keyword, name, true);
                team.setMatchStr(matchStr);
            }
        }
    }

    public Void execute() {
        // A task already cancelled sends no request at all.
        if (canceled.get()) return null;
        requestGroups(page, keyword, new ArrayList<ChatroomInfo>(), new ApiCallback<TeamNodeListResult>() {
            @Override
            public void onSuccess(TeamNodeListResult data) {
                if (!canceled.get()) {
                    sanitizeTeams(data);
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(String message) {
                if (!canceled.get()) {
                    callback.onError(message);
                }
            }
        });
        return null;
    }

    public void onDone(Void aVoid) {

    }

    @Override
    public void onResult(Object result) {
        onDone((Void) result);
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }

    @Override
    public Object doProcess() throws InterruptedException {
        return execute();
    }
}
