/*
 * Shows one address-book group as a list, with a path gallery above it, and adds group-creation
 * actions for discussion and team groups. Launchers put the group id and name in the intent;
 * readIntentExtras copies them and the from-detail and from-search flags into fields that
 * initToolbar and initFragments then read. For the discussion group the toolbar's add button opens
 * a contact picker with the current user preselected, and the picked ids from request code 101
 * create a chat room. For the team group it opens a popup menu that creates a team.
 */
package cn.norvavio.work.addressbook.ui;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import cn.norvavio.work.addressbook.ui.widget.ContactToolbar;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.contacts.addressbook.AddressBookIntents;
import cn.norvavio.work.base.data.UserInfo;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.impub.IMManager;

import java.util.HashMap;

/**
 * 通讯录联系人树状列表界面
 *
 */
public class StructureActivity extends AddressBookSelectActivity {
    /**
     * Group id; initFragments calls equals on it, so it must be present in the intent.
     */
    private String serverId;
    private String groupName;
    private PopupMenu popupMenu;
    /**
     * Parent department path passed on to EmptyHintFragment; only startStructureFromDetail sets
     * it.
     */
    private String deptPathItem;

    /**
     * Either flag switches the toolbar title to the generic structure title.
     */
    private boolean fromUserDetail = false;
    private boolean fromSearch = false;


    /**
     * 启动联系人界面
     */
    public static Intent startStructure(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, StructureActivity.class);
        intent.putExtra("serverId", groupId);
        intent.putExtra("name", groupName);

        context.startActivity(intent);

        return intent;
    }

    /**
     * Marks the launch as coming from a user detail and carries the trimmed parent path.
     */
    public static Intent startStructureFromDetail(Context context, String groupId, String groupName, String parentName) {
        Intent intent = new Intent(context, StructureActivity.class);
        intent.putExtra("serverId", groupId);
        intent.putExtra("name", groupName);
        intent.putExtra("from_user_detail", true);
        intent.putExtra("dept_path_item", parentName);
        context.startActivity(intent);

        return intent;
    }

    public static Intent startStructureFromSearch(Context context, String groupId, String groupName) {
        Intent intent = new Intent(context, StructureActivity.class);
        intent.putExtra("serverId", groupId);
        intent.putExtra("name", groupName);
        // Search launches also set the from-detail flag but pass no path, so deptPathItem reads as
        // null.
        intent.putExtra("from_user_detail", true);
        intent.putExtra("is_from_search", true);

        context.startActivity(intent);

        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by pickDiscussionMembers for the contact picker. The selected ids
        // become the members of a new chat room.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            HashMap res = (HashMap) data.getSerializableExtra("select_ids");
            IMManager.getInstance().getChatRoomManager().createChatroom(this, res);
        }
    }

    /**
     * Seeds SelectionHolder with the current user's contact id before opening the picker; any
     * exception, including a missing session, is printed and no picker opens.
     */
    private void pickDiscussionMembers() {

        try {
            UserInfo userInfo = SessionStorage.getSession().userInfo;
            cn.norvavio.work.base.contacts.common.beans.UserInfo user = new cn.norvavio.work.base.contacts.common.beans.UserInfo(userInfo.userid, userInfo.nickname, userInfo.pic);
            SelectionHolder.setItemsFromArray(new String[]{user.getContactId()});
            Intent intent = AddressBookIntents.selectIntent(true);
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void readIntentExtras() {
        if (getIntent() != null) {
            serverId = getIntent().getStringExtra("serverId");
            groupName = getIntent().getStringExtra("name");
            fromUserDetail = getIntent().getBooleanExtra("from_user_detail", false);
            fromSearch = getIntent().getBooleanExtra("is_from_search", false);
            deptPathItem = getIntent().getStringExtra("dept_path_item");
        }
    }

    @Override
    protected void initToolbar() {
        toolbar = (ContactToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String title = groupName;
        // Launches from a detail or search show the generic title instead of the group name.
        if (fromSearch || fromUserDetail) {
            title = BaseApplication.getInstance().getResources().getString(R.string.structure);
        }
        getSupportActionBar().setTitle(title);
        // The add button appears only for the discussion or team group names and only once IM is
        // initialized.
        if ((getResources().getString(R.string.discussion).equals(groupName)
                || getResources().getString(R.string.team).equals(groupName))
                && IMManager.getInstance().isInitialized()) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getResources().getString(R.string.discussion).equals(groupName)) {
                        pickDiscussionMembers();
                    } else {
                        getMoreMenu(v).show();
                    }
                }
            }, R.drawable.public_menu_add);
        }

    }

    private PopupMenu getMoreMenu(View anchor) {
        // Built once and anchored to the view from the first tap; any item in it creates a team.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, anchor);
            getMenuInflater().inflate(R.menu.toolbar_more_menu, popupMenu.getMenu());


            // Set onMenuItemClick
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    IMManager.getInstance().getMessageCache().createTeam(StructureActivity.this);
                    return true;
                }
            });
        }
        return popupMenu;
    }

    @Override
    protected void initFragments() {
        pathGalleryView = findViewById(R.id.fragment_path_gallery);
        pathGallery = PathGalleryFragment.newInstance(false);
        selectFragment = EmptyHintFragment.newInstance(serverId, groupName, fromUserDetail, deptPathItem);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_path_gallery, pathGallery, "PathGalleryFragment");
        transaction.replace(R.id.fragment_select, selectFragment, "select");

        transaction.show(pathGallery);
        transaction.show(selectFragment);

        transaction.commit();

        // These ids hide the path gallery; the fragments are still added.
        if (serverId.equals("favorite") || serverId.equals("team")
                || serverId.equals("discussion")) {
            pathGalleryView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
