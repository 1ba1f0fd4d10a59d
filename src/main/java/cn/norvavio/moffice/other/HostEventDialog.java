/*
 * Passes the dialog's key and touch events on to a UiEventListener that its context provides,
 * while the dialog still handles every event itself. The constructor calls initialize, which acts
 * only when VersionManager.isRecord() is true. resolveHost looks for the listener on the context
 * or on a ContextThemeWrapper's base context, and attachHost then binds it, calls onDialogShown
 * and builds a TouchTargetTracker around it. Events are passed on only while isRecord() is still
 * true and the listener reports isActive().
 */
package cn.norvavio.moffice.other;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class HostEventDialog extends Dialog {
    private Context context;
    private UiEventListener host;
    private boolean hostAttached;
    protected boolean interceptEnabled = true;
    private MotionEvent lastDownEvent;
    private TouchTargetTracker touchTracker;

    public HostEventDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initialize();
    }

    /**
     * Runs only after resolveHost has set hostAttached. An Activity context is the listener
     * itself; any other context gives its ContextThemeWrapper base.
     */
    private void attachHost() {
        if (this.context instanceof Activity) {
            this.host = (UiEventListener) this.context;
        } else {
            this.host = (UiEventListener) ((ContextThemeWrapper) this.context).getBaseContext();
        }
        this.host.onDialogShown(this);
        this.touchTracker = new TouchTargetTracker(this.host, 3);
    }

    /**
     * A null context, an Application, or a context that neither is nor wraps a listener leaves
     * hostAttached false, and then no event is passed on for the dialog's lifetime.
     */
    private void resolveHost() {
        if (this.context == null) {
            this.hostAttached = false;
        } else if (this.context instanceof Application) {
            this.hostAttached = false;
        } else if (this.context instanceof UiEventListener) {
            this.hostAttached = true;
        } else if (!(this.context instanceof ContextThemeWrapper)) {
            this.hostAttached = false;
        } else if (((ContextThemeWrapper) this.context).getBaseContext() instanceof UiEventListener) {
            this.hostAttached = true;
        } else {
            this.hostAttached = false;
        }
    }

    private void initialize() {
        if (VersionManager.isRecord()) {
            resolveHost();
            if (this.hostAttached) {
                attachHost();
            }
        }
    }

    /**
     * The listener only observes the key, tagged 3 like the tracker; the return value always comes
     * from the dialog's own dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (VersionManager.isRecord() && this.hostAttached && this.host.isActive()) {
            this.host.onKeyEvent(event, 3);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (VersionManager.isRecord()) {
            if (this.hostAttached && this.host.isActive()) {
                View decorView = getWindow().getDecorView();
                this.touchTracker.setTargetView(decorView);
                // The dialog handles a down event first, and the tracker
                // then gets a copy of it. Every other action reaches the tracker before the
                // dialog.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The copy is made before super.dispatchTouchEvent runs, so the tracker gets
                    // the down event as it arrived; the copy is also kept in lastDownEvent.
                    this.lastDownEvent = MotionEvent.obtain(event);
                    boolean dispatchTouchEventRet = super.dispatchTouchEvent(event);
                    this.touchTracker.dispatchTouch(this.lastDownEvent);
                    return dispatchTouchEventRet;
                }
                this.touchTracker.dispatchTouch(event);
                return super.dispatchTouchEvent(event);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
