/*
 * A LinearLayout that paints an optional cover image beneath its own background and children.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThemeTitleFrameLayout extends LinearLayout implements ThemeTitleHost {
    private Drawable imageDrawable;

    public ThemeTitleFrameLayout(Context context, AttributeSet attributeSet){
	    super(context, attributeSet);
    }

    @Override
    public void draw(Canvas canvas) {
		// Painted before super.draw, so the background and the children land on top of the image.
		ThemeImageDrawer.drawCover(canvas, this, imageDrawable);
        super.draw(canvas);
    }

	@Override
	public void setImageDrawable(Drawable imageDrawable) {
		if (this.imageDrawable != imageDrawable) {
			this.imageDrawable = imageDrawable;
			if (this.imageDrawable != null) {
				// A transparent background keeps a color from hiding the image. The view is
				// invalidated only when the drawable actually changes.
				setBackgroundColor(0);
			}
			invalidate();
		}
	}

}
