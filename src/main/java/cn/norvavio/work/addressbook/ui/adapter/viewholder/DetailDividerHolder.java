/*
 * Divider row for the user-detail list. It only inflates the divider layout and binds no data, so
 * every node it is given looks the same.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import android.view.View;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class DetailDividerHolder extends ImageSectionItem<SearchResultAdapter,UserDetailItemNode> {

    private DepartmentListener mListener;

    public DetailDividerHolder(DepartmentListener listener) {
        mListener = listener;
    }
    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_divider;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

    }

    @Override
    public void handleData(SearchResultAdapter section, final UserDetailItemNode userDetailItemNode, int pos) {
    }
}
