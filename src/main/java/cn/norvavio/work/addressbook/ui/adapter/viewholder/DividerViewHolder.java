/*
 * Plain divider row that adds nothing to BaseAddressbookViewHolder except the divider layout. The
 * constructor passes the listener straight up.
 */
package cn.norvavio.work.addressbook.ui.adapter.viewholder;

import cn.norvavio.work.addressbook.R;
import cn.norvavio.work.addressbook.ui.adapter.listener.ViewHolderListener;
import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class DividerViewHolder extends BaseAddressbookViewHolder {

    public DividerViewHolder(ViewHolderListener viewHolderListener) {
        super(viewHolderListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.addressbook_list_divider;
    }

}
