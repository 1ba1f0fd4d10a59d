/*
 * Binds search result rows for contacts and chatrooms, building on SearchAdapter's chatrooms list,
 * searchData cursor, listeners, highlighter and pinyinMatch flag. createContactView inflates a row
 * and caches its views in a ContactSearchViewHolder tag. bindContactView reads one cursor row, and
 * bindCursorItem picks by mode whether the row shows a panel of entities, a single entity with a
 * checkbox, or a plain row. Each selectable target is described by a SearchFilter; itemListener's
 * onContactLongPress result sets checked state and onContactMenuAllowed sets enabled state.
 * Chatroom rows follow the same pattern in bindChatroomView.
 */
package cn.norvavio.work.contact.list;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.search.SearchEntityView;
import cn.norvavio.work.contact.search.SearchFilter;
import cn.norvavio.work.impub.network.bean.ChatroomInfo;

public class ContactSearchAdapter extends SearchAdapter {
    private Context context;
    /**
     * Chooses the layout path in bindCursorItem (0, 1 and 3 differ), makes chatroom rows checkbox
     * items when 3, and is passed into every SearchFilter built here.
     */
    protected int mode = 0;

    /**
     * Adds the checkbox, single-entity line, entity panel and its padding views to the base holder
     * fields.
     */
    class ContactSearchViewHolder extends ContactViewHolder2 {
        public CheckBox checkBox;
        public TextView singleEntityText;
        public LinearLayout entitiesPanel;
        public View topPadding;
        public View bottomPadding;

    }

    public ContactSearchAdapter(Context context, int mode) {
        super(context);
        this.context = context;
        this.mode = mode;

    }

