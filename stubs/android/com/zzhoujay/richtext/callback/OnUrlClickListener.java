package com.zzhoujay.richtext.callback;

/** Stand-in for the RichText library's link listener: true when the click is handled. */
public interface OnUrlClickListener {
    boolean urlClicked(String url);
}
