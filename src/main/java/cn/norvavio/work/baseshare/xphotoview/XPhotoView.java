package cn.norvavio.work.baseshare.xphotoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import cn.norvavio.work.baseshare.photoview.PhotoView;
import cn.norvavio.work.baseshare.photoview.PhotoViewAttacher;

/**
 * The picture viewer's photo: zoomed and panned as a PhotoView, a tap and a long press told to its
 * SingleTabListener, a bitmap (or an animated picture) shown and released.
 */
public class XPhotoView extends PhotoView {

    private IXphotoView.SingleTabListener singleTabListener;
    private IXphotoView.OnLoadListener loadListener;
    private final GestureDetector longPressDetector;

    public XPhotoView(Context context) {
        this(context, null);
    }

    public XPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        longPressDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (singleTabListener != null) {
                    singleTabListener.onLongPress();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        longPressDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    public void setSingleTabListener(IXphotoView.SingleTabListener listener) {
        singleTabListener = listener;
        setOnViewTapListener(listener == null ? null : new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                singleTabListener.onSingleTab();
            }
        });
    }

    public void setLoadListener(IXphotoView.OnLoadListener listener) {
        loadListener = listener;
    }

    /** The next drawable is an animated picture: it is shown as the drawable it is. */
    public void setGif(boolean gif) {
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
        setSmartMaxScale(bitmap);
        if (loadListener != null) {
            loadListener.onLoaded();
        }
    }

    /** Lets the picture go. */
    public void recycle() {
        setImageDrawable(null);
    }
}
