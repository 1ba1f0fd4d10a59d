/*
 * Builds the sectioned adapter for a chat's member list and holds the contact selection shared by
 * every row renderer. The constructor reads the current user's role (1 owner, 2 admin) and the
 * room type from the Chatroom. createAdapter's typeOf picks a section type for each member from
 * those flags and the member's team role, and findHolder turns that type into a freshly built
 * renderer carrying the current flags and selection. loadMembers or loadMembersWithContacts fills
 * the adapter and merges preselected contacts, resetContacts empties it, and updateRoles
 * recomputes the flags from a member list.
 */
package cn.norvavio.work.echat.chatsetting;

import android.text.TextUtils;

import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.widget.adapter.DelegateSectionAdapter;
import cn.norvavio.work.base.widget.adapter.ISectionAdapter;
import cn.norvavio.work.base.widget.adapter.section.SectionItemRenderer;
import cn.norvavio.work.base.widget.adapter.sectioned.FlatAdapter;
import cn.norvavio.work.echat.chatsetting.item.UserSelectItem;
import cn.norvavio.work.echat.chatsetting.item.ChatUserRoleHandlerItem;
import cn.norvavio.work.echat.chatsetting.item.ChatUserRoleSpinnerItem;
import cn.norvavio.work.echat.chatsetting.item.ChatUserRoleTextItem;
import cn.norvavio.work.echat.chatsetting.item.MultiSelectItem;
import cn.norvavio.work.echat.chatsetting.item.RestrictedMultiSelectItem;
import cn.norvavio.work.echat.chatsetting.item.SingleSelectItem;
import cn.norvavio.work.echat.message.groupmessage.Member;
import cn.norvavio.work.impub.network.bean.Chatroom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ChatSettingManager {
    /**
     * Returned by typeOf for every member unless it is 3, which switches on the per-role mapping.
     */
    private int defaultSectionType = 1;
    private ChatSettingCallback callback;
    private String chatId;
    /**
     * Set true when a member list arrives and false on reset; passed to the info and member
     * sections as their selectable flag.
     */
    private boolean isLoaded = false;
    private Chatroom chatroom;
    private boolean isOwner = false;
    private boolean isAdmin = false;
    /**
     * Owner or admin; keeps its initial true when there is no chatroom.
     */
    private boolean canManage = true;
    /**
     * Contact type decoded from the chatroom id; stays 3 with no chatroom or an empty id, and only
     * 3 lets the member section allow removal.
     */
    private int roomType = 3;
    /**
     * Selection handed to each renderer through setSelection; ids in contactIds are the keys of
     * contactMap.
     */
    protected HashSet<String> contactIds = new HashSet<>();
    protected HashMap<String, Contact2> contactMap = new HashMap<>();

    public ChatSettingManager(int defaultSectionType, String chatId, Chatroom chatRoom) {
        this.defaultSectionType = defaultSectionType;
        this.chatId = chatId;
        this.chatroom = chatRoom;
        updateOwnerFlags();
    }

    /**
     * Passes a null chatroom, so the flags keep their defaults: not owner, not admin, room type 3.
     */
    public ChatSettingManager(String chatId, int sectionType) {
        this(sectionType, chatId, null);
    }

    /**
     * Example: getMyRole() 2 gives isOwner false, isAdmin true, canManage true. isAdmin is only
     * assigned for non-owners, so an owner keeps its initial false.
     */
    private void updateOwnerFlags() {
        if (this.chatroom != null) {
            if (!TextUtils.isEmpty(this.chatroom.getId())) {
                this.roomType = ContactIdCodec.decodeId(this.chatroom.getId()).contactType;
            }
            this.isOwner = this.chatroom.getMyRole() == 1;
            if (!this.isOwner) {
                this.isAdmin = this.chatroom.getMyRole() == 2;
            }
            this.canManage = (this.isOwner || this.isAdmin);
        }
    }

    /**
     * Each builder runs from findHolder, so a renderer gets the flags, isLoaded and callback as
     * they are when it is built.
     */
    private MultiSelectItem buildInfoSection() {
        MultiSelectItem info = new MultiSelectItem(this.chatId, this.chatroom, this.callback);
        info.setSelection(this.contactIds, this.contactMap);
        info.setSelectable(this.isLoaded);
        return info;
    }

    private RestrictedMultiSelectItem buildMemberSection() {
        RestrictedMultiSelectItem member = new RestrictedMultiSelectItem(this.chatId, this.chatroom, this.callback);
        member.setSelection(this.contactIds, this.contactMap);
        member.setSelectable(this.isLoaded);
        member.setRoleRestrictions(this.isOwner, this.isAdmin);
        member.setRemovalAllowed(this.roomType == 3);
        return member;
    }

    private ChatUserRoleSpinnerItem buildOptSection() {
        ChatUserRoleSpinnerItem opt = new ChatUserRoleSpinnerItem(this.chatId, this.chatroom, this.callback);
        opt.setSelection(this.contactIds, this.contactMap);
        opt.setMode(this.isOwner, this.isAdmin, this.roomType);
        return opt;
    }

    private ChatUserRoleHandlerItem buildMuteSection() {
        ChatUserRoleHandlerItem mute = new ChatUserRoleHandlerItem(this.chatId, this.chatroom, this.callback);
        mute.setSelection(this.contactIds, this.contactMap);
        mute.setMode(this.isOwner, this.isAdmin, this.roomType);
        return mute;
    }

    private ChatUserRoleTextItem buildFooterSection() {
        ChatUserRoleTextItem footer = new ChatUserRoleTextItem(this.chatId, this.chatroom, this.callback);
        footer.setSelection(this.contactIds, this.contactMap);
        return footer;
    }

    private SingleSelectItem buildDefaultSection() {
        SingleSelectItem category = new SingleSelectItem(this.chatId, this.chatroom, this.callback);
        category.setSelection(this.contactIds, this.contactMap);
        return category;
    }

    /**
     * Reports the size of contactIds; does nothing without a callback.
     */
    private void notifyCountChanged() {
        if (this.callback != null) {
            this.callback.onCountChanged(this.contactIds.size());
        }
    }

    /**
     * findHolder maps types 2 to info, 3 to role spinner, 4 to role text, 5 to role handler, 6 to
     * restricted member, and any other to single select.
     */
    public DelegateSectionAdapter createAdapter() {
        FlatAdapter<Contact2> adapter = new FlatAdapter<Contact2>() {
            public int typeOf(Contact2 contact, Contact2 item) {
                // Example with defaultSectionType 3: an admin viewing a role-2 member gets 5, an
                // owner gets 3; a viewer who is neither gets 4 for every member.
                int type = 3;
                if (ChatSettingManager.this.defaultSectionType == 3) {
                    // Section type depends on the member's team role and the current user's rights
                    switch (item.getTeamRole()) {
                        // Team role 1: 5 for owner or admin viewers, else 4.
                        case 1:
                            if (ChatSettingManager.this.isOwner || ChatSettingManager.this.isAdmin) {
                                type = 5;
                            } else {
                                type = 4;
                            }
                            break;
                        case 2:
                            if (ChatSettingManager.this.isOwner) {
                                type = 3;
                            } else if (ChatSettingManager.this.isAdmin) {
                                type = 5;
                            } else {
                                type = 4;
                            }
                            break;
                        // Roles 3 and 4 get 3 for owner or admin viewers and 4 for everyone else;
                        // unknown roles always get 4.
                        case 3:
                        case 4:
                            type = 3;
                            if (!ChatSettingManager.this.isOwner && !ChatSettingManager.this.isAdmin) {
                                type = 4;
                            }
                            break;
                        default:
                            type = 4;
                    }
                } else {
                    // Any other default applies to every member alike, e.g. 6 makes each row a
                    // restricted member section.
                    type = ChatSettingManager.this.defaultSectionType;
                }
                return type;
            }

            @Override
            public SectionItemRenderer findHolder(Object type) {
                // The key is the int from typeOf boxed as Integer; a key of any other class fails
                // this cast.
                int typeword = (Integer) type;
                UserSelectItem item2;
                switch (typeword) {
                    case 3:
                        item2 = ChatSettingManager.this.buildOptSection();
                        break;
                    case 4:
                        item2 = ChatSettingManager.this.buildFooterSection();
                        break;
                    case 5:
                        item2 = ChatSettingManager.this.buildMuteSection();
                        break;
                    case 6:
                        item2 = ChatSettingManager.this.buildMemberSection();
                        break;
                    case 2:
                        item2 = ChatSettingManager.this.buildInfoSection();
                        break;
                    default:
                        item2 = ChatSettingManager.this.buildDefaultSection();
                        break;
                }
                return item2;
            }
        };
        return new DelegateSectionAdapter(null, adapter);
    }

    /**
     * Clears the selection, reports a count of 0 and marks the list unloaded before refreshing.
     */
    public void resetContacts(ISectionAdapter adapter) {
        this.contactIds.clear();
        this.contactMap.clear();
        notifyCountChanged();
        this.isLoaded = false;
        adapter.refresh();
    }

    public void loadMembers(ISectionAdapter adapter, List<Contact2> members) {
        loadMembersWithContacts(adapter, members, null);
    }

    /**
     * A null members list does nothing at all, so contacts are ignored too. The count is reported
     * only when contacts is non-null.
     */
    public void loadMembersWithContacts(ISectionAdapter adapter, List<Contact2> members, List<? extends Contact2> contacts) {
        if (members != null) {
            adapter.setItems(members);
            this.isLoaded = true;
            if (contacts != null) {
                if (this.contactIds == null) {
                    this.contactIds = new HashSet<>();
                    this.contactMap = new HashMap<>();
                }
                for (Contact2 contact : contacts) {
                    String id = contact.getContactId();
                    // The first contact for an id wins; later duplicates are skipped.
                    if (!this.contactIds.contains(id)) {
                        this.contactIds.add(id);
                        this.contactMap.put(id, contact);
                    }
                }
                notifyCountChanged();
            }
            adapter.refresh();
        }
    }

    /**
     * Renderers read the callback when built, so set it before the adapter builds its rows.
     */
    public void setCallback(ChatSettingCallback callback) {
        this.callback = callback;
    }


    /**
     * Copies the team role of the member whose user id, as a string, equals the session user id
     * into the chatroom, so a chatroom must be set; with no match the role stays as it was.
     */
    public void updateRoles(ArrayList<Member> members) {
        String myId = SessionHolder.getUserId();

        for (Member member : members) {
            if (String.valueOf(member.getUser_id()).equals(myId)) {
                this.chatroom.setMyRole(member.getTeam_role());
            }
        }
        this.isOwner = (this.chatroom.getMyRole() == 1);
        if (!this.isOwner) {
            this.isAdmin = (this.chatroom.getMyRole() == 2);
        }
        this.canManage = ((this.isOwner) || (this.isAdmin));
    }

    /**
     * Cancels tagged image loads; loadMoreMembers resumes them.
     */
    public void refreshMembers() {
        RequestLoader2.getInstance().getImageLoader().cancelTagged();
    }

    /**
     * Only resumes tagged image loads.
     */
    public void loadMoreMembers() {
        RequestLoader2.getInstance().getImageLoader().resumeTagged();
    }

    /**
     * Returns the field itself, so changes made by the caller reach every renderer given this set.
     */
    public HashSet<String> getContactIds() {
        return this.contactIds;
    }

    public HashMap<String, Contact2> getContactMap() {
        return this.contactMap;
    }

    /**
     * Every method has an empty default, so subclasses override only what they need; only
     * onCountChanged is called in this class.
     */
    public static abstract class ChatSettingCallback {
        public void onMemberAdded(Contact2 contact) {
        }

        public void onCountChanged(int count) {
        }


        public void onMemberRemoved(Contact2 contact) {
        }

        public void onTypeChanged(int type) {
        }
    }
}
