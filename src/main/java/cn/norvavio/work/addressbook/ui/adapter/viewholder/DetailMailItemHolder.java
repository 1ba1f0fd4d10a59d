/*
 * User-detail row that shows a node's item title as the label and its content as the value, using
 * the shared common item layout.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class DetailMailItemHolder extends ImageSectionItem<SearchResultAdapter,UserDetailItemNode> {

    private TextView mContent;
    private TextView mLabel;
    private DepartmentListener mListener;

    public DetailMailItemHolder(DepartmentListener listener) {
        mListener = listener;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_userdetail_commonitem;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        // Same view ids as the other common-item rows, since they all inflate one layout.
        mContent = (TextView) view.findViewById(R.id.userdetail_content);
        mLabel = (TextView) view.findViewById(R.id.userdetail_label);
    }

    @Override
    public void handleData(SearchResultAdapter section, final UserDetailItemNode userDetailItemNode, int pos) {
        // Unlike DetailNameItemHolder, this bind skips super.handleData. Both fields are
        // overwritten on every bind, so a recycled row never keeps the previous text.
        mLabel.setText(userDetailItemNode.getItemContentTitle());
        mContent.setText(userDetailItemNode.getContent());


    }
}
