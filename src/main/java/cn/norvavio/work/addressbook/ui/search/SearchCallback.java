/*
 * Base listener for search output; both hooks are empty, so a subclass that overrides only one
 * hook ignores the other event.
 */
package cn.norvavio.work.addressbook.ui.search;

import cn.norvavio.work.base.widget.adapter.datasource.DataSource;

import java.util.List;

public class SearchCallback {

    public void onResults(List<DataSource> dataSources) {
    }

    public void onError(String message) {
    }

}
