/*
 * Provides the navigation bar for the all-documents pages: a return control and a type label that
 * opens a popup of seven type entries. Choosing an entry hides the popup and moves the shared
 * ViewPager to the page matching that entry's position in the menu. selectType is the programmatic
 * path: it maps an index through FileTypeHelper's tables to a label and a type flag and passes the
 * flag to the callback. Every click first passes a 600 ms throttle shared by all controls.
 */
package cn.norvavio.moffice.main.local.filebrowser.alldocs;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.moffice.main.framework.pad.facade.FragmentFacade;
import cn.norvavio.moffice.main.local.filebrowser.FileTypeHelper;
import cn.norvavio.moffice.other.RoamingManager;
import cn.norvavio.moffice.other.contextmenu.TrackPopupMenu;
import cn.norvavio.moffice.other.pager.ViewPager;
import cn.norvavio.moffice.res.R;

public class AllDocsNavBar implements View.OnClickListener {
    private Context context;
    private TextView typeText;
    private View rootView;
    private TrackPopupMenu popupMenu;
    private ViewPager pager;
    private RoamingManager.Callback<Integer> typeListener;
    /**
     * Time of the last accepted click in milliseconds; starting at 0 lets the first click through.
     */
    private long lastClickTime = 0;

    public AllDocsNavBar(Context context, ViewPager pager, RoamingManager.Callback<Integer> typeListener) {
        this.context = context;
        this.pager = pager;
        this.typeListener = typeListener;
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.pad_home_all_docs_navigation_bar, null);
        this.rootView.findViewById(R.id.home_alldocs_return_open).setOnClickListener(this);
        this.rootView.findViewById(R.id.home_alldocs_type_layout).setOnClickListener(this);
        this.typeText = (TextView)this.rootView.findViewById(R.id.home_alldocs_type_txt);
    }

    private void bindClickListener(View view, int id) {
        view.findViewById(id).setOnClickListener(this);
    }

    private TrackPopupMenu getPopupMenu() {
        if (this.popupMenu == null) {
            // Built on first use only; inflated against rootView for layout parameters but not
            // attached to it, since the popup shows it anchored to the type label.
            View menuView = LayoutInflater.from(this.context).inflate(R.layout.pad_home_all_docs_type_popmenu, (ViewGroup)this.rootView, false);
            this.bindClickListener(menuView, R.id.pad_home_alldocs_all);
            this.bindClickListener(menuView, R.id.pad_home_alldocs_doc);
            this.bindClickListener(menuView, R.id.pad_home_alldocs_ppt);
            this.bindClickListener(menuView, R.id.pad_home_alldocs_xls);
            this.bindClickListener(menuView, R.id.pad_home_alldocs_pdf);
            this.bindClickListener(menuView, R.id.pad_home_alldocs_txt);
            this.bindClickListener(menuView, R.id.pad_home_alldocs_other);
            this.popupMenu = new TrackPopupMenu(this.typeText, menuView);
            this.popupMenu.setGravity(Gravity.LEFT);
        }
        return this.popupMenu;
    }

    public View getRootView() {
        return this.rootView;
    }

    public void selectType(int type) {
        // A missing callback or an out-of-range index leaves the label and the callback untouched.
        // Example: type 1 takes typeOrder[1] as the flag and typeTitles[1] as the label.
        if (this.typeListener != null && type >= 0 && type < FileTypeHelper.typeOrder.length) {
            int flag = FileTypeHelper.typeOrder[type];
            this.typeText.setText(FileTypeHelper.typeTitles[type]);
            this.typeListener.onResult(flag);
        }
    }

    // Ignores clicks that come within 600 ms of the last accepted one.
    protected boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        // Example: last accepted at 1000 ms, a click at 1500 ms gives 500 < 600 and is dropped
        // without updating lastClickTime, so a click at 1600 ms passes. Math.abs also blocks
        // clicks when the clock has moved back by less than 600 ms.
        if (Math.abs(currentTime - lastClickTime) < 600) {
            return false;
        }

        lastClickTime = currentTime;
        return true;
    }

    @Override
    public void onClick(View v) {
        // The throttle covers menu entries too, so choosing a type within 600 ms of opening the
        // popup is ignored.
        if (isClickAllowed()) {
            int viewId = v.getId();
            if (viewId == R.id.home_alldocs_type_layout) {
                getPopupMenu().showWithFocus(true);
            } else if (viewId == R.id.home_alldocs_return_open) {
                // Clearing the fragments is posted to run 200 ms later on the view instead of
                // inside the click handler.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentFacade.clearFragments();
                    }
                }, 200);
            } else if (viewId == R.id.pad_home_alldocs_all) {
                // Page indexes follow the menu order: all 0, doc 1, ppt 2, xls 3, pdf 4, txt 5,
                // other 6.
                getPopupMenu().hide();
                this.pager.selectPage(0, false);
            } else if (viewId == R.id.pad_home_alldocs_doc) {
                getPopupMenu().hide();
                this.pager.selectPage(1, false);
            } else if (viewId == R.id.pad_home_alldocs_ppt) {
                getPopupMenu().hide();
                this.pager.selectPage(2, false);
            } else if (viewId == R.id.pad_home_alldocs_xls) {
                getPopupMenu().hide();
                this.pager.selectPage(3, false);
            } else if (viewId == R.id.pad_home_alldocs_pdf) {
                getPopupMenu().hide();
                this.pager.selectPage(4, false);
            } else if (viewId == R.id.pad_home_alldocs_txt) {
                getPopupMenu().hide();
                this.pager.selectPage(5, false);
            } else if (viewId == R.id.pad_home_alldocs_other) {
                getPopupMenu().hide();
                this.pager.selectPage(6, false);
            }
        }
    }
}
