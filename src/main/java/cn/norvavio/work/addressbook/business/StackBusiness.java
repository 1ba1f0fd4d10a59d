/*
 * Page set in front of another page while a search is open in a ContactSearchFragment. The wrapped
 * page becomes nextBusiness as given, not rebuilt, and createFor returns this same instance. A
 * refresh load hands the held selection to the host and resets it; a first load sets this as the
 * view's page. navigateNext closes the secondary search if it is visible, and otherwise leaves
 * search mode and goes back to the wrapped page.
 */
package cn.norvavio.work.addressbook.business;

import android.text.TextUtils;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.ui.ContactSearchFragment;
import cn.norvavio.work.addressbook.ui.search.SearchResultHolder;

public class StackBusiness extends BaseBusiness{
    /**
     * Filled from the host by applySelection and handed back to the host on a refresh load.
     */
    private SearchResultHolder itemSelector = new SearchResultHolder();
    private ContactSearchFragment pageHost;
    public StackBusiness(ContactListView view, BaseBusiness page, ContactSearchFragment host) {
        super(view);
        pageHost = host;
        nextBusiness = page;
    }
    @Override
    public BaseBusiness createFor(ContactListView view) {
        return this;
    }
    @Override
    public void load(boolean refresh) {
        super.load(refresh);
        if (getView() != null){
            if (refresh) {
                getView().setEditable(true);
                pageHost.onRecordSelected(itemSelector);
                itemSelector.reset();
            } else {
                // Sets the page directly, so the once-only guard in attach does not apply.
                getView().setPage(this);
            }
        }
    }

    @Override
    public boolean navigateNext() {
        if (getView() == null) {
            return false;
        }
        if (isSelecting()) {
            pageHost.dismissSecondarySearch();
            return true;
        }
        getView().leaveSearchMode();
        // Must stay before the SubDeptBusiness check: MyDeptBusiness is a subclass and would
        // otherwise be reopened by name and id.
        if (nextBusiness instanceof MyDeptBusiness) {
            getView().showLoadingDialog();
            ((MyDeptBusiness) nextBusiness).load(false);
            return true;
        }
        if (nextBusiness instanceof SubDeptBusiness) {
            getView().showMessage(105, null);
            SubDeptBusiness nextPage = (SubDeptBusiness)nextBusiness;
            String groupName = nextPage.getDeptName();
            String groupId = nextPage.getGroupId();
            // A department page built without a name or id falls back to plain navigation, which
            // reloads it as a refresh.
            if (TextUtils.isEmpty(groupName) || TextUtils.isEmpty(groupId)) {
                return super.navigateNext();
            }
            getView().showLoadingDialog();
            getView().reopenDepartment(groupName, groupId);
            return true;
        }
        return super.navigateNext();
    }
    @Override
    public  void stop() {

    }

    public void applySelection() {
        itemSelector.updateFrom(pageHost);
    }

    public boolean isSelecting() {
        return pageHost.isSecondaryVisible();
    }
}
