/*
 * Divider row with no data binding; it only supplies the divider layout to the base item.
 */
package cn.norvavio.work.contact.holder;

import cn.norvavio.work.contact.R;
import cn.norvavio.work.base.widget.adapter.ImageSectionItem;

/**
 * 分割符
 */
public class DividerHolder extends ImageSectionItem {

    @Override
    public int getLayoutResId() {
        return R.layout.contact_list_divider;
    }
}
