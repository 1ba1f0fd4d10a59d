/*
 * Shared logic for loading one rich-text image into a placeholder drawable shown in a TextView;
 * subclasses supply the data and a BitmapDecoder. The constructor calls load(), which sizes the
 * placeholder from a cached size or from the request's placeholder and the view. A subclass's
 * run() then decodes and ends in onResourceReady or onLoadError. Both outcomes size the drawable
 * through applyCachedSize or resolveWidth/resolveHeight, may store a CacheEntry in ImageCache,
 * repost the view's text and notify the callback. The view, drawable and callback are held weakly,
 * and the steps return early once the view or drawable is gone.
 */
package cn.norvavio.work.echat.widgets.markdown.decode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.bf;
import android.widget.TextView;

import com.zzhoujay.richtext.a_2;
import com.zzhoujay.richtext.d_2;
import com.zzhoujay.richtext.exceptions.ImageDecodeException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

abstract class ImageTask<T> {

    final a_2 config;
    final BitmapDecoder<T> fetcher;
    /**
     * Given by the caller or memoized by findCachedSize. Once set, it takes precedence over later
     * cache lookups.
     */
    CacheEntry.SizeInfo sizeInfo;

    private final d_2 request;

    private final WeakReference<TextView> viewRef;
    private final WeakReference<com.zzhoujay.richtext.b.a> drawableRef;
    private final WeakReference<com.zzhoujay.richtext.a.d> callbackRef;

    /**
     * Set on a successful decode and held weakly, so it does not keep the image alive.
     */
    private WeakReference<ImageResource> resource;


    ImageTask(a_2 config, d_2 request, TextView textView, com.zzhoujay.richtext.b.a drawable, com.zzhoujay.richtext.a.d callback, BitmapDecoder<T> fetcher, CacheEntry.SizeInfo sizeInfo) {
        this.config = config;
        this.request = request;
        this.fetcher = fetcher;

        this.viewRef = new WeakReference<TextView>(textView);
        this.drawableRef = new WeakReference<com.zzhoujay.richtext.b.a>(drawable);
        this.callbackRef = new WeakReference<>(callback);
        this.sizeInfo = sizeInfo;
        // load() runs during construction, so the placeholder is sized and shown before any
        // decoding; subclasses call it again at the start of run().
        load();
    }


    /**
     * mSize starts as the image size and goes to request.j.a(...) when j is present. If mSize.c()
     * is then true, its a() and b() are the target. Otherwise the target is the view's content
     * width with unbounded height, so only width limits the sample. Example: a 2000x1000 image and
     * a 480 px content width give ceil(4.17) = 5, which rounds up to 8.
     */
    public int getSampleSize(int width, int height) {
        config.c(4);
        int resWidth = 0;
        int resHeight = 0;
        a_2.b mSize = new a_2.b(width, height);
        if (request.j != null) {
            request.j.a(config, width, height, mSize);
        }
        if (mSize.c()) {
            resWidth = mSize.a();
            resHeight = mSize.b();
        } else {
            resWidth = getViewWidth();
            resHeight = Integer.MAX_VALUE;
        }

        int sampleSize = calculateSampleSize(width, height, resWidth, resHeight);
        // This forces a power of two of at least 1, the form BitmapFactory uses for inSampleSize.
        sampleSize = sampleSize == 0 ? 0 : Integer.highestOneBit(sampleSize);
        sampleSize = Math.max(1, sampleSize);
        return sampleSize;
    }

    /**
     * Chooses the width from config.c(). Integer.MAX_VALUE takes the view's content width,
     * Integer.MIN_VALUE keeps defaultSize, and any other value is used as given. A result of zero
     * or less falls back to the content width.
     */
    private int resolveWidth(int defaultSize) {
        int width = defaultSize;
        switch (config.c()) {
            case Integer.MAX_VALUE:
                width = getViewWidth();
                break;
            case Integer.MIN_VALUE:
                width = defaultSize;
                break;
            default:
                width = config.c();
        }
        if (width <= 0) {
            width = getViewWidth();
        }
        return width;
    }

    /**
     * Same scheme as resolveWidth, using config.b() and the view's content height. For example, a
     * 600 px content width gives a 300 px fallback.
     */
    private int resolveHeight(int defaultSize) {
        int height = defaultSize;
        switch (config.b()) {
            case Integer.MAX_VALUE:
                height = getViewHeight();
                break;
            case Integer.MIN_VALUE:
                height = defaultSize;
                break;
            default:
                height = config.b();
                break;
        }
        if (height <= 0) {
            // fall back to half of the view width
            height = getViewWidth() / 2;
        }
        return height;
    }