    @Override
    public View createContactView(ViewGroup parent) {
        ContactSearchViewHolder holder = new ContactSearchViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.contact_search_entity_list_item,
                parent, false);
        holder.avatar = (AssembleImageView) view.findViewById(R.id.icon);
        holder.nameView = (TextView) view.findViewById(R.id.display_name);
        holder.departmentView = (TextView) view.findViewById(R.id.department);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        holder.singleEntityText = (TextView) view.findViewById(R.id.single_entity);
        holder.entitiesPanel = (LinearLayout) view.findViewById(R.id.entities_panel);
        holder.topPadding = view.findViewById(R.id.top_padding);
        holder.bottomPadding = view.findViewById(R.id.bottom_padding);
        holder.dividerView = view.findViewById(R.id.line_divider);
        // Hook for subclasses to adjust the holder before it is attached as the tag; empty here.
        initViewHolder(holder);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindChatroomView(View view, int position) {
        // Out-of-range positions return without binding, leaving whatever the recycled view
        // showed.
        if (position >= chatrooms.size() || position < 0)
            return;
        final ChatroomInfo chatroom = chatrooms.get(position);
        final ContactSearchViewHolder holder = (ContactSearchViewHolder) view.getTag();
        loadPortrait(holder.avatar, chatroom.getNickname(), chatroom.getPortrait());
        holder.nameView.setText(chatroom.getNickname());
        holder.departmentView.setText("");
        holder.singleEntityText.setVisibility(View.VISIBLE);
        holder.singleEntityText.setTextColor(context.getResources().getColor(
                R.color.contact_detail_item_name_text_color));
        // Types 2, 1 and 3 get a label; any other type leaves the previous label text on a
        // recycled row.
        if (chatroom.getType()==2) {
            holder.singleEntityText.setText(R.string.contact_teamtype_structure);
        } else if (chatroom.getType()==1) {
            holder.singleEntityText.setText(R.string.contact_discussion);
        } else if (chatroom.getType()==3) {
            holder.singleEntityText.setText(R.string.contact_teamtype_group);
        }
        // Hides the divider under the last chatroom only.
        holder.dividerView.setVisibility((position == chatrooms.size() - 1) ? View.GONE : View.VISIBLE);
        final CheckBox checkBox = holder.checkBox;
        // In mode 3 the chatroom becomes a selectable item whose contact id serves as both group
        // and item id, with the portrait in the parent id slot.
        if (mode == 3) {
            bindContactItem(view, holder.checkBox, chatroom.getNickname(),
                    chatroom.getContactId(), chatroom.getContactId(), chatroom.getPortrait());
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            // Without itemListener this branch sets no listeners, so any set by an earlier bind
            // stay on the recycled view.
            if (itemListener != null) {
                view.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        SearchFilter filter = SearchFilter.builder(mode).setKeyword(chatroom.getNickname()).setGroupId(chatroom.getContactId()).setItemId(chatroom.getContactId()).setParentId(chatroom.getPortrait()).build();
                        itemListener.onChatroomClick(chatroom.getNickname(), chatroom.getContactId());
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Wraps the chatroom as a ContactItem for the long-press listener;
                        // returning false leaves the long press unconsumed.
                        ContactItem item = new ContactItem(chatroom);
                        longClickListener.onItemLongClick(item);
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public void bindContactView(View view, int position) {
        // The cursor must reach the position; a failed move throws instead of binding whatever row
        // the cursor is on.
        Cursor cursor = searchData.getContactCursor();
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move contact cursor to position " + position);
        }
        final ContactSearchViewHolder holder = (ContactSearchViewHolder) view.getTag();
        String nickName = cursor.getString(cursor.getColumnIndex("display_name"));
        String departmentTitle = cursor.getString(cursor
                .getColumnIndex("department_title"));
        String protraitPath = cursor.getString(cursor
                .getColumnIndex("portrait_path"));
        // name_type 1 with pinyin matching makes the name highlight read match_detail_hanzhi
        // instead of match_detail.
        int nameType = cursor.getInt(cursor
                .getColumnIndex("name_type"));
        holder.nameView.setText(nickName);
        loadPortrait(holder.avatar, nickName, protraitPath);
        // Runs before the name highlight below, so that highlight is the last one applied to
        // nameView even when bindCursorItem highlighted it first in mode 0 or 3.
        bindCursorItem(view, holder, cursor);
        holder.departmentView.setText(departmentTitle);
        holder.dividerView.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
        String matcDetail = null;
        if (nameType == 1 && pinyinMatch) {
            matcDetail = cursor.getString(cursor
                    .getColumnIndex("match_detail_hanzhi"));
        } else {
            matcDetail = cursor.getString(cursor
                    .getColumnIndex("match_detail"));
        }
        highlighter.highlight(matcDetail, nickName, holder.nameView);
    }

    /**
     * Builds the row's entity list and chooses one of four layouts from its length and the mode.
     */
    private void bindCursorItem(View itemView, final ContactSearchViewHolder holder, final Cursor cursor) {
        final String id = cursor.getString(cursor
                .getColumnIndex("server_id"));
        final String name = cursor.getString(cursor
                .getColumnIndex("display_name"));
        final String protraitPath = cursor
                .getString(cursor.getColumnIndex("portrait_path"));
        final String namePinyin = cursor
                .getString(cursor.getColumnIndex("name_pinyin"));
        final int nameType = cursor.getInt(cursor
                .getColumnIndex("name_type"));
        String[] iEntities = new String[0];
        if (mode == 1) {
            // Collects data1 to data5 and stops at the first empty value. Example: data1 "a",
            // data2 "b", data3 empty gives ["a", "b"], so the row shows a two-entry panel. The
            // array grows by one copy per value.
            for (int position = 1; position <= 5; position++) {
                String value = cursor.getString(cursor
                        .getColumnIndex("data" + position));
                if (TextUtils.isEmpty(value)) {
                    break;
                }
                int N = iEntities.length;
                String[] temp = new String[N + 1];
                if (N != 0) {
                    System.arraycopy(iEntities, 0, temp, 0, N);
                }
                temp[N] = value;
                iEntities = temp;
            }
        } else if (mode == 0) {
            // Mode 0 uses the server id as its only entity; modes other than 0 and 1 leave the
            // list empty.
            iEntities = new String[] { id };
        }
        // Mode 0 always has exactly one entity, so it skips the second branch and reaches the
        // third. Mode 1 with no data columns gets a plain row with no panel, checkbox or click
        // action.
        if (iEntities.length > 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.singleEntityText.setVisibility(View.GONE);
            // Resizes the panel to one SearchEntityView per entity, so the loop index always stays
            // inside iEntities.
            setEntityViewCount(holder.entitiesPanel, iEntities.length);
            for (int i = 0; i < holder.entitiesPanel.getChildCount(); ++i) {
                final String iEntity = iEntities[i];
                final SearchEntityView iView = (SearchEntityView) holder.entitiesPanel.getChildAt(i);
                final SearchFilter filter = SearchFilter.builder(mode).setKeyword(name).setGroupId(id)
                        .setItemId(iEntity).setParentId(protraitPath).build();
                // Each entity gets its own filter with itself as item id; its checkbox starts from
                // onContactLongPress and is read again after each tap's onContactAction.
                iView.setEntity(iEntity, itemListener.onContactLongPress(filter));
                iView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        itemListener.onContactAction(filter, false);
                        iView.checkBox.setChecked(itemListener.onContactLongPress(filter));
                    }
                });
                // Called once per entity on the same row; each call resets the whole row's enabled
                // state, so the last entity's onContactMenuAllowed answer decides it.
                updateEnabledState(itemView, filter);
            }
            setPanelVisibility(holder, true);
        } else if (iEntities.length == 1 && mode != 0) {
            final String entity = iEntities[0];
            holder.entitiesPanel.removeAllViews();
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.singleEntityText.setVisibility(View.VISIBLE);
            holder.singleEntityText.setText(entity);
            bindContactItem(itemView, holder.checkBox, name, id, entity, protraitPath);
            setPanelVisibility(holder, false);
        } else if (mode == 0 || mode == 3) {
            holder.entitiesPanel.removeAllViews();
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.singleEntityText.setVisibility(View.VISIBLE);
            // name_type 2 hides the pinyin line just made visible; any other type shows
            // name_pinyin there.
            if (nameType == 2) {
                holder.singleEntityText.setVisibility(View.GONE);
            } else {
                holder.singleEntityText.setVisibility(View.VISIBLE);
                holder.singleEntityText.setText(namePinyin);
            }
            String matcDetail = cursor.getString(cursor
                    .getColumnIndex("match_detail"));
            TextView matchedView = holder.nameView;
            String matchedOrigin = name;
            // With name_type 1 and pinyin matching, the highlight goes on the pinyin line instead
            // of the name.
            if (nameType == 1 && pinyinMatch) {
                matchedView = holder.singleEntityText;
                matchedOrigin = namePinyin;
            }
            highlighter.highlight(matcDetail, matchedOrigin, matchedView);

            bindContactItem(itemView, holder.checkBox, name, id, id, protraitPath);
            setPanelVisibility(holder, false);
        } else if (mode == 1) {
            holder.entitiesPanel.removeAllViews();
            holder.checkBox.setVisibility(View.GONE);
            holder.singleEntityText.setVisibility(View.GONE);
            itemView.setOnClickListener(null);
            setPanelVisibility(holder, false);
        }
    }

    /**
     * Trims from the end, then appends new SearchEntityViews. Example: 5 children and count 2
     * remove indexes 4, 3 and 2; 1 child and count 3 add two views.
     */
    private void setEntityViewCount(ViewGroup entitiesPanel, int count) {
        while (entitiesPanel.getChildCount() > count) {
            entitiesPanel.removeViewAt(entitiesPanel.getChildCount() - 1);
        }
        while (entitiesPanel.getChildCount() < count) {
            SearchEntityView titleView = new SearchEntityView(context);
            entitiesPanel.addView(titleView);
        }
    }

    /**
     * The padding views show only around the multi-entity panel.
     */
    private void setPanelVisibility(ContactSearchViewHolder holder, boolean isEntitiesVisible) {
        holder.topPadding.setVisibility(isEntitiesVisible ? View.VISIBLE : View.GONE);
        holder.bottomPadding.setVisibility(isEntitiesVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Used by single-entity rows, mode 0 and 3 rows and mode 3 chatrooms. The checkbox is made
     * non-clickable, leaving the row listener as the only way to toggle; that listener calls
     * onContactAction and then reads the checked state back.
     */
    protected void bindContactItem(final View itemView, final CheckBox checkBox, final String keyword,
            final String groupId, final String itemId, final String parentId) {
        final SearchFilter filter = SearchFilter.builder(mode).setKeyword(keyword).setGroupId(groupId)
                .setItemId(itemId).setParentId(parentId).build();
        checkBox.setChecked(itemListener.onContactLongPress(filter));
        checkBox.setClickable(false);
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                itemListener.onContactAction(filter, false);
                checkBox.setChecked(itemListener.onContactLongPress(filter));
            }
        });
        updateEnabledState(itemView, filter);
    }

    /**
     * A disallowed filter disables the row, its checkbox, the panel and every entity view and
     * forces all their checkboxes on; an allowed one re-enables them but leaves checked states as
     * bound.
     */
    protected void updateEnabledState(final View itemView, final SearchFilter filter) {
        boolean selectable = itemListener.onContactMenuAllowed(filter);
        itemView.setEnabled(selectable);
        ContactSearchViewHolder holder = (ContactSearchViewHolder) itemView.getTag();
        if (!selectable) {
            holder.entitiesPanel.setEnabled(selectable);
            holder.checkBox.setEnabled(selectable);
            holder.checkBox.setChecked(true);
            for (int i = 0; i < holder.entitiesPanel.getChildCount(); ++i) {
                SearchEntityView iView = (SearchEntityView) holder.entitiesPanel.getChildAt(i);
                iView.setEnabled(selectable);
                iView.checkBox.setEnabled(selectable);
                iView.checkBox.setChecked(true);
            }
        } else {
            holder.entitiesPanel.setEnabled(selectable);
            holder.checkBox.setEnabled(selectable);
            for (int i = 0; i < holder.entitiesPanel.getChildCount(); ++i) {
                SearchEntityView iView = (SearchEntityView) holder.entitiesPanel.getChildAt(i);
                iView.setEnabled(selectable);
                iView.checkBox.setEnabled(selectable);
            }
        }
    }

    /**
     * Passes the display name along with the url and uses the loading icon resource as the
     * placeholder argument.
     */
    @Override
    protected void loadPortrait(ImageView avatar, String displayName, String url) {
        RequestLoader2.getInstance()
                .getImageLoader()
                .load(url, displayName, avatar,
                        R.drawable.contacts_public_user_default_loading_ic);
    }

    protected void initViewHolder(ContactSearchViewHolder holder) {
    }
}
