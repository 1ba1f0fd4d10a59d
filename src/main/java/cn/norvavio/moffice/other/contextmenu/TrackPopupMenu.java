/*
 * Popup menu that inflates a container holding a "tracks" LinearLayout, puts the caller's view in
 * it, and positions the window relative to the anchor within the visible display frame. Each show
 * method runs setupPopup, measures the container, works out the room above and below the anchor,
 * picks a side, and caps the track height to that room when limitTrackHeight is set. It then shows
 * through showAtLocation or showAsDropDown, which first pick a slide animation from showAbove.
 * showAtAnchor also aligns by gravity and clamps to the screen width; the two right-side variants
 * anchor the menu toward the right edge instead.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.other.EnvConfig;
import cn.norvavio.moffice.other.ResourceHelper;
import cn.norvavio.moffice.res.R;

/**
 * 通用菜单
 */
public class TrackPopupMenu extends ContextMenuPopup {

    /**
     * Context of the wrapper view, used for inflation and for the screen width in showAtAnchor.
     */
    private Context context2;
    private LinearLayout track; // tracks
    private LinearLayout popupContainer; // tracks' parent

    /**
     * Holds only RIGHT, LEFT or CENTER; setGravity maps any other value to RIGHT.
     */
    private int gravity = Gravity.RIGHT;
    /**
     * When the menu does not fit, true shrinks the track to the available space; false keeps its
     * full height and, below the anchor, shifts the window up instead.
     */
    private boolean limitTrackHeight = true;
    /**
     * When true, moves the menu one anchor height back toward the anchor: down when it is shown
     * above, up when it is shown below.
     */
    private boolean offsetByAnchorHeight = true;
    /**
     * Set by each show call and read by applyAnimationStyle, so it must be decided before a show
     * hook runs.
     */
    private boolean showAbove = false;

    /**
     * Instantiates a new Track popup menu.
     *
     * @param wrapper    the wrapper
     * @param anchorView the anchor view
     */
    public TrackPopupMenu(View wrapper, View anchorView) {
        this(wrapper, anchorView, false);
    }

    /**
     * Instantiates a new Track popup menu.
     *
     * @param wrapper   the wrapper
     * @param view      the view
     * @param configSet the config set
     */
    public TrackPopupMenu(View wrapper, View view, boolean configSet) {
        // The wrapper becomes the popup's anchor; the second argument is the menu content placed
        // inside the track.
        super(wrapper);
        this.context2 = wrapper.getContext();
        LayoutInflater inflater = LayoutInflater.from(context2);
        LinearLayout popupContainer = (LinearLayout) inflater.inflate(R.layout.public_popup_menu, null);
        this.track = (LinearLayout) popupContainer.findViewById(R.id.tracks);
        this.track.setBackgroundResource(R.drawable.phone_public_pop_track);
        // Sets a 15 px bottom padding on the container; every space_below calculation subtracts
        // the same 15.
        popupContainer.setPadding(popupContainer.getPaddingLeft(), popupContainer.getPaddingTop(), popupContainer.getPaddingRight(), 15);

        // With configSet the content is wrapped in a layout that hides the popup on a
        // configuration change.
        if (configSet) {
            LinearLayout lay = new ConfigurationLinearLayout(context2);
            lay.addView(view);
            track.addView(lay);
        } else {
            track.addView(view);
        }
        this.popupContainer = popupContainer;
        setContentView(this.popupContainer);
    }

    private class ConfigurationLinearLayout extends LinearLayout {

        public ConfigurationLinearLayout(Context context) {
            super(context, null);
        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            // On API 17 the super call and hide happen only when newConfig is a different object
            // from the current resources' Configuration; on other versions they happen on every
            // call.
            if (Build.VERSION.SDK_INT == 17) {
                if (newConfig != getResources().getConfiguration()) {
                    // configuration changed
                    super.onConfigurationChanged(newConfig);
                    if (popupWindow != null && TrackPopupMenu.this.isShown()) {
                        hide();
                    }
                }
            } else {
                super.onConfigurationChanged(newConfig);
                if (popupWindow != null && TrackPopupMenu.this.isShown()) {
                    hide();
                }
            }
        }
    }

    /**
     * Uses the slide-up style when the menu is shown above and slide-down otherwise. Style ids are
     * resolved by name through the EnvConfig resolver.
     */
    private void applyAnimationStyle() {
        ResourceHelper res = EnvConfig.getResolver();

        if (showAbove) {
            int sid = res.getStyleId("Animations_PopUpMenu_Slide");
            popupWindow.setAnimationStyle(sid);
        } else {
            int sid = res.getStyleId("Animations_PopDownMenu_Slide");
            popupWindow.setAnimationStyle(sid);
        }
    }