    /**
     * Returns early when the view is not alive or the drawable has been collected. A cached size
     * overrides all other sizing. Otherwise the bounds of the request.r placeholder are run
     * through resolveWidth and resolveHeight.
     */
    public void load() {
        if (!isViewAlive()) {
            return;
        }
        com.zzhoujay.richtext.b.a mDrawable = drawableRef.get();
        if (mDrawable == null) {
            return;
        }
        config.c(1);
        mDrawable.a(request.r);
        // cache
        if (applyCachedSize(mDrawable)) {
            mDrawable.c();
            refreshView();
            return;
        }

        if (request.j != null) {
            request.j.b(config);
        }
        boolean resetBounds = false;
        int width = 0;
        int height = 0;
        if (request.r != null) {
            Rect bounds = request.r.getBounds();
            width = bounds.width();
            height = bounds.height();
            if (width <= 0 || height <= 0) {
                resetBounds = true;
            }
        }
        width = resolveWidth(width);
        height = resolveHeight(height);
        mDrawable.a(config.e());
        mDrawable.setBounds(0, 0, width, height);
        mDrawable.a(config.i());
        // A placeholder whose own bounds were empty gets the computed size, so it draws at the
        // size just given to the outer drawable.
        if (resetBounds) {
            request.r.setBounds(0, 0, width, height);
        }
        mDrawable.c();
        refreshView();
    }

    /**
     * A null result becomes a decode error. Otherwise the decoded drawable is installed and sized
     * from the cache, or from the image's pixel size through resolveWidth and resolveHeight. An
     * animated image starts when config.g() is true.
     */
    public void onResourceReady(ImageResource res) {
        if (res == null) {
            onLoadError(new ImageDecodeException());
            return;
        }
        com.zzhoujay.richtext.b.a mDrawable = drawableRef.get();
        if (mDrawable == null)
            return;
        TextView mTextView = viewRef.get();
        if (mTextView == null)
            return;
        resource = new WeakReference<>(res);
        config.c(2);
        mDrawable.a(config.e());
        Drawable resDrawable = res.getDrawable(mTextView.getResources());
        mDrawable.a(resDrawable);
        if (!applyCachedSize(mDrawable)) {
            int imW = res.getWidth();
            int imH = res.getHeight();

            if (request.j != null) {
                request.j.a(config, imW, imH);
            }


            int width = resolveWidth(imW);
            int height = resolveHeight(imH);
            mDrawable.a(config.e());
            mDrawable.setBounds(0, 0, width, height);
            mDrawable.a(config.i());
        }

        mDrawable.c();
        if (res.isAnimated() && config.g()) {
            res.getAnimatable().start(mTextView);
        }

        // cache
        if (request.g > 0) {
            ImageCache cache = ImageCache.getInstance();
            boolean needBit = request.g >= 2 && !(res.isAnimated());
            Bitmap bitmap = needBit ? res.getBitmap() : null;
            CacheEntry entry = new CacheEntry(config.a(),
                    bitmap, mDrawable.getBounds(), mDrawable.a(), mDrawable.b());

            cache.putEntry(config.a(), entry);
        }
        refreshView();
        notifyCallback();

    }

    /**
     * Mirrors load() but shows request.s. Unlike load(), a cached size still leads to
     * notifyCallback.
     */
    public void onLoadError(Exception exception) {
        if (!isViewAlive())
            return;
        com.zzhoujay.richtext.b.a mDrawable = drawableRef.get();
        if (mDrawable == null)
            return;
        config.c(3);
        mDrawable.a(request.s);

        // cache
        if (applyCachedSize(mDrawable)) {
            mDrawable.c();
            refreshView();
            notifyCallback();
            return;
        }

        if (request.j != null) {
            request.j.a(config, exception);
        }

        boolean resetBounds = false;
        int width = 0;
        int height = 0;
        if (request.s != null) {
            Rect bounds = request.s.getBounds();
            width = bounds.width();
            height = bounds.height();
            if (width <= 0 || height <= 0) {
                resetBounds = true;
            }
        }
        width = resolveWidth(width);
        height = resolveHeight(height);
        mDrawable.a(config.e());
        mDrawable.setBounds(0, 0, width, height);
        mDrawable.a(config.i());
        if (resetBounds) {
            request.s.setBounds(0, 0, width, height);
        }
        mDrawable.c();
        refreshView();
        notifyCallback();
    }


