package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for this SDK's second async image view. */
public class AsyncImageViewNew extends AsyncImageView {
    public AsyncImageViewNew(Context context) {
        super(context);
    }

    public AsyncImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
