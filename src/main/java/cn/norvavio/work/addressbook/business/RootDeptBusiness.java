/*
 * Top-level page whose load shows the list and registers a callback on the data helper. Each
 * result is shown from the top, index 0 and offset 0, with the view made selectable. On the first
 * load the callback attaches this page; on a refresh it switches the view out of search mode
 * instead. Any two instances are equal, and stop does nothing.
 */
package cn.norvavio.work.addressbook.business;

import cn.norvavio.work.addressbook.list.view.ContactListView;
import cn.norvavio.work.addressbook.ui.search.SearchCallback;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public class RootDeptBusiness extends BaseBusiness{

    public RootDeptBusiness(ContactListView view) {
        super(view);
    }
    @Override
    public BaseBusiness createFor(ContactListView view) {
        return new RootDeptBusiness(view);
    }
    @Override
    public void load(final boolean refresh) {
        super.load(refresh);
        if (getView() != null){
            getView().showList();
            getDataHelper().setCallback(new SearchCallback() {
                @Override
                public void onResults(List<DataSource> result) {
                    if (getView() != null) {
                        getView().showMessage(101, null);
                        getView().setSelectable(true);
                        getView().showItems(0, 0, result);
                        if (!refresh) {
                            attach(RootDeptBusiness.this);
                        } else {
                            getView().setSearchMode(false);
                        }
                    }
                }
            });
        }
    }
    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof RootDeptBusiness;
    }
    @Override
    public void stop() {

    }
}
