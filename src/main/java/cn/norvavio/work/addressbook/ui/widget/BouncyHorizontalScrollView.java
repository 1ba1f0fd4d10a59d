package cn.norvavio.work.addressbook.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * BouncyHorizontalScrollView is a special HorizontalScrollView used to adjust
 * ScrollView's over scroll mode
 *
 */
public class BouncyHorizontalScrollView extends HorizontalScrollView {

    /** Used to store the context,for later usage */
    private Context context;

    /** The distance that scroll view can over scroll */
    private int maxOverScrollDistance;

    /**
     * Instantiates a new bouncy horizontal scroll view.
     *
     * @param context
     *            the Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     */
    public BouncyHorizontalScrollView(Context context) {

        super(context);
        // This must be set before initOverScroll, which reads it.
        this.context = context;

        initOverScroll();
    }

    /**
     * Instantiates a new bouncy horizontal scroll view.
     *
     * @param context
     *            the Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     * @param defStyle
     *            An attribute in the current theme that contains a reference
     *            to a style resource that supplies default values for the
     *            view. Can be 0 to not look for defaults.
     */
    public BouncyHorizontalScrollView(Context context, AttributeSet attrs,
            int defStyle) {

        super(context, attrs, defStyle);
        this.context = context;

        initOverScroll();
    }

    /**
     * Instantiates a new bouncy horizontal scroll view.
     *
     * @param context
     *            the Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs
     *            The attributes of the XML tag that is inflating the view.
     */
    public BouncyHorizontalScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;

        initOverScroll();
    }

    /**
     * Initialize the over scroll distance value based on screen density
     */
    private void initOverScroll() {

        float d = context.getResources().getDisplayMetrics().density;

        // 100 dp converted to pixels. For example, density 2.0 gives 200 px and density 1.5 gives
        // 150 px.
        this.maxOverScrollDistance = (int) (100 * d);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

        // Only the horizontal limit is replaced. The vertical limit passes through unchanged, so
        // dragging past a horizontal edge can pull the content up to maxOverScrollDistance pixels.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, this.maxOverScrollDistance, maxOverScrollY,
                isTouchEvent);
    }
}
