package cn.norvavio.work.addressbook.list.view;

import cn.norvavio.work.addressbook.business.BaseBusiness;
import cn.norvavio.work.addressbook.ui.search.ItemProvider;
import cn.norvavio.work.addressbook.ui.widget.PathItem;
import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

/**
 * Display contract driven by a BaseBusiness page. The page decides what is shown, and the view
 * only renders it.
 */
public interface ContactListView {
    void showRange(int itemType, int position);

    void showItems(int itemType, int position, List<DataSource> items);

    void showMessage(int type, String message);

    int getCount();

    /**
     * ContactListPage passes the current item count here, not an item type.
     */
    int getItemType(int currentItemType);

    void setPage(BaseBusiness page);

    void setHeader(PathItem path);

    ItemProvider getHeaderView();

    void addItem(DataSource item);

    void scrollToTop();

    void showTitle(String itemType, String name);

    void setRefreshing(boolean reresh);

    /**
     * ContactListPage passes its request flag first and passes true second only when there were no
     * items to show.
     */
    void setLoading(boolean loading, boolean autoRefresh);

    void showError();

    void hideError();

    void hideProgress();

    void showProgress();

    void showEmpty();

    void setSearchMode(boolean b);

    void setEditable(boolean b);

    void setSelectable(boolean b);

    void removeItem(DataSource dataSource);

    void updateRange(int groupItemType, int storedItemIndex);

    void clearItems();

    void refreshView();

}
