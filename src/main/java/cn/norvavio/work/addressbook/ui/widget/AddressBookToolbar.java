package cn.norvavio.work.addressbook.ui.widget;

import cn.norvavio.work.addressbook.R;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


/**
 * Implementation of a toolbar that show the common button in address book.
 * <p>
 * The toolbar layout is inflated from addressbook_conmon_toolbar layout.
 */
public class AddressBookToolbar extends Toolbar {

    /**
     * Only the XML constructors exist, so this toolbar is always created from a layout. Both
     * inflate the shared layout, which the lookups below depend on.
     */
    public AddressBookToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public AddressBookToolbar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // attachToRoot is true, so the inflated views become children of this toolbar and
        // findViewById on this view can reach them.
        LayoutInflater
                .from(context)
                .inflate(
                        R.layout.addressbook_conmon_toolbar,
                        this, true);
    }

    /**
     *
     * @return The cloud image button of toolbar
     */
    public ImageView getCSBtn() {
        return ((ImageView) findViewById(R.id.cloud_img));
    }

    /**
     * Sets a listener to respond to navigation events.
     *
     * @param listener
     *            The {@link android.view.View.OnClickListener} to set
     */
    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The listener goes on the inflated back arrow, not the standard navigation button,
        // because super is not called. Setting a listener also makes the arrow visible.
        findViewById(R.id.arrow_back).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_back).setOnClickListener(
                listener);
    }

    /**
     * This method set the enable state of toolbar's right button
     *
     * @param enable
     *            true if you want to enable the button,otherwise false.
     */
    public void setRightButtonEnable(boolean enable) {

        View rightButton = findViewById(R.id.right_menu);
        TextView menuTxt = (TextView) rightButton
                .findViewById(R.id.right_menu_content);

        // The button and its text are toggled together so both show the same enabled state.
        rightButton.setEnabled(enable);

        menuTxt.setEnabled(enable);
    }

    /**
     * sets the title string of the right button
     *
     * @param text
     *            The title string
     */
    public void setRightButtonText(String text) {

        View rightButton = findViewById(R.id.right_menu);
        TextView menuText = (TextView) rightButton
                .findViewById(R.id.right_menu_content);
        menuText.setText(text);
    }

    /**
     * sets the color of the title
     *
     * @param color
     *            The int value of a color
     */
    public void setTextColor(int color) {
        // The title view may be missing from the layout; in that case the call does nothing and
        // does not throw.
        TextView titleText = (TextView) findViewById(R.id.title);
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

        // Unlike the superclass, the title goes only to the inflated title view. When that view is
        // missing, the title is dropped.
        TextView titleText = (TextView) findViewById(R.id.title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

}
