/*
 * Page listing the members of one team or discussion. The constructor sets the team, a path entry
 * built from its name and id, and the rebuilt next page only when a team is given, and load does
 * nothing without one. load shows a loading dialog and fetches members through GroupMemberData. It
 * turns the result into list items with the data helper and shows them at the saved scroll pair.
 * It then attaches this page on first load or scrolls back to the saved spot on a refresh. Two
 * pages are equal when their teams share the same non-empty id.
 */
package cn.norvavio.work.addressbook.business;

import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.ChatroomUserListResult;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.addressbook.team.GroupMemberData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public class TeamMemListBusiness extends BaseBusiness {
    private TeamNode team;
    /**
     * With a null team nothing else is set, so scrollPosition and nextBusiness stay null.
     */
    public TeamMemListBusiness(ContactListView view, TeamNode team, BaseBusiness next) {
        super(view);
        if (team != null) {
            this.team = team;
            this.scrollPosition = new PathItem(team.getName(), team.getTeamId());
            if (next != null) {
                this.nextBusiness = next.createFor(view);
            }
        }
    }
    /**
     * On a non-refresh load, records where the list currently is and passes that to the next page
     * before the new items are shown.
     */
    private void restorePosition(boolean refresh) {
        if (!refresh) {
            int count = getView().getFirstVisiblePosition();
            int position = getView().getChildTop(count);
            setNextPosition(count, position);
        }
    }
    private void scrollToSaved() {
        getView().showRange(scrollPosition.itemType, scrollPosition.position);
    }
    @Override
    public  BaseBusiness createFor(ContactListView view) {
        // Rebuilds from the same team; the constructor in turn rebuilds the next page for the new
        // view.
        return  new TeamMemListBusiness(view, team, nextBusiness);
    }

    @Override
    public void load(final boolean refresh) {
        super.load(refresh);
        if (getView() == null || team == null) {
            return;
        }
        getView().showLoadingDialog();
        Log.e("LoadTeamMemListBusiness", "showProgressBar");
        GroupMemberData.getInstance().loadGroupMembers(team.getTeamId(), 0, 3000,
                new ApiCallback<ChatroomUserListResult>() {
                    @Override
                    public void onSuccess(ChatroomUserListResult result) {
                        if (getView() == null) {
                            return;
                        }
                        // Builds the list items from the team id, the discussion flag and the raw
                        // member result.
                        List<DataSource> dataList = getDataHelper().searchItems(team.getTeamId(), team.isDiscussion(), result);
                        if (dataList == null) {
                            return;
                        }
                        getView().dismissLoadingDialog();
                        Log.d("LoadTeamMemListBusiness", "dismissProgressBar");
                        getView().showMessage(108, team.getName());
                        // Runs before showItems, so it reads the list as it was.
                        restorePosition(refresh);
                        // An empty list still dismisses the dialog and shows the message, then
                        // returns before showItems and attach.
                        if (dataList.isEmpty()) {
                            return;
                       }
                        getView().showItems(scrollPosition.itemType, scrollPosition.position, dataList);
                        if (!refresh) {
                            attach(TeamMemListBusiness.this);
                        } else {
                            scrollToSaved();
                        }
                    }
                    @Override
                    public void onError(String s) {
                        if (getView() != null) {
                            getView().dismissLoadingDialog();
                        }
                    }
                });
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TeamMemListBusiness)) {
            return false;
        }
        TeamMemListBusiness otherPage = (TeamMemListBusiness) obj;
        // A team without an id never matches another page, so such a page equals only itself.
        if (otherPage.team == null || TextUtils.isEmpty(otherPage.team.getTeamId())
                || this.team == null) {
            return false;
        }
        return otherPage.team.getTeamId().equals(this.team.getTeamId());
    }
    @Override
    public void stop() {

    }
}