    /**
     * Set gravity.
     *
     * @param gra the gra
     */
    public void setGravity(int gra) {
        if (gra != Gravity.RIGHT && gra != Gravity.LEFT && gra != Gravity.CENTER) {
            this.gravity = Gravity.RIGHT;
        } else {
            this.gravity = gra;
        }
    }

    /**
     * Both hooks apply the animation for the current showAbove before showing; subclasses override
     * them to adjust coordinates.
     */
    protected void showAsDropDown(int xOff, int yOff) {
        applyAnimationStyle();

        this.popupWindow.showAsDropDown(this.anchorView, xOff, yOff);
    }

    protected void showAtLocation(View parent, int gravity, int xOff, int yOff) {
        applyAnimationStyle();
        this.popupWindow.showAtLocation(parent, gravity, xOff, yOff);
    }

    /**
     * Show boolean.
     *
     * @param isFocus            the is focus
     * @param isShowAboveAnchors the is show above anchors
     * @return the boolean
     */
    public boolean show(boolean isFocus, boolean isShowAboveAnchors) {
        // Shows with no extra shift.
        return showAtAnchor(isFocus, isShowAboveAnchors, 0, 0);
    }

    /**
     * If show above achors, config show position as follows:
     * |--------
     * |  menu  *
     * |---------
     * | achor
     * |---------*
     * <p>
     * otherwise, config it as follows:
     * | anchor
     * |----------
     * |  menu  *
     * |---------*
     *
     * @param isFocus            the is focus
     * @param isShowAboveAnchors show above
     * @return if popup window is shown or not
     */
    public boolean showAtAnchor(boolean isFocus, boolean isShowAboveAnchors, int xShift, int yShift) {

        // The show is skipped only when it is not focusable and shouldShow refuses. shouldShow is
        // evaluated first every time, so even a focused show flips the shared toggle.
        if (!shouldShow() && !isFocus) {
            // do NOT show if last reference to this instance shows the same
            // anchor view and
            // also the result was false
            return false;
        }
        setupPopup();
        this.popupWindow.setFocusable(isFocus);
        int[] lt = new int[2];
        // Anchor bounds in window coordinates. Example: location (40,300) with size 200x48 gives a
        // rect from (40,300) to (240,348).
        anchorView.getLocationInWindow(lt);
        Rect anchor = new Rect(lt[0], lt[1], lt[0] + anchorView.getWidth(), lt[1] + anchorView.getHeight());
        // Forces wrap-content layout params before measuring, creating them if the container has
        // none yet.
        if (this.popupContainer.getLayoutParams() != null) {
            this.popupContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            this.popupContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        } else {
            this.popupContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        int customWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        int customHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, View.MeasureSpec.AT_MOST);

        popupContainer.measure(customWidthMeasureSpec, customHeightMeasureSpec);

        // The container is laid out at the origin only while the track has no top offset yet, so
        // track.getTop() gives the track's offset inside the container for the y math below.
        if (track.getTop() <= 0) {
            popupContainer.layout(0, 0, this.popupContainer.getMeasuredWidth(), this.popupContainer.getMeasuredHeight());
        }

        int lists_height = track.getMeasuredHeight();
        int lass_width = track.getMeasuredWidth();

        Rect location = new Rect();
        // location is the anchor window's visible display frame; its top and bottom bound the room
        // above and below.
        this.anchorView.getWindowVisibleDisplayFrame(location);

        int xPos = 0;
        // CENTER example: anchor left 40, width 200 (right 240), menu width 120. Since 240 > 120,
        // xPos = 40 + (200 - 120) / 2 = 80, which centers the menu under the anchor.
        if (Gravity.CENTER == gravity) {

            if (anchor.right > lass_width) {
                xPos = anchor.left + (anchor.width() - lass_width) / 2;
            } else if (anchor.right < lass_width) {

                xPos = anchor.left - (lass_width - anchor.width()) / 2;
            } else {
                xPos = anchor.left;
            }

        } else if (Gravity.LEFT == gravity) {
            xPos = anchor.left;
        } else {

            // RIGHT example: with anchor right 240 and menu width 120, xPos = 120, so the right
            // edges line up; with anchor right 100, the menu starts at anchor.left.
            if(anchor.right > lass_width)
            {
                //首先考虑的是菜单右边对齐在anchor的右边
            	xPos = anchor.right - lass_width;
            }
            else
            {
                //如果右对齐失败了，那么左对齐
            	xPos = anchor.left;
            }
        	
        }

        this.showAbove = false;
        int y = 0;
        // Example: frame from 50 to 1200 and anchor from 300 to 348 give space_above 250 and
        // space_below 1200 - 348 - 15 = 837.
        int space_above = anchor.top - location.top;
        int space_below = (location.bottom - anchor.bottom) - 15; // 15 matches the container's bottom padding
        if (isShowAboveAnchors) {
            // show above only when the space below is too small
            this.popupWindow.getContentView().measure(0, 0);
            int popupHeight = this.popupWindow.getContentView().getMeasuredHeight();
            this.showAbove = space_below < popupHeight;
        }
        if (this.showAbove) {
            // Above, a track taller than the room is pinned to the frame top and capped to
            // space_above when limited. Example: lists_height 300 with space_above 250 gives y =
            // 50 and a 250 px track. Otherwise the track ends at the anchor top.
            if (lists_height > space_above) {
                y = location.top;
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                if (limitTrackHeight) {
                    para.height = space_above;
                } else {
                    para.height = LayoutParams.WRAP_CONTENT;
                }
            } else {
                y = anchor.top - lists_height;
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                para.height = LayoutParams.WRAP_CONTENT;
            }
        } else {
            // Below, y subtracts the track's offset inside the container so the track itself, not
            // the container, starts at the anchor bottom. Example: anchor bottom 348 with track
            // top 10 gives y = 338.
            y = anchor.bottom - this.track.getTop();
            if (lists_height < space_below) {
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                para.height = LayoutParams.WRAP_CONTENT;
            } else {
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                if (limitTrackHeight) {
                    para.height = space_below;
                } else {
                    // Without the limit the window rises by the overflow. Example: lists_height
                    // 900 with space_below 837 moves y up by 63.
                    y -= lists_height - space_below;
                    para.height = LayoutParams.WRAP_CONTENT;
                }
            }

        }
        // Example: with a 48 px anchor, y moves down 48 when above and up 48 when below, so the
        // menu overlaps the anchor.
        if (offsetByAnchorHeight) {
            if (this.showAbove) {
                y += anchor.height();
            } else {
                y -= anchor.height();
            }
        }
        int screenWidth = DeviceUtil.getScreenWidth(this.context2);
        // xShift is added before the clamp, so a shift cannot push the menu past the right edge;
        // only the right edge is clamped. Example: screen 1080, width 300, xPos 900 becomes 780.
        xPos += xShift;
        if (xPos + lass_width > screenWidth) {
            xPos = screenWidth - lass_width;
        }

        if (this.showAbove) {
            // yShift moves the menu away from the anchor on both sides: up when above, down when
            // below.
            showAtLocation(this.anchorView, Gravity.LEFT | Gravity.TOP | 0x10000000, xPos, y - yShift);
        } else {
            showAtLocation(this.anchorView, Gravity.LEFT | Gravity.TOP | 0x10000000, xPos, y + yShift);
        }

        // Returns true whenever execution gets past the shouldShow check.
        return true;
    }

