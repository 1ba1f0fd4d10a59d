/*
 * A dialog for a department or group that offers two actions: marking it as frequent and starting
 * a group chat with its members. Marking works like the contact mark dialog, except the main work
 * department read from storage gets a fixed icon and text, no click handler and no frequent check.
 * The chat entry is shown only when department data is available; a posted task reads the member
 * count from a content provider, writes it into the label and only then attaches the chat click
 * listener, which reads all members and opens a chat room.
 */
package cn.norvavio.work.contact.widgets;

import cn.norvavio.work.contact.R;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestBase;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.contact.adapter2.ContactListItem;
import cn.norvavio.work.contact.common.ContactStorage;
import cn.norvavio.work.contact.common.PersistentKey;
import cn.norvavio.work.contact.loaders.request.ContactCheckRequest;
import cn.norvavio.work.contact.loaders.request.ContactLoaderFactory;
import cn.norvavio.work.contact.loaders.request.FrequentDepartmentRequest;
import cn.norvavio.work.contact.providers.ProviderUris;
import cn.norvavio.work.impub.IMManager;

import java.util.HashMap;

public class StructureMarkDialog extends Dialog {
    private View contentView;
    private String contactId;
    private View fastChatArea;
    private TextView fastChatText;
    /**
     * Bound to the constructing thread's Looper, so both provider queries run on that thread as
     * posted tasks after the current message finishes.
     */
    private Handler handler = new Handler();
    /**
     * Stays 0 until the count query returns a row; the chat click treats 0 as a group with no
     * members.
     */
    private int memberCount = 0;
    private boolean isMainWorkDepartment;

    public interface OnMarkChangedListener {
        void onMarkChanged();
    }

    ;
    private OnMarkChangedListener callback;

    /**
     * True once a frequent check result has arrived or no check is needed; keeps updateView from
     * sending the check again.
     */
    private boolean frequentMarked = false;

    /**
     * The only way the listener is set; it is called after each toggle.
     */
    public void setCallback(OnMarkChangedListener listener) {
        this.callback = listener;
    }

