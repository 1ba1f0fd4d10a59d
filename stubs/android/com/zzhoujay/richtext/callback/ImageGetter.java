package com.zzhoujay.richtext.callback;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** Stand-in for the RichText library's image source: the image of a markdown picture, or null. */
public interface ImageGetter {
    Drawable getDrawable(String source, TextView textView);
}
