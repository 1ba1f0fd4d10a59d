/*
 * User-detail row for a name-style entry. It shares the common item layout with the mail and
 * storage rows, filling the label from the item title and the value from the content.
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
public class DetailNameItemHolder extends ImageSectionItem<SearchResultAdapter, UserDetailItemNode> {

    private TextView mContent;
    private TextView mLabel;
    private DepartmentListener mListener;

    public DetailNameItemHolder(DepartmentListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_userdetail_commonitem;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        // Looked up once per view; handleData relies on both being non-null.
        mContent = (TextView) view.findViewById(R.id.userdetail_content);
        mLabel = (TextView) view.findViewById(R.id.userdetail_label);

    }

    @Override
    public void handleData(SearchResultAdapter section, UserDetailItemNode userDetailItemNode, int pos) {
        // The base bind runs first, then both text views are set, so each bind replaces the text
        // left by the previous row.
        super.handleData(section, userDetailItemNode, pos);
        mContent.setText(userDetailItemNode.getContent());
        mLabel.setText(userDetailItemNode.getItemContentTitle());
    }
}
