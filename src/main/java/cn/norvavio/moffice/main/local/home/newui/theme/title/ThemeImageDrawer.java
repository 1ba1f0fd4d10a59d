/*
 * Draws a drawable across the whole view in center-crop style, keeping its aspect ratio, at an
 * optional alpha. A null drawable, or one with zero intrinsic width or height, draws nothing, and
 * any failure is swallowed.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.title;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ThemeImageDrawer {
	/**
	 * 按照类似center_crop的方式画一幅图，即在view上画满一副图，但是要保持图片的长宽比
	 * 画图有可能要裁剪，纵向裁剪时把图片上下居中，横向时与左边对齐
	 * */
	public static final void drawCover(Canvas c, View view, Drawable d){
		drawCover(c, view, d, 255);
	}

	public static final void drawCover(Canvas c, View view, Drawable d, int alpha) {
        try {
            if (d != null) {
                if (d.getIntrinsicWidth() == 0 || d.getIntrinsicHeight() == 0) {
                    return;
                }

                // The clip is resized to the view's size, anchored at its bottom and right edges,
                // and is moved back to 0 if that puts it above or left of the origin.
                Rect clip = c.getClipBounds();
                if (clip.height() != view.getHeight()) {
                    clip.top = clip.bottom - view.getHeight();
                    if (clip.top < 0) {
                        clip.offsetTo(clip.left, 0);
                    }
                }
                if (clip.width() != view.getWidth()) {
                    clip.left = clip.right - view.getWidth();
                    if (clip.left < 0) {
                        clip.offsetTo(0, clip.top);
                    }
                }
                float h2w = (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth();

                // Example with a 100x50 clip: a square image has ratio 1, which exceeds 0.5, so it
                // gets height 100 and its top moves up by 25, centering it vertically. A 400x100
                // image has ratio 0.25, so it keeps height 50 and gets width 200 from the left
                // edge, and its right part is cut off.
                if (h2w > (float) clip.height() / (float) clip.width()) {
                    //图片的h/w比clip要大，再做一轮裁剪
                    int drawHeight = (int) (h2w * (float) clip.width());
                    clip.top -= (drawHeight - clip.height()) / 2;
                    clip.bottom = clip.top + drawHeight;
                } else {
                    clip.right = (int) (clip.height() / h2w) + clip.left;
                }

                d.setBounds(clip);
                d.setAlpha(alpha);
                d.draw(c);
            }
        } catch (Throwable ignore) {

        }
	}
}
