/*
 * A list fragment that shows the members of one department structure and reports or opens the
 * contact a user taps. Callers hand in data through setStructure, and applyStructure pushes it
 * into the adapter once the list view and adapter exist, restoring an optional scroll position
 * afterwards. getScrollPosition reads the current scroll in the same two-number form so a caller
 * can save it and pass it back later. Item clicks are routed by the item's UI contact type, either
 * to the hosting context as a ContactSelectListener or to ContactDetailActivity.
 */
package cn.norvavio.work.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.contacts.common.widgets.BaseFragment;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.list.ContactListAdapter;
import cn.norvavio.work.contact.loaders.request.result.DepartmentMembersResult;

public class ContactStructureFragment extends BaseFragment {
    /**
     * Set from onAttach and cleared in onDetach, so the item listener sees null once the fragment
     * is detached.
     */
    private Context context;
    private DepartmentMembersResult structure;
    private ContactListAdapter contactAdapter;
    /**
     * Kept after it is applied, so every later applyStructure call scrolls back to this same
     * place.
     */
    private int [] scrollPosition;

    /**
     * scrollPosition is {first visible position, top offset in px}, as returned by getScrollPosition(). It
     * may be null, which keeps the list at its current scroll.
     */
    public void setStructure(DepartmentMembersResult result, int [] scrollPosition) {

        structure = result;
        this.scrollPosition = scrollPosition;
        // This is a no-op until the view and adapter exist. onViewCreated calls applyStructure again, so
        // data set early is not lost.
        applyStructure();
    }

    /**
     * Runs only when data, adapter, an attached fragment and a ready view all exist. The scroll is
     * restored after setDataSource so the saved position indexes the new rows.
     */
    protected void applyStructure(){
        if(structure != null &&
                contactAdapter != null && !isDetached() && isViewReady()){
           contactAdapter.setDataSource(getActivity(),structure,1);
            if (scrollPosition != null) {
                getListView().setSelectionFromTop(scrollPosition[0], scrollPosition[1]);
            }
        }
    }

    /**
     * The offset is the first child's top, which is negative when that row is partly scrolled off.
     * For example, row 12 shifted up 30 px gives {12, -30}. Before the fragment is added or
     * without a list view, the result is {0, 0}.
     */
    public int [] getScrollPosition() {
        int [] result;
        if (isAdded() && getListView() != null) {
            int position = getListView().getFirstVisiblePosition();
            View v = getListView().getChildAt(0);
            int top = (v == null) ? 0 : v.getTop();
            result = new int [] {position, top};
        } else {
            result = new int [] {0, 0};
        }
        return result;
    }

    /**
     * Both attach overloads store the context, so it is set whichever one the framework calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.contact_fragment_structure_sliding, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // List dividers and the scrollbar are turned off here; row separation comes from the
        // adapter's own views.
        getListView().setDivider(null);
        getListView().setVerticalScrollBarEnabled(false);
        contactAdapter = new ContactListAdapter();
        contactAdapter.setListener(itemListener);

        setListAdapter(contactAdapter);
        // The adapter must be created before this call, because applyStructure skips when contactAdapter
        // is null.
        applyStructure();
        // The background is made transparent only when the host is StructureBrowserActivity.
        if (getActivity() instanceof StructureBrowserActivity) {
            DimWatermarkDrawable.setTransparentBackground((ViewGroup)view);
        }
    }

    private ContactListAdapter.ContactActionListener itemListener = new ContactListAdapter.ContactActionListener() {
        @Override
        public void onItemLongClick(ContactItem item) {
        }

        @Override
        public void onItemClick(ContactItem item) {
            // Types 0 and 1 report a selection and type 6 opens the detail screen. Any other type
            // is ignored.
            switch (item.getUIContactType()) {
            case 0:
            case 1:

                // The selection goes out only when the host implements ContactSelectListener. The
                // bundle carries the nickname as display_name and the contact id as server_id.
                if (context != null && context instanceof ContactSelectListener) {
                    Bundle bundle = new Bundle();
                    bundle.putString("display_name",item.getNickname());
                    bundle.putString("server_id",item.getContactId());
                    ((ContactSelectListener) context).onContactSelected(bundle);
                }
                break;
            case 6:
                // The detail screen gets the same two extras as the selection bundle. A tracking
                // event is recorded after the activity is started.
                Intent intent = new Intent();
                intent.putExtra("display_name",item.getNickname());
                intent.putExtra("server_id",item.getContactId());
                intent.setClass(getActivity(), ContactDetailActivity.class);
                startActivity(intent);
                //埋点
                EventTracker.track(new String[]{"contacts_myspace"});
                break;
            default:
                break;
            }
        }
    };

    public interface ContactSelectListener {
        void onContactSelected(Bundle bundle);
    }
}
