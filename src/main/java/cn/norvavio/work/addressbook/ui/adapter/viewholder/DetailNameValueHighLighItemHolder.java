/*
 * Shows a detail name/value row the same way as its parent holder, then recolors the content text
 * with the department color resource. The color is applied only after the parent's handleData has
 * filled in the label and the content.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;

@NeededForReflection
public class DetailNameValueHighLighItemHolder extends DetailNameValueItemHolder {

    public DetailNameValueHighLighItemHolder(DepartmentListener listener) {
        super(listener);
    }

    @Override
    public void handleData(SearchResultAdapter adapter, final UserDetailItemNode node, int position) {
        super.handleData(adapter, node, position);
        mContent.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.addressbook_detail_department_color));
    }

}
