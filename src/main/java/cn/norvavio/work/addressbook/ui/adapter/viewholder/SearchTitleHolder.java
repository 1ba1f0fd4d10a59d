/*
 * Renders a title row in the search result list. bindViews caches the title text and the divider
 * from the inflated layout, and handleData fills them for each bound node. The handleData step
 * needs bindViews to have run first.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchTitleNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchTitleHolder extends ImageSectionItem<ItemListAdapter, AddressBookNode> {
    private NodeListener mListener;
    private TextView title;
    private View divider;

    public SearchTitleHolder(NodeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        // The views are looked up once per holder here, so handleData would hit null fields if it
        // ran before this method.
        title = (TextView) root.findViewById(R.id.search_titleitem);
        divider = root.findViewById(R.id.search_titleitem_divider);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_title_item;
    }

    @Override
    public void handleData(ItemListAdapter adapter, AddressBookNode node, int position) {
        // The cast throws ClassCastException if the adapter binds any AddressBookNode other than a
        // SearchTitleNode to this holder.
        SearchTitleNode titleNode = (SearchTitleNode) node;
        title.setText(titleNode.getName());
        divider.setVisibility(View.VISIBLE);
    }
}
