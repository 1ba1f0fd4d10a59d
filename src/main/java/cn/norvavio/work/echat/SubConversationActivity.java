/*
 * Shows the kit's sub-conversation list for the one conversation type named in the launch data,
 * under the public-service title. A toolbar button opens the public service screen by class name.
 * Leaving by back press or by the navigation button first unmarks one fixed conversation id in
 * ConversationPrefs.
 */
package cn.norvavio.work.echat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.utils.ConversationPrefs;

import io.rong.imkit.fragment.UriFragment;

public class SubConversationActivity extends BaseChatActivity{

    @Override
    public void onBackPressed() {
        ConversationPrefs.unmarkConversation("Gk096TZWcXZvbFr39P23dg");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_activity_sub_conversation);
        // The list reads its types from its address (?private=false: that type, one by one); the
        // kit opens this screen for one type (?type=private).
        UriFragment list = (UriFragment) getSupportFragmentManager().findFragmentById(R.id.echat_sub_conversationlist);
        // A launch intent without data throws here. The type value is used as the query parameter
        // name, not as a value.
        list.setUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon().appendPath("subconversationlist")
                .appendQueryParameter(getIntent().getData().getQueryParameter("type"), "false").build());
        EchatToolbar toolbar = (EchatToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.echat_public_service);

        // The add button starts the public service screen inside this package, addressed by class
        // name.
        toolbar.setRightImage(R.drawable.public_menu_add, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                Intent in = new Intent();
                in.setClassName(getPackageName(), "cn.norvavio.work.appmarket.pubservice.PubServiceActivity");
                startActivity(in);
            }
        });

        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ConversationPrefs.unmarkConversation("Gk096TZWcXZvbFr39P23dg");
                finish();
            }
        });
    }
}
