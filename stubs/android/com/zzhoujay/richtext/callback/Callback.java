package com.zzhoujay.richtext.callback;

/** Stand-in for the RichText library's render callback. */
public interface Callback {
    void done(boolean imageLoadDone);
}
