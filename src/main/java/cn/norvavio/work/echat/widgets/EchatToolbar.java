/*
 * A Toolbar whose visible parts come from an inflated layout instead of the stock title and
 * navigation views. That layout holds the title, a back arrow, a right-hand image slot, a
 * right-hand text menu and a search bar kept in a ViewStub. Each setter looks its child view up by
 * id on every call. showSearchBar hides the normal bar, inflates the stub and creates the
 * SearchBarLogic that getSearchLogic returns from then on.
 */
package cn.norvavio.work.echat.widgets;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.work.echat.R;

public class EchatToolbar extends Toolbar {
    private SearchBarLogic searchLogic;

    /**
     * Set before inflateLayout runs. It is protected so subclasses can use it; EchatToolbarExt
     * formats strings with it.
     */
    protected Context context;

    public EchatToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // inflateLayout is overridable and runs inside the constructor, so an override runs before
        // the subclass's own fields are initialised.
        inflateLayout(context);
    }

    public EchatToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflateLayout(context);
    }

    protected void inflateLayout(Context context) {
        // Attaches the layout's children directly to this toolbar.
        LayoutInflater.from(context).inflate(R.layout.echat_toolbar, this, true);
    }

    @Override
    public void setNavigationOnClickListener(OnClickListener listener) {
        // The stock navigation button is never set; the custom arrow is made visible and takes the
        // listener.
        findViewById(R.id.arrow_back).setVisibility(View.VISIBLE);
        findViewById(R.id.arrow_back).setOnClickListener(listener);
    }

    /**
     * Get the cloud button displayed in the toolbar
     */
    public ImageView getCSBtn() {
        View cloudButton = findViewById(R.id.cloud_img);
        return (ImageView) cloudButton;
    }

    /**
     * show right callback image
     */
    public void setRightImage(int imgRes, OnClickListener rightImageClick) {
        ImageView rightImg = (ImageView) findViewById(R.id.right_img);
        View rightMenu = findViewById(R.id.right_menu);
        // Hides the text menu when showing the image. setRightText does not hide the image in
        // return.
        rightMenu.setVisibility(GONE);
        rightImg.setOnClickListener(rightImageClick);
        rightImg.setImageResource(imgRes);
        rightImg.setVisibility(VISIBLE);
    }

    /**
     * Set right button enable state(useful for image type item only)
     */
    public void setRightImageState(boolean enable, boolean visible) {
        View rightImg = findViewById(R.id.right_img);
        rightImg.setVisibility(visible ? VISIBLE : GONE);
        rightImg.setEnabled(enable);
    }

    public void setRightText(String text, OnClickListener rightTextClick) {
        View rightMenu = findViewById(R.id.right_menu);
        rightMenu.setVisibility(VISIBLE);
        TextView rightTV = (TextView) rightMenu.findViewById(R.id.right_menu_content);
        rightTV.setText(text);
        rightMenu.setOnClickListener(rightTextClick);
    }

    /**
     * Set right button enable state(useful for word type item only)
     */
    public void setRightButtonEnable(boolean enable) {
        View rightMenu = findViewById(R.id.right_menu);
        TextView rightTV = (TextView) rightMenu.findViewById(R.id.right_menu_content);
        // The container carries the click listener, so disabling it stops clicks; the inner text
        // view is disabled along with it.
        rightMenu.setEnabled(enable);
        rightTV.setEnabled(enable);
    }

    /**
     * Update right button text
     */
    public void setRightButtonText(String text) {
        View rightMenu = findViewById(R.id.right_menu);
        TextView rightTV = (TextView) rightMenu.findViewById(R.id.right_menu_content);
        rightTV.setText(text);
    }

    /**
     * Update the title text color
     */
    public void setTextColor(int color) {
        TextView title = (TextView) findViewById(R.id.title);
        if (title != null) {
            title.setTextColor(color);
        }
    }

    /**
     * Set the toolbar's title
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView titleTV = (TextView) findViewById(R.id.title);
        // Does nothing when the layout has no title view.
        if (titleTV != null) {
            titleTV.setText(title);
        }
    }

    public SearchBarLogic getSearchLogic() {
        // Null until showSearchBar has run.
        return searchLogic;
    }

    /**
     * Enter the search state<br/>
     * <br/>
     * 切换到搜索状态
     */
    public void showSearchBar() {
        // A ViewStub inflates once and then leaves the hierarchy, so this method is for a single
        // call per toolbar.
        findViewById(R.id.normal_toolbar).setVisibility(GONE);
        ViewStub searchViewStub = (ViewStub) findViewById(R.id.search_viewstub);
        View searchView = searchViewStub.inflate();

        // Callers register their SearchCallback on the object from getSearchLogic after this call.
        searchLogic = new SearchBarLogic(getContext(), searchView);
    }
}
