/*
 * Base for the contact screens. It gives each activity a request tag, paints a dimmed watermark
 * sized to the screen behind a chosen view, and cancels that tag's requests in RequestLoader2 when
 * the activity is destroyed.
 */
package cn.norvavio.work.contact;

import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.norvavio.work.base.SwipeBackBaseActivity;
import cn.norvavio.work.base.contacts.common.widgets.DimWatermarkDrawable;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;

public abstract class ContactBaseActivity extends SwipeBackBaseActivity {


    /**
     * Built from hashCode(), this is the tag that subclasses set on their requests and the one
     * onDestroy cancels by.
     */
    protected String getRequestTag() {
        return "" + hashCode();
    }

    protected void setWaterBackground(View target) {

        WindowManager windowManager = this.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        DimWatermarkDrawable backgroundLayer = new DimWatermarkDrawable(screenWidth, screenHeight,
                getResources().getColor(R.color.water_background));

        target.setBackgroundDrawable(backgroundLayer);
    }


    @Override
    protected void onDestroy() {
        RequestLoader2.getInstance().cancelByTag(getRequestTag());
        super.onDestroy();
    }
}
