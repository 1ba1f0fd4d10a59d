/*
 * Tracks which nested views received the current touch inside a target view by reading ViewGroup's
 * internal mFirstTouchTarget field and each TouchTarget's child field through reflection. It
 * reports the result to a UiEventListener on every dispatchTouch call. Per event it records each
 * view's index within its parent, plus the id and window position of the deepest view reached. In
 * mode 1 it also reports how many levels separate the target from a depthAnchor view. The listener
 * must also be an Activity, since it is cast to one for findViewById. setTargetView must be called
 * before dispatching; with a null target all values reset.
 */
package cn.norvavio.moffice.other;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.moffice.res.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 事件分发追踪.
 */
public class TouchTargetTracker {
    
    private Class<?> viewGroupClass;
    private Class<?> touchTargetClass;
    private Field firstTouchTargetField;
    private Field childField;
    private UiEventListener dispatcher;
    
    /**
     * Cleared when either class or field lookup fails, after which events are forwarded with
     * default values only.
     */
    private boolean reflectionAvailable = true;
    /**
     * Resource ids set on the first non-null touch by initTargetViews; -1 until then.
     */
    private int primaryViewId = -1;
    private int secondaryViewId = -1;
    private boolean initialized = false;
    private View secondaryView;
    
    private View targetView;
    
    /**
     * Mode 1 enables depth tracking through the depthAnchor view; any other value keeps depth at
     * -1.
     */
    private int mode;
    /**
     * Index of each view in its parent along the touch chain, outermost first; null when no chain
     * was read.
     */
    private ArrayList<Integer> childIndexes = null;
    private int viewId = -1;
    private int depth = -1;
    
    private float touchX;
    private float touchY;
    
    public TouchTargetTracker(UiEventListener dispatcherArg, int modeArg) {
        dispatcher = dispatcherArg;
        mode = modeArg;
        initReflection();
    }
    
    private int computeDepth() {
        int d = -1;
        
        if (mode == 1) {
            View childView = ((Activity) dispatcher).findViewById(R.id.depthAnchor);
            if (childView == null) {
                d = -1;
            }
            else {
                ArrayList<Integer> localList = new ArrayList<Integer>(1);
                if (targetView instanceof ViewGroup) {
                    View tmpView = childView;
                    View parentView;
                    // Walks up from the anchor, prepending each view's index in its parent, until
                    // the parent is targetView. A grandchild of targetView yields two entries, so
                    // depth 2. The anchor must lie under targetView for the loop to stop.
                    do {
                        childView = tmpView;
                        parentView = (View) childView.getParent();
                        tmpView = parentView;
                        localList.add(0, ((ViewGroup) parentView).indexOfChild(childView));
                    } while (parentView != targetView);
                }
                // Only the list size is kept. If targetView is not a ViewGroup the list stays
                // empty and depth is 0.
                depth = localList.size();
                d = depth;
            }
        }
        else {
            depth = -1;
            d = depth;
        }
      
        return d;
    }
    
    private void initReflection() {
        try {
            viewGroupClass = Class.forName("android.view.ViewGroup");
            firstTouchTargetField = viewGroupClass.getDeclaredField("mFirstTouchTarget");
            firstTouchTargetField.setAccessible(true);
            
            touchTargetClass = Class.forName("android.view.ViewGroup$TouchTarget");
            childField = touchTargetClass.getDeclaredField("child");
            childField.setAccessible(true);
        }
        catch (ClassNotFoundException e) {
            reflectionAvailable = false;
            e.printStackTrace();
        }
        catch (NoSuchFieldException e) {
            reflectionAvailable = false;
            e.printStackTrace();
        }
        // Called once at construction, passing true when reflection setup failed.
        dispatcher.onStateChanged(!reflectionAvailable);
        touchX = 0;
        touchY = 0;
    }
    
    private void updateTouchPosition(View childView) {
        if (childView != null) {
            int[] viewPos = new int[2];
            // Uses the window position of the view's top-left corner, not the raw touch point.
            childView.getLocationInWindow(viewPos);
            touchX = viewPos[0];
            touchY = viewPos[1];
            
            viewId = childView.getId();
            
            // The first non-null view triggers the one-time id lookup and depth computation.
            // Afterwards depth is retried only while it is still -1, e.g. while the anchor is not
            // yet found.
            if (!initialized) {
                initTargetViews();
                initialized = true;
            }
            else if (depth == -1) {
                computeDepth();
            }
            
            // When the leaf is the primary target, the reported position becomes the secondary
            // view's, looked up again if it was missing earlier.
            if (viewId == primaryViewId) {
               if (secondaryView == null) {
                   secondaryView = ((Activity) dispatcher).findViewById(secondaryViewId);
               }
               
               if (secondaryView != null) {
                   secondaryView.getLocationInWindow(viewPos);
                   touchX = viewPos[0];
                   touchY = viewPos[1];
               }
           }
        }
        else {
            // With no leaf, the listener sees id -1, no indexes, origin coordinates and depth -1.
            viewId = -1;
            childIndexes = null;
            touchX = 0;
            touchY = 0;
            depth = -1;
        }
    }
    
    private void initTargetViews() {
        primaryViewId = R.id.primaryTarget;
        secondaryViewId = R.id.secondaryTarget;
        
        secondaryView = ((Activity) dispatcher).findViewById(secondaryViewId);
        computeDepth();
    }
    
    /*
     * 获得事件的捕获链.
     */
    private void collectChildIndexes() {
        
        // A target that is not a ViewGroup has no touch chain; it is reported as the leaf itself,
        // or everything resets when it is null.
        if (!(targetView instanceof ViewGroup)) {
            childIndexes = null;
            updateTouchPosition(targetView);
            return;
        }
        
        Object tgt = null;
        View childView = null;
        
        try {
            // Follows only the first touch target at each level: take its child, then that child's
            // own first touch target.
            Object value = firstTouchTargetField.get(targetView);
            tgt = value;
            childIndexes = new ArrayList<Integer>(1);
            while (tgt != null) {
                value = childField.get(tgt);
                childView = (View) value;
                if (childView == null) {
                    break;
                }
                
                ViewGroup parentView = (ViewGroup) childView.getParent();
                
                int index = parentView.indexOfChild(childView);
                
                childIndexes.add(index);
                
                // 叶子视图不是 ViewGroup 时此处抛出 IllegalArgumentException，结束遍历
                tgt = firstTouchTargetField.get(childView);
            }
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        
        // childView holds the deepest view reached, even after the exception ends the loop. If
        // targetView had no touch target it is null and the state resets.
        updateTouchPosition(childView);
    }

    /**
     * Call once per event after setTargetView; depth is sent only in mode 1, otherwise -1.
     */
    public void dispatchTouch(MotionEvent ev) {
        if (reflectionAvailable) {
            collectChildIndexes();
            
            if (mode == 1) {
                dispatcher.onTouchGesture(ev, mode, viewId, childIndexes, touchX, touchY, depth, null);
            }
            else {
                dispatcher.onTouchGesture(ev, mode, viewId, childIndexes, touchX, touchY, -1, null);
            }
        }
        else {
            // Without reflection the listener still receives every event, with id -1, no indexes,
            // origin coordinates and depth -1.
            dispatcher.onTouchGesture(ev, mode, -1, null, 0, 0, -1, null);
        }
    }

    public void setTargetView(View v) {
        targetView = v;
    }
}
