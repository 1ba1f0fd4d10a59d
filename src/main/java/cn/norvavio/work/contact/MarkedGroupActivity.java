/*
 * Shows the user's marked departments. onResume calls loadGroups(true): a FrequentContactsRequest
 * fills the adapter with type 2 or shows the empty stub. Then, on a first load, the main
 * multi-request loader from ContactLoaderFactory is queued, and every DepartmentsResult in its
 * GroupResults redraws the list again. Tapping a row opens StructureBrowserActivity for that
 * department. A long press opens StructureMarkDialog, and a mark change reloads with firstLoad
 * false, so only the single request runs.
 */
package cn.norvavio.work.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.MultiRequestLoader;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.dataloader.result.GroupResults;
import cn.norvavio.work.base.contacts.dataloader.result.ResultBase2;
import cn.norvavio.work.contact.list.ContactListAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.loaders.request.FrequentContactsRequest;
import cn.norvavio.work.contact.loaders.request.result.DepartmentsResult;
import cn.norvavio.work.contact.widgets.StructureMarkDialog;

public class MarkedGroupActivity extends ContactBaseActivity {

    private ListView listView;

    private ContactListAdapter adapter;

    private void showEmptyState(boolean empty) {
        // The stub is looked up on every call. It is the same id used by the marked-contacts
        // screen, since both share one layout.
        View emptyStub = findViewById(R.id.contact_marked_group_empty_stub);
        if (empty) {
            emptyStub.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyStub.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void initAdapter() {
        listView.setDivider(null);
        adapter = new ContactListAdapter();
        listView.setAdapter(adapter);
        adapter.setListener(new ContactListAdapter.ContactActionListener() {
            @Override
            public void onItemClick(ContactItem item) {
                Intent intent = new Intent();
                intent.setClass(MarkedGroupActivity.this, StructureBrowserActivity.class);
                // Sends the row's id and name plus the source tag "MarkedGroupActivity" under the
                // extra keys the browser is given.
                intent.putExtra("server_id", item.getContactId());
                intent.putExtra("display_name", item.getNickname());
                intent.putExtra("activity_source", "MarkedGroupActivity");
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(ContactItem item) {
                StructureMarkDialog dialog = new StructureMarkDialog(MarkedGroupActivity.this, item);
                dialog.setCallback(new StructureMarkDialog.OnMarkChangedListener() {
                    @Override
                    public void onMarkChanged() {
                        // Passes false so the main loader is not queued again after a mark change.
                        loadGroups(false);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * firstLoad is final because the nested callback reads it after this method has returned.
     */
    private void loadGroups(final boolean firstLoad) {
        FrequentContactsRequest frequentContactsRequest = new FrequentContactsRequest();
        frequentContactsRequest.setTag(getRequestTag());
        frequentContactsRequest.setRequestType(RequestBase.RequestFlags.FLAG_FIRST);
        frequentContactsRequest.addResultCallback(new IResponseCtrl.ResultCallback<DepartmentsResult>() {
            @Override
            public void onResult(final DepartmentsResult result) {
                if (result.hasData()) {
                    showEmptyState(false);
                    adapter.setDataSource(MarkedGroupActivity.this, result, 2);
                } else {
                    showEmptyState(true);
                }
                // The second loader is queued from inside the first callback, so it starts only
                // after the first result has been shown. Its outcome then replaces that display.
                if (firstLoad) {
                    try {
                        MultiRequestLoader loader = ContactLoaderFactory.createMainLoader();
                        loader.setTag(getRequestTag());
                        loader.addResultCallback(new IResponseCtrl
                                .ResultCallback<GroupResults>() {
                            @Override
                            public void onResult(GroupResults result) {
                                // Each DepartmentsResult redraws the list in turn, and results of
                                // other types are ignored. Example: [departments with data,
                                // departments empty] fills the list first, then shows the empty
                                // stub, so the last one wins.
                                for (ResultBase2 resultBase2 : result
                                        .getResults()) {
                                    if (DepartmentsResult.class.isInstance(resultBase2)) {
                                        DepartmentsResult data = (DepartmentsResult) resultBase2;
                                        if (data.hasData()) {
                                            adapter.setDataSource(MarkedGroupActivity.this,
                                                    data, 2);
                                            showEmptyState(false);
                                        } else {
                                            showEmptyState(true);
                                        }
                                    }
                                }
                            }
                        });
                        RequestLoader2.getInstance().addRequest(loader);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        RequestLoader2.getInstance().addRequest(frequentContactsRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity_marked_group);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.contact_marked_group);

        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.marked_list_view);
        initAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGroups(true);
    }
}
