/*
 * Animates a view's background from one state to another, where each side is either a color or an
 * image drawable. start() records both endpoints and runs a ValueAnimator from 0 to 255, and each
 * tick invalidates the view. The host's draw pass then calls draw(), which reads the current value
 * and either blends the two colors or cross-fades the two sides with opposite alphas. When the
 * animation ends, both drawables are dropped, so only the colors stay in the fields.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.title;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ThemeBackgroundTransition {

    private int startColor;
    private int endColor;

    private Drawable startDrawable;
    private Drawable endDrawable;

    /**
     * Null until the first start(). Each start() replaces it with a fresh animator.
     */
    ValueAnimator animator;

    /**
     * Blends each ARGB channel linearly, and the mask after each shift keeps a channel in 0..255
     * even when the sign bit is set. Example: ratio 0.5 from 0xFF000000 to 0xFFFFFFFF gives a =
     * 255 and r = g = b = 0 + (int)(255 * 0.5) = 127, so the result is 0xFF7F7F7F.
     */
    private int blendColor(float ratio, int startColor, int endColor) {
        int startA = (startColor >> 24) & 0xff;
        int startR = (startColor >> 16) & 0xff;
        int startG = (startColor >> 8) & 0xff;
        int startB = startColor & 0xff;

        int endA = (endColor >> 24) & 0xff;
        int endR = (endColor >> 16) & 0xff;
        int endG = (endColor >> 8) & 0xff;
        int endB = endColor & 0xff;

        int a = startA + (int) ((endA - startA) * ratio);
        int r = startR + (int) ((endR - startR) * ratio);
        int g = startG + (int) ((endG - startG) * ratio);
        int b = startB + (int) ((endB - startB) * ratio);

        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private void startAnimation(final View view) {
        // A transition that is still running is cancelled first, so one animator at a time drives
        // the view.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        animator = ValueAnimator.ofInt(0, 255);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                // Each frame forces a redraw so that draw() reads the new animated value.
                view.invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.invalidate();
                // Drops the references to both images once the fade completes, so later idle draws
                // use the colors.
                endDrawable = null;
                startDrawable = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void draw(Canvas c, View view) {
        // Any failure while drawing is swallowed, so this method never throws into the draw pass.
        try {
            if (animator == null || !animator.isRunning()) {
                if (endDrawable != null) {
                    ThemeImageDrawer.drawCover(c, view, endDrawable);
                } else {
                    c.drawColor(endColor);
                }
            } else {
                // The value runs from 0 to 255. It is the alpha of the end side, and 255 minus it
                // is the alpha of the start side. At 64 the start side is drawn at 191 and the end
                // side at 64.
                int currentValue = (Integer) animator.getAnimatedValue();
                int inversedCurrentValue = 255 - currentValue;

                if (startDrawable == null && endDrawable == null) {
                    // With two plain colors, the blended color becomes the view's background
                    // instead of being painted on the canvas.
                    view.setBackgroundColor(blendColor(currentValue / 255f, startColor, endColor));
                } else {
                    if (startDrawable != null) {
                        ThemeImageDrawer.drawCover(c, view, startDrawable, inversedCurrentValue);
                    } else {
                        int r = Color.red(startColor);
                        int g = Color.green(startColor);
                        int b = Color.blue(startColor);
                        // A color side is faded by setting the view background to its RGB with the
                        // animated alpha, which replaces the color's own alpha.
                        view.setBackgroundColor(Color.argb(inversedCurrentValue, r, g, b));
                    }

                    if (endDrawable != null) {
                        ThemeImageDrawer.drawCover(c, view, endDrawable, currentValue);
                    } else {
                        int r = Color.red(endColor);
                        int g = Color.green(endColor);
                        int b = Color.blue(endColor);
                        view.setBackgroundColor(Color.argb(currentValue, r, g, b));
                    }
                }
            }
        } catch (Throwable e) {
            //nop
        }
    }

    /**
     * Stores both endpoints before starting, so draw() sees the new pair from the first frame.
     * Either drawable may be null, which makes that side a color.
     */
    public void start(View view, final int startColor, Drawable startDrawable, final int endColor, final Drawable endDrawable) {
        this.startColor = startColor;
        this.endColor = endColor;

        this.startDrawable = startDrawable;
        this.endDrawable = endDrawable;

        startAnimation(view);
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }
}
