/*
 * Shows markdown as rich text in a width-capped LinkTextView2, sends link taps to
 * PublicWebActivity, and records each rendered height in HeightCache under its page id.
 * loadMarkdown sets the raw text and posts the RichText render. The render's done callback applies
 * the final colour and stores the height. setReaded and the done callback share the readed flag.
 */
package cn.norvavio.work.echat.widgets.markdown;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.norvavio.work.base.util.CompanySettingsUtils;
import cn.norvavio.work.base.webview.pub.PublicWebActivity;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.widgets.markdown.decode.MarkdownRichTextCallback;

import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.callback.Callback;
import com.zzhoujay.richtext.callback.OnUrlClickListener;

import java.util.ArrayList;
import java.util.Locale;

public class MarkdownView extends RelativeLayout implements OnUrlClickListener {
    private static final String TAG = MarkdownView.class.getSimpleName();
    private LinkTextView2 textView;
    private Context context;
    private int density;
    private long pageId;
    private boolean readed = false;
    private ArrayList<String> segments;

    public MarkdownView(Context context) {
        this(context, null);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarkdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        textView = new LinkTextView2(context);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Density is truncated to an int, so the 236 cap is 708 px at density 3 but 472 px at
        // density 2.75.
        density = (int) getResources().getDisplayMetrics().density;
        textView.setTextSize(13);
        textView.setMaxWidth(236 * density);
        textView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        addView(textView);
    }

    public void loadMarkdown(final String originMarkdown, long pageId, int chatId) {
        this.pageId = pageId;
        textView.setText(originMarkdown);
        // The raw text gets colour 0, which is fully transparent, so it takes space without
        // showing until done() restores the colour.
        textView.setTextColor(0);
        segments = new MarkdownParser(originMarkdown).parse();

        // Render the markdown once the view has been laid out
        textView.post(new Runnable() {
            @Override
            public void run() {
                RichText.fromMarkdown(originMarkdown).imageGetter(new MarkdownRichTextCallback()).urlClick(MarkdownView.this).clickable(3).done(new Callback() {
                    @Override
                    public void done(boolean b) {
                        textView.setTextColor(readed ? Color.GRAY : context.getResources().getColor(R.color.echat_markdown_text));
                        // Reads this.pageId when rendering finishes, so if loadMarkdown is called
                        // again before then, the height is stored under the newer id.
                        HeightCache.getInstance().putHeight(String.valueOf(MarkdownView.this.pageId), textView.getHeight());
                    }
                }).into(textView);
            }

        });

    }

    @Override
    public boolean urlClicked(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("/")) {
                url = url.substring(0, url.length() - 1);
            }
            Uri uri = Uri.parse(url);
            if (TextUtils.isEmpty(uri.getScheme())) {
                url = "http://" + url;
            }
            String add = CompanySettingsUtils.getInstance().getSocketUrl();
            if (inDomain(hostOf(url), hostOf(add)) && !url.endsWith(add)) {
                PublicWebActivity.launch(getContext(), url, true);
            } else {
                PublicWebActivity.launch(getContext(), url, false);
            }
            return true;
        }
        return false;
    }

    private static String hostOf(String s) {
        String host = Uri.parse(s).getHost();
        if (host == null) {
            host = Uri.parse("http://" + s).getHost();
        }
        return host;
    }

    /** The company's cookie domain takes its subdomains too: "doc.a.com" is in "a.com". */
    public static boolean inDomain(String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        // The leading dot on the host and the dotted suffix block partial-label matches:
        // "bada.com" is not in "a.com", while "a.com" itself is. Locale.US keeps the lowercasing
        // independent of the device language.
        host = ("." + host).toLowerCase(Locale.US);
        domain = domain.toLowerCase(Locale.US);
        return host.endsWith(domain.startsWith(".") ? domain : "." + domain);
    }

    /**
     * Passing false leaves the current colour. The flag is read again when rendering finishes.
     */
    public void setReaded(boolean readed) {
        this.readed = readed;
        if (readed) {
            textView.setTextColor(Color.GRAY);
        }
    }
}