    /**
     * Only applies the theme; contactId stays null and no views are set up, so onStop cancels
     * nothing.
     */
    public StructureMarkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public StructureMarkDialog(Context context, final ContactListItem item) {
        this(context, R.style.contact_Custom_Dialog);
        this.contactId = item.getContactId();
        // The item's contact id must be non-null, since equals is called on it; a null stored id
        // makes equals false, so the group is handled as a normal one.
        String workDepartmentId = ContactStorage.getInstance().getEncryptedString(PersistentKey.MAIN_WORK_DEPARTMENT_ID, null);
        isMainWorkDepartment = contactId.equals(workDepartmentId);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.contact_structure_mark_popup, null);
        setContentView(contentView);
        updateView(item);
        // The main work department gets a null listener, so tapping its check area does nothing;
        // other groups dismiss, toggle, and toast from the flipped flag.
        contentView.findViewById(R.id.structure_popup_check_area).setOnClickListener(isMainWorkDepartment ? null : new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismiss();
                toggleStar(item);
                int stringRes = item.isStarred() ? R.string.contact_structure_has_marked_toast : R.string.contact_structure_has_canceled_mark_toast;
                ToastUtil.showToastRes(getContext(), stringRes);
            }
        });
        fastChatArea = contentView.findViewById(R.id.structure_popup_fastchat_area);
        fastChatText = (TextView) contentView.findViewById(R.id.structure_fastchat_text);
        // Must run after the two lookups above, because it uses fastChatArea and fastChatText.
        loadMemberCount();
    }

    private void loadMemberCount() {
        // Without department data the chat entry is hidden and never gets a click listener.
        if (!ContactLoaderFactory.hasDepartmentsWaterLevel()) {
            fastChatArea.setVisibility(View.GONE);
        } else {
            fastChatArea.setVisibility(View.VISIBLE);
            // Posted rather than run inline, so the constructor returns before the provider is
            // queried.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        cursor = getContext().getContentResolver().query(
                                Uri.withAppendedPath(ProviderUris.allMemberCountUri, contactId),
                                null, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            // Only column 0 of the first row is read; an empty or null cursor
                            // leaves memberCount at 0.
                            memberCount = cursor.getInt(0);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Any "..." in the label is replaced with the count, for example 37; the
                    // listener is attached only after this, so taps before the count loads do
                    // nothing.
                    fastChatText.setText(fastChatText.getText().toString().replace("...", String.valueOf(memberCount)));
                    fastChatArea.setOnClickListener(fastChatClickListener);
                }
            });
        }
    }

    /**
     * Rejects 0 members and more than 2000 with a toast; for 1 to 2000 it posts a task that loads
     * the member map and opens a chat room.
     */
    private DebouncedClickListener fastChatClickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            if (memberCount == 0) {
                ToastUtil.showToastString(getContext(), "该组下无成员无法发起群聊");
            } else if (memberCount > 2000) {
                ToastUtil.showToastString(getContext(), "该组成员过多无法发起群聊");
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> idToName = new HashMap<>();
                        Cursor cursor = null;
                        try {
                            cursor = getContext().getContentResolver().query(
                                    Uri.withAppendedPath(ProviderUris.allMemberListUri, contactId),
                                    null, null, null, null);
                            if (cursor != null) {
                                while (cursor.moveToNext()) {
                                    // Column 0 becomes the key and column 1 the value; a repeated
                                    // key keeps the last value read.
                                    idToName.put(cursor.getString(0), cursor.getString(1));
                                }
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // The dialog is dismissed only after the chat room call returns, and that
                        // call gets the dialog's context.
                        IMManager.getInstance().getChatRoomManager().createChatroom(StructureMarkDialog.this.getContext(), idToName, null);
                        dismiss();
                    }
                });
            }
        }
    };

    /**
     * Called again from the check callback; frequentMarked is set before that call, so the second
     * pass takes the else branch.
     */
    private void updateView(ContactListItem item) {
        //根据当前标星状态设置弹窗样式及文本
        updateMarkState(item.isStarred());
        //非主工作组、未标星且尚未查询过时，查询是否为常用组
        if (!isMainWorkDepartment && !item.isStarred() && !frequentMarked) {
            markFrequentDepartment(item);
        } else {
            frequentMarked = true;
        }
        //设置组名
        setDisplayName(item.getNickname());
    }

    private void setDisplayName(String name) {
        TextView nameView = (TextView) contentView.findViewById(R.id.structure_popup_display_name);
        nameView.setText(name);
    }

    private void updateMarkState(boolean isMarked) {
        //主工作组显示固定图标及文本，否则按标星状态设置
        contentView.findViewById(R.id.structure_popup_check_area).setVisibility(View.VISIBLE);
        int markDrawable = isMainWorkDepartment ? R.drawable.contacts_public_group_default_ic : isMarked ? R.drawable.contact_structure_dialog_marked_ic : R.drawable.contact_structure_dialog_mark_ic;
        int markTextRes = isMainWorkDepartment ? R.string.contact_structure_main_work : isMarked ? R.string.contact_structure_popup_cancel_mark_text : R.string.contact_structure_popup_mark_text;
        ((ImageView) contentView.findViewById(R.id.structure_popup_icon)).setImageResource(markDrawable);
        ((TextView) contentView.findViewById(R.id.structure_popup_mark)).setText(markTextRes);
    }

    private void markFrequentDepartment(final ContactListItem item) {
        // Carries the department id and is tagged with it, so onStop can cancel it if the dialog
        // stops before a reply.
        ContactCheckRequest request = new ContactCheckRequest(item.getContactId(), "#frequent_department");
        request.addHandler(new IResponseCtrl.ResponseHandler() {
            @Override
            public boolean onTimeout(RequestBase requestBase) {
                return true;
            }
        });
        request.setTag(item.getContactId());
        request.addResultCallback(new IResponseCtrl.ResultCallback<ContactCheckRequest.ContactCheckResult>() {
            @Override
            public void onResult(ContactCheckRequest.ContactCheckResult result) {
                // A null result leaves frequentMarked false and the display unchanged.
                if (result != null) {
                    frequentMarked = true;
                    item.setStarred(result.getMatches());
                    updateView(item);
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Queues the negated state, flips the local item without waiting for a reply, then notifies
     * the listener given to setCallback, if any.
     */
    private void toggleStar(ContactListItem item) {
        FrequentDepartmentRequest frequentDepartmentRequest = new FrequentDepartmentRequest(item.getContactId(), !item.isStarred());
        RequestLoader2.getInstance().addRequest(frequentDepartmentRequest);
        item.setStarred(!item.isStarred());
        if (callback != null) {
            callback.onMarkChanged();
        }
    }

    @Override
    protected void onStop() {
        // Cancels pending requests tagged with this id, including an unanswered frequent check.
        if (contactId != null) {
            RequestLoader2.getInstance().cancelByTag(contactId);
        }
        super.onStop();
    }
}
