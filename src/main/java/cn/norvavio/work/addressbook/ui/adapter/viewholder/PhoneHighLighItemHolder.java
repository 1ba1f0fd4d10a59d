/*
 * Extends the detail name/value row by making the whole row a tap target. bindViews keeps the
 * inflated root view. After the parent fills the label and content, handleData sets the content
 * color and attaches the click handler to that root.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import android.view.View;

import cn.norvavio.work.addressbook.ui.adapter.listener.DepartmentListener;
import cn.norvavio.work.addressbook.ui.widget.ThrottledClickListener;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.addressbook.model.adapter.SearchResultAdapter;
import cn.norvavio.work.base.contacts.addressbook.model.ui.UserDetailItemNode;

/**
 * Detail row whose content is colored and clickable. A click hands the content string to
 * onPhoneClicked.
 */
@NeededForReflection
public class PhoneHighLighItemHolder extends DetailNameValueItemHolder {
    private View root;

    public PhoneHighLighItemHolder(DepartmentListener listener) {
        super(listener);
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // Kept so that handleData can put the click handler on the full row rather than only on
        // the content text.
        this.root = view;
    }

    @Override
    public void handleData(SearchResultAdapter adapter, final UserDetailItemNode node, int position) {
        super.handleData(adapter, node, position);
        mContent.setTextColor(BaseApplication.getInstance().getResources().getColor(R.color.addressbook_detail_department_color));
        // Each bind sets a new throttled listener that captures the current node, so a recycled
        // row reports this node's content.
        root.setOnClickListener(new ThrottledClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                mListener.onPhoneClicked(node.getContent());
            }
        });
    }
}
