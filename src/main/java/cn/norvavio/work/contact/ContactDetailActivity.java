/*
 * Hosts a ContactDetailFragment and copies the launching intent's "display_name" and "server_id"
 * extras into its arguments under the same keys. The toolbar back button finishes the activity
 * through a debounced listener, so rapid repeated taps do not fire finish again and again.
 */
package cn.norvavio.work.contact;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.contact.widgets.ContactToolbar;

public class ContactDetailActivity extends ContactBaseActivity {
    private void showDetailFragment() {
        String customName = getIntent().getStringExtra("display_name");
        String serverId = getIntent().getStringExtra("server_id");
        Bundle bundle = new Bundle();
        bundle.putString("display_name", customName);
        bundle.putString("server_id", serverId);
        ContactDetailFragment fragment = new ContactDetailFragment();
        fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace keeps a single detail fragment in the container. A new fragment is created on
        // every onCreate.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity_detail);
        ContactToolbar toolbar = (ContactToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                finish();
            }
        });

        getSupportActionBar().setTitle(R.string.contact_detail_title);

        showDetailFragment();
    }
}
