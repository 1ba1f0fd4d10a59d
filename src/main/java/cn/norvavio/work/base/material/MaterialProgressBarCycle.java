package cn.norvavio.work.base.material;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The app's round, endless progress spinner.
 */
public class MaterialProgressBarCycle extends ProgressBar {

    public MaterialProgressBarCycle(Context context) {
        this(context, null);
    }

    public MaterialProgressBarCycle(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyle);
    }

    public MaterialProgressBarCycle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }
}
