/*
 * A dialog that lets the user mark or unmark a contact as frequent. The item constructor inflates
 * the popup, renders the current star state and name, and, if the item is not starred, sends a
 * background check of the contact's frequent status; a result updates the item and re-renders.
 * Tapping the check area dismisses the dialog, queues the opposite state, flips the item locally
 * and shows a toast. The check request is tagged with the contact id so onStop can cancel it.
 */
package cn.norvavio.work.contact.widgets;

import cn.norvavio.work.contact.R;
import android.app.Dialog;
import android.content.Context;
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
import cn.norvavio.work.contact.loaders.request.ContactCheckRequest;
import cn.norvavio.work.contact.loaders.request.FrequentContactRequest;

public class ContactMarkDialog extends Dialog {
    private View contentView;
    private String contactId;
    /**
     * Becomes true when the item is already starred or a check result arrives; while it is false,
     * each updateView call sends another check request.
     */
    private boolean marked = false;

    public interface OnMarkChangedListener {
        void onMarkChanged();
    }

    ;
    private OnMarkChangedListener callback;

    /**
     * Only applies the theme; contactId stays null and no content is inflated, so onStop cancels
     * nothing for a dialog built this way.
     */
    public ContactMarkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ContactMarkDialog(Context context, final ContactListItem item) {
        this(context, R.style.contact_Custom_Dialog);
        this.contactId = item.getContactId();
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.contact_contact_mark_popup, null);
        setContentView(contentView);
        updateView(item);
        contentView.findViewById(R.id.structure_popup_check_area).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Dismiss first, then toggle; the toast reads the already flipped flag, so an item
                // that was unstarred shows the marked message.
                dismiss();
                toggleStar(item);
                int stringRes = item.isStarred() ? R.string.contact_contact_has_marked_toast : R.string.contact_contact_has_canceled_mark_toast;
                ToastUtil.showToastRes(getContext(), stringRes);
            }
        });
    }

    /**
     * Re-entered from the check callback; by then marked is true, so the else branch runs and no
     * second request is sent.
     */
    private void updateView(ContactListItem item) {
        //根据当前标星状态设置弹窗样式及文本
        updateMarkState(item.isStarred());
        //未标星且尚未查询过时，查询是否为常用联系人
        if (!item.isStarred() && !marked) {
            loadFrequentContact(item);
        } else {
            marked = true;
        }
        //设置名称
        setDisplayName(item.getNickname());
    }

    private void setDisplayName(String name) {
        TextView nameView = (TextView) contentView.findViewById(R.id.structure_popup_display_name);
        nameView.setText(name);
    }

    private void updateMarkState(boolean isMarked) {
        //按标星状态设置图标及文本
        contentView.findViewById(R.id.structure_popup_check_area).setVisibility(View.VISIBLE);
        int markDrawable = isMarked ? R.drawable.contact_structure_dialog_marked_ic : R.drawable.contact_structure_dialog_mark_ic;
        int markTextRes = isMarked ? R.string.contact_contact_popup_cancel_mark_text : R.string.contact_contact_popup_mark_text;
        ((ImageView) contentView.findViewById(R.id.structure_popup_icon)).setImageResource(markDrawable);
        ((TextView) contentView.findViewById(R.id.structure_popup_mark)).setText(markTextRes);
    }

    private void loadFrequentContact(final ContactListItem item) {
        // Asks whether this contact id is in the frequent-contact set; the tag set below lets
        // onStop cancel the request if the dialog stops before a reply.
        ContactCheckRequest request = new ContactCheckRequest(item.getContactId(), "#frequent_contact");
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
                // A null result leaves marked false and the view unchanged. Setting marked before
                // updateView keeps the re-render from sending another check.
                if (result != null) {
                    marked = true;
                    item.setStarred(result.getMatches());
                    updateView(item);
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Queues a request carrying the negated star state, then flips the local item to match without
     * waiting for a reply, and finally notifies the listener if one is set.
     */
    private void toggleStar(ContactListItem item) {
        FrequentContactRequest frequentContactRequest = new FrequentContactRequest(item.getContactId(), !item.isStarred());
        RequestLoader2.getInstance().addRequest(frequentContactRequest);
        item.setStarred(!item.isStarred());
        if (callback != null) {
            callback.onMarkChanged();
        }
    }

    @Override
    protected void onStop() {
        // Cancels any request still tagged with this contact id, such as an unanswered frequent
        // check.
        if (contactId != null) {
            RequestLoader2.getInstance().cancelByTag(contactId);
        }
        super.onStop();
    }
}
