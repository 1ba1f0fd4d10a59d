/*
 * Gray divider row for the user detail list. Only the layout comes from this class, and handleData
 * shows nothing from the node, so every instance looks the same.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.view.View;

import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class GrayDividerHolder extends ImageSectionItem<SearchResultAdapter, UserDetailItemNode> {
    /**
     * Stored from the constructor; this class does not read it.
     */
    private DepartmentListener mListener;

    public GrayDividerHolder(DepartmentListener listener) {
        this.mListener = listener;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_gray_divider;
    }

    /**
     * Binds no data: the divider has no content that depends on the node or its position.
     */
    @Override
    public void handleData(SearchResultAdapter adapter, UserDetailItemNode node, int position) {
    }

}
