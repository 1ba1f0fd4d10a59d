/*
 * Section label row without a checkbox. bindViews finds the label TextView in the plain label
 * layout and passes the root view to the base class's setChildViewAlpha. handleData shows the
 * LabelNode's name.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.LabelNode;

@NeededForReflection
public class LabelViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, LabelNode> {
    private TextView label;

    public LabelViewHolder(ViewHolderListener viewHolderListener) {
        super(viewHolderListener);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        label = view.findViewById(R.id.contact_base_item_label);
        setChildViewAlpha(view);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_label;
    }

    @Override
    public void handleData(SearchResultAdapter adapter, LabelNode item, int position) {
        // The base handleData runs first; this holder then only sets the label text to the node's
        // name.
        super.handleData(adapter, item, position);
        label.setText(item.getName());
    }

}
