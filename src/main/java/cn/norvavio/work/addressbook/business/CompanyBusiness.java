/*
 * List page filled by a query from the data helper's searcher, with an empty state shown when the
 * query returns nothing. load shows a loading dialog. Its callback dismisses the dialog and, on a
 * non-refresh load, hands the current scroll spot to the next page. It then shows the items at
 * this page's saved scroll pair, and either attaches this page on first load or scrolls back to
 * the saved spot on a refresh. onShow repeats the query without the dialog or attach. stop calls
 * refresh on the last searcher handle.
 */
package cn.norvavio.work.addressbook.business;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.ui.search.SearchCallback;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.contacts.addressbook.listener.Refreshable;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public class CompanyBusiness  extends BaseBusiness{
    /**
     * Handle from the latest createSearcher call, made by either load or onShow; stop calls
     * refresh on it.
     */
    private Refreshable loadTask;

    public CompanyBusiness(ContactListView view, PathItem position, BaseBusiness next) {
        super(view, position, next);
    }

    public CompanyBusiness(ContactListView view, String id, String name, BaseBusiness next) {
        super(view, id, name, next);
    }
    /**
     * On a non-refresh load, records where the list currently is and passes that to the next page
     * through setNextPosition. A refresh leaves the next page's entry untouched.
     */
    private void restorePosition(boolean refresh) {
        if (!refresh) {
            int count = getView().getFirstVisiblePosition();
            int position = getView().getChildTop(count);
            setNextPosition(count, position);
        }
    }
    /**
     * Relies on scrollPosition being set; the constructors set it whenever a position or an id and
     * name are given.
     */
    private void scrollToSaved() {
        getView().showRange(scrollPosition.itemType, scrollPosition.position);
    }
    @Override
    public BaseBusiness createFor(ContactListView view) {
        // The base constructor rebuilds nextBusiness for the new view through createFor.
        return  new CompanyBusiness(view, scrollPosition, nextBusiness);
    }

    @Override
    public void load(final boolean refresh) {
        super.load(refresh);
        if (getView() != null){
            getView().showLoadingDialog();
            loadTask = getDataHelper().createSearcher(new SearchCallback(){
                @Override
                public void onResults(List<DataSource> result) {
                    if (getView() != null) {

                        getView().dismissLoadingDialog();
                        getView().showMessage(113, null);
                        // Runs before showItems, so it reads the list as it was before the new
                        // results replace it.
                        restorePosition(refresh);
                        if (result == null || result.isEmpty()) {
                            getView().showEmptyFavorites(true);
                            if (!refresh){
                                // An empty result still attaches on first load, so the view gets
                                // this page as its page.
                                attach(CompanyBusiness.this);
                            }
                            return;
                        }
                        // Opens the list at the saved index and offset.
                        getView().showItems(scrollPosition.itemType, scrollPosition.position, result);
                        getView().showEmptyFavorites(false);
                        if (!refresh) {
                            attach(CompanyBusiness.this);
                        } else {
                            scrollToSaved();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    if (getView() != null) {
                        getView().dismissLoadingDialog();
                    }
                }
            });
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Any two CompanyBusiness instances count as equal, whatever their view or position.
        return obj == this || obj instanceof CompanyBusiness;
    }

    @Override
    public void onShow() {
        if (getView() == null) {
            return;
        }
        // Overwrites loadTask with this searcher's handle, so stop only reaches the most recent
        // query.
        loadTask = getDataHelper().createSearcher(new SearchCallback() {
            @Override
            public void onResults(List<DataSource> result) {
                if (getView() != null) {
                    if (result == null || result.isEmpty()) {
                        getView().showEmptyFavorites(true);
                        return;
                    }
                    getView().showItems( scrollPosition.itemType, scrollPosition.position, result);
                    getView().showEmptyFavorites(false);
                }
            }

        });
    }

    @Override
    public void stop() {
        // Only the latest handle is refreshed; the base stop is not called, so isStopped keeps its
        // value.
        if (loadTask != null) {
            loadTask.refresh();
        }
    }
}
