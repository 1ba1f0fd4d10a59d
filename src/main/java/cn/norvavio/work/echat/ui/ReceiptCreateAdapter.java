/*
 * RecyclerView adapter for composing a receipt: one header row holds the text input and a
 * no-followers prompt, then the body holds an add/modify tile followed by one tile per member.
 * Each user action (header creation, either add control, every text edit) is forwarded to a
 * ReceiptListener. Set the listener before the header is created, or onHeaderCreated is never
 * called for that header. setMembers replaces the list and rebinds everything. With no members the
 * body count is zero, so only the header shows and its own prompt offers the add action.
 */
package cn.norvavio.work.echat.ui;

import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.beans.UserInfo;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.base.contacts.common.widgets.image.ShapeImageView;
import cn.norvavio.work.base.util.EmojiFilterUtil;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.impub.common.adapter.HeaderFooterAdapter;

import java.util.ArrayList;

public class ReceiptCreateAdapter extends HeaderFooterAdapter {
    /**
     * Null and empty behave alike and give no body rows; body position p shows members.get(p - 1),
     * because row 0 is the add tile.
     */
    protected ArrayList<UserInfo> members;

    protected ReceiptListener listener;
    private View headerView;
    /**
     * Filters for the header input: the emoji filter's callback shows a toast, and the length
     * filter caps the text at 512 characters.
     */
    private InputFilter[] inputFilters = {EmojiFilterUtil.createFilter(new Runnable() {
        @Override
        public void run() {
            ToastUtil.showToastRes(BaseApplication.getInstance(), R.string.contact_not_support_input_emoji);
        }
    }), new InputFilter.LengthFilter(512)};

    public void setListener(ReceiptListener aListener) {
        listener = aListener;
    }

    /**
     * Keeps the given list reference itself and rebinds every row, so the body count and the
     * header prompt are recomputed.
     */
    public void setMembers(ArrayList<UserInfo> aMcember) {
        members = aMcember;
        notifyDataSetChanged();
    }

    /**
     * Only valid after createHeaderViewHolder has run, since headerView is assigned there.
     */
    public void setNoFollowersVisible(boolean visible) {
        headerView.findViewById(R.id.echat_receipt_no_followers_layout).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header view is kept so setNoFollowersVisible can reach it later; the listener sees
        // it before the holder is returned.
        headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_receipt_create_layout_header, parent, false);
        if (listener != null) {
            listener.onHeaderCreated(headerView);
        }
        return new InputViewHolder(headerView);
    }

    @Override
    protected void bindHeaderViewHolder(ViewHolder holder, int position) {
        if (InputViewHolder.class.isInstance(holder)) {
            final InputViewHolder inputHolder = (InputViewHolder) holder;
            // The prompt shows only when the body is empty, and its add button is wired only in
            // that case.
            if (getBodyCount() != 0) {
                inputHolder.noFollowersLayout.setVisibility(View.GONE);
            } else {
                inputHolder.noFollowersLayout.setVisibility(View.VISIBLE);
                inputHolder.addButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View view) {
                        if (listener != null)
                            listener.onAddClick();
                    }
                });
            }
            // Focus and filters are applied on every bind of the header.
            inputHolder.input.requestFocus();
            inputHolder.input.setFilters(inputFilters);
            // afterTextChanged passes the full current text to the listener on each edit.
            inputHolder.input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The toast fires once the text reaches 512 characters, the same cap the
                    // LengthFilter enforces; for example, typing the 512th character shows it.
                    if (s.length() >= 512) {
                        ToastUtil.showToastRes(inputHolder.input.getContext(), R.string.echat_input_limit_exceeded);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (listener != null) {
                        String content = s.toString();
                        listener.onInputChanged(content);
                    }
                }
            });
        }
    }

    @Override
    protected int getBodyCount() {
        // For example, 3 members give 4 body rows (the add tile plus 3); null or empty gives 0, so
        // the add tile disappears too.
        return members == null || members.size() == 0 ? 0 : members.size() + 1;
    }

    @Override
    protected ViewHolder createBodyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.echat_receipt_create_user_item, parent, false);
        return new MemberViewHolder(view);
    }

    @Override
    protected void bindBodyViewHolder(ViewHolder holder, int position) {
        if (MemberViewHolder.class.isInstance(holder)) {
            MemberViewHolder memberHolder = (MemberViewHolder) holder;
            // Row 0 is the add tile: a fixed icon, gray text, and a click that reaches the
            // listener's onAddClick.
            if (position == 0) {
                // add button
                memberHolder.portrait.setImageResource(R.drawable.echat_receipt_icon_add);
                // The label changes to the modify string only while the body count is positive.
                if (getBodyCount() > 0) {
                    memberHolder.nameView.setText(R.string.echat_modify);
                }
                memberHolder.nameView.setTextColor(memberHolder.nameView.getResources().getColor(R.color.echat_text_gray));
                memberHolder.portrait.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onDebouncedClick(View view) {
                        if (listener != null) {
                            listener.onAddClick();
                        }
                    }
                });
            } else {
                // Shifts by one for the add tile: position 1 shows members.get(0).
                UserInfo info = members.get(position - 1);
                String name = info.getName();
                String portrait = info.getPortrait();
                memberHolder.nameView.setText(name);
                memberHolder.nameView.setTextColor(memberHolder.nameView.getResources().getColor(R.color.echat_receipt_member_name));
                // An empty portrait falls back to a key built from the name, so name "Li" gives
                // "~Li"; otherwise the portrait string is the key.
                String referer = TextUtils.isEmpty(portrait) ? "~" + name : portrait;
                memberHolder.portrait.setResource(new ImageKey(referer));
           }
        }

    }

    @Override
    protected int getHeaderCount() {
        // Exactly one header and no footer, so the null footer holder and empty footer bind are
        // never used by this count.
        return 1;
    }

    @Override
    protected ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void bindFooterViewHolder(ViewHolder holder, int position) {

    }

    @Override
    protected int getFooterCount() {
        return 0;
    }

    /**
     * Views of one body tile, looked up once when the tile is inflated.
     */
    protected class MemberViewHolder extends ViewHolder {
        public ShapeImageView portrait;
        public TextView nameView;


        public MemberViewHolder(View view) {
            super(view);
            portrait = (ShapeImageView) view.findViewById(R.id.member_portrait);
            nameView = (TextView) view.findViewById(R.id.member_name);
        }
    }

    /**
     * Views of the header; the add button is looked up by the member_portrait id inside the header
     * layout.
     */
    protected class InputViewHolder extends ViewHolder {
        public EditText input;
        public View noFollowersLayout;
        public View addButton;

        public InputViewHolder(View view) {
            super(view);
            input = (EditText) view.findViewById(R.id.echat_receipt_content_input);
            noFollowersLayout = view.findViewById(R.id.echat_receipt_no_followers_layout);
            addButton = view.findViewById(R.id.member_portrait);
        }
    }

    /**
     * Callbacks to the screen that owns the adapter: the new header view, an add or modify tap
     * from either control, and the whole input text after each edit.
     */
    public interface ReceiptListener {
        void onHeaderCreated(View headerView);

        void onAddClick();

        void onInputChanged(String content);
    }

    /**
     * Returns the same reference given to setMembers, or null if none was set.
     */
    public ArrayList<UserInfo> getMembers() {
        return members;
    }
}
