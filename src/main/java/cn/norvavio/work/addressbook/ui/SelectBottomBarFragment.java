/*
 * Keeps the picker's current selection as a map of id to display name, shows it as icons in a
 * gallery and keeps the finish button's label and enabled state in step. The host adds or removes
 * entries through updateContacts, updateTeam and updateContact. Tapping an icon removes that entry
 * and reports the id back through pickListener.showQuery. The finish button hands the map to
 * pickListener.finishWithSelection. pickListener is used with no null check, so the host activity
 * must implement ContactSearchView.
 */
package cn.norvavio.work.addressbook.ui;

import cn.norvavio.work.addressbook.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.widget.IconItem;
import cn.norvavio.work.addressbook.ui.widget.IconPathGallery;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.impub.chat.cache.UserInfoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectBottomBarFragment extends AddressBookBaseFragment {

    private TextView finishButton;
    private ViewGroup bottomBar;
    private IconPathGallery pathGallery;
    /**
     * Keys are the ids used for every lookup, add and remove; values are the names returned on
     * finish.
     */
    private HashMap<String, String> selectedItems = new HashMap<>();
    private boolean isDiscussion = false;
    private int disableListSize;

    /**
     * Flags go into the arguments bundle so they survive fragment recreation; readArguments reads
     * them back in initViews.
     */
    public static SelectBottomBarFragment newInstance(boolean isDiscussion, int disableListSize) {
        SelectBottomBarFragment fragment = new SelectBottomBarFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_discussion", isDiscussion);
        bundle.putInt("disablelist_size", disableListSize);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initGallery(View view) {
        // Inflated with no parent, then attached by hand to the bottom_path_bar container of this
        // fragment's own layout.
        bottomBar = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
                R.layout.addressbook_select_bottom_gallery, null);
        pathGallery = (IconPathGallery) bottomBar.findViewById(R.id.select_path_gallery);

        ViewGroup pathBar = (ViewGroup) view.findViewById(R.id.bottom_path_bar);
        pathBar.addView(bottomBar);
    }

    private void readArguments() {
        isDiscussion = getArguments().getBoolean("is_discussion", false);
        disableListSize = getArguments().getInt("disablelist_size", 0);
    }

    /**
     * Label gets the count appended, so three entries show the finish text followed by "(3)". In
     * discussion mode the button is enabled once the host reports two or more selected ids, even
     * with an empty map. Otherwise it is enabled only when the map has entries.
     */
    private void refreshFinishButton() {
        String text = getString(R.string.contact_finish);
        if (!selectedItems.isEmpty()) {
            text = text + "(" + selectedItems.size() + ")";
        }
        finishButton.setText(text);
        finishButton.setMinWidth(85);
        if (isDiscussion && pickListener.getSelectedIds().size() >= 2) {
            finishButton.setEnabled(true);
            finishButton.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.addressbook_select_finish));
        } else {
            finishButton.setEnabled(!selectedItems.isEmpty());
            if (!selectedItems.isEmpty()) {
                finishButton.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.addressbook_select_finish));
            } else {
                finishButton.setBackgroundDrawable(getResources()
                        .getDrawable(R.drawable.addressbook_select_no_finish));
            }
        }
    }

    /**
     * Checks whether one more entry would pass the host's limit. With a limit of 5 and 5 entries,
     * 6 > 5, so it shows the limit toast and returns true. Only this map is counted, not the
     * host's ids.
     */
    private boolean checkLimitReached() {
        if (selectedItems.size() + 1 > pickListener.getSelectLimit()) {
            String text = getString(R.string.contact_select_limit_tips);
            ToastUtil.showToastString(getActivity(), String.format(text, pickListener.getSelectLimit()));
            return true;
        }
        return false;
    }

    /**
     * In discussion mode, merges every id the host already holds into the map, named from the user
     * cache or by the id itself when not cached. These entries stay in the map afterwards, so
     * later counts include them.
     */
    public HashMap<String, String> getSelectedItems() {
        if (isDiscussion) {
            for (String key : pickListener.getSelectedIds()) {
                UserInfo UserInfo = UserInfoLoader.getInstance().getUserInfo(key);
                if (UserInfo == null) {
                    selectedItems.put(key, key);
                } else {
                    selectedItems.put(key, UserInfo.getName());
                }
            }
        }
        return selectedItems;
    }

    @Override
    void initViews(View view) {
        // Must come before refreshFinishButton below, since isDiscussion decides the button's
        // enabled rule.
        readArguments();
        initGallery(view);

        finishButton = (TextView) view.findViewById(R.id.finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickListener.finishWithSelection(getSelectedItems());
            }
        });

        pathGallery.setPath(new ArrayList<IconItem>());
        pathGallery.setIconItemClickListener(new IconPathGallery.IconItemClickListener() {
            @Override
            public void onIconItemClick(int position, final IconItem item) {
                // Ignores icons whose id is no longer selected; otherwise drops the entry and icon
                // and tells the host the id was deselected.
                if (selectedItems.containsKey(item.id)) {
                    selectedItems.remove(item.id);
                    pathGallery.removeItem(item);
                    pickListener.showQuery(item.id);
                    refreshFinishButton();
                }
            }
        });
        refreshFinishButton();
    }

    /**
     * Bulk add or remove. Removal drops each node's id unconditionally. Adding skips ids already
     * in the map or held by the host, and stops at the first node that would pass the limit,
     * keeping those added before it. With a limit of 3, two entries and three new nodes, the first
     * is added and the second triggers the toast and break.
     */
    public void updateContacts(List<? extends AddressBookNode> result, boolean isAdd) {
        for (AddressBookNode node : result) {
            String id = String.valueOf(node.getId());
            if (!isAdd) {
                // Icon is rebuilt from the node's fields so the gallery can remove the one added
                // for this id.
                IconItem item = new IconItem(node.getName(), String.valueOf(node.getId()),
                        node.getAvatar());

                selectedItems.remove(id);
                pathGallery.removeItem(item);
                refreshFinishButton();
                continue;
            }
            if (!selectedItems.containsKey(id) && !pickListener.getSelectedIds().contains(id)) {
                final boolean reached = checkLimitReached();
                if (reached) {
                    refreshFinishButton();
                    break;
                }
                IconItem item = new IconItem(node.getName(), String.valueOf(node.getId()),
                        node.getAvatar());
                selectedItems.put(id, node.getName());
                pathGallery.addItem(item);
                refreshFinishButton();
            }
        }
    }

    /**
     * Uses the team id as key and ignores teams with an empty id. It removes only a present id
     * when isAdd is false and adds only an absent id when isAdd is true; other combinations do
     * nothing. No limit check applies here. The icon uses the node's uri when set, otherwise its
     * avatar.
     */
    public void updateTeam(boolean isAdd, TeamNode node) {
        String itemId = node.getTeamId();
        if (!TextUtils.isEmpty(itemId)) {
            // clicked selected item
            if (selectedItems.containsKey(itemId) && !isAdd) {
                IconItem item;
                if (node.getUri() != null) {
                    item = new IconItem(node.getName(), itemId, node.getUri());
                } else {
                    item = new IconItem(node.getName(), itemId, node.getAvatar());
                }
                selectedItems.remove(itemId);
                pathGallery.removeItem(item);
                refreshFinishButton();
            } else if (!selectedItems.containsKey(itemId) && isAdd) {
                selectedItems.put(itemId, node.getName());
                IconItem item;
                if (node.getUri() != null) {
                    item = new IconItem(node.getName(), itemId, node.getUri());
                } else {
                    item = new IconItem(node.getName(), itemId, node.getAvatar());
                }
                pathGallery.addItem(item);
                refreshFinishButton();
            }
        }
    }

    /**
     * Same add and remove rules as updateTeam, keyed on the contact id as a string, also without a
     * limit check.
     */
    public void updateContact(boolean isAdd, AddressBookNode node) {

        String itemId = String.valueOf(node.getId());
        if (!TextUtils.isEmpty(itemId)) {
            // clicked selected item
            if (selectedItems.containsKey(itemId) && !isAdd) {
                IconItem item;
                if (node.getUri() != null) {
                    item = new IconItem(node.getName(), itemId, node.getUri());
                } else {
                    item = new IconItem(node.getName(), itemId, node.getAvatar());
                }
                selectedItems.remove(itemId);
                pathGallery.removeItem(item);
                refreshFinishButton();
            } else if (!selectedItems.containsKey(itemId) && isAdd) {
                selectedItems.put(itemId, node.getName());
                IconItem item;
                if (node.getUri() != null) {
                    item = new IconItem(node.getName(), itemId, node.getUri());
                } else {
                    item = new IconItem(node.getName(), itemId, node.getAvatar());
                }
                pathGallery.addItem(item);
                refreshFinishButton();
            }
        }
    }

    public boolean isSelected(String id) {
        return selectedItems.containsKey(id);
    }

    /**
     * Counts only this map; in discussion mode the host's ids are included only after
     * getSelectedItems has run.
     */
    public int getSelectedCount() {
        return selectedItems.size();
    }

    @Override
    int getLayoutId() {
        return R.layout.addressbook_bottombar_fragment;
    }


}
