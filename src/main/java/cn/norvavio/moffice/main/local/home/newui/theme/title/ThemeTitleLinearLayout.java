/*
 * Title layout that shows a cover image beneath its children and can animate from its current
 * image or color to a new one through a ThemeBackgroundTransition. While the transition runs,
 * drawing is handed to it; otherwise the current image is drawn directly.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.title;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThemeTitleLinearLayout extends LinearLayout implements ThemeTitleHost {
    private Drawable imageDrawable;
    private ThemeBackgroundTransition transition;

    public ThemeTitleLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void transitionTo(Drawable endDrawable, int endColor) {
        if (transition == null) {
            transition = new ThemeBackgroundTransition();
        }

        int startColor = 0;
        // The start color is read only from a plain color background when there is no image.
        // Otherwise the start side is the current image, or transparent 0.
        if (imageDrawable == null && getBackground() instanceof ColorDrawable) {
            startColor = ((ColorDrawable)getBackground()).getColor();
        }
        transition.start(this, startColor, imageDrawable, endColor, endDrawable);

        // Called after start() so that the transition has already captured the old image. A
        // non-null end image also sets the background to transparent.
        setImageDrawable(endDrawable);
    }

    public boolean isTransitioning() {
        return transition != null && transition.isRunning();
    }

	@Override
	public void draw(Canvas canvas) {
		if (transition != null && transition.isRunning()) {
			transition.draw(canvas, this);
		} else {
			ThemeImageDrawer.drawCover(canvas, this, imageDrawable);
		}
		super.draw(canvas);
	}

	@Override
	public void setImageDrawable(Drawable imageDrawable) {
		if (this.imageDrawable != imageDrawable) {
			this.imageDrawable = imageDrawable;
			if (this.imageDrawable != null) {
				setBackgroundColor(0);
			}
			invalidate();
		}
	}

}
