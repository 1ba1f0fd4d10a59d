/*
 * A vertical view that shows a title above a row holding a fixed-size image and up to two lines of
 * text. The two shorter constructors delegate to the three-argument one, which builds every child
 * view in code. bind stores all four values, shows the title and text at once, starts a Glide load
 * of the image into picView, and keeps the link URL.
 */
package cn.norvavio.work.echat;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

public class LinkView extends LinearLayout {
    private ImageView picView;
    private TextView titleView, textView;
    private Context context;
    private String messageUrl, picUrl, title, text;
    private LinearLayout contentLayout;

    public LinkView(Context context) {
        this(context, null);
    }

    public LinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        contentLayout = new LinearLayout(context);
        picView = new ImageView(context);
        textView = new TextView(context);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        textView.setTextSize(15);
        // Padding, text sizes and the image size are plain numbers passed straight through; the
        // image is 200 by 180 in raw pixels.
        textView.setPadding(15, 15, 15, 15);
        textView.setMaxLines(2);
        // Text longer than two lines is cut with an ellipsis at the end.
        textView.setEllipsize(TextUtils.TruncateAt.END);
        picView.setLayoutParams(new ViewGroup.LayoutParams(200,180));
        contentLayout.addView(picView);
        contentLayout.addView(textView);
        addView(titleView);
        addView(contentLayout);
    }

    private void setMessageUrl(String messageUrl) {
        this.messageUrl = messageUrl;
    }

    private void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
        // Glide loads the image asynchronously into picView, tied to the context the view was
        // created with.
        Glide.with(context).load(picUrl).into(picView);
    }

    private void setText(String text) {
        this.text = text;
        textView.setText(text);
    }

    private void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    public void bind(String title, String text, String picUrl, String url) {
        setTitle(title);
        setText(text);
        setPicUrl(picUrl);
        setMessageUrl(url);
    }
}
