/*
 * Shows the contacts list in a fragment and turns item taps into activity launches. onViewCreated
 * builds the list adapter and attaches it to the fragment's list view. Each time the fragment is
 * selected or deselected, onSelected asks TeamUpdater to check for updates. On selection only, it
 * also registers loadCallback with the shared contact loader and starts that loader. A tapped
 * item's UI contact type picks the target activity and its extras.
 */
package cn.norvavio.work.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.contacts.common.widgets.BaseFragment;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.base.stats.EventTracker;
import cn.norvavio.work.base.callback.SelectionListener;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.list.ContactListAdapter;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.impub.team.f.TeamUpdater;

public class PeopleActivityFragment extends BaseFragment implements SelectionListener {

    private boolean isLoaded = false;
    private ContactListAdapter adapter;

    private IResponseCtrl.ResultCallback<ResultBase2> loadCallback = new IResponseCtrl.ResultCallback<ResultBase2>() {
        @Override
        public void onResult(ResultBase2 resultBase) {
            if (resultBase.isOk()) {
            } else {
            }
        }
    };

    /**
     * The callback is added before startLoading so that results from the load started here reach
     * it. This runs on every selection, not once per fragment.
     */
    private void startLoading() {
        ContactLoaderFactory.getSharedLoader()
                .addDataCallback(loadCallback);
        ContactLoaderFactory.getSharedLoader()
                .startLoading();
    }

    /**
     * Runs from onViewCreated, after the layout is inflated, so getListView has a list to
     * configure.
     */
    private void initAdapter() {
        adapter = new ContactListAdapter();
        getListView().setVerticalScrollBarEnabled(false);
        // The listener is set before the adapter is attached, so every tap on a shown row goes
        // through itemClickListener.
        adapter.setListener(itemClickListener);
        adapter.setDataSource(getActivity(), null, 0);
        getListView().setAdapter(adapter);
        getListView().setDivider(null);
    }

    private ContactListAdapter.ContactActionListener itemClickListener =
            new ContactListAdapter.ContactActionListener() {
                @Override
                public void onItemClick(ContactItem contactItem) {
                    // A null intent means the tapped type has no screen, and the tap is ignored.
                    Intent startIntent = buildIntent(contactItem);
                    if (startIntent != null) {
                        getActivity().startActivity(startIntent);
                    }
                }

                private Intent buildIntent(ContactItem contactItem) {
                    Intent intent = new Intent();
                    // Unlisted types fall to default and return null, as type 4 does. Example: an
                    // item of type 13 gives ChatRoomsActivity with session_type 13 and logs
                    // "contacts_groupchats". An item of type 6 gives ContactDetailActivity
                    // carrying the item's id and nickname.
                    switch (contactItem.getUIContactType()) {
                        case 3:
                            intent.setClass(getActivity(), StructureBrowserActivity.class);
                            // Only types 3, 5 and 13 log a tracking event when tapped.
                            EventTracker.onEvent(new String[]{"contacts_organization"});
                            break;
                        case 4:
                            intent = null;
                            break;
                        case 6:
                            // The detail screen reads the contact through these two extra keys, so
                            // they must stay in step with ContactDetailActivity.
                            intent.putExtra("server_id", contactItem.getContactId());
                            intent.putExtra("display_name", contactItem.getNickname());
                            intent.setClass(getActivity(), ContactDetailActivity.class);
                            break;
                        case 5:
                            intent.setClass(getActivity(), ChatRoomsActivity.class);
                            intent.putExtra("session_type", 5);
                            EventTracker.onEvent(new String[]{"contacts_myteam"});
                            break;
                        case 13:
                            intent.setClass(getActivity(), ChatRoomsActivity.class);
                            intent.putExtra("session_type", 13);
                            EventTracker.onEvent(new String[]{"contacts_groupchats"});
                            break;
                        case 12:
                            intent.setClass(getActivity(),MarkedContactActivity.class);
                            break;
                        default:
                            intent = null;
                    }
                    return intent;
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contact_fragment_people, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isLoaded = false;
    }

    @Override
    public void onSelected(boolean selected) {
        TeamUpdater.getInstance()
                .checkUpdate();
        if (selected) {
            startLoading();
            EventTracker.onEvent(new String[]{"contacts"});
        }
    }
}
