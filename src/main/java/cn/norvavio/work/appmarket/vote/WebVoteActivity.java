/*
 * Hosts the vote web pages in the WebView provided by WebAppActivity. Static helpers build the
 * page URL and the launching intent. The page talks back through a VoteJsBridge registered under
 * the name "Vote". The callback behind it can close the screen, return a newly created vote to the
 * caller, or open a contact picker or date picker. Picker results are pushed back into the page by
 * loading javascript: URLs. The back key and the toolbar back button either finish the activity or
 * let the page handle going back, depending on the canGoBack flag set by the page.
 */
package cn.norvavio.work.appmarket.vote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.ReminderDateActivity;
import cn.norvavio.work.appmarket.vote.model.UserVote;
import cn.norvavio.work.appmarket.vote.model.Vote;
import cn.norvavio.work.base.GsonUtil;
import cn.norvavio.work.base.util.ServerConfig;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.webview.WebAppActivity;
import cn.norvavio.work.impub.IMManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebVoteActivity extends WebAppActivity {

    /**
     * Built once at class load from the configured server URL; the four page URLs add their own
     * paths to it.
     */
    private static final String voteBaseUrl = ServerConfig.getServerUrl() + "/vote";
    public static final String launchUrl = voteBaseUrl + "/vote_launch";
    public static final String chooseUrl = voteBaseUrl + "/vote_choose";
    public static final String resultUrl = voteBaseUrl + "/vote_result";
    public static final String controllerUrl = voteBaseUrl + "/vote_controller";

    /**
     * Starts true, so back closes the activity until the page calls setCanGoBack(false).
     */
    private boolean canGoBack = true;
    /**
     * The receipt (ack) id of a vote opened from the chat. Static, so it is shared by all
     * instances. finish resets it to "", and the delete and commit notifications are skipped while
     * it is empty.
     */
    public static String currentVoteId = "";


    /**
     * A vote the user has already voted in, or a closed vote, opens the result page; only an open,
     * unvoted vote opens the choose page. For example, an open, unvoted vote gives chooseUrl +
     * "?userId=…&voteId=…&token=…". Every case uses the same result title.
     */
    public static void openVoteDetail(Context context, UserVote userVote) {
        Vote vote = userVote.getVote();
        String title = context.getResources().getString(R.string.market_vote_title_result);
        Session session = SessionStorage.getSession();
        String dataString = "?userId=" + session.userid + "&voteId=" + vote.getVoteId() + "&token=" + session.token;
        if (userVote.getVoted()) {
            startWebVote(context, resultUrl + dataString, title);
        } else if (vote.getClosed()) {
            startWebVote(context, resultUrl + dataString, title);
        } else {
            startWebVote(context, chooseUrl + dataString, title);
        }
    }

    /**
     * A null or empty url starts nothing. Otherwise the url is split at the first '?':
     * "…/vote_result?userId=7&voteId=3" gives INTENT_URL "…/vote_result" and POST_DATA
     * "userId=7&voteId=3".
     */
    public static void startWebVote(Context context, String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.setClass(context, WebVoteActivity.class);
            int index = url.indexOf("?");
            if (index == -1) {
                intent.putExtra("INTENT_URL", url);
            } else {
                //post，用户userId和token
                intent.putExtra("INTENT_URL", url.substring(0, index));
                intent.putExtra("POST_DATA", url.substring(index + 1, url.length()));
            }
            intent.putExtra("TITLE", title);
            context.startActivity(intent);
        }
    }

    /**
     * The page passes user ids separated by ';', which become the picker's preselection; "a;b"
     * gives ["a","b"], and an empty string gives [""]. Request code 1 routes the result to the
     * first branch of onActivityResult.
     */
    private void chooseUsers(String users) {
        String[] pre_list = users.split(";");
        Intent intent = new Intent();
        intent.putExtra("pre_list", pre_list);
        intent.setClassName(getPackageName(), "cn.norvavio.work.contact.SelectActivity");
        startActivityForResult(intent, 1);
    }

    /**
     * When the page has said it cannot go back, the back action is handed to the page's goBack()
     * and the activity stays open.
     */
    private void handleBack() {
        if (!canGoBack) {
            webView.loadUrl("javascript:goBack()");
        } else {
            finish();
        }
    }

    @Override
    protected void onLoadFailed() {
        super.onLoadFailed();
        // After a failed load the page may not be able to handle goBack(), so back is set to close
        // the activity again.
        canGoBack = true;
    }
    
    @Override
    public void finish() {
        currentVoteId = "";
        super.finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selected ids are the map's keys, joined with ';' and no trailing separator; keys u1
        // and u2 give "u1;u2". The join follows the HashMap's iteration order, which is not
        // defined.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            @SuppressWarnings("unchecked")
            HashMap<String, ?> entities = (HashMap<String, ?>) data.getSerializableExtra("selected_entities");
            Iterator<? extends Map.Entry<String, ?>> iterator = entities.entrySet().iterator();
            StringBuilder userList = new StringBuilder();
            while (iterator.hasNext()) {
                if (userList.length() > 0) {
                    userList.append(";");
                }
                Map.Entry<String, ?> entry = iterator.next();
                userList.append(entry.getKey());
            }
            webView.loadUrl("javascript:setUserList('"+userList.toString()+"')");
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            // Request code 1001 is the deadline picker started by onTimeSelected. A missing extra
            // reads as 0. The page receives the time as "yyyy-MM-dd HH:mm", which differs from the
            // dotted format used in the list.
            long time = data.getLongExtra("cn.norvavio.work.select.date", 0);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String timeText = sdf.format(calendar.getTime());
            webView.loadUrl("javascript:setTime('"+timeText+"')");
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These methods are called on the WebView's bridge thread. Only onTitleChanged posts its
        // work to the UI thread.
        WebVoteCallback callback = new WebVoteCallback() {
            @Override
            public void onVoteDeleted(final String result) {
                // The receipt id is only set when the vote was opened from the chat; when it is
                // empty, the delete still closes the page but nothing is reported.
                if(!TextUtils.isEmpty(currentVoteId)) {
                    IMManager.getInstance().getMessageProcessor().loadAckDetails(1, currentVoteId, 3, null);
                }
                finish();
            }
            @Override
            public void onVoteCommitted() {
                if(!TextUtils.isEmpty(currentVoteId)) {
                    IMManager.getInstance().getMessageProcessor().loadAckDetails(2, currentVoteId, 3, null);
                }
            }
            @Override
            public void onVoteAdded(String json) {
                // The page sends the created vote as JSON. Its id and subject are returned to
                // whichever activity started this one for a result, and then this activity closes.
                Vote vote = GsonUtil.getExposeGson().fromJson(json, Vote.class);
                Intent intent = new Intent();
                intent.putExtra("cn.norvavio.work.vote.voteId", vote.getVoteId());
                intent.putExtra("cn.norvavio.work.vote.subject", vote.getSubject());
                setResult(RESULT_OK, intent);
                finish();
            } 
            @Override
            public void onUsersSelected(String users) {
                chooseUsers(users);
            }
            @Override
            public void onTitleChanged(final String title) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setTitleText(title);
                    }
                });
            }
            @Override
            public void onCloseRequested() {
                finish();
            }
            @Override
            public void onCanGoBackChanged(boolean canGoBack) {
                WebVoteActivity.this.canGoBack = canGoBack;
            }
            @Override
            public void onTimeSelected(long defaultTime) {
                Intent intent = new Intent(WebVoteActivity.this, ReminderDateActivity.class);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(defaultTime);
                // The default time is passed as a Calendar in the extra; request code 1001 must
                // match the branch in onActivityResult.
                intent.putExtra("cn.norvavio.work.default.date", calendar);
                intent.putExtra("cn.norvavio.work.appmarket.reminder.title", WebVoteActivity.this.getResources().getString(
                        R.string.market_vote_deadline_title));
                startActivityForResult(intent, 1001);
            }
        };
        // The page calls these methods through the JavaScript name "Vote", for example
        // Vote.setTitle(...).
        webView.addJavascriptInterface(new VoteJsBridge(callback), "Vote");
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of BACK is consumed and handled, so each press runs handleBack
                // once; all other keys return false and reach the WebView.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBack();
                    return true;
                }
                return false;
            }
        });
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

}
