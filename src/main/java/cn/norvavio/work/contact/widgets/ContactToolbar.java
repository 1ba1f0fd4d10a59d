/*
 * A support Toolbar that fills itself from a custom layout holding a back arrow, a title, a right
 * button and separate normal and search bars. Title, text colour, navigation clicks and the back
 * icon go to views in that layout instead of the Toolbar's built-in ones, and the two show methods
 * swap which bar is visible along with the background colour.
 */
package cn.norvavio.work.contact.widgets;

import cn.norvavio.work.contact.R;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


public class ContactToolbar extends Toolbar {
    public ContactToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.contact_toolbar, this, true);
    }

    public ContactToolbar(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.contact_toolbar, this, true);
    }

    /**
     * Sets the icon and listener on right_btn and forces it visible and enabled on every call.
     */
    public void setRightButton(OnClickListener clickListener, int resId) {
        ImageView imageView = (ImageView) findViewById(R.id.right_btn);
        imageView.setImageResource(resId);
        imageView.setVisibility(VISIBLE);
        imageView.setEnabled(true);
        imageView.setOnClickListener(clickListener);
    }

    public void showSearchToolbar() {
        findViewById(R.id.normal_toolbar).setVisibility(GONE);
        findViewById(R.id.search_toolbar).setVisibility(VISIBLE);
        setBackgroundResource(R.color.white);
    }

    public void showNormalToolbar() {
        findViewById(R.id.normal_toolbar).setVisibility(VISIBLE);
        findViewById(R.id.search_toolbar).setVisibility(GONE);
        setBackgroundResource(R.color.colorPrimary);
    }

    public void setBackArrowDrawable(int resId) {
        ((ImageView) findViewById(R.id.arrow_back)).setImageResource(resId);
    }

    /**
     * Overridden so the listener is attached to the layout's own back arrow view rather than to
     * the Toolbar's navigation button.
     */
    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        findViewById(R.id.arrow_back).setOnClickListener(listener);
    }

    /**
     * Shows the search bar on a white background but leaves the normal bar's visibility and the
     * toolbar's own background unchanged, unlike showSearchToolbar.
     */
    public void setSearchMode(boolean set) {
        View toolbar=findViewById(R.id.search_toolbar);
        toolbar.setVisibility(VISIBLE);
        toolbar.setBackgroundResource(R.color.white);
    }

    /**
     * Does nothing when the layout has no title view.
     */
    public void setTextColor(int color) {
        TextView tv= (TextView) findViewById(R.id.title);
        if(tv!=null){
            tv.setTextColor(color);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Falls back to the built-in Toolbar title when the layout has no title view.
        TextView tv= (TextView) findViewById(R.id.title);
        if(tv!=null){
            tv.setText(title);
        }else{
            super.setTitle(title);
        }
    }
}
