/*
 * Shows the Rong conversation list in an activity with a toolbar whose add button opens a popup
 * menu. The start-chat item launches a contact picker with request code 1, and onActivityResult
 * turns the picked ids into a private chat for one contact or a new chatroom for several. The
 * settings item opens EChatSettingActivity.
 */
package cn.norvavio.work.echat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.IMManager;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

public class ConversationListActivity extends BaseChatActivity {

    private PopupMenu popupMenu;
    
    /**
     * Built once and then cached, so the anchor is the view from the first call and later calls
     * reuse the same menu; every item click returns true as handled.
     */
    private PopupMenu getPopupMenu(View anchorView) {
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, anchorView);
            getMenuInflater().inflate(R.menu.echat_menu_more, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.echat_menu_start_chat) {
                        try {
                            // A failure to build or start the picker is printed and swallowed, so
                            // nothing opens.
                            Intent intent = AddressBookIntents.selectIntent(true);
                            startActivityForResult(intent, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (item.getItemId() == R.id.echat_menu_settings) {
                        Intent intent = new Intent();
                        intent.setClass(ConversationListActivity.this, EChatSettingActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });
        }

        return popupMenu;

    }
    private void setupConversationList() {
        // Expects the layout to hold a UriFragment with this id; the URI tells it which
        // conversation types to list.
        UriFragment fragment = (UriFragment)getSupportFragmentManager().findFragmentById(R.id.conversationlist);
        String type1 = Conversation.ConversationType.PRIVATE.getName();
        String type2 = Conversation.ConversationType.GROUP.getName();
        String type3 = Conversation.ConversationType.DISCUSSION.getName();
        String type4 = Conversation.ConversationType.SYSTEM.getName();

        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(type1, "false")
                .appendQueryParameter(type2, "false")
                .appendQueryParameter(type3, "false")
                .appendQueryParameter(type4, "true")
                .build();


        fragment.setUri(uri);
    }

    @Override
    protected String getRequestTag() {
        return ConversationListActivity.class.getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker started from the menu.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // select_ids maps each picked id to its display name; an empty map does nothing.
            HashMap<String, String> selected = (HashMap<String, String>) data.getSerializableExtra("select_ids");
            if (selected.size() == 1) {
                String id = selected.keySet().iterator().next();
                String name = selected.get(id);
                RongIM.getInstance().startPrivateChat(this, id, name);
            } else if (selected.size() > 1) {
                // Several ids go to the chatroom manager as the whole map, so three picked
                // contacts create one room.
                IMManager.getInstance().getChatRoomManager().createChatroom(this, selected, null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.echat_conversation_list);
        EchatToolbar toolbar = (EchatToolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.echat_conversation_list);

        toolbar.setRightImage(R.drawable.public_menu_add, new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                getPopupMenu(v).show();
            }
        });

        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });
        setupConversationList();
    }
}
