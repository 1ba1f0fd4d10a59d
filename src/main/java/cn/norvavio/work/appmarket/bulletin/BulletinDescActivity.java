/*
 * Shows one bulletin in full. start serializes the bulletin to JSON under the "data" extra, and
 * onCreate parses it back, fills in the title and the formatted modify date, and renders the
 * bulletin's rich text as HTML in a WebView. The toolbar's back view finishes the activity.
 */
package cn.norvavio.work.appmarket.bulletin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.bulletin.model.Bulletin;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.SwipeBackBaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BulletinDescActivity extends SwipeBackBaseActivity {

    public static void start(Context context, Bulletin bulletin){
        Intent i = new Intent(context, BulletinDescActivity.class);
        // The bulletin travels as a plain JSON string; onCreate reads the same "data" key, so both
        // sides must change together.
        i.putExtra("data", GsonUtil.toJson(bulletin));
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_bulletin_desc_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.bulletin_desc_toolbar);
        View back = toolbar.findViewById(R.id.bulletin_desc_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);

        Bulletin bulletin = GsonUtil.fromJson(getIntent().getStringExtra("data"), Bulletin.class);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(bulletin.getTitle());
        // Uses the same pattern as the list rows, so a bulletin's date reads identically in both
        // places.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        TextView date = (TextView) findViewById(R.id.date);
        date.setText(dateFormat.format(new Date(bulletin.getModifyDate())));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // The default encoding and the explicit charset on the next line are both UTF-8, so
        // non-ASCII text in the HTML decodes the same way.
        webView.getSettings().setDefaultTextEncodingName("utf-8") ;
        // With a null base URL, relative links and resources in the rich text have nothing to
        // resolve against; the final null leaves no history URL.
        webView.loadDataWithBaseURL(null, bulletin.getRichText(), "text/html; charset=utf-8", "utf-8", null);
    }
}
