package cn.norvavio.work.appmarket.service;

import android.content.Context;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.reminder.ReminderManager;
import cn.norvavio.work.appmarket.vote.WebVoteActivity;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.upload.UploadService;

/**
 * What the chat hands the app market (Uploader): the text and time of a receipt's reminder or
 * meeting go up to the user's reminders (app type 1, an app reminder; 2, a meeting), and a vote
 * notice opens the vote.
 */
public class AppMarketUploadService implements UploadService {

    @Override
    public void upload(String content, long time, UploadCallback callback) {
        upload(content, time, 0, 1, callback);
    }

    @Override
    public void upload(String content, long time, int type, int appType, UploadCallback callback) {
        ReminderManager.getInstance().getDataStore().addReminder(content, time, time, type, appType, null);
    }

    /** Opens the vote's page for choosing. */
    @Override
    public void upload(Context ctx, String voteId, String receiptId) {
        Session session = SessionStorage.getSession();
        WebVoteActivity.currentVoteId = receiptId;
        WebVoteActivity.startWebVote(ctx, WebVoteActivity.chooseUrl + "?userId=" + session.userid + "&voteId=" + voteId
                + "&token=" + session.token, ctx.getString(R.string.market_vote_title_result));
    }
}
