package com.zzhoujay.richtext;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.Callback;
import com.zzhoujay.richtext.callback.ImageGetter;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

/**
 * Stand-in for the RichText library's render settings: source, image getter, link handling and
 * the callback run when the text (with its images) is shown.
 */
public final class RichTextConfig {

    public static final class RichTextConfigBuild {
        private final String source;
        private ImageGetter imageGetter;
        private OnUrlClickListener urlClick;
        private int clickable;
        private Callback callback;

        RichTextConfigBuild(String source) {
            this.source = source;
        }

        public RichTextConfigBuild imageGetter(ImageGetter imageGetter) {
            this.imageGetter = imageGetter;
            return this;
        }

        public RichTextConfigBuild urlClick(OnUrlClickListener urlClick) {
            this.urlClick = urlClick;
            return this;
        }

        /** Links are clickable when the value is above 0. */
        public RichTextConfigBuild clickable(int clickable) {
            this.clickable = clickable;
            return this;
        }

        public RichTextConfigBuild done(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Renders off the main thread (images are fetched there) and shows the result on the
         * main thread, then runs the callback with whether every image loaded.
         */
        public void into(final TextView textView) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final boolean[] allImages = {true};
                    Spanned spanned = Html.fromHtml(RichText.markdownToHtml(source), Html.FROM_HTML_MODE_LEGACY,
                            new Html.ImageGetter() {
                                @Override
                                public Drawable getDrawable(String src) {
                                    Drawable d = imageGetter == null ? null : imageGetter.getDrawable(src, textView);
                                    allImages[0] &= d != null;
                                    return d;
                                }
                            }, null);
                    final Spannable text = withLinks(spanned);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(text);
                            if (clickable > 0 || urlClick != null) {
                                textView.setMovementMethod(LinkMovementMethod.getInstance());
                            }
                            if (callback != null) {
                                callback.done(allImages[0]);
                            }
                        }
                    });
                }
            }).start();
        }

        /** Each link goes to the url listener first; the default opening follows if it declines. */
        private Spannable withLinks(Spanned spanned) {
            SpannableStringBuilder text = new SpannableStringBuilder(spanned);
            for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (urlClick == null || !urlClick.urlClicked(span.getURL())) {
                            span.onClick(widget);
                        }
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return text;
        }
    }
}
