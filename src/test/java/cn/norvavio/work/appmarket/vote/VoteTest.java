package cn.norvavio.work.appmarket.vote;

import android.content.Intent;
import android.view.View;

import cn.norvavio.work.appmarket.AppMarketTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {

    /** An open vote is listed; a tap opens its choose page, which the page server fills with the vote's options. */
    @Test
    public void openVoteShowsItsChoices() throws Exception {
        AppMarketTestApp.signIn("alice", "alice123");
        ActivityController<VoteListActivity> list = Robolectric.buildActivity(VoteListActivity.class).setup();
        View root = list.get().getWindow().getDecorView();
        AppMarketTestApp.waitFor(() -> AppMarketTestApp.find(root, "Team lunch place") != null);
        ((View) AppMarketTestApp.find(root, "Team lunch place").getParent()).performClick();

        Intent opened = AppMarketTestApp.started(WebVoteActivity.class);
        assertTrue(opened.getStringExtra("INTENT_URL").endsWith("/vote/vote_choose"));
        // What the web view loads: the page URL with the user, vote and token posted.
        HttpURLConnection page = (HttpURLConnection) new URL(opened.getStringExtra("INTENT_URL")).openConnection();
        page.setDoOutput(true);
        page.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        page.getOutputStream().write(opened.getStringExtra("POST_DATA").getBytes(StandardCharsets.UTF_8));
        String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Dumplings"));
    }
}
