/*
 * Renders a tree row with an avatar and its name. The avatar falls back to the node's own default
 * drawable. A tap, throttled by ThrottledClickListener, is routed by the node's UI type to one of
 * four listener callbacks, each given the node's tag and name.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.addressbook.ui.widget.ThrottledClickListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.TreeNode;

@NeededForReflection
public class TreeViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, TreeNode> {
    public TreeViewHolder(ViewHolderListener viewHolderListener) {
        super(viewHolderListener);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        icon = (ImageView) root.findViewById(R.id.contact_base_item_icon);
        name = (TextView) root.findViewById(R.id.contact_base_item_content);
        bottomLine = root.findViewById(R.id.line_bottom);
        itemLine = root.findViewById(R.id.line_item);

    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_tree;
    }

    @Override
    public void handleData(SearchResultAdapter adapter, final TreeNode node, int position) {
        // The fallback drawable comes from the node rather than a fixed resource, so different
        // nodes can show different defaults.
        glideSetIcon(node.getAvatar(), node.getDefaultAvatarRes());
        // With an empty name the text view keeps its previous text.
        if (!TextUtils.isEmpty(node.getName())) {
            name.setText(node.getName());
        }

        mRootView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Dispatch by the node's UI type
                switch (node.getUIType()) {
                    case 110:
                        viewHolderListener.onAddItem(node.getTag(), node.getName());
                        break;
                    case 111:
                        viewHolderListener.onRemoveItem(node.getTag(), node.getName());
                        break;
                    case 112:
                        viewHolderListener.onEditItem(node.getTag(), node.getName());
                        break;
                    case 113:
                        viewHolderListener.onOpenItem(node.getTag(), node.getName());
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
