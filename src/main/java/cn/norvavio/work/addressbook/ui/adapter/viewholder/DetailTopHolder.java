/*
 * Header row of a user detail list that shows the avatar, the name, a favorite star and a unique
 * name. handleData fills these from the node and wires the star so that a tap reports the toggled
 * state to the DepartmentListener. The tap does not change the star itself. The star's selected
 * state is set only from the node's favorite flag or from a later onPosUpdate event that carries
 * the result.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.addressbook.ui.widget.ThrottledClickListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class DetailTopHolder extends ImageSectionItem<SearchResultAdapter, UserDetailItemNode> {
    private ImageView mUserIcon;
    private TextView mUserName;
    private ImageView mUserStar;
    private TextView uniqueName;
    private DepartmentListener mListener;

    public DetailTopHolder(DepartmentListener listener) {
        this.mListener = listener;
    }

    /**
     * Loads url into imageView through the shared RequestLoader2 image loader, keyed by cacheKey,
     * with the default loading icon as the placeholder.
     */
    private void applyImageDrawable(final ImageView imageView, String url, String cacheKey) {
        RequestLoader2.getInstance().getImageLoader().load(cacheKey, url, imageView, R.drawable.contacts_public_user_default_loading_ic);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mUserIcon = view.findViewById(R.id.user_icon);
        mUserName = view.findViewById(R.id.user_name);
        mUserStar = view.findViewById(R.id.user_star);
        uniqueName  = view.findViewById(R.id.user_job_summary);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_activity_top_item;
    }

    /**
     * Loads the avatar through AvatarLoader with defaultResId as the fallback. handleData passes
     * the default loading icon.
     */
    protected void glideSetIcon(String iconUrl, int defaultResId) {
        AvatarLoader.loadUrl(mUserIcon, iconUrl, defaultResId);
    }

    @Override
    public void handleData(SearchResultAdapter adapter, final UserDetailItemNode node, int position) {
        mUserName.setText(node.getName());
        glideSetIcon(node.getAvatar(), R.drawable.contacts_public_user_default_loading_ic);
        mUserStar.setSelected(node.isFavorite());
        uniqueName.setText(node.getUniqueName());
        // Each bind sets a new throttled listener in place of the old one, so a recycled row
        // reports for its current node. It asks for the opposite of the star's current selection
        // and leaves the update to onPosUpdate.
        mUserStar.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                mListener.onStarClicked(!mUserStar.isSelected());
            }
        });
    }

    @Override
    public void onPosUpdate(Object... poses) {
        // Expects at least five arguments: index 3 holds an int event code and index 4 a boolean
        // result. Code 209 makes the star show that result, and shorter arrays are ignored.
        if(poses.length >= 5 ) {
            if (209 == (int) poses[3]) {
                boolean isSetFavoritesSuccess = (boolean) poses[4];
                mUserStar.setSelected(isSetFavoritesSuccess);
            }
        }
    }
}
