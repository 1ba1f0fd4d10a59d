/*
 * Shows the user's marked (favourite) contacts. Every onResume sends a new FavoritesRequest
 * through RequestLoader2, tagged with this activity's request tag. The result either fills the
 * ContactListAdapter with type 4 or shows the empty stub. Tapping a row of contact type 4 opens
 * ContactDetailActivity; any other row opens an IM stream with that contact.
 */
package cn.norvavio.work.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.contact.list.ContactListAdapter;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.loaders.request.FavoritesRequest;
import cn.norvavio.work.contact.loaders.request.result.RecentContactsResult;
import cn.norvavio.work.impub.IMManager;

public class MarkedContactActivity extends ContactBaseActivity {

    private ListView listView;

    private ContactListAdapter adapter;
    private View markGroupLayout;

    /**
     * The stub is looked up on every call. Its text and image are set again each time, even when
     * it is being hidden.
     */
    private void showEmptyState(boolean empty) {
        View emptyStub = findViewById(R.id.contact_marked_group_empty_stub);
        if (empty) {
            emptyStub.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyStub.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) emptyStub.findViewById(R.id.empty_content);
        textView.setText(getString(R.string.contact_contact_marked_group_empty_hint));
        ImageView imageView = (ImageView) emptyStub.findViewById(R.id.empty_image);
        imageView.setImageResource(R.drawable.contact_marked_contact_empty);
    }

    private void initAdapter() {
        listView.setDivider(null);
        adapter = new ContactListAdapter();
        listView.setAdapter(adapter);
        adapter.setListener(new ContactListAdapter.ContactActionListener() {
            @Override
            public void onItemClick(ContactItem item) {
                if (item == null) {
                    return;
                }
                // Type-4 rows go to the detail screen with their id and nickname, under the extra
                // keys ContactDetailActivity reads.
                if (item.getContactType() == 4) {
                    Intent detailIntent = new Intent();
                    detailIntent.putExtra("server_id", item.getContactId());
                    detailIntent.putExtra("display_name", item.getNickname());
                    detailIntent.setClass(MarkedContactActivity.this, ContactDetailActivity.class);
                    startActivity(detailIntent);
                } else {
                    IMManager.getInstance().getMessageCache().openStream(MarkedContactActivity.this, item.getContactId(), item.getNickname());
                }
            }

            // Long press has no action on this list.
            @Override
            public void onItemLongClick(ContactItem contactItem) {
            }
        });
    }

    /**
     * Each call builds a new request. An empty result hides the list rather than keeping old rows.
     */
    private void loadMarkedContacts(boolean firstLoad) {
        FavoritesRequest favoritesRequest = new FavoritesRequest();
        favoritesRequest.setTag(getRequestTag());
        favoritesRequest.addResultCallback(new IResponseCtrl.ResultCallback<RecentContactsResult>() {
            @Override
            public void onResult(RecentContactsResult result) {
                if (result.hasData()) {
                    showEmptyState(false);
                    // Type 4 is the data-source kind used for favourites here.
                    adapter.setDataSource(MarkedContactActivity.this, result, 4);
                } else {
                    showEmptyState(true);
                }
            }
        });
        RequestLoader2.getInstance().addRequest(favoritesRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity_marked_group);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(R.string.contact_marked_contacts);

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
        // Reloads on each resume so marks changed on other screens appear.
        loadMarkedContacts(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Looked up again on every focus change, both gain and loss. The watermark goes onto the
        // layout and the list is made transparent so the watermark shows through it.
        markGroupLayout = findViewById(R.id.mark_group_layout);
        setWaterBackground(markGroupLayout);
        DimWatermarkDrawable.setTransparentBackground(listView);
    }
}
