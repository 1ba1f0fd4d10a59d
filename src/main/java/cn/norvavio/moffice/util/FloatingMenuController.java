/*
 * Sets up a floating action button whose menu offers XLS, PPT, TEXT and DOC items, sizing icons,
 * labels, margins and shadows by device type and orientation. intercept is the entry point: it
 * runs initButtons for the base setup, then overrides item and button sizes with ShadowConfig
 * values that leave room for shadows. It then sets the items and calls finishSetup. A
 * configuration change collapses an expanded menu and reapplies the label size.
 */
package cn.norvavio.moffice.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import cn.norvavio.moffice.other.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public class FloatingMenuController implements ButtonInterceptor {
    protected final Context context;
    protected final FloatingActionController host;

    public FloatingMenuController(Context context, FloatingActionController host) {
        this.context = context;
        this.host = host;
    }

    /**
     * Label text is 18dp on a landscape pad, 28dp on a portrait pad and 30dp on other devices,
     * converted to pixels.
     */
    private void updateLabelSize() {
        RapidFloatingActionContent box = (RapidFloatingActionContent) host.getContent();
        boolean isLand = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int labelRealSize = DeviceUtil.isPad(context) ? ViewUtils2.dpToPx(
                context, isLand ? 18 : 28) : ViewUtils2.dpToPx(context, 30);
        box.setLabelTextSize(labelRealSize);
    }

    /**
     * Base setup without shadows: clears the decor view, button listener and background, and sets
     * plain item and button sizes. intercept replaces several of these values afterwards, so this
     * must run first.
     */
    protected void initButtons() {
        RapidFloatingActionLayout layout = host.getLayout();
        RapidFloatingActionContent box = (RapidFloatingActionContent) host.getContent();
        RapidFloatingActionButton button = host.getFloatingButton();
        // widget本身属性设置 ===//
        layout.setDecorView(null, null);
        button.clearAnimation();
        button.setAnimations(RapidFloatingActionButton.defaultExpandAnimation,
                RapidFloatingActionButton.defaultCollapseAnimation);
        button.setOnButtonStateLisener(null);
        button.setAnimationEnabled(true, true);
        button.setVisibility(View.VISIBLE);
        button.setClickEnabled(true);
        // 页面相关的layout设置 ===//
        final boolean isPad = DeviceUtil.isPad(context);
        // item icon size
        final int iconRealSize = ViewUtils2.dpToPx(context, 38);
        final int padding = ViewUtils2.dpToPx(context, 16);
        final int itemIconTextInterval = ViewUtils2.dpToPx(context,
                (isPad ? 12 : 14));
        box.setItemPadding(padding);
        box.setIconTextInterval(itemIconTextInterval);
        box.setLabelItemRealSizePx(iconRealSize);
        box.setLabelItemIconPadding(0);
        // No icon shadow here; intercept later passes itemShadow.
        box.setIconShadow(null);
        updateLabelSize();
        // 按钮本身
        final int MATCH_BUTTON_REAL_SIZE = ViewUtils2.dpToPx(context, isPad ? 56 : 60);
        // Subtracting the icon's inset padding aligns the visible icon edge, rather than the view
        // edge, with the intended margin.
        final int iconAndparentPadding = box.getItemIconAndParentPadding();
        // 外边框距离减去icon与parent之间的padding
        int topMargin = ViewUtils2.dpToPx(context, isPad ? 26 : 30) - iconAndparentPadding;
        int rightMargin = ViewUtils2.dpToPx(context, isPad ? 16 : 30);
        int bottomMargin = ViewUtils2.dpToPx(context, isPad ? 20 : 30);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button
                .getLayoutParams();
        // Negative margins are clamped to 0, e.g. when the item padding exceeds the 30dp phone
        // margin.
        layoutParams.topMargin = topMargin < 0 ? 0 : topMargin;
        layoutParams.rightMargin = rightMargin < 0 ? 0 : rightMargin;
        layoutParams.bottomMargin = bottomMargin < 0 ? 0 : bottomMargin;

        ViewUtils2.setBackgroundCompat(button, null);
        button.setRealSizePx(MATCH_BUTTON_REAL_SIZE);
        button.setButtonDrawableSize(ViewUtils2.dpToPx(context, isPad ? 56
                : 60));

        // 屏幕旋转 - 强制消失
        layout.setOnConfigurationChangedListener(new RapidFloatingActionLayout.OnConfigurationChangedListener() {
            @Override
            public void onConfigurationChanged2(Configuration newConfig) {
                if (layout.isExpanded()) {
                    layout.collapse();
                }
                onConfigChanged(newConfig);
            }
        });
    }

    /**
     * Recomputes the label size for the new orientation and rebuilds the items so they pick it up.
     */
    protected void onConfigChanged(Configuration newConfig) {
        updateLabelSize();
        final RapidFloatingActionContent box = (RapidFloatingActionContent) host
                .getContent();
        box.rebuildItems();
    }


    /**
     * Runs the full setup on every call and returns true once done.
     */
    @Override
    public boolean intercept(FloatingActionController v) {
        // 设置
        initButtons();
        // 调节专有的部分属性
        final RapidFloatingActionContent box = (RapidFloatingActionContent) host
                .getContent();
        final RapidFloatingActionButton button = host.getFloatingButton();
        /** Item ui sizes */
        final boolean isPad = DeviceUtil.isPad(context);
        // item icon size
        final int iconRealSize = ViewUtils2.dpToPx(context, 38);
        // item icon padding
        final int iconPadding = ViewUtils2.dpToPx(context, 4);
        final int padding = ViewUtils2.dpToPx(context, 16);
        final int itemIconTextInterval = ViewUtils2.dpToPx(context,
                (isPad ? 12 : 14));
        /** Item shadow ui sizes */
        final ShadowConfig itemShadow = new ShadowConfig();
        // Shadow padding here is max(0, 5dp) + 4dp - 1dp = 8dp. At 3 px per dp that is 15 + 12 - 3
        // = 24px, so each 38dp (114px) icon gets an item size of 114 + 48 = 162px.
        itemShadow.setDiameter(iconRealSize);
        itemShadow.setShadowColor(Color.argb(70, 0, 0, 0));
        itemShadow.setShadowRadius(iconPadding);
        final int shadowdy = ViewUtils2.dpToPx(context, 5);
        itemShadow.setShadowDy(shadowdy);
        final int insetSize = ViewUtils2.dpToPx(context, 1);
        itemShadow.setInset(insetSize);

        /** Buttons(items) */
        box.setItemPadding(padding);
        box.setIconTextInterval(itemIconTextInterval);
        // The item size includes the shadow padding on both sides, and the icon padding equals
        // that padding, so the icon keeps its 38dp inside a larger item.
        box.setLabelItemRealSizePx(itemShadow.getTotalSize(context));
        box.setLabelItemIconPadding(itemShadow.getPadding());
        box.setIconShadow(itemShadow);
        // 初始化按钮
        List<RFACLabelItem> RFACLabelItems = new ArrayList<RFACLabelItem>();
        RFACLabelItems.add(FloatingActionButtonModel.createLabelItem(context,
                FloatingActionButtonModel.ItemType.XLS));
        RFACLabelItems.add(FloatingActionButtonModel.createLabelItem(context,
                FloatingActionButtonModel.ItemType.PPT));
        RFACLabelItems.add(FloatingActionButtonModel.createLabelItem(context,
                FloatingActionButtonModel.ItemType.TEXT));
        RFACLabelItems.add(FloatingActionButtonModel.createLabelItem(context,
                FloatingActionButtonModel.ItemType.DOC));
        box.setItems(RFACLabelItems);
        //button
        final ShadowConfig buttonShadow = new ShadowConfig();
        final int MATCH_BUTTON_REAL_SIZE = ViewUtils2.dpToPx(context, isPad ? 56 : 60);
        int shadowRadius = ViewUtils2.dpToPx(context, 4);
        int shaodwDy ;
        shaodwDy = ViewUtils2.dpToPx(context, 5);
        buttonShadow.setDiameter(MATCH_BUTTON_REAL_SIZE);
        buttonShadow.setShadowColor(Color.argb(70, 0, 0, 0));
        buttonShadow.setShadowRadius(shadowRadius);
        buttonShadow.setShadowDy(shaodwDy);
         /* insetInDp. */
        buttonShadow.setInset(ViewUtils2.dpToPx(context, 1));
        //按钮摆放位置
        final int iconAndparentPadding = box.getItemIconAndParentPadding();
        // The top margin also subtracts the button's own shadow padding, so the visible circle
        // keeps its place when the view grows for the shadow. On a phone at 3 px per dp this is
        // 90, minus the item padding, minus 24.
        final int paddingShadow = buttonShadow.getShadowPadding();
        // 外边框距离减去icon与parent之间的padding及按钮阴影的padding
        int topMargin = ViewUtils2.dpToPx(context, isPad ? 26 : 30) - iconAndparentPadding - paddingShadow;
        int rightMargin = ViewUtils2.dpToPx(context, isPad ? 16 : 30);
        int bottomMargin = ViewUtils2.dpToPx(context, isPad ? 20 : 30);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button
                .getLayoutParams();
        layoutParams.topMargin = topMargin < 0 ? 0 : topMargin;
        layoutParams.rightMargin = rightMargin < 0 ? 0 : rightMargin;
        layoutParams.bottomMargin = bottomMargin < 0 ? 0 : bottomMargin;
        // The view is sized to the diameter plus shadow padding on both sides, e.g. 180 + 48 =
        // 228px for the 60dp phone button, while the drawable below stays at the bare circle size.
        button.setRealSizePx(buttonShadow.getTotalSize(context));

        button.setButtonDrawableSize(ViewUtils2.dpToPx(context, isPad ? 56
                : 60));
        // Replaces the null background set in initButtons with the white shadowed circle.
        buttonShadow.attachTo(button);
        finishSetup();
        return true;
    }

    /**
     * Must run after the items and sizes are set, since it redraws the button image and rebuilds
     * the items from the current values.
     */
    protected void finishSetup() {
        final RapidFloatingActionContent box = (RapidFloatingActionContent) host
                .getContent();
        final RapidFloatingActionButton button = host.getFloatingButton();
        button.refreshImage();
        box.rebuildItems();
    }

}
