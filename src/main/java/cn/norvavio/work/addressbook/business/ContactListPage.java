/*
 * Drives a contact list screen from the shared team list: load() and onShow() each ask
 * TeamListData for teams, turn them into list items through the data helper and push them into the
 * ContactListView. The autoRefresh flag comes from the constructors' showDepartment argument. It
 * is passed as the request's update flag and also picks which follow-up steps run. load() shows a
 * loading dialog and may restore the scroll position or attach the page, while onShow() only
 * refills the items. Both share loadedOnce, which is reset before each request and set after a
 * successful flagged result.
 */
package cn.norvavio.work.addressbook.business;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamListResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamListData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public class ContactListPage extends BaseBusiness{

    /**
     * Copied from showDepartment and reused by createFor, so a recreated page keeps the same mode.
     */
    private boolean autoRefresh = false;

    /**
     * Reset to false when a request starts and set true once a result reports both success and
     * flag; a callback that finds it already true skips all its work.
     */
    private boolean loadedOnce = false;

    public ContactListPage(ContactListView view, boolean showDepartment, PathItem scrollPosition, BaseBusiness nextBusiness) {
        super(view, scrollPosition, nextBusiness);
        this.autoRefresh = showDepartment;
    }

    public ContactListPage(ContactListView view, boolean showDepartment, String teamId, String teamName, BaseBusiness nextBusiness) {
        super(view, teamId, teamName, nextBusiness);
        this.autoRefresh = showDepartment;
    }


    /**
     * Always rebuilds through the scroll-position constructor, carrying over the flag, current
     * scroll position and next business but not a team id or name.
     */
    @Override
    public BaseBusiness createFor(ContactListView view) {
        return new ContactListPage(view, autoRefresh, this.scrollPosition, nextBusiness);
    }

    @Override
    public void stop() {

    }

    @Override
    public void load(final boolean refresh) {
        // The base load runs first, and the request is issued only while a view is still attached.
        super.load(refresh);
        if (getView() != null) {
            // The page flag goes in as the update flag and the refresh argument as the second
            // parameter.
            requestData(autoRefresh, refresh);
        }
    }

    @Override
    protected void beforeLoad() {
        super.beforeLoad();
    }

    /**
     * Any two ContactListPage instances compare equal, whatever their fields hold.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ContactListPage;
    }

    /**
     * Shows the loading dialog and then loads the team list. On success with non-empty items, the
     * second parameter chooses the follow-up: false restores the first visible position and
     * attaches this page, true scrolls to the saved range.
     */
    private void requestData(final boolean isUpdateRequest, final boolean autoRefresh){
        if (getView() != null){
            getView().showLoadingDialog();
            loadedOnce = false;
            TeamListData.getInstance().loadTeamList(isUpdateRequest, new ApiCallback<TeamListResult>() {

                @Override
                public void onSuccess(TeamListResult result) {
                    // If the view was detached while the request ran, the result is dropped and
                    // nothing on screen is touched.
                    if (getView() != null){
                        getView().dismissLoadingDialog();
                        // A null result, or one arriving after loadedOnce was already set, is
                        // ignored even though the dialog was just dismissed.
                        if (result != null && !loadedOnce) {

                            if (result != null && result.isSuccess() && result.isFlag()) {
                                loadedOnce = true;
                            }

                            List<DataSource> items = getDataHelper().createTeamItems(isUpdateRequest, result.getTeams());

                            if (items != null && !items.isEmpty()){
                                restoreSelection(autoRefresh);

                                // 112 for an update request, otherwise 111.
                                int msgType = isUpdateRequest ? 112 : 111;
                                getView().showMessage(msgType, null);
                                getView().showItems(scrollPosition.itemType, scrollPosition.position, items);
                                getView().showEmptyHint(isUpdateRequest, false);
                                // With a false second flag the page attaches itself and
                                // notifyChanged does nothing; with true only the saved range is
                                // shown.
                                loadAfterRefresh(autoRefresh);
                                notifyChanged(autoRefresh);

                            } else {
                                // An empty or null item list still attaches the page when the
                                // second flag is false, but no message is shown.
                                getView().showEmptyHint(isUpdateRequest, true);
                                loadAfterRefresh(autoRefresh);
                            }
                        }
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    if (getView() != null){
                        getView().dismissLoadingDialog();
                    }
                }
            });
        }
    }

    /**
     * Attaches this page only when refresh is false; used after both filled and empty results.
     */
    private void loadAfterRefresh(boolean refresh) {
        if (!refresh) {
            attach(this);
        }
    }

    /**
     * When refresh is false, the next position becomes the first visible position. With position 5
     * first visible this calls setNextPosition(5, getChildTop(5)).
     */
    private void restoreSelection(boolean refresh) {
        if (!refresh){
            int count = getView().getFirstVisiblePosition();
            setNextPosition(count, getView().getChildTop(count));
        }
    }

    /**
     * Scrolls the view to the saved item type and position only when refresh is true.
     */
    private void notifyChanged(boolean refresh) {
        if (refresh) {
            getView().showRange(scrollPosition.itemType, scrollPosition.position);
        }
    }

    /**
     * Reloads when the page becomes visible, with the page flag as the update flag. Unlike load,
     * it shows no dialog and no message, and it neither restores the position nor attaches the
     * page.
     */
    @Override
    public void onShow() {
        loadedOnce = false;
        TeamListData.getInstance().loadTeamList(autoRefresh, new ApiCallback<TeamListResult>() {

            @Override
            public void onSuccess(TeamListResult result) {
                // Here the team list itself is null-checked before items are built, and a detached
                // view drops the result.
                if (getView() != null && result != null && result.getTeams() != null && !loadedOnce) {

                    if (result != null && result.isSuccess() && result.isFlag()) {
                        loadedOnce = true;
                    }

                    List<DataSource> items = getDataHelper().createTeamItems(autoRefresh, result.getTeams());

                    if (items != null && !items.isEmpty()){
                        getView().showItems(scrollPosition.itemType, scrollPosition.position, items);
                        getView().showEmptyHint(autoRefresh, false);

                    } else {
                        getView().showEmptyHint(autoRefresh, true);
                    }
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (getView() != null){
                    getView().dismissLoadingDialog();
                }
            }
        });
    }
}
