/*
 * Callbacks that RecentsListController forwards to its owner. getHeaderView is asked once, while
 * the controller is being built, and the long-click result goes back to the list as its consumed
 * flag.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.view.View;
import android.widget.ListView;

public interface RecentsListListener {
    boolean onItemLongClicked(ListView listView, View view, int position, long id);

    void onAnimEnd(boolean refresh);

    void onItemClicked(ListView listView, View view, int position, long id);

    View getHeaderView();
}
