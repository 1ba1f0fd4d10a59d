/*
 * Backs a sectioned search-result list with up to three sections: contacts and departments read
 * from cursors of the current SearchData, and chatrooms collected in memory. Each non-empty
 * section has a title row, at most three result rows at first, and a "more" row while results are
 * hidden. updateSearch, addChatroom and the section's "more" row set the per-section counts.
 * getCount, getItemViewType, getSectionPosition and getView all derive positions from those same
 * counts with matching offset arithmetic, so a change to one must be mirrored in the others.
 * Clicks and long presses go to ItemListener and LongClickListener, which default to no-op
 * implementations.
 */
package cn.norvavio.work.contact.list;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.Contact2;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.contact.database.PinyinIndexBuilder;
import cn.norvavio.work.contact.database.beans.BaseContact;
import cn.norvavio.work.contact.adapter2.ContactItem;
import cn.norvavio.work.contact.adapter2.ContactListItem;
import cn.norvavio.work.contact.search.SearchFilter;
import cn.norvavio.work.contact.providers.SearchData;
import cn.norvavio.work.impub.network.bean.ChatroomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * View types are 0 for a section title, 1 for a contact row, 2 for a department row, 3 for a
 * chatroom row and 4 for a "more" row; 5 is used internally for a position outside every section.
 */
public class SearchAdapter extends BaseAdapter {

    protected Context context;
    protected SearchData searchData;
    /**
     * Totals per section: contacts and departments come from the SearchData, and chatrooms from
     * the size of the chatrooms list.
     */
    protected int contactCount;
    protected int departmentCount;
    protected int chatroomCount;
    private boolean pendingRefresh;
    private boolean pendingLoad;
    protected String keyword;
    /**
     * Rows currently displayed per section. They are capped at 3 when counts are set and raised to
     * the full total by that section's "more" row.
     */
    protected int departmentShown;
    protected int contactShown;
    protected int chatroomShown;
    /**
     * No-op defaults let the binders call the listeners before any are installed;
     * setItemListener(null) would still store null, which is why the binders check itemListener.
     */
    protected ItemListener itemListener = new NoopItemListener();
    protected LongClickListener longClickListener = new NoopLongClickListener();
    protected cn.norvavio.work.contact.highlight.KeywordHighlighter highlighter;
    protected boolean showHeaders;
    /**
     * Set by updateSearch; when true, rows whose name_type is 1 highlight through their pinyin or
     * Han-character match data instead of the plain match.
     */
    protected boolean pinyinMatch;
    /**
     * Filled by addChatroom and emptied only by clear; updateSearch leaves it and the chatroom
     * counts untouched.
     */
    List<ChatroomInfo> chatrooms;

