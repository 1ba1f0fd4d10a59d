package cn.norvavio.work.contact.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import cn.norvavio.work.contact.AppRes;

public class ContactDetailItemView extends RelativeLayout {

    /**
     * Inflates contact_detail_list_item_view as children of this layout; nothing else is set up.
     */
    public ContactDetailItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(AppRes.LayoutRes.contact_detail_list_item_view,this,true);
    }
}
