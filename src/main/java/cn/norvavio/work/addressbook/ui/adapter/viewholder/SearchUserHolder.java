/*
 * Renders a tappable user row in search results: avatar, display name with the search match
 * highlighted, and the innermost department. bindViews caches the views and keeps the root as the
 * click target. handleData runs the superclass bind, fills the views, and forwards taps to
 * onSearchUserClicked with the bound node.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchUserNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchUserHolder extends ImageSectionItem<ItemListAdapter, SearchUserNode> {
    private NodeListener mListener;
    private ImageView mIconView;
    private TextView mDisplayName;
    private TextView mDepartment;
    private TextView mPinyinName;


    private View mLineDivider;
    private View lay;


    public SearchUserHolder(NodeListener listener) {
        this.mListener = listener;
    }

    /**
     * Loads url into holder through AvatarLoader, with the default user drawable as the
     * placeholder and fallback.
     */
    private void applyImageDrawable(ImageView holder, String name, String url) {
        AvatarLoader.loadUrl(holder, url, R.drawable.contacts_public_user_default_loading_ic);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        mIconView = (ImageView) root.findViewById(R.id.list_item_icon);
        mDisplayName = (TextView) root.findViewById(R.id.list_item_display_name);
        mDepartment = (TextView) root.findViewById(R.id.list_item_department);
        mLineDivider = root.findViewById(R.id.list_item_line_divider);
        // The root is stored so that the click listener set in handleData covers the whole row.
        lay = root;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_user_item;
    }


    @Override
    public void handleData(ItemListAdapter adapter, final SearchUserNode node, int position) {
        super.handleData(adapter, node, position);

        // Show the last (innermost) department
        String[] departments = node.getDepartmentNames();
        // A null or empty department array clears the view. For a length of 3, index ends at 2,
        // the last entry.
        if (departments != null && departments.length >= 1) {
            int index = departments.length;
            mDepartment.setText(departments[--index]);
        } else {
            mDepartment.setText(null);
        }

        String userName = node.getRealName();
        String mMatchText = node.getMatchStr();
        // Highlighting needs both a match string and a name. Otherwise the plain name is set, and
        // a null name clears the view.
        if (!TextUtils.isEmpty(mMatchText) && !TextUtils.isEmpty(userName)) {
            SearchDataManager.highlightText(mMatchText, userName, mDisplayName);
        } else {
            mDisplayName.setText(userName);
        }
        final String avatarUrl = node.getAvatar();
        // When either the name or the URL is null, the default image is shown.
        if (userName != null && avatarUrl != null) {
            applyImageDrawable(mIconView, userName, avatarUrl);
        } else {
            mIconView.setImageResource(R.drawable.contacts_public_user_default_loading_ic);
        }

        // Each bind sets a new listener over the old one, so a recycled row reports the node it
        // now shows.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSearchUserClicked(node);
            }
        });
    }
}
