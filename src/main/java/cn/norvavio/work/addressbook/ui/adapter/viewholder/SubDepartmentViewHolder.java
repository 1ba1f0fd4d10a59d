/*
 * Renders a sub-department row that shows its name. A tap, throttled by ThrottledClickListener,
 * passes the node's string id and name to the listener's onLinkItem. bindViews must run before
 * handleData, because it fills the name and line fields inherited from BaseAddressbookViewHolder.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.addressbook.ui.widget.ThrottledClickListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.AddressBookNode;

@NeededForReflection
public class SubDepartmentViewHolder extends BaseAddressbookViewHolder<SearchResultAdapter, AddressBookNode> {
    public SubDepartmentViewHolder(ViewHolderListener viewHolderListener) {
        super(viewHolderListener);
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        name = (TextView) root.findViewById(R.id.contact_base_item_content);
        bottomLine = root.findViewById(R.id.line_bottom);
        itemLine = root.findViewById(R.id.line_item);
    }


    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_subdepartment;
    }


    @Override
    public void handleData(SearchResultAdapter adapter, final AddressBookNode node, int position) {

        // With an empty name the text view keeps whatever it showed before.
        if (!TextUtils.isEmpty(node.getName())) {
            name.setText(node.getName());
        }

        // The node is captured as final so the tap reports the node bound now. A later bind
        // replaces this listener.
        mRootView.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                viewHolderListener.onLinkItem(node.getStringId(), node.getName());
            }
        });
    }
}
