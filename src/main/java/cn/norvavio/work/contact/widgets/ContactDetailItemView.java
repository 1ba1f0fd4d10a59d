/*
 * Row view for a contact detail list: its only constructor inflates the detail item layout
 * straight into itself, with no binding logic.
 */
package cn.norvavio.work.contact.widgets;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;


public class ContactDetailItemView extends RelativeLayout {

    public ContactDetailItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.contact_detail_list_item_view,this,true);
    }
}
