/*
 * A FrameLayout that shows a bubble image with a close button pinned to its top-right corner. Both
 * children are built in the constructor, the image first, so the close area is drawn over it. The
 * image arrives later through setBitmapImage, and taps on the close area are forwarded to whatever
 * listener was set most recently.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.newtheme;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.res.R;

/**
 * 气泡显示渲染窗口
 *
 */
public class BubbleView extends FrameLayout {
    private ImageView bubbleImage;
    private ImageView closeIcon;
    private ViewGroup closeContainer;
    private Context context;
    private OnClickListener closeClickListener;
    private static final int closeIconRes = R.drawable.pad_public_nav_item_multidocs_close;

    public BubbleView(Context context) {
        super(context);
        this.context = context;
        initBubbleImage();
        initCloseButton();
    }

    private void initBubbleImage() {
        bubbleImage = new ImageView(context);
        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageLp.topMargin = (int)(12 * DeviceUtil.getDensity(context));
        // The right margin totals 20dp (18dp + 2dp), e.g. 60 px at density 3; the int cast
        // truncates any fraction.
        imageLp.rightMargin = (int)(18 * DeviceUtil.getDensity(context) + 2 * DeviceUtil.getDensity(context));

        addView(bubbleImage, imageLp);
    }

    private void initCloseButton() {
        closeContainer = new FrameLayout(context);

        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeLp.gravity  = Gravity.TOP | Gravity.RIGHT;

        // 关闭按钮图片
        closeIcon = new ImageView(context);
        FrameLayout.LayoutParams iconLp;
        // On phones the icon is forced to an 18dp square; on other devices it takes the drawable's
        // own size.
        int iconDimen = (int)(18 * DeviceUtil.getDensity(context));
        if (DeviceUtil.isPhone(context)) {
            iconLp = new FrameLayout.LayoutParams(iconDimen, iconDimen);
        } else {
            iconLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        iconLp.gravity = Gravity.CENTER;
        closeIcon.setAlpha(0xcc);
        // The icon is not clickable, so touches reach the container, whose 12dp padding on every
        // side widens the tap area around the 18dp icon.
        closeIcon.setClickable(false);
        closeIcon.setImageDrawable(context.getResources().getDrawable(closeIconRes));
        closeContainer.addView(closeIcon,iconLp);

        int padding = (int)(12 * DeviceUtil.getDensity(context));
        closeContainer.setPadding(padding, padding,padding,padding);
        // 设置整个关闭容器的点击事件监听
        closeContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after construction still
                // applies, and with none set the tap does nothing.
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });

        addView(closeContainer, closeLp);
    }

    /**
     * Becomes true once a drawable is set, e.g. after setBitmapImage is called with a non-null
     * bitmap.
     */
    public boolean hasImage() {
        return bubbleImage.getDrawable() != null;
    }

    public void setBitmapImage(Bitmap bitmap) {
        if (bubbleImage != null) {
            bubbleImage.setImageBitmap(bitmap);
        }
    }

    public void setCloseImageClickListener(OnClickListener listener) {
        closeClickListener = listener;
    }
}
