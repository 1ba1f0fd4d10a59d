/*
 * "View more" row at the end of a search result group. The inflated layout's root is itself the
 * TextView. A tap passes both the owning adapter and the SearchMoreNode to
 * NodeListener.onSearchMoreClicked.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.SearchMoreNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchCheckMoreHolder extends ImageSectionItem<ItemListAdapter, SearchMoreNode> {
    private NodeListener mListener;
    private TextView moreView;

    public SearchCheckMoreHolder(NodeListener listener) {
        this.mListener = listener;
    }


    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // The cast requires the layout's root view to be a TextView; any other root type throws
        // ClassCastException here.
        moreView = (TextView) view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_check_more;
    }

    @Override
    public void handleData(final ItemListAdapter adapter, final SearchMoreNode node, int position) {
        // Always shows the fixed view-more string; nothing from the node is displayed.
        moreView.setText(R.string.addressbook_search_view_more);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSearchMoreClicked(adapter, node);
            }
        });
    }

}