    /**
     * Example: 1000x500 into 300 by Integer.MAX_VALUE gives max(≈0, 3.33), which ceils to 4, and 4
     * is kept. A ratio of 3 gives n = 2 < 3, so the result is 4. A ratio at or below 1 gives 1, so
     * images are never upscaled.
     */
    static int calculateSampleSize(int width, int height, int vWidth, int vHeight) {
        int inSampleSize = (int) Math.ceil(Math.max((float) height / (float) vHeight,
                (float) width / (float) vWidth));

        // Round the ratio up to a power of two
        int n = Math.max(1, Integer.highestOneBit(inSampleSize));
        return n << (n >= inSampleSize ? 0 : 1);
    }


    /**
     * Needs request.g to be positive and a SizeInfo to be found. It copies the cached rect, tint
     * and extra onto the drawable and returns true so callers skip their own sizing.
     */
    private boolean applyCachedSize(com.zzhoujay.richtext.b.a mDrawable) {
        if (request.g > 0) {
            CacheEntry.SizeInfo sizeInfo = findCachedSize();
            if (sizeInfo != null) {
                mDrawable.setBounds(sizeInfo.rect);
                mDrawable.a(sizeInfo.tint);
                mDrawable.a(sizeInfo.extra);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the field when it is already set. Otherwise, when request.g is positive, it reads a
     * non-decoded entry through ImageCache.getEntry, which is null without a cache directory. The
     * local shadows the field, so the final return reads the field, which changes only when a
     * non-null SizeInfo was found.
     */
    CacheEntry.SizeInfo findCachedSize() {
        if (sizeInfo == null && request.g > 0) {
            ImageCache cache = ImageCache.getInstance();
            CacheEntry entry = cache.getEntry(config.a(), false);
            if (entry == null) {
                return sizeInfo;
            }
            CacheEntry.SizeInfo sizeInfo = entry.getSizeInfo();
            if (sizeInfo != null) {
                this.sizeInfo = sizeInfo;
            }
        }
        return sizeInfo;
    }

    /**
     * Only the header is read, filling outWidth and outHeight. The flag is cleared afterwards so
     * the same options can be reused for the full decode.
     */
    int[] decodeBounds(T data, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true;
        fetcher.decodeBounds(data, options);
        options.inJustDecodeBounds = false;
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * The view counts as alive while it is referenced and has a context, and that context,
     * unwrapped when it is a bf, is not a finishing Activity. isDestroyed() is checked only on API
     * 17 and above, where it exists. Non-Activity contexts count as alive.
     */
    private boolean isViewAlive() {
        TextView textView = viewRef.get();
        if (textView == null) {
            return false;
        }
        Context context = textView.getContext();
        if (context == null) {
            return false;
        }
        if (context instanceof bf) {
            context = ((bf) context).getBaseContext();
        }
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Setting the same text again makes the TextView redo layout and redraw its spans, so the
     * resized drawable shows. Posting runs this on the view's thread, because the tasks are
     * Runnables and may run elsewhere.
     */
    private void refreshView() {
        final TextView textView = viewRef.get();
        if (textView != null) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    CharSequence text = textView.getText();
                    textView.setText(text);
                }
            });
        }
    }

    private void notifyCallback() {
        final com.zzhoujay.richtext.a.d callback = callbackRef.get();
        if (callback != null) {
            callback.a(this);
        }
    }

    /**
     * Content width, which is the width minus horizontal padding. It is 0 once the view is
     * collected. Before layout getWidth() is 0, so the result can be zero or negative.
     */
    private int getViewWidth() {
        TextView textView = viewRef.get();
        if (textView == null) {
            return 0;
        }
        int width = textView.getWidth();
        return width - textView.getPaddingRight() - textView.getPaddingLeft();
    }

    private int getViewHeight() {
        TextView textView = viewRef.get();
        if (textView == null) {
            return 0;
        }
        int height = textView.getHeight();
        return height - textView.getPaddingTop() - textView.getPaddingBottom();
    }

    /**
     * Opens the file through the view's AssetManager and returns null when the view has been
     * collected.
     */
    InputStream openAsset(String filename) throws IOException {
        TextView textView = viewRef.get();
        return textView != null ? textView.getContext().getAssets().open(filename) : null;
    }

}
