/*
 * Search result row for a department. The title shows the department name with the matched part
 * highlighted, and a second line shows the department's path name. A tap anywhere on the row goes
 * to NodeListener.onDepartmentClicked with the bound node.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.addressbook.ui.search.SearchDataManager;
import cn.norvavio.work.addressbook.ui.adapter.listener.NodeListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.ItemListAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class SearchDepartmentHolder extends ImageSectionItem<ItemListAdapter, DepartmentNode> {
    private NodeListener mListener;
    private View lay;
    private TextView mTitle;
    private TextView mParentList;
    private View mLineDivider;

    public SearchDepartmentHolder(NodeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        mTitle = view.findViewById(R.id.search_department_item_title);
        mParentList = view.findViewById(R.id.search_department_item_parent_list);
        mLineDivider = view.findViewById(R.id.search_department_item_line_divider);
        this.lay = view;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_search_department_item;
    }

    @Override
    public void handleData(ItemListAdapter adapter, final DepartmentNode node, int position) {
        String searchKey = node.getName();
        String highlight = node.getMatchStr();
        // Highlighting runs only when both the name and the match string are non-empty; otherwise
        // the plain name is set.
        if (!TextUtils.isEmpty(searchKey) && !TextUtils.isEmpty(highlight)) {
            SearchDataManager.highlightText(highlight, searchKey, mTitle);
        } else {
            mTitle.setText(node.getName());
        }
        mParentList.setText(node.getPathName());
        // The divider is made visible on every bind; this holder never hides it.
        mLineDivider.setVisibility(View.VISIBLE);
        // Each bind sets a new listener that captures the current node, so a recycled row reports
        // its own department.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onDepartmentClicked(node);
            }
        });
    }

}
