/*
 * Toolbar that inflates its own layout with a back arrow, a title, an optional right image button,
 * and a normal and a search sub-toolbar, then routes title, colour, navigation and button calls to
 * those child views instead of the platform Toolbar's own. Search display is switched either by
 * showSearchToolbar, which also hides the normal bar, or by setSearchMode, which toggles only the
 * search bar.
 */
package cn.norvavio.work.addressbook.ui.widget;

import cn.norvavio.work.addressbook.R;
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
        // attachToRoot is true, so the layout's views become children of this toolbar and every
        // findViewById below searches them.
        LayoutInflater.from(context).inflate(R.layout.addressbook_toolbar, this, true);
    }

    public ContactToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.addressbook_toolbar, this, true);
    }

    /**
     * imageDrawable is a drawable resource id; this is the only place the button is made visible.
     */
    public void setRightButton(OnClickListener listener, int imageDrawable) {

        ImageView rightBtn = (ImageView) findViewById(R.id.ad_right_btn);
        rightBtn.setImageResource(imageDrawable);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(listener);
    }

    public View getNavigationView() {

        return findViewById(R.id.ad_arrow_back);
    }

    public void showSearchToolbar() {
        findViewById(R.id.ad_item_normal_toolbar).setVisibility(View.GONE);
        findViewById(R.id.ad_item_search_toolbar).setVisibility(View.VISIBLE);
        setBackgroundResource(R.color.white);
    }

    public void setBackArrowDrawable(int imageDrawable) {

        ImageView navBtn = (ImageView) findViewById(R.id.ad_arrow_back);
        navBtn.setImageResource(imageDrawable);
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {

        findViewById(R.id.ad_arrow_back).setOnClickListener(listener);
    }

    /**
     * Unlike showSearchToolbar, this leaves the normal toolbar's visibility untouched and whitens
     * only the search bar, not the whole toolbar.
     */
    public void setSearchMode(boolean enterSearchMode) {

        View searchToolbar = findViewById(R.id.ad_item_search_toolbar);

        searchToolbar.setVisibility(enterSearchMode ? View.VISIBLE : View.GONE);
        searchToolbar.setBackgroundResource(R.color.white);
    }

    public void setTextColor(int color) {
        TextView titleText = (TextView) findViewById(R.id.ad_title);
        if (titleText != null) {
            titleText.setTextColor(color);
        }
    }

    /**
     * Set the title of this toolbar.
     *
     * @param title
     *            Title to set
     * @see #getTitle()
     */
    @Override
    public void setTitle(CharSequence title) {

        // findViewById returns null when the layout is not inflated yet or lacks ad_title; the
        // platform Toolbar title is set then instead.
        TextView titleText = (TextView) findViewById(R.id.ad_title);
        if (titleText != null) {
            titleText.setText(title);
        } else {
            super.setTitle(title);
        }
    }
}
