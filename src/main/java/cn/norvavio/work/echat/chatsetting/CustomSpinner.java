/*
 * Per-row spinner in a chatroom member list that lets the current user change a member's team role
 * or remove the member. bind() must run first for each row. It records the chatroom and works out
 * from the chatroom's admin array whether the current user is owner (first entry) or admin (a
 * later entry). It then fills the drop-down with the role labels that row's member may be given.
 * Touch and click handling decides whether the drop-down opens, sometimes with a no-permission
 * toast, and loads the row's member into selectedContact. Picking an entry sends a
 * ChatroomUsersRequest2 through RequestLoader2, whose callback updates the member's role or
 * removes it from the shared ChatUsersAdapter.
 */
package cn.norvavio.work.echat.chatsetting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.ContactIdCodec;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.DebugFlags;
import cn.norvavio.work.echat.UserListViewItem;
import cn.norvavio.work.echat.message2.LongPressDetector;
import cn.norvavio.work.impub.network.bean.Chatroom;
import cn.norvavio.work.impub.network.bean.ChatroomUser;
import cn.norvavio.work.impub.network.request.ChatroomMemberArrayHolder;
import cn.norvavio.work.impub.network.requests.ChatroomUsersRequest2;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CustomSpinner extends Spinner implements AdapterView.OnItemSelectedListener {
    /**
     * Null when DebugFlags.DEBUG is false, so log text built from it then starts with "null".
     */
    private static final String TAG = DebugFlags.DEBUG ? CustomSpinner.class.getSimpleName() : null;

    private Chatroom chatroom = null;
    private ChatUsersAdapter usersAdapter = null;
    /**
     * Position of the last handled selection. bind() resets it to -1 so any position counts as
     * new, and onItemSelected ignores a repeat of the stored one.
     */
    private int selectedPosition = 0;
    /**
     * Set in bind() only when the chatroom and its admin array are non-null; otherwise both flags
     * keep the values from the previous bind.
     */
    private boolean isOwner = false;
    private boolean isAdmin = false;
    private ArrayAdapter spinnerAdapter = null;
    /**
     * Labels shown in the drop-down, rebuilt by each bind(): a subset of roleOptions, possibly
     * followed by the delete label.
     */
    private List<String> roleNames = new ArrayList<>();
    /**
     * Loaded by every constructor. Role lists and role mapping are skipped unless it has exactly
     * four entries.
     */
    private String[] roleOptions;
    /**
     * Member the spinner acts on. bind() clears it, isItemLocked() and performClick() set it from
     * the row's position, and the request callback reads it.
     */
    private Contact2 selectedContact;
    private String chatroomId;
    /**
     * Contact type decoded from the chatroom id. It stays 3 when the chatroom or its id is empty,
     * and the value 2 counts as team mode.
     */
    private int teamMode = 3;
    private View itemView;
    /**
     * Created only by setMode(NORMAL); while it is null, touches go to the standard Spinner
     * handling.
     */
    private LongPressDetector touchInterceptor;

    public CustomSpinner(Context context) {
        super(context);
        roleOptions = context.getResources().getStringArray(R.array.echat_chatroom_teamroles);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        roleOptions = context.getResources().getStringArray(R.array.echat_chatroom_teamroles);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        roleOptions = context.getResources().getStringArray(R.array.echat_chatroom_teamroles);
    }

    private void loadTeamMode() {
        if ((chatroom != null) && !TextUtils.isEmpty(chatroom.getId())) {
            teamMode = ContactIdCodec.decodeId(chatroom.getId()).contactType;
        }
    }

    /**
     * Appends labels through switch fall-through, so the member's current role decides where the
     * list starts. For an owner, role 1 gives entries 0-3 and roles 2-4 give entries 1-3. For an
     * admin, role 1 gives 0-3, role 2 gives 1-3, and roles 3 and 4 give 2-3. Otherwise role n
     * gives entries n-1 through 3. The delete label is appended last when isCurrentUserOwner()
     * holds, and any other role adds nothing.
     */
    private void addRoleOptions(Contact2 contact) {
        if (contact == null || roleOptions == null || roleOptions.length != 4) {
            return;
        }

        if (isOwner) {
            switch (contact.getTeamRole()) {
                case 1:
                    roleNames.add(roleOptions[0]);
                case 2:
                case 3:
                case 4:
                    roleNames.add(roleOptions[1]);
                    roleNames.add(roleOptions[2]);
                    roleNames.add(roleOptions[3]);
                    if (isCurrentUserOwner()) {
                        roleNames.add(getResources().getString(R.string.echat_chatroom_role_opt_delete));
                    }
                    break;
                default:
            }
        } else if (isAdmin) {
            switch (contact.getTeamRole()) {
                case 1:
                    roleNames.add(roleOptions[0]);
                case 2:
                    roleNames.add(roleOptions[1]);
                case 3:
                case 4:
                    roleNames.add(roleOptions[2]);
                    roleNames.add(roleOptions[3]);
                    if (isCurrentUserOwner()) {
                        roleNames.add(
                            getResources().getString(
                                R.string.echat_chatroom_role_opt_delete
                            )
                        );
                    }
                    break;
                default:
            }
        } else {
            switch (contact.getTeamRole()) {
                case 1:
                    roleNames.add(roleOptions[0]);
                case 2:
                    roleNames.add(roleOptions[1]);
                case 3:
                    roleNames.add(roleOptions[2]);
                case 4:
                    roleNames.add(roleOptions[3]);
                    if (isCurrentUserOwner()) {
                        roleNames.add(
                            getResources().getString(
                                R.string.echat_chatroom_role_opt_delete
                            )
                        );
                    }
                    break;
                default:
            }
        }
    }

    private boolean isTeamMode() {
        return teamMode == 2;
    }

    // 1 removes the member from the chatroom, 3 changes its role
    private int getItemType(int position) {
        // Outside team mode, when the delete entry exists, the last list position is sent as
        // operation 1 (remove) and every other position as 3. For example, with five entries,
        // position 4 gives 1 and positions 0..3 give 3. Otherwise every position gives 3.
        return (position != (roleNames.size() - 1) || isTeamMode() || !isCurrentUserOwner())
               ? 3 : 1;
    }

    /**
     * A true result makes onTouchEvent pass the touch to the standard Spinner handling. It reads
     * the row position from the UserListViewItem inside itemView and stores that member in
     * selectedContact. The result is true when the owner touches another member, or an admin
     * touches a member whose role is neither 1 nor 2.
     */
    private boolean isItemLocked() {
        boolean isLock = false;
        if (itemView == null) {
            return false;
        } else {
            int postion = ((UserListViewItem)
                           itemView.findViewById(R.id.echat_list_item)).getPosition();
            if (usersAdapter == null) {
                return false;
            }

            selectedContact = usersAdapter.getItemAt(postion);
            if (selectedContact == null) {
                return false;
            }

            if (isOwner && !SessionStorage.isCurrentUser(selectedContact.getContactId())) {
                isLock = true;
            } else if (isAdmin
                       && (selectedContact.getTeamRole() != 1)
                       && (selectedContact.getTeamRole() != 2)) {
                isLock = true;
            }
        }

        return isLock;
    }

    /**
     * Decodes chatroomId rather than the chatroom object. It is true when the contact type is 3,
     * which is what adds the delete label and allows operation 1.
     */
    private boolean isCurrentUserOwner() {
        return ContactIdCodec.decodeId(chatroomId).contactType == 3;
    }

    /**
     * The adapter is built once with the first bind's context and then reused; each call replaces
     * its contents with roleNames.
     */
    private void setAdapterList(Context context) {
        if (spinnerAdapter == null) {
            spinnerAdapter = new ArrayAdapter<String>(
                context,
                R.layout.echat_simple_spinner_item,
                new ArrayList()
            );
        }

        spinnerAdapter.clear();
        spinnerAdapter.addAll(roleNames);
    }

    /**
     * Maps a position to an offset that depends on the caller's rank. Owner: positions 1 and 2
     * give 0, 3 gives 1, 4 gives 2. Admin: positions 1 to 3 give 0 and 4 gives 1. Otherwise
     * positions 1 to 4 all give 0, as does any position outside 1 to 4.
     */
    public int getRoleOffset(int position) {
        int result = 0;
        if (isOwner) {
            switch (position) {
                case 1:
                    result = position - 1;
                    break;
                case 2:
                case 3:
                case 4:
                    result = position - 2;
                    break;
                default:
            }
        } else if (isAdmin) {
            switch (position) {
                case 1:
                    result = position - 1;
                    break;
                case 2:
                    result = position - 2;
                    break;
                case 3:
                case 4:
                    result = position - 3;
                    break;
                default:
            }
        } else {
            switch (position) {
                case 1:
                    result = position - 1;
                    break;
                case 2:
                    result = position - 2;
                    break;
                case 3:
                    result = position - 3;
                    break;
                case 4:
                    result = position - 4;
                    break;
                default:
            }
        }

        return result;
    }


    /**
     * Must be called before the spinner is used for a row. position indexes the adapter to pick
     * the member whose options are listed.
     */
    public void bind(String chatroomId, Chatroom chatroom, ChatUsersAdapter adapter, View view,
                     int position) {
        this.chatroomId = chatroomId;
        this.chatroom = chatroom;
        this.usersAdapter = adapter;
        this.itemView = view;
        this.selectedPosition = -1;
        // Clearing the member keeps onItemSelected from sending a request until a touch or click
        // has loaded the row's member.
        selectedContact = null;
        if (this.chatroom != null && this.chatroom.getAdmin() != null) {
            String[] admin = this.chatroom.getAdmin();
            int count = admin.length;
            // Entry 0 is the owner, and a match sets isOwner and stops the loop. Otherwise each
            // entry, starting again at 0, is tested for admin, and the first match stops the loop.
            // For example, with admins [A, B, C] and current user C, isOwner is false and isAdmin
            // becomes true at i = 2. isAdmin is left unchanged when the owner matches.
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    isOwner = SessionStorage.isCurrentUser(this.chatroom.getAdmin()[i]);
                }

                if (isOwner) {
                    break;
                }

                isAdmin = SessionStorage.isCurrentUser(this.chatroom.getAdmin()[i]);
                if (isAdmin) {
                    break;
                }
            }
        }
        loadTeamMode();
        roleNames.clear();
        addRoleOptions(adapter.getItemAt(position));
        setAdapterList(view.getContext());
        setAdapter(spinnerAdapter);
        setLongClickable(false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, final int position,
                               final long id) {
        if (position == selectedPosition) {
            return;
        }

        // Nothing is sent when no member has been loaded or when the user is neither owner nor
        // admin.
        if (selectedContact != null && (isOwner || isAdmin)) {
            LogHelper.logDebug(FliedDef.NORMAL,
                               TAG + " position:" + position + "|" + "mPosition:"
                               + selectedPosition
                               + "|" + "mIsOwner:" + isOwner + "|" + "mIsAdimin:" + isAdmin);

            this.selectedPosition = position;
            ChatroomUser chatroomUser = new ChatroomUser();
            chatroomUser.setId(chatroomId);
            chatroomUser.setUserId(selectedContact.getContactId());
            // The role comes from comparing the selected label with roleOptions. Entries 1, 2 and
            // 3 give roles 2, 3 and 4, while entry 0 and the delete label leave the default 3.
            int role = 3;
            if (roleOptions != null && roleOptions.length == 4) {

                if (getSelectedItem().equals(roleOptions[1])) {
                    role = 2;
                } else if (getSelectedItem().equals(roleOptions[2])) {
                    role = 3;
                } else if (getSelectedItem().equals(roleOptions[3])) {
                    role = 4;
                }
            }

            Log.d("CustomSpinner",
                  "onItemSelected position = " + position + "  role = " + role);

            chatroomUser.setTeamRole(role);

            final String[] memberIDs = new String[]{selectedContact.getContactId()};
            final int operation = getItemType(position);
            final int newRole = role;
            ChatroomUsersRequest2 request = new ChatroomUsersRequest2(operation, chatroomId,
                                                                      memberIDs, chatroomUser);

            request.addResultCallback(new IResponseCtrl.ResultCallback<ChatroomMemberArrayHolder>() {
                @Override
                public void onResult(ChatroomMemberArrayHolder arrayHolder) {
                    // selectedContact is read when the result arrives, so it refers to whichever
                    // member was loaded last. Both updates apply only to a UserInfo. A removal
                    // drops the member from the adapter and refreshes the list, and a role change
                    // stores the new role on it.
                    if (arrayHolder.isOk()) {
                        if (null != selectedContact && selectedContact instanceof UserInfo) {
                            if (operation == 1) {
                                usersAdapter.removeItem(selectedContact);
                                selectedContact = null;
                                usersAdapter.notifyDataSetChanged();
                            } else {
                                ((UserInfo) selectedContact).setTeamRole(newRole);
                            }
                        }
                        ToastUtil.showToastResWithDuration(getContext(), R.string.echat_operate_success,
                                               Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToastResWithDuration(getContext(), R.string.echat_operate_failure,
                                               Toast.LENGTH_SHORT);
                    }
                }
            });

            RequestLoader2.getInstance().execute(request);
            parent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a detector the Spinner handles touches as usual. With one, a touch that
        // isItemLocked() permits still behaves normally. Any other touch is consumed and fed to
        // the detector, whose listener shows the no-permission toast on a click or a long press.
        if (touchInterceptor == null) {
            return super.onTouchEvent(event);
        } else {
            if (isItemLocked()) {
                return super.onTouchEvent(event);
            } else {
                touchInterceptor.onTouchEvent(event);
                return true;
            }
        }
    }

    private LongPressDetector.TouchListener touchListener = new LongPressDetector.TouchListener() {

        @Override
        public void onLongPress() {
            ToastUtil.showToastResWithDuration(getContext(),
                                   R.string.public_operating_no_permission,
                                   Toast.LENGTH_SHORT);
        }

        @Override
        public void onClick() {
            ToastUtil.showToastResWithDuration(getContext(),
                                   R.string.public_operating_no_permission,
                                   Toast.LENGTH_SHORT);
        }

    };


    @Override
    public boolean performClick() {
        // Applies the same rules as isItemLocked() to clicks: the drop-down opens only when the
        // owner clicks another member, or an admin clicks a member whose role is neither 1 nor 2.
        // A missing member, the owner clicking themselves, or an admin clicking a role 1 or 2
        // member consumes the click with no toast. Any other user gets the no-permission toast.
        if (itemView == null) {
            return super.performClick();
        } else {
            int postion = ((UserListViewItem)
                           itemView.findViewById(R.id.echat_list_item)).getPosition();
            // Also stores the member that onItemSelected acts on.
            selectedContact = usersAdapter.getItemAt(postion);
            if (selectedContact == null) {
                return true;
            }
            if (isOwner) {
                if (!SessionStorage.isCurrentUser(selectedContact.getContactId())) {
                    return super.performClick();
                }
            } else if (isAdmin) {

                if ((selectedContact.getTeamRole() != 1)
                    && (selectedContact.getTeamRole() != 2)) {
                    return super.performClick();
                }
            } else {
                ToastUtil.showToastResWithDuration(getContext(),
                                       R.string.public_operating_no_permission,
                                       Toast.LENGTH_SHORT);
                return true;
            }
            return true;
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        return super.performItemClick(view, position, id);
    }

    public void setMode(ChatUsersAdapter.Mode mode) {
        Log.d(TAG, "Mode:" + mode.name());
        // Other modes leave any existing detector in place.
        if (ChatUsersAdapter.Mode.NORMAL.equals(mode)) {
            touchInterceptor = new LongPressDetector(touchListener);
        }
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener l) {
        super.setOnItemClickListener(l);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(l);
    }

}