    public SearchAdapter(Context context) {
        this.showHeaders = true;
        this.pinyinMatch = false;
        this.pendingRefresh = false;
        this.pendingLoad = false;
        this.chatrooms = new ArrayList<>();
        this.context = context;
        this.highlighter = new cn.norvavio.work.contact.highlight.KeywordHighlighter(context);
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public void setLongClickListener(LongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Ignores null data and the data object already held. Otherwise it closes the previous
     * SearchData before replacing it, then recomputes the contact and department counts and
     * refreshes the list.
     */
    public void updateSearch(SearchData data, String keyword) {
        if (data != null && searchData != data) {
            if (searchData != null) {
                searchData.close();
            }
            this.keyword = keyword;
            // A pinyin match applies only when the keyword has no Han characters and
            // PinyinIndexBuilder accepts it as pinyin.
            this.pinyinMatch = !PinyinIndexBuilder.containsHanzi(this.keyword)
                    && PinyinIndexBuilder.isPinyin(this.keyword);

            this.searchData = data;
            this.contactCount = data.getContactCount();
            this.departmentCount = data.getDepartmentCount();
            // Example: 7 matching contacts give contactShown 3, so the section gets a "more" row;
            // 2 contacts give 2 and no "more" row.
            this.contactShown = this.contactCount > 3 ? 3 : this.contactCount;
            this.departmentShown = this.departmentCount > 3 ? 3 : this.departmentCount;

            // Zeroing both department values removes the department section from getCount and from
            // every position calculation.
            if (!CompanySettingsUtils.getInstance().isDepartmentSearchEnabled()) { // 关闭部门搜索
                departmentCount = 0;
                departmentShown = 0;
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * A null chatroom is ignored, and the same chatroom added twice yields two rows. No
     * notifyDataSetChanged is issued here, so new rows appear on the next refresh. The keyword
     * stored here is what chatroom rows are highlighted with.
     */
    public void addChatroom(ChatroomInfo chatroom, String keyword) {
        if (chatroom != null) {
            this.keyword = keyword;
            chatrooms.add(chatroom);
            this.chatroomCount = chatrooms.size();
            // Recomputed on every add, so a later add after a "more" expansion drops chatroomShown
            // back to at most 3.
            this.chatroomShown = this.chatroomCount > 3 ? 3 : this.chatroomCount;
        }
    }

    public void reset() {
        clear();
    }

    /**
     * Closes the current search data and zeroes every count and the keyword, so getCount returns
     * 0. It does not notify the list itself.
     */
    public void clear() {
        if (searchData != null) {
            searchData.close();
        }
        keyword = null;
        chatrooms.clear();
        contactShown = 0;
        contactCount = 0;
        departmentShown = 0;
        departmentCount = 0;
        chatroomShown = 0;
        chatroomCount = 0;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the five cases 0 to 4 handled in getView.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Sections are tried in order. When a position falls outside one, it is shifted by that
        // section's row count and tried against the next.
        viewType = mapViewType(position, contactShown, contactCount, new int[]{
                0, 1, 4
        });
        if (viewType == 5) {

            // Contact section size is contactShown plus the title plus an optional "more" row, or
            // 0 when empty. Example: 3 of 5 contacts take 5 rows, so global position 6 becomes 1,
            // the first department row.
            int convertedPosition = position - contactShown
                    - (contactShown == 0 ? 0 : (contactShown < contactCount ? 2 : 1));

            viewType = mapViewType(convertedPosition, departmentShown, departmentCount, new int[]{
                    0, 2, 4
            });

            if (viewType == 5) {

                // Same shift for the department section, turning the position into an index
                // relative to the chatroom section.
                convertedPosition = convertedPosition - departmentShown
                        - (departmentShown == 0 ? 0 : (departmentShown < departmentCount ? 2 : 1));
                viewType = mapViewType(convertedPosition, chatroomShown, chatroomCount, new int[]{
                        0, 3, 4
                });

            }
        }
        return viewType;
    }

    // returns 5 when the position lies outside the section
    private int mapViewType(int position, int shown, int total, int[] typeArray) {
        int index = -1;

        // Position 0 maps to the title even when shown is 0; getSectionPosition then assigns such
        // a title to the first non-empty section.
        if (position == 0) {
            index = 0;
        } else if (position <= shown) {
            index = 1;
        } else if (position == shown + 1 && shown < total) {
            index = 2;
        }
        return index == -1 ? 5 : typeArray[index];
    }

    @Override
    public int getCount() {
        // The contact section is counted when rows are shown, the others when their totals are
        // positive. Example: 5 contacts (3 shown), 2 departments and no chatrooms give
        // (1+3+1)+(1+2)+0 = 8.
        int count = 0;
        if (this.contactShown > 0) {
            count += (1 + contactShown);
            if (this.contactShown < this.contactCount) {
                count += 1;
            }
        }
        if (this.departmentCount > 0) {
            count += (1 + departmentShown);
            if (this.departmentShown < this.departmentCount) {
                count += 1;
            }
        }
        if (this.chatroomCount > 0) {
            count += (1 + chatroomShown);
            if (this.chatroomShown < this.chatroomCount) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound straight from the cursors and the chatroom list in getView, so no item
        // object or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);

        boolean newView = (convertView == null);

        if (!newView) {
            final Object tag = convertView.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) tag;
                // A holder view is reused only when its recorded viewType equals the type now
                // needed; otherwise a fresh view is inflated.
                newView = (vh.viewType != type);
            } else if (tag instanceof Integer) {
                // Title and "more" rows depend on their section, so they are always created anew.
                newView = true;
            } else {
                newView = true;
            }
        }

        // The section is computed before inflating because title text, divider and the "more"
        // row's click action depend on it.
        int section = getSectionPosition(position);

        if (newView) {
            switch (type) {
                case 0:
                    convertView = createTitleView(parent, section);
                    break;
                case 1:
                    convertView = createContactView(parent);
                    break;
                case 2:
                    convertView = createDepartmentView(parent);
                    break;
                case 3:
                    convertView = createContactView(parent);
                    break;
                case 4:
                    convertView = createMoreView(parent, section);
                    break;
                default:
                    // A position outside all sections (type 5) produces no view.
                    convertView = null;
            }
        }

        switch (type) {
            case 1:
                // The contact title sits at position 0, so contact row n maps to cursor index n -
                // 1.
                bindContactView(convertView, position - 1);
                break;

            case 2:
                // Subtracts the contact rows, the contact title and optional "more" row, and the
                // department title. Example: 3 of 5 contacts puts the first department at position
                // 6, and 6 - 3 - 3 = 0.
                int deparmentTitleMinus = contactShown == 0 ? 1 : (contactShown < contactCount ? 3 : 2);

                bindDepartmentView(convertView, position - contactShown - deparmentTitleMinus);

                break;

            case 3:
                // Starts from the contact section's extra rows plus the department title and
                // "more" row plus the chatroom title, then trims by the department section's real
                // extra rows. Example: 3 of 5 contacts and 2 of 2 departments give 5 then 4, so
                // the first chatroom at 9 maps to 9 - 3 - 2 - 4 = 0.
                int chatroomTitleMinus = contactShown == 0 ? 3 : (contactShown < contactCount ? 5 : 4);

                chatroomTitleMinus = departmentShown == 0 ? (chatroomTitleMinus - 2) : (departmentShown < departmentCount ? chatroomTitleMinus : chatroomTitleMinus - 1);
                bindChatroomView(convertView, position - contactShown - departmentShown - chatroomTitleMinus);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * @param position 全局position
     * @return 分区position 0:联系人 1:部门 2:群
     */
    private int getSectionPosition(int position) {

        // Uses the same offset cascade as getItemViewType, but getSectionCode skips empty
        // sections. It returns -1 for a position past every section.
        int sectionPosition = getSectionCode(position, contactShown, contactCount, 0);

        if (sectionPosition == -1) {
            int convertedPosition =
                    position - contactShown - (contactShown == 0 ? 0 : (contactShown < contactCount ? 2 : 1));
            sectionPosition = getSectionCode(convertedPosition, departmentShown, departmentCount, 1);

            if (sectionPosition == -1) {
                convertedPosition =
                        convertedPosition - departmentShown - (departmentShown == 0 ? 0 : (departmentShown < departmentCount ? 2 : 1));
                sectionPosition = getSectionCode(convertedPosition, chatroomShown, chatroomCount, 2);
            }
        }
        return sectionPosition;
    }

    private int getSectionCode(int section, int shown, int count, int code) {
        // An empty section never claims a position, so its would-be title position falls through
        // to the next section.
        if (shown == 0) {
            return -1;
        }
        if (section == 0 || section <= shown || section == shown + 1 && shown < count) {
            return code;
        }
        return -1;
    }

    /**
     * Section 0 titles contacts, 1 departments and 2 chatrooms. A divider appears only when an
     * earlier section has shown rows above this title.
     */
    private View createTitleView(ViewGroup parent, int section) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.contact_search_title, parent, false);
        final View divider = convertView.findViewById(R.id.search_title_divider);
        final TextView title = (TextView) convertView.findViewById(R.id.search_title);
        switch (section) {
            case 0:
                title.setText(R.string.contact_contact);
                break;
            case 1:
                if (contactShown > 0) {
                    divider.setVisibility(View.VISIBLE);
                }
                title.setText(R.string.contact_department);
                break;
            case 2:
                if (contactShown + departmentShown > 0) {
                    divider.setVisibility(View.VISIBLE);
                }
                // The chatroom title wording depends on whether company settings are in session
                // mode.
                title.setText(CompanySettingsUtils.getInstance().isSessionMode() ? R.string.contact_search_sessions
                        : R.string.contact_search_team);
                break;
            default:
                break;
        }
        // Title and "more" rows are tagged with their view type as an Integer; getView creates
        // them anew rather than reusing them.
        convertView.setTag(0);
        return convertView;
    }

    /**
     * Department rows use their own holder with title, parent-path text and divider.
     */
    private View createDepartmentView(ViewGroup parent) {
        DepartmentViewHolder holder = new DepartmentViewHolder();
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.contact_search_department_list_item, parent, false);

        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.parentView = (TextView) convertView.findViewById(R.id.parent_list);
        holder.dividerView = convertView.findViewById(R.id.line_divider);
        convertView.setTag(holder);
        return convertView;
    }

    private void bindDepartmentView(View view, final int position) {
        // The index is relative to the department cursor; a missing cursor or an out-of-range
        // index throws rather than leaving the row unbound.
        Cursor cursor = searchData.getDepartmentCursor();
        if (cursor != null && cursor.moveToPosition(position)) {
            DepartmentViewHolder holder = (DepartmentViewHolder) view.getTag();
            final String departmentId = cursor.getString(cursor
                    .getColumnIndex("server_id"));
            final String departmentTitle = cursor.getString(cursor
                    .getColumnIndex("title"));
            String departmentParent = "";
            // PARENT_PATH is optional: getColumnIndex gives -1 when the column is absent, and the
            // parent text stays empty.
            int departmentParentColumnIndex = cursor.getColumnIndex("PARENT_PATH");
            if (departmentParentColumnIndex != -1) {
                departmentParent = cursor.getString(departmentParentColumnIndex);
            }
            final String matchDetail = cursor.getString(cursor
                    .getColumnIndex("match_detail"));
            int nameType = cursor.getInt(cursor
                    .getColumnIndex("name_type"));
            holder.parentView.setText(departmentParent);
            holder.titleView.setText(departmentTitle);
            // The divider is hidden only under the cursor's last row, so while collapsed the last
            // shown row still has one above the "more" row.
            holder.dividerView.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);

            if (itemListener != null) {
                view.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        itemListener.onDepartmentClick(departmentId, departmentTitle);
                    }
                });
            }

            TextView label = holder.titleView;

            // A pinyin keyword matches a department through its pinyin index, but the title shows
            // Han characters, so the Han-character match detail marks the highlight.
            if (nameType == 1
                    && pinyinMatch) {
                // 如果是拼音匹配的，就是用汉字来匹配上关键词
                String hanziMatchDetail = cursor.getString(cursor
                        .getColumnIndex("match_detail_hanzhi"));
                highlighter.highlight(hanziMatchDetail, departmentTitle, label);
            } else {
                highlighter.highlight(matchDetail, departmentTitle, label);
            }
        } else {
            throw new IllegalStateException(
                    "couldn't move department cursor to position " + position);
        }
    }

    /**
     * Used for both contact rows (type 1) and chatroom rows (type 3), which share one layout and
     * holder.
     */
    protected View createContactView(ViewGroup parent) {
        ContactViewHolder2 holder = new ContactViewHolder2();

        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.contact_search_list_item, parent, false);

        holder.avatar = (ImageView) convertView.findViewById(R.id.icon);
        holder.nameView = (TextView) convertView.findViewById(R.id.display_name);
        holder.departmentView = (TextView) convertView.findViewById(R.id.department);
        holder.pinyinView = (TextView) convertView.findViewById(R.id.pinyin_name);
        holder.dividerView = convertView.findViewById(R.id.line_divider);
        holder.departmentView.setVisibility(View.VISIBLE);
        convertView.setTag(holder);
        return convertView;
    }

    protected void bindContactView(View view, int position) {
        // With no contacts it returns before touching the view, leaving whatever it last showed.
        if (!searchData.hasContacts()) {
            return;
        }
        Cursor cursor = searchData.getContactCursor();
        if (cursor.moveToPosition(position)) {
            ContactViewHolder2 holder = (ContactViewHolder2) view.getTag();
            final String serverId = cursor.getString(cursor
                    .getColumnIndex("server_id"));
            final String displayName = cursor.getString(cursor
                    .getColumnIndex("display_name"));

            final String namePinyin = cursor.getString(cursor
                    .getColumnIndex("name_pinyin"));
            final String departmentTitle = cursor.getString(cursor
                    .getColumnIndex("department_title"));
            final String matchDetail = cursor.getString(cursor
                    .getColumnIndex("match_detail"));
            final int nameType = cursor.getInt(cursor
                    .getColumnIndex("name_type"));
            final String portraitPath = cursor.getString(cursor
                    .getColumnIndex("portrait_path"));
            final int isStar = cursor.getInt(cursor
                    .getColumnIndex("is_Star"));
            loadPortrait(holder.avatar, displayName, portraitPath);

            holder.nameView.setText(displayName);
            holder.pinyinView.setText(namePinyin);

            holder.departmentView.setText(departmentTitle);

            // The pinyin line shows only when there is pinyin text, and is hidden whenever
            // name_type is 2.
            holder.pinyinView.setVisibility(TextUtils.isEmpty(namePinyin) ? View.GONE
                    : View.VISIBLE);

            if (nameType == 2) {
                holder.pinyinView.setVisibility(View.GONE);
            }

            holder.dividerView.setVisibility(cursor.isLast() ? View.GONE : View.VISIBLE);
            if (itemListener != null) {
                view.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        // A contact tap is reported through onChatroomClick with the display name
                        // and server id.
                        itemListener.onChatroomClick(displayName, serverId);
                    }
                });

                // Builds a contact from the captured columns (is_Star above 0 means starred) and
                // passes it to the long-click listener. Returning false leaves the long press
                // unconsumed.
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        BaseContact baseContact = new BaseContact();
                        baseContact.setContactId(serverId);
                        baseContact.setName(displayName);
                        baseContact.setPortrait(portraitPath);
                        baseContact.setStarred(isStar > 0);
                        ContactItem item = new ContactItem(baseContact);
                        longClickListener.onItemLongClick(item);
                        return false;
                    }
                });
            }

            TextView label = holder.nameView;
            String highlightText = displayName;
            // For a pinyin keyword on name_type 1, the highlight is drawn on the pinyin line
            // against the pinyin name instead of the display name.
            if (nameType == 1
                    && pinyinMatch) {
                // 如果是拼音匹配的支持拼音的高亮显示
                label = holder.pinyinView;
                highlightText = namePinyin;
            }
            highlighter.highlight(matchDetail, highlightText, label);
        } else {
            throw new IllegalStateException(
                    "couldn't move contact cursor to position " + position);
        }
    }

    /**
     * getView compares viewType with the requested type before reusing a view that carries this
     * holder.
     */
    class ViewHolder {
        protected int viewType;
    }

    class DepartmentViewHolder extends ViewHolder {
        TextView titleView;
        TextView parentView;
        View dividerView;
    }

    class ContactViewHolder2 extends ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView departmentView;
        TextView pinyinView;
        View dividerView;
    }

    /**
     * Allows the contact menu and declines long presses; the other callbacks do nothing.
     */
    class NoopItemListener implements ItemListener {
        @Override
        public void onDepartmentClick(String departmentId, String departmentTitle) {
            /* empty */
        }

        @Override
        public boolean onContactMenuAllowed(SearchFilter contact) {
            return true;
        }

        @Override
        public void onChatroomClick(String displayName, String chatId) {
            /* empty */
        }

        @Override
        public void onContactAction(SearchFilter contact, boolean longPress) {
            /* empty */
        }

        @Override
        public boolean onContactLongPress(SearchFilter contact) {
            return false;
        }
    }

    class NoopLongClickListener implements LongClickListener {
        @Override
        public boolean onItemLongClick(ContactListItem item) {
            return false;
        }
    }

    /**
     * Shows the default user drawable while the portrait loads; protected so subclasses can change
     * portrait loading.
     */
    protected void loadPortrait(ImageView imageView, String name, String url) {
        RequestLoader2.getInstance().getImageLoader().load(url, name, imageView,
                R.drawable.contacts_public_user_default_loading_ic);
    }

    public interface LongClickListener {
        boolean onItemLongClick(ContactListItem item);
    }

    /**
     * Of these callbacks, only onChatroomClick and onDepartmentClick are invoked by this adapter.
     */
    public interface ItemListener {
        boolean onContactMenuAllowed(SearchFilter contact);

        void onChatroomClick(String displayName, String chatId);

        void onContactAction(SearchFilter contact, boolean isSelected);

        boolean onContactLongPress(SearchFilter contact);

        void onDepartmentClick(String departmentId, String departmentTitle);
    }

    /**
     * The captured section decides which total the click reveals. Example: 7 contacts go from 3
     * shown to 7, the "more" row vanishes because shown now equals the total, and the section
     * grows from 5 rows to 8.
     */
    private View createMoreView(ViewGroup parent, final int section) {
        final TextView moreView = (TextView) LayoutInflater.from(context).inflate(R.layout.contact_search_cheak_more, parent, false);
        moreView.setText(R.string.contact_cheak_more);
        // Tagged as an Integer so getView never reuses this view for another section.
        moreView.setTag(4);
        if (itemListener != null) {
            moreView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    switch (section) {
                        case 0:
                            contactShown = contactCount;
                            break;
                        case 1:
                            departmentShown = departmentCount;
                            break;
                        case 2:
                            chatroomShown = chatroomCount;
                            break;
                        default:
                            break;
                    }
                    notifyDataSetChanged();
                }
            });
        }
        return moreView;
    }

    protected void bindChatroomView(View view, final int position) {
        // Positions outside the chatroom list are skipped silently, leaving the view as it was.
        if ((position >= chatrooms.size()) || position < 0) {
            return;
        }
        final Contact2 contact = chatrooms.get(position);
        ContactViewHolder2 holder = (ContactViewHolder2) view.getTag();
        loadPortrait(holder.avatar, contact.getNickname(), contact.getPortrait());
        holder.nameView.setText(contact.getNickname());
        holder.pinyinView.setVisibility(View.GONE);
        holder.departmentView.setText("");
        // The divider is hidden only under the last chatroom in the whole list, not the last one
        // shown.
        holder.dividerView.setVisibility(position == chatrooms.size() - 1 ? View.GONE
                : View.VISIBLE);
        if (itemListener != null) {
            view.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    itemListener.onChatroomClick(contact.getNickname(), contact.getContactId());
                }
            });

            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ContactItem item = new ContactItem(contact);
                    longClickListener.onItemLongClick(item);
                    return false;
                }
            });
        }
        // Chatrooms carry no match-detail data, so the raw keyword from addChatroom or
        // updateSearch is highlighted in the nickname.
        highlighter.highlight(keyword, contact.getNickname(), holder.nameView);
    }
}
