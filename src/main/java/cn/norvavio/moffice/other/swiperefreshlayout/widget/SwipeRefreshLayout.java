package cn.norvavio.moffice.other.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The office lists' pull-to-refresh: the support library's widget.
 */
public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

    /** Says whether a pull may refresh now (the home banner clears it while it is dragged). */
    public interface RefreshCondition {
        boolean canRefresh();
    }

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
