/*
 * Fills one public-service row of the search results from a PubServiceNode: the service name,
 * highlighted where it matches the search string, and its portrait loaded through AvatarLoader
 * with the loading drawable as fallback. Clicks pass the node to NodeListener.onPubServiceClicked.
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
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.PubServiceNode;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarLoader;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.publicservice.beans.PublicService;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchPublicServiceHolder extends
        ImageSectionItem<ItemListAdapter, PubServiceNode> {

    private ImageView mIconView;
    private TextView mDisplayName;
    private View mLineDivider;
    private NodeListener mListener;
    private View itemView;

    public SearchPublicServiceHolder(NodeListener nodeListener) {
        mListener = nodeListener;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        mIconView = (ImageView) rootView.findViewById(R.id.search_publicservice_item_icon);
        mDisplayName = (TextView) rootView
                .findViewById(R.id.search_publicservice_item_name);
        mLineDivider = rootView.findViewById(R.id.search_publicservice_item_line_divider);

        itemView = rootView;
    }

    /**
     * placeHolderKey goes in the loader's first argument, where the other holders pass the avatar
     * URL, and imageKey in the second, where they pass the nickname; the loading drawable is the
     * fallback resource.
     */
    protected void applyImageDrawable(ImageView imageView, String imageKey, String placeHolderKey) {
        RequestLoader2.getInstance().getImageLoader().load(placeHolderKey, imageKey, imageView, R.drawable.contacts_public_user_default_loading_ic);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_publicservice_item;
    }

    @Override
    public void handleData(ItemListAdapter adapter, final PubServiceNode item, int position) {
        PublicService publicService = item.getBean();
        final PubServiceNode pubServiceNode = item;

        // With no bean, name and icon keep whatever the previous bind set, though the click
        // listener is still replaced.
        if (publicService != null) {
            String title = publicService.getName();
            String matchStr = item.getMatchStr();
            if (!TextUtils.isEmpty(matchStr) && !TextUtils.isEmpty(title)) {
                SearchDataManager.highlightText(matchStr, title, mDisplayName);
            } else {
                // Shown plain when the match string or the name is empty.
                mDisplayName.setText(publicService.getName());
            }
            AvatarLoader.loadUrl(mIconView, publicService.getPortraitUri(), R.drawable.contacts_public_user_default_loading_ic);
        }
        // Reset on each bind so a reused row reports the node it currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onPubServiceClicked(pubServiceNode);
            }
        });
    }
}
