/*
 * Loads avatar images into ImageViews from a Uri, a URL or an avatar key, first showing a default
 * drawable when one is given. Remote images go through Glide with the application context, and the
 * bitmap is applied in a SimpleTarget callback. loadUri and loadUrl tag the view with the
 * requested source and apply a result only while that tag still matches, so a view reused for
 * another avatar does not show an older request's image; loadUrlNoTag skips that check. Strings
 * recognised as avatar keys bypass Glide and map to a local drawable with a background tint.
 */
package cn.norvavio.work.base.contacts.addressbook.util;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.util.AvatarUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class AvatarLoader {

    /**
     * A defaultAvatarId of -1 means no default; any other value is set at once and also passed to
     * Glide as the placeholder.
     */
    public static void loadUri(final ImageView view, final Uri uri, int defaultAvatarId) {
        // The tag is set before the request so the callback can tell whether a later call has
        // retargeted this view.
        view.setTag(uri);
        if (defaultAvatarId != -1) {
            view.setImageResource(defaultAvatarId);
        }

        // The application context ties the request to the app lifecycle rather than to one
        // activity's.
        Glide.with(BaseApplication.getInstance())
            .load(uri)
            .placeholder(defaultAvatarId)
            .into(new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource,
                        GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // Only bitmap-backed results are applied, so other drawable kinds such as
                    // animated GIFs leave the current image in place.
                    if (resource instanceof GlideBitmapDrawable) {
                        // Example: loadUri(v, a) and then loadUri(v, b); if a's image arrives
                        // last, the tag is b, equals fails and a's bitmap is dropped.
                        if (view.getTag() != null && view.getTag().equals(uri)) {
                            view.setImageBitmap(((GlideBitmapDrawable) resource).getBitmap());
                        }
                    }
                }
            });
    }

    /**
     * Takes one of three paths: a null or empty url shows only the default, an avatar key shows a
     * local drawable, and anything else loads remotely.
     */
    public static void loadUrl(final ImageView view, final String url, int defaultAvatarId) {
        // Tagging first also invalidates any pending callback for this view, even on the empty and
        // key paths, which load nothing remotely.
        view.setTag(url);
        if (TextUtils.isEmpty(url)) {
            if (defaultAvatarId != -1) {
                view.setImageResource(defaultAvatarId);
            }
        } else if (AvatarUtils.isAvatarKey(url)) {
            // Tints the existing background with the key's colour using DARKEN; a view without a
            // background only gets the drawable.
            if (view.getBackground() != null) {
                view.getBackground().setColorFilter(AvatarUtils.getAvatarColorFromKey(url),
                        PorterDuff.Mode.DARKEN);
            }
            // The key is parsed into an index, and that index selects the drawable resource.
            view.setImageResource(AvatarUtils.getAvatarResIdFromKey(view.getContext(),
                    AvatarUtils.parseAvatarIndex(url)));
        } else {
            view.setTag(url);
            if (defaultAvatarId != -1) {
                view.setImageResource(defaultAvatarId);
            }

            Glide.with(BaseApplication.getInstance())
                .load(url)
                .placeholder(defaultAvatarId)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource instanceof GlideBitmapDrawable) {
                            // Applies the bitmap only while the tag still equals this url, which
                            // keeps a stale response from overwriting a newer avatar.
                            if (view.getTag() != null && view.getTag().equals(url)) {
                                view.setImageBitmap(((GlideBitmapDrawable) resource).getBitmap());
                            }
                        }
                    }
                });
        }
    }


    /**
     * Uses the same three branches as loadUrl but never tags the view, so every completed request
     * sets its bitmap, whichever call on this view came last.
     */
    public static void loadUrlNoTag(final ImageView view, final String url, int defaultAvatarId) {
        if (TextUtils.isEmpty(url)) {
            if (defaultAvatarId != -1) {
                view.setImageResource(defaultAvatarId);
            }
        } else if (AvatarUtils.isAvatarKey(url)) {
            if (view.getBackground() != null) {
                view.getBackground().setColorFilter(AvatarUtils.getAvatarColorFromKey(url),
                        PorterDuff.Mode.DARKEN);
            }
            view.setImageResource(AvatarUtils.getAvatarResIdFromKey(view.getContext(),
                    AvatarUtils.parseAvatarIndex(url)));
        } else {
            if (defaultAvatarId != -1) {
                view.setImageResource(defaultAvatarId);
            }

            Glide.with(BaseApplication.getInstance())
                .load(url)
                .placeholder(defaultAvatarId)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (resource instanceof GlideBitmapDrawable) {
                            // With no tag check, the bitmap is applied whenever it is
                            // bitmap-backed.
                            view.setImageBitmap(((GlideBitmapDrawable) resource).getBitmap());
                        }
                    }
                });
        }
    }

}