    /**
     * Show above the anchor when there is not enough space below.
     *
     * @param isFocus the is focus
     * @return the boolean
     */
    public boolean showWithFocus(boolean isFocus) {
        // Allows placement above the anchor when the content does not fit below.
        return show(isFocus, true);
    }

    /**
     * Show as drop down from right.
     *
     * @param xPos the x pos
     * @param yPos the y pos
     */
    public void showAsDropDownFromRight(int xPos, int yPos) {
        // Always focusable, and it does not consult shouldShow. The menu drops below the anchor
        // through showAsDropDown; showAbove here only selects the animation. screenHeight holds
        // the content's measured height.
        setupPopup();
        this.popupWindow.setFocusable(true);
        int[] lt = new int[2];

        anchorView.getLocationInWindow(lt);

        Rect anchor = new Rect(lt[0], lt[1], lt[0] + anchorView.getWidth(), lt[1] + anchorView.getHeight());
        if (this.popupContainer.getLayoutParams() != null) {
            this.popupContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            this.popupContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        } else {
            this.popupContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        int customWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        int customHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, View.MeasureSpec.AT_MOST);

        popupContainer.measure(customWidthMeasureSpec, customHeightMeasureSpec);

        if (track.getTop() <= 0) {
            popupContainer.layout(0, 0, this.popupContainer.getMeasuredWidth(), this.popupContainer.getMeasuredHeight());
        }

        int lists_height = track.getMeasuredHeight();
        Rect location = new Rect();
        this.anchorView.getWindowVisibleDisplayFrame(location);

        int space_above = anchor.top - location.top;
        int space_below = (location.bottom - anchor.bottom) - 15; // 15 matches the container's bottom padding
        this.popupWindow.getContentView().measure(0, 0);
        int screenHeight = this.popupWindow.getContentView().getMeasuredHeight();
        if (space_below >= screenHeight) {
            this.showAbove = false;
        } else {
            this.showAbove = true;
        }
        int y = anchor.bottom - this.track.getTop();
        // The track is capped to space_below when limited, so a long list fits under the anchor.
        if (lists_height < space_below) {
            ViewGroup.LayoutParams para = this.track.getLayoutParams();
            para.height = LayoutParams.WRAP_CONTENT;
        } else {
            ViewGroup.LayoutParams para = this.track.getLayoutParams();
            if (limitTrackHeight) {
                para.height = space_below;
            } else {
                y -= lists_height - space_below;
                para.height = LayoutParams.WRAP_CONTENT;
            }
        }

        // Measures again after the track params change, so the measured width used below reflects
        // them.
        popupWindow.getContentView().measure(0, 0);
        if (offsetByAnchorHeight) {
            yPos -= anchor.height();
        }
        // showAsDropDown x is relative to the anchor's left, so the menu's right edge lands at
        // screenWidth + xPos. Example: screen 1080, anchor left 40, menu 300, xPos -16 gives
        // offset 724, left edge 764 and right edge 1064.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        showAsDropDown(screenWidth - anchor.left - popupWindow.getContentView().getMeasuredWidth() + xPos, yPos);
    }

