/*
 * Shows one news item in full. start serialises the item to JSON in the "data" extra, and onCreate
 * parses it back, shows the title and the modify date in the same pattern as the list rows, and
 * renders the item's HTML content in a WebView; the toolbar's back control finishes the screen.
 */
package cn.norvavio.work.appmarket.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.news.model.NewsItem;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.SwipeBackBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDescActivity extends SwipeBackBaseActivity {

    public static void start(Context context, NewsItem item) {
        Intent intent = new Intent(context, NewsDescActivity.class);
        // The key "data" must match the one read in onCreate.
        intent.putExtra("data", GsonUtil.toJson(item));

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_news_desc_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.news_desc_toolbar);
        toolbar.findViewById(R.id.news_desc_back)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        setSupportActionBar(toolbar);

        // Rebuilds the item from the JSON written by start, so the screen is meant to be opened
        // through start.
        NewsItem item = GsonUtil.fromJson(getIntent().getStringExtra("data"), NewsItem.class);

        TextView text = (TextView)findViewById(R.id.title);
        text.setText(item.getTitle());
        text = (TextView)findViewById(R.id.date);
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        text.setText(format.format(new Date(item.getModifyDate())));

        WebView webview = (WebView)findViewById(R.id.web_view);
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // The content is HTML text, not a URL; naming utf-8 as the encoding keeps non-ASCII text
        // readable.
        webview.loadDataWithBaseURL(null, item.getContent(), "text/html", "utf-8", null);
    }
}
