/*
 * A LinearLayout that asks to fit system windows and then drops the top inset from its padding,
 * keeping left, right and bottom. StatusBarHelper.wrapInSystemWindowLayout uses it as the parent
 * of content views.
 */
package cn.norvavio.moffice.other;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemWindowLayout extends LinearLayout {
    public SystemWindowLayout(Context context) {
        super(context);
        setupFitsSystemWindows();
    }
    
    public void setupFitsSystemWindows() {
        try {
            // setFitsSystemWindows is reached by reflection. Any failure is ignored and leaves the
            // default setting.
            Method m = View.class.getDeclaredMethod("setFitsSystemWindows",
                    new Class[] { Boolean.TYPE });
            m.setAccessible(true);
            Object[] currentArgs = new Object[1];
            currentArgs[0] = true;
            m.invoke(this, currentArgs);
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {

        // The parent first applies the insets as padding. The top is then reset to 0, and the
        // parent's return value is passed through unchanged.
        final boolean finstall = super.fitSystemWindows(insets);
        setPadding(getPaddingLeft(), 0, getPaddingRight(),
                getPaddingBottom());
        return finstall;
    }

}