    /**
     * Show at screen right.
     *
     * @param xPos the x pos
     * @param yPos the y pos
     */
    public void showAtScreenRight(int xPos, int yPos) {

        // The side is chosen as in showAsDropDownFromRight. Above, the menu is placed absolutely
        // with its right edge at screenWidth + xPos. Below, it drops from the anchor with its
        // right edge at anchor.right + xPos.
        setupPopup();
        this.popupWindow.setFocusable(true);
        int[] lt = new int[2];

        anchorView.getLocationInWindow(lt);

        Rect anchor = new Rect(lt[0], lt[1], lt[0] + anchorView.getWidth(), lt[1] + anchorView.getHeight());
        if (this.popupContainer.getLayoutParams() != null) {
            this.popupContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            this.popupContainer.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        } else {
            this.popupContainer.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        int customWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        int customHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, View.MeasureSpec.AT_MOST);

        popupContainer.measure(customWidthMeasureSpec, customHeightMeasureSpec);

        if (track.getTop() <= 0) {
            popupContainer.layout(0, 0, this.popupContainer.getMeasuredWidth(), this.popupContainer.getMeasuredHeight());
        }

        int lists_height = track.getMeasuredHeight();
        Rect location = new Rect();
        this.anchorView.getWindowVisibleDisplayFrame(location);

        int space_above = anchor.top - location.top;
        int space_below = (location.bottom - anchor.bottom) - 15; // 15 matches the container's bottom padding
        this.popupWindow.getContentView().measure(0, 0);
        int screenHeight = this.popupWindow.getContentView().getMeasuredHeight();
        if (space_below >= screenHeight) {
            this.showAbove = false;
        } else {
            this.showAbove = true;
        }

        if (this.showAbove) {
            int y = 0;
            if (lists_height > space_above) {
                y = location.top;
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                if (limitTrackHeight) {
                    para.height = space_above;
                } else {
                    para.height = LayoutParams.WRAP_CONTENT;
                }
            } else {
                y = anchor.top - lists_height;
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                para.height = LayoutParams.WRAP_CONTENT;
            }

            if (offsetByAnchorHeight) {
                y += anchor.height();
            }
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            // The x position puts the right edge at the screen width plus xPos, and y - yPos moves
            // the menu up by yPos.
            showAtLocation(this.anchorView, Gravity.LEFT | Gravity.TOP | 0x10000000, screenWidth - popupWindow.getContentView().getMeasuredWidth() + xPos, y - yPos);

        } else {
            int y = anchor.bottom - this.track.getTop();
            if (lists_height < space_below) {
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                para.height = LayoutParams.WRAP_CONTENT;
            } else {
                ViewGroup.LayoutParams para = this.track.getLayoutParams();
                if (limitTrackHeight) {
                    para.height = space_below;
                } else {
                    y -= lists_height - space_below;
                    para.height = LayoutParams.WRAP_CONTENT;
                }
            }

            popupWindow.getContentView().measure(0, 0);
            if (offsetByAnchorHeight) {
                yPos -= anchor.height();
            }
            // The x offset is relative to the anchor's left, so anchor.width() minus the menu
            // width right-aligns the menu with the anchor, shifted by xPos.
            showAsDropDown(anchor.width() - popupWindow.getContentView().getMeasuredWidth() + xPos, yPos);
        }
    }

}
