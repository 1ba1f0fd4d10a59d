/*
 * PopupWindow that, in record mode, reports itself and every touch to a UiEventListener found
 * through its context. The context constructor runs init, which first decides recordability and
 * only then installs a chained touch interceptor. The no-argument constructor skips both, so the
 * popup keeps plain PopupWindow behaviour. Once the chain is installed, setTouchInterceptor stores
 * the caller's interceptor in a field instead of replacing the chain.
 */
package cn.norvavio.moffice.other.contextmenu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import cn.norvavio.moffice.other.UiEventListener;
import cn.norvavio.moffice.other.VersionManager;

import java.util.ArrayList;
import java.util.Iterator;

public class TouchInterceptPopup extends PopupWindow {
    private ArrayList<View.OnTouchListener> touchListeners;
    /**
     * Used only when the popup is recordable, and consulted last by the chained interceptor.
     */
    private View.OnTouchListener touchInterceptor = null;
    private Context context;
    private boolean recordable;
    TouchInterceptPopup self;

    public TouchInterceptPopup() {
    }

    public TouchInterceptPopup(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        if (VersionManager.isRecord()) {
            checkRecordable();
            if (this.recordable) {
                setupRecording();
            }
        }
    }

    /**
     * Application contexts are never recordable, and a context that is itself a UiEventListener
     * is. Otherwise the context qualifies only if it is a ContextThemeWrapper whose base context
     * is a UiEventListener.
     */
    private void checkRecordable() {
        if (this.context == null) {
            this.recordable = false;
            return;
        }

        if (this.context instanceof Application) {
            this.recordable = false;
        } else if (this.context instanceof UiEventListener) {
            this.recordable = true;
        } else {
            Context closestActivityFromContext = this.context instanceof ContextThemeWrapper ? ((ContextThemeWrapper) this.context).getBaseContext() : null;
            if (closestActivityFromContext instanceof UiEventListener) {
                this.recordable = true;
                return;
            }

            this.recordable = false;
        }
    }

    private void setupRecording() {
        // Takes the listener directly from an Activity context, and otherwise from the wrapper's
        // base context.
        UiEventListener eventListener = this.context instanceof Activity ? (UiEventListener) this.context : (UiEventListener) ((ContextThemeWrapper) this.context).getBaseContext();
        eventListener.onPopupShown(this);
        this.self = this;
        if (this.touchListeners == null) {
            this.touchListeners = new ArrayList<View.OnTouchListener>();
        }
        final UiEventListener listener = eventListener;
        this.touchListeners.add(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                listener.onTouchGesture(event, 2, -1, null, 0.0f, 0.0f, -1, null);
                // Returning false means this recording listener never consumes the touch by
                // itself.
                return false;
            }
        });
        // Calls super because, with recordable now true, this class's own setTouchInterceptor
        // would only store the chain in the field that the chain itself calls.
        super.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                boolean onTouch = false;
                if (TouchInterceptPopup.this.touchListeners != null) {
                    Iterator iterator = TouchInterceptPopup.this.touchListeners.iterator();
                    while (iterator.hasNext()) {
                        View.OnTouchListener onTouchListener = (View.OnTouchListener) iterator.next();
                        if (onTouchListener != null) {
                            // the last non-null listener decides the result
                            onTouch = onTouchListener.onTouch(view, event);
                        }
                    }
                }
                // When a caller interceptor exists, its result replaces the chain result entirely,
                // so it alone decides whether the touch is consumed.
                return TouchInterceptPopup.this.touchInterceptor != null ? TouchInterceptPopup.this.touchInterceptor.onTouch(view, event) : onTouch;
            }
        });
    }

    @Override
    public void setTouchInterceptor(View.OnTouchListener touchInterceptor) {
        if (VersionManager.isRecord()) {
            // while recording, the interceptor is called after the recording listeners
            if (this.recordable) {
                this.touchInterceptor = touchInterceptor;
            } else {
                super.setTouchInterceptor(touchInterceptor);
            }
        } else {
            super.setTouchInterceptor(touchInterceptor);
        }
    }
}
