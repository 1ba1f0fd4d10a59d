/*
 * Base layout for a home-screen button that offers hooks to subclasses: onInit during
 * construction, onDocumentUpdated when the documentManager_updateMultiDocumentView event reaches
 * its UpdateReceiver, and onConfigChanged after a configuration change. The base onDocumentUpdated
 * registers that receiver with EventCenter under the event name the receiver reports.
 */
package cn.norvavio.moffice.other.common;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import cn.norvavio.moffice.main.framework.eventcenter.EventCenter;
import cn.norvavio.moffice.main.framework.eventcenter.EventName;
import cn.norvavio.moffice.main.framework.eventcenter.EventSubscriber;

public class MultiButtonForHome extends AlphaLinearLayout {

    private boolean visibleFlag = true;
    
    private Callback callback;
    
    private EventSubscriber eventListener;
    
    public MultiButtonForHome(Context context) {
        super(context);
        init();
    }
    
    public MultiButtonForHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public MultiButtonForHome(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this after super, so onInit runs before a subclass's own field
     * initializers and overrides must not rely on subclass fields. The receiver is created first,
     * so it already exists when onInit runs.
     */
    private void init() {
        eventListener = new UpdateReceiver();
        onInit();
    }
    
    private void registerReceiver() {
        // The subscriber is registered for the event its own getEventName names.
        EventCenter.getInstance().register(eventListener.getEventName(), eventListener);
    }
    
    private class UpdateReceiver extends EventSubscriber {

        @Override
        public EventName getEventName() {
            return EventName.documentManager_updateMultiDocumentView;
        }

        @Override
        public void onEvent(Object[] what, Object[] args) {
            onDocumentUpdated();
        }
    }
    
    /**
     * 初始化回调。
     */
    public void onInit() {
    }
    
    /**
     * 更新回调。
     * 由{@link EventName#documentManager_updateMultiDocumentView}来触发更新。
     */
    public void onDocumentUpdated() {
        // A subclass that overrides this without calling super skips the registration.
        registerReceiver();
    }
    
    /**
     * 配置更新回调。
     * 由{@link #onConfigurationChanged(Configuration)}来触发。
     */
    public void onConfigChanged() {
    }
    
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The hook runs after the framework's own handling in super.
        onConfigChanged();
    }

    public void setMultiButtonForHomeCallback(Callback callback){
        this.callback = callback;
    }
    
    
    public static interface Callback{
        
    }
}
