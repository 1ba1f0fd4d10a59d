/*
 * Renders a tappable team row with avatar and name. handleData delegates to init, which picks the
 * avatar source, sets the name, and installs a debounced listener that passes the node to
 * onTeamNodeClicked.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.util.AvatarUrls;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TeamNode;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;

@NeededForReflection
public class TeamViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, TeamNode> {
    public TeamViewHolder(ViewHolderListener viewHolderListener) {
        super(viewHolderListener);
    }

    private void init(final TeamNode node) {
        // A uri wins over an avatar string when both exist. With neither, a default avatar URL is
        // stored on the node, and no image is requested in this bind.
        if (TextUtils.isEmpty(node.getAvatar()) && node.getUri() == null) {
            node.setAvatar(AvatarUrls.getAvatarUrl(node.isDiscussion()));
        } else if (node.getUri() != null) {
            glideSetIcon(node.getUri(), R.drawable.contacts_public_user_default_loading_ic);
        } else {
            glideSetIcon(node.getAvatar(), R.drawable.contacts_public_user_default_loading_ic);
        }
        // With an empty name the text view keeps its previous text.
        if (!TextUtils.isEmpty(node.getName())) {
            name.setText(node.getName());
        }

        // The node is captured so the tap reports the node bound now. Each bind replaces this
        // listener.
        mRootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                viewHolderListener.onTeamNodeClicked(node);
            }
        });
    }


    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        icon = (ImageView) root.findViewById(R.id.contact_base_item_icon);
        name = (TextView) root.findViewById(R.id.contact_base_item_content);
        bottomLine = root.findViewById(R.id.line_bottom);
        itemLine = root.findViewById(R.id.line_item);
        // A no-op listener sits on the root from creation. The first bind replaces it with the
        // debounced team listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_contact;
    }


    @Override
    public void handleData(SearchResultAdapter adapter, final TeamNode node, int position) {
        init(node);
    }
}
