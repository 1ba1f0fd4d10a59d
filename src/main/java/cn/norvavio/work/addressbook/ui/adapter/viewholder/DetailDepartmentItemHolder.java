/*
 * User-detail row for one of the user's departments, shown as the department name plus an optional
 * path. Only the first department row writes the section label; later rows get a small top padding
 * instead, and the last one shows the divider. When CompanySettingsUtils reports isFlagThree, the
 * name is coloured and a throttled tap passes the DepartmentNode to the DepartmentListener.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.addressbook.ui.widget.ThrottledClickListener;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.DepartmentNode;
import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

@NeededForReflection
public class DetailDepartmentItemHolder extends ImageSectionItem<SearchResultAdapter, DepartmentNode> {
    private TextView mLabel;
    private TextView content;
    private TextView extraContent;
    private LinearLayout contentlayout, department;
    private DepartmentListener mListener;
    private Context context;
    private View divider;

    public DetailDepartmentItemHolder(DepartmentListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_userdetail_departmentitem;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // Kept so handleData can resolve the department colour from resources.
        context = view.getContext();
        mLabel = (TextView) view.findViewById(R.id.userdetail_departmentitem_label);
        department = (LinearLayout) view.findViewById(R.id.userdetail_departmentitem);
        contentlayout = (LinearLayout) view.findViewById(R.id.detailcontent_layout);
        content = (TextView) view.findViewById(R.id.userdetail_departmentitem_content);
        extraContent = (TextView) view.findViewById(R.id.userdetail_departmentitem_extra);
        divider = (View) view.findViewById(R.id.line_divider);

    }

    @Override
    public void handleData(SearchResultAdapter section, final DepartmentNode departmentNode, int pos) {
        super.handleData(section, departmentNode, pos);
        // Read on every bind, so a change of the setting shows on the next bind.
        boolean flagThree = CompanySettingsUtils.getInstance().isFlagThree();
        if (departmentNode.isFirst()) {
            mLabel.setText(R.string.addressbook_userdetailitem_department);
        } else {
            // setPadding takes pixels, so this is 3 px above the name and nothing on the other
            // sides.
            content.setPadding(0, 3, 0, 0);
        }
        if (departmentNode.isLast()) {
            // The divider is only ever made visible here, never hidden.
            divider.setVisibility(View.VISIBLE);
        }
        content.setText(departmentNode.getName());
        // TextUtils.isEmpty treats both null and empty paths as missing, and either hides the
        // extra line.
        if (TextUtils.isEmpty(departmentNode.getPathName())) {
            extraContent.setVisibility(View.GONE);
        } else {
            extraContent.setText(departmentNode.getPathName());
        }
        if (flagThree) {
            content.setTextColor(context.getResources().getColor(R.color.addressbook_detail_department_color));
            // The tap goes through ThrottledClickListener's onThrottledClick; the captured node is
            // the one bound by this call.
            department.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    mListener.onDepartmentClicked(departmentNode);
                }
            });
        }
    }

}
