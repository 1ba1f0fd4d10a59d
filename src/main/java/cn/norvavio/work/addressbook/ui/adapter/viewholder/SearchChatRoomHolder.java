/*
 * Search result row for a team or discussion. handleData shows the name, highlighting the matched
 * text when both the name and the match string are present. It then loads an avatar and sends taps
 * on the whole row to NodeListener.onTeamClicked with the bound node.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchChatRoomHolder extends ImageSectionItem<ItemListAdapter, TeamNode> {
    private NodeListener mListener;
    private View mLineDivider;
    private ImageView mIconView;
    private TextView mDisplayName;
    private TextView mPinyinName;
    private TextView mDepartment;
    /**
     * Root view of the row, used as the tap target.
     */
    private View lay;

    public SearchChatRoomHolder(NodeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mIconView = view.findViewById(R.id.search_chatroom_item_icon);
        mDisplayName = view.findViewById(R.id.search_chatroom_item_display_name);
        mLineDivider = view.findViewById(R.id.search_chatroom_item_line_divider);
        this.lay = view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_chatroom_item;
    }

    @Override
    public void handleData(ItemListAdapter adapter, final TeamNode node, int position) {
        String highlight = node.getMatchStr();
        String name = node.getName();
        // Highlighting needs both strings to be non-empty; otherwise the plain name is set as is.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(highlight)) {
            SearchDataManager.highlightText(highlight, name, mDisplayName);
        } else {
            mDisplayName.setText(name);
        }

        // When the node has no avatar of its own, AvatarUrls picks a URL based on whether the node
        // is a discussion.
        String photo = TextUtils.isEmpty(node.getAvatar()) ? AvatarUrls.getAvatarUrl(node.isDiscussion())
                : node.getAvatar();
        AvatarLoader.loadUrl(mIconView, photo, -1);

        // Each bind sets a new listener that captures the current node, so a recycled row reports
        // the node it now shows.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTeamClicked(node);
            }
        });
    }

}
