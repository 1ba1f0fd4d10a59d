/*
 * Keeps a vote manager for the signed-in session, fetches that user's votes on a background task
 * and hands the sorted list to registered listeners. refresh starts a VoteRefreshTask. Its
 * loadVotes runs the VoteQuery on a worker thread. Then deliverVotes runs on the main thread,
 * calls every listener and turns the list into a stored message plus a system notification.
 * Listeners and the task reference live on the instance, so they belong to one session.
 */
package cn.norvavio.work.appmarket.vote.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.vote.VoteListActivity;
import cn.norvavio.work.appmarket.vote.model.UserVote;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.data.Session;
import cn.norvavio.work.base.datastorage.SessionStorage;
import cn.norvavio.work.base.datastorage.common.message.DaoFactory;
import cn.norvavio.work.base.datastorage.common.message.MessageDao;
import cn.norvavio.work.base.eventcenter.EventBus2;
import cn.norvavio.work.base.eventcenter.EventName;
import cn.norvavio.work.base.http.DefaultResponseCallback;
import cn.norvavio.work.base.message.Message2;
import cn.norvavio.work.base.message.MessageNotifier;
import cn.norvavio.work.base.GsonUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class VoteManager {
    private static VoteManager instance;
    private VoteQuery voteQuery;
    private List<VoteUpdateListener> listeners = new ArrayList<VoteUpdateListener>();
    private VoteRefreshTask refreshTask;

    private VoteManager(String userId, String token) {
        voteQuery = new VoteQuery(userId, token);
    }

    /**
     * Returns null when no session is stored. The instance is reused only if both userId and token
     * match the session, so a new token for the same user yields a new manager with an empty
     * listener list. The method is synchronized so two callers cannot build two managers.
     */
    public static final synchronized VoteManager getInstance() {
        VoteManager voteManager = null;
        Session session = SessionStorage.getSession();
        if (session != null) {
            if (instance != null) {
                if (!(instance.voteQuery.userId.equals(session.userid) && instance.voteQuery.token.equals(session.token))) {
                    instance = null;
                }
            }

            if (instance == null) {
                instance = new VoteManager(session.userid, session.token);
            }
            voteManager = instance;
        }
        return voteManager;
    }

    /**
     * Counts the votes the user can still cast and takes the largest createTime as the timestamp:
     * for votes created at 5, 9 and 7, two of them open and not yet voted, notifyTime is 9 and
     * votePendingSize is 2. A null list returns early, but an empty one still saves a message with
     * count 0 and timestamp 0 and cancels the notification.
     */
    private void showVoteNotification(List<UserVote> voteList) {
        if (null == voteList) return;
        int votePendingSize = 0;
        long notifyTime = 0;
        for (UserVote userVote : voteList) {
            if (userVote.getVote().getCreateTime() > notifyTime) {
                notifyTime = userVote.getVote().getCreateTime();
            }
            if (userVote.canVote()) {
                votePendingSize++;
            }
        }

        Message2 msg = new Message2();
        Context context = BaseApplication.getInstance();
        String bodyText = String.format(context.getString(R.string.market_vote_notify_update_body), votePendingSize);
        msg.setTag(bodyText);
        msg.setType(votePendingSize);
        msg.setExt("2cMGP3GVcv9jGmYlVUJuug");
        msg.setTimestamp(notifyTime);

        // Failures while storing or notifying are caught and printed so they do not escape
        // onPostExecute. With no DaoFactory nothing is saved or shown.
        try {
            DaoFactory factory = DaoFactory.getInstance();
            if (factory != null) {
                MessageDao dao = (MessageDao) factory.getDao("MESSAGE_DAO");
                dao.saveMessage(msg);
                EventBus2.getInstance().sendEvent(EventName.MESSAGE_UPDATE);
                // The same id 8 is used to show and to cancel, so a later refresh with nothing
                // pending clears the earlier notification.
                if (votePendingSize > 0) {
                    MessageNotifier.getInstance().showNotification(8,
                            new Intent(BaseApplication.getInstance(), VoteListActivity.class),
                            BaseApplication.getInstance().getString(R.string.market_inner_app_vote), bodyText,
                            votePendingSize);

                } else {
                    MessageNotifier.getInstance().cancel(8);
                }
            }
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    public interface VoteUpdateListener {
        void onVotesLoaded(List<UserVote> voteList);

        void onRefreshFinished();
    }

    private class VoteRefreshTask extends AsyncTask<Void, Void, List<UserVote>> {
        @Override
        protected List<UserVote> doInBackground(Void... params) {
            return loadVotes(params);
        }

        // Open votes get a large time offset so they sort before closed ones; newest first within each group.
        Comparator<UserVote> comparator = new Comparator<UserVote>() {
            // A larger adjusted time sorts first. With now (half the current millis) at 800, an
            // open vote created at 100 scores 900 and a closed one created at 200 scores 200, so
            // compare returns -1 and the open vote comes first.
            private int compareVotes(UserVote o1, UserVote o2) {
                long now = System.currentTimeMillis() / 2;
                long o1Time = o1.getVote().getCreateTime() +
                        (o1.getVote().getClosed() ? 0 : now);
                long o2Time = o2.getVote().getCreateTime() +
                        (o2.getVote().getClosed() ? 0 : now);
                return o1Time < o2Time ? 1 : (o1Time == o2Time ? 0 : -1);
            }

            @Override
            public int compare(UserVote lhs, UserVote rhs) {
                return compareVotes(lhs, rhs);
            }
        };

        @Override
        protected void onPostExecute(List<UserVote> voteList) {
            deliverVotes(voteList);
        }

        private Runnable callback;

        public VoteRefreshTask(Runnable callback) {
            this.callback = callback;
        }

        /**
         * Votes reach the returned list only inside onSuccess, parsed from the response's
         * userVotes field and then sorted. If there is no session, or onSuccess has not run by the
         * time query returns, the list is empty.
         */
        protected List<UserVote> loadVotes(Void... params) {
            final List<UserVote> votes = new ArrayList<UserVote>();
            if (SessionStorage.getSession() != null) {
                voteQuery.query(new DefaultResponseCallback() {
                    @Override
                    public void onServerError(int i, String s) {
                        super.onServerError(i, s);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        List<UserVote> userVotes = GsonUtil.fromJsonList(
                                response.optString("userVotes", ""),
                                new TypeToken<ArrayList<UserVote>>() {
                                });
                        Collections.sort(userVotes, comparator);
                        votes.addAll(userVotes);
                    }
                });

            }
            return votes;
        }

        /**
         * Listeners are called in registration order, each getting the list and then the finished
         * signal. The notification follows once all of them have run.
         */
        protected void deliverVotes(final List<UserVote> voteList) {
            for (VoteUpdateListener listener : listeners) {
                listener.onVotesLoaded(voteList);
                listener.onRefreshFinished();
            }

            showVoteNotification(voteList);
        }
    }

    /**
     * A listener equal to one already added is ignored, so none is called twice per refresh.
     */
    public void addListener(VoteUpdateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * A call made while a task is RUNNING is dropped along with its callback; only a missing or
     * finished task lets a new one start.
     */
    public void refresh(Runnable callback) {
        if (refreshTask == null ||
                refreshTask.getStatus() != AsyncTask.Status.RUNNING) {
            refreshTask = new VoteRefreshTask(callback);
            refreshTask.execute();
        }
    }

    public void removeListener(VoteUpdateListener listener) {
        listeners.remove(listener);
    }
}
