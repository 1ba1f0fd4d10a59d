/*
 * Base row for a user detail list that pairs a title label with a content value. bindViews looks
 * up both TextViews in the common item layout, and handleData writes the node's item title into
 * the label and its content into the content view. Subclasses read the protected fields, so
 * bindViews must run before handleData.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class DetailNameValueItemHolder extends ImageSectionItem<SearchResultAdapter, UserDetailItemNode> {
    /**
     * This class stores the listener but never calls it; subclasses reach it through this
     * protected field.
     */
    protected DepartmentListener mListener;
    protected TextView mLabel;
    protected TextView mContent;

    public DetailNameValueItemHolder(DepartmentListener listener) {
        this.mListener = listener;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mContent = view.findViewById(R.id.userdetail_content);
        mLabel = view.findViewById(R.id.userdetail_label);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_userdetail_commonitem;
    }

    @Override
    public void handleData(SearchResultAdapter adapter, final UserDetailItemNode node, int position) {
        super.handleData(adapter, node, position);
        mContent.setText(node.getContent());
        mLabel.setText(node.getItemContentTitle());
    }

}
