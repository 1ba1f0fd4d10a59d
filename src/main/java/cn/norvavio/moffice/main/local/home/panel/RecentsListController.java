/*
 * Builds the list view for the recents section. It inflates a layout and puts the listener's
 * header into an AnimListView backed by an empty adapter. Item clicks, long clicks and animation
 * end are forwarded to the RecentsListListener supplied at construction. Any change of scroll
 * state puts the floating view to sleep.
 */
package cn.norvavio.moffice.main.local.home.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import cn.norvavio.moffice.main.local.home.newui.common.animlistview.AnimListView;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.floatingview.FloatingViewManager;
import cn.norvavio.moffice.res.R;

public class RecentsListController {
    private AnimListView listView;
    private ViewGroup rootView;
    private Context context;
    private View emptyView;
    private RecentsListListener callback;
    /**
     * getCount includes header views, so a tap on the header at index 0 passes the bounds check
     * and is forwarded as well.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int index, long shiftFlags) {
            if (index >= 0 && index < RecentsListController.this.listView.getCount()) {
                callback.onItemClicked(RecentsListController.this.listView, view, index, shiftFlags);
            }
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index, long shiftFlags) {
            // While the application reports foreground, the long click is consumed by returning
            // true and never reaches the callback. Returning true also stops a normal click from
            // following.
            if (OfficeApplication.getInstanceFromBase().isForeground()) return true;
            if (index >= 0 && index < adapterView.getCount()) {
                return RecentsListController.this.callback.onItemLongClicked(RecentsListController.this.listView, view, index, shiftFlags);
            }
            // Long clicks with an index out of range are consumed too.
            return true;
        }
    };

    public RecentsListController(Context context, RecentsListListener callback) {
        this.context = context;
        this.callback = callback;
        rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.phone_home_recents_layout, null);

        listView = (AnimListView) rootView.findViewById(R.id.home_page_listview);
        // The header goes in before setAdapter, because older Android versions throw if
        // addHeaderView is called after an adapter is set.
        listView.addHeaderView(this.callback.getHeaderView());
        // No recent-file rows are kept in this build; the empty adapter lets the list show its
        // header, the open entry among them.
        listView.setAdapter(new ArrayAdapter<Object>(context, 0));
        listView.setOnItemClickListener(this.itemClickListener);
        listView.setOnItemLongClickListener(this.itemLongClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {
                // Runs on every state change, including the return to idle.
                FloatingViewManager.getInstance(RecentsListController.this.context).sleepNow();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        // Each end of an animation makes the section refresh with animation.
        listView.setAnimEndCallback(new Runnable() {
            @Override
            public void run() {
                callback.onAnimEnd(true);
            }
        });

        emptyView = rootView.findViewById(R.id.file_list_empty_layout);
        // The empty-view state is changed only in the foreground case.
        if (OfficeApplication.getInstanceFromBase().isForeground())
            setEmptyVisible(false);
    }

    private void setEmptyVisible(boolean visible) {}

    public View getView() {
        return this.rootView;
    }
}
