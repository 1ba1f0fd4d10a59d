/*
 * Shows the chain of quoted messages behind one reference message, which arrives as the "message"
 * intent extra. onCreate puts that message in the list, then getReferenceMessages follows each
 * quote's parent uid backwards, inserting every parent it finds at index 0 so the oldest quote
 * ends up first. mCurMessage is the shared cursor: it holds the last message the walk reached, and
 * each pull-to-refresh resumes from it. When a parent is not stored locally, ReferenceLoadTask
 * pages older history from local storage and the server on a background thread, then retries the
 * lookup on the UI thread. Bus events update read states and sender info on the listed rows.
 */
package cn.norvavio.work.echat.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.addressbook.model.network.result.TeamResult;
import cn.norvavio.work.base.contacts.addressbook.team.TeamInfoData;
import cn.norvavio.work.base.contacts.addressbook.team.api.ApiCallback;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.WatermarkDrawable;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.DebugFlags;
import cn.norvavio.work.echat.widgets.AutoRefreshListView;
import cn.norvavio.work.echat.widgets.EchatToolbarExt;
import cn.norvavio.work.echat.widgets.list.EChatMessageAdapter;
import cn.norvavio.work.impub.BaseChatActivity;

import io.rong.common.RLog;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.cache.userinfo.RongUserInfoManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.ReadReceiptUtils;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.common.Objects;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ReferenceMessage;

import java.util.List;

@NeededForReflection
public class EChatReferenceMessagesActivity extends BaseChatActivity implements AbsListView.OnScrollListener {
    /**
     * Upper bound on the parents one call to getReferenceMessages adds, so a long quote chain is
     * revealed ten at a time through pull-to-refresh.
     */
    private static final int DEF_LIST_COUNT = 10;

    /**
     * Null when debug is off; the log calls below still receive it.
     */
    private String TAG = DebugFlags.DEBUG ? EChatReferenceMessagesActivity.class.getSimpleName() : null;
    private EchatToolbarExt mToolbar;
    private AutoRefreshListView mList;
    private MessageListAdapter mAdapter;
    /**
     * Starts as the opened message and is moved along the quote chain by getReferenceMessages. It
     * becomes null once a parent could not be found locally, which makes every later walk return
     * 0.
     */
    private Message mCurMessage;

    /**
     * Walks up to DEF_LIST_COUNT parents from message and returns how many steps it took, counting
     * a step whose parent was missing. Returns 0 for null or for a message that quotes nothing.
     * Callers must call notifyDataSetChanged afterwards.
     */
    private int getReferenceMessages(Message message){
        int count = 0;
        if (message == null || !(message.getContent() instanceof ReferenceMessage)) {
            return count;
        }

        String uid = ((ReferenceMessage)message.getContent()).getRe_parent();

        // Stops after ten steps, or once uid is cleared because the chain ended at a plain message
        // or the parent was missing.
        while (count<DEF_LIST_COUNT&&!TextUtils.isEmpty(uid)){
            Message loacalMessage = RongIMClient.getInstance().getMessageByUid(uid);
            if (loacalMessage != null) {

                if (loacalMessage.getContent() instanceof ReferenceMessage) {
                    uid = ((ReferenceMessage)loacalMessage.getContent()).getRe_parent();
                } else {
                    uid = null;
                }

                // Inserting at index 0 keeps the list oldest-first: for A quoting B quoting C, the
                // list becomes C, B, A.
                mAdapter.add(UIMessage.obtain(loacalMessage), 0);
            } else {
                RLog.e(TAG, "getMessageByUid error! uid = " + uid);
                // Here mCurMessage is the message whose quote named uid, so its content is a
                // ReferenceMessage. History is paged back to the quoted header's date when there
                // is one, otherwise back to that message's own sent time.
                if (mCurMessage != null) {
                    long sentTime = mCurMessage.getSentTime();
                    ReferenceMessage referenceMessage = (ReferenceMessage) mCurMessage.getContent();
                    if(referenceMessage.getCt_head() != null){
                        sentTime = referenceMessage.getCt_head().getDate();
                    }
                    new ReferenceLoadTask(uid, mCurMessage, sentTime).execute(new Void[0]);
                }
                // The background task inserts the parent itself if it arrives, so the walk ends
                // here.
                uid = null;
            }
            // Moves the cursor even when the lookup failed, leaving it null.
            mCurMessage = loacalMessage;
            count ++;
        }

        return count;
    }

    /**
     * Pages older history in so that a missing quoted message can be found, then inserts it on the
     * UI thread. This is a raw AsyncTask: execute must receive a Void array because doInBackground
     * casts its params.
     */
    private class ReferenceLoadTask extends AsyncTask{
        private Message message;
        private String uid;
        /**
         * Oldest sent time the paging has to reach.
         */
        private long sentTime;

        ReferenceLoadTask(String uid, Message message, long sentTime) {
            this.message = message;
            this.uid = uid;
            this.sentTime = sentTime;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadHistory((Void[]) params);
        }

        /**
         * Runs on the background thread and always returns null; the task's result is never read.
         */
        protected String loadHistory(Void... params){
            if(message == null){
                Log.e(TAG, "GetRomoteHistoryMessagesTask has invalid params!");
                return null;
            }
            int lastMsgId = message.getMessageId();
            long date = sentTime;

            // Page back through local history, then continue from the server where it stopped
            date = loadLocalHistoryMessageRecursive(message, lastMsgId, date);

            // Remote paging starts from the sent time where local paging stopped, or from sentTime
            // if local paging never advanced.
            loadRemoteHistoryMessageRecursive(message, date);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Retried here on the UI thread because the fetch may have brought the parent
                    // in; if it is still absent, nothing is added.
                    Message loacalMessage = RongIMClient.getInstance().getMessageByUid(uid);
                    if (loacalMessage != null) {
                        Log.i(TAG, "getMessageByUid !");
                        mAdapter.add(UIMessage.obtain(loacalMessage), 0);
                        // Disabling the transcript mode stops the top insert from jumping the list
                        // to the bottom; selection 1 keeps the row that was first before the
                        // insert in view.
                        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                        mAdapter.notifyDataSetChanged();
                        mList.setSelection(1);
                    }

                }
            });
            return null;
        }

        /**
         * Pages 30 local messages at a time older than lastMsgId, recursing from the last message
         * of each page while that message is not older than sentTime. Returns that message's sent
         * time, or the passed date if the first page was empty or already older.
         */
        private long loadLocalHistoryMessageRecursive(Message message, int lastMsgId, long date) {
            List<Message> messages = RongIM.getInstance().getHistoryMessages(message.getConversationType(), message.getTargetId(), lastMsgId, 30);
            if (messages != null && messages.size() > 0) {
                Message lastMessage = messages.get(messages.size() - 1);
                if(lastMessage.getSentTime() >= sentTime){
                    date = lastMessage.getSentTime();
                    lastMsgId = lastMessage.getMessageId();

                    return loadLocalHistoryMessageRecursive(message, lastMsgId, date);
                }
            }
            return date;
        }

        /**
         * Same paging against the server at 10 messages per request, each request starting from
         * the previous page's last sent time; only that last sent time is read from each page.
         */
        private void loadRemoteHistoryMessageRecursive(Message message, long date) {
            List<Message> messages;
            messages = RongIM.getInstance().getRemoteHistoryMessages(message.getConversationType(), message.getTargetId(), date, 10);
            if (messages != null && messages.size() > 0) {
                Message lastMessage = messages.get(messages.size() - 1);
                if(lastMessage.getSentTime() >= sentTime){
                    date = lastMessage.getSentTime();

                    loadRemoteHistoryMessageRecursive(message, date);
                }
            }
        }
    }

    /**
     * Shows the opened message, then its first batch of quoted parents above it, and scrolls to
     * the bottom so the opened message is in view.
     */
    private void initData(){
        mAdapter.add(UIMessage.obtain(mCurMessage), 0);
        getReferenceMessages(mCurMessage);
        mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        mAdapter.notifyDataSetChanged();
        mList.setSelection(mList.getCount());
    }

    /**
     * The title comes from the contact name for private chats or the team name for groups; other
     * conversation types, missing info or a null message leave it unset.
     */
    private void initView(){
        mToolbar = (EchatToolbarExt) findViewById(R.id.echat_rms_toolbar);
        setSupportActionBar(mToolbar);
        if(mCurMessage != null){
            Conversation.ConversationType type = mCurMessage.getConversationType();
            if(Conversation.ConversationType.PRIVATE.equals(type)){
                UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(mCurMessage.getTargetId());
                if(userInfo != null){
                    getSupportActionBar().setTitle(userInfo.getName());
                }
            } else if(Conversation.ConversationType.GROUP.equals(type)){
               TeamInfoData.getInstance().loadTeamInfo(mCurMessage.getTargetId(), new ApiCallback<TeamResult>() {
                   @Override
                   public void onSuccess(TeamResult teamResult) {
                       if(teamResult != null && teamResult.getTeam()!=null){
                           int memberCount = teamResult.getTeam().getMemberCount();
                           // A count of 0 or less shows only the name; otherwise a count of 12
                           // gives "name(12)".
                           if (memberCount <= 0) {
                               EChatReferenceMessagesActivity.this.getSupportActionBar()
                                       .setTitle(teamResult.getTeam().getName());
                           } else {
                               EChatReferenceMessagesActivity.this.getSupportActionBar()
                                       .setTitle(teamResult.getTeam().getName() + "(" + memberCount
                                               + ")");
                           }
                       }
                   }

                   @Override
                   public void onError(String s) {

                   }
               });
            }
        }

        mToolbar.hideSubTitle();
        mToolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                EChatReferenceMessagesActivity.this.finish();
            }
        });

        mList = (AutoRefreshListView) findViewById(R.id.echat_rms_list);
        mList.setAdapter(mAdapter);
        // Pulling at the top loads the next batch of parents, starting from the cursor.
        mList.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onStartRefresh() {
                mList.beginRefresh(AutoRefreshListView.Mode.START);
                int localCount = getReferenceMessages(mCurMessage);
                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                mAdapter.notifyDataSetChanged();
                // Selection is moved past the newly inserted rows, so 3 new rows give selection 4
                // and the view stays near where the user was.
                mList.setSelection(localCount + 1);
                // localCount is 0 when the chain has ended or the cursor is null, which also
                // triggers the no-more-history toast.
                mList.onLoadComplete(localCount, localCount, false);
                if (localCount == 0) {
                    ToastUtil.showToastResWithDuration(EChatReferenceMessagesActivity.this,
                            io.rong.imkit.R.string.rc_no_more_history_message, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onEndRefresh() {

            }
        });
        mList.addOnScrollListener(this);
    }

    /**
     * Sizes the watermark to the whole display and draws it over the normal chat background color.
     */
    private void setWaterBackground(View viewById) {
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        WatermarkDrawable bd = new WatermarkDrawable(width, height, this.getResources().getColor(
                R.color.echat_rc_normal_bg));
        viewById.setBackgroundDrawable(bd);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurMessage = getIntent().getParcelableExtra("message");
        setContentView(R.layout.echat_referencemessages);
        mAdapter = new EChatMessageAdapter(this);
        mAdapter.setIsPubServiceMode(false);
        RongContext.getInstance().setIsBriefMode(true);
        initView();
        initData();
        // Registered after setup, so handlers see mList and mAdapter already built; onDestroy
        // undoes both this and brief mode.
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RongContext.getInstance().getEventBus().unregister(this);
        RongContext.getInstance().setIsBriefMode(false);
    }

    /**
     * Marks this list's sent messages as read when a receipt for this conversation arrives.
     */
    public void onEventMainThread(Event.ReadReceiptEvent event) {
        Message message = event.getMessage();
        if (!RongContext.getInstance().isReadReceiptConversationType(message.getConversationType())) {
            return;
        }

        // Only receipts received in the cursor message's conversation count; while the cursor is
        // null, every receipt is ignored.
        if (null == mCurMessage
                || !TextUtils.equals(mCurMessage.getTargetId(), message.getTargetId())
                || !Objects.equals(mCurMessage.getConversationType(), message.getConversationType())
                || !Objects.equals(Message.MessageDirection.RECEIVE, message.getMessageDirection())) {
            return;
        }

        long messageSentTime = ReadReceiptUtils.getReadReceiptMsgSentTIme(event);
        final int N = mAdapter.getCount();

        // 匹配刷新每条自己发出的消息的数据发送状态，将小于等于回执消息时间的已显示的消息的状态都改为已读
        for (int i = 0; i < N; i++) {
            UIMessage item = mAdapter.getItem(i);
            if (Message.MessageDirection.SEND.equals(item.getMessageDirection())
                    && !Message.SentStatus.READ.equals(item.getSentStatus())) {

                // Everything sent at or before the receipt time counts as read: a receipt at 1000
                // marks an item sent at 900 but not one sent at 1100.
                if (messageSentTime >= item.getSentTime()) {
                    item.setSentStatus(Message.SentStatus.READ);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Refreshes sender info only for rows on screen, rebinding each matched row in place instead
     * of redrawing the whole list.
     */
    public void onEventMainThread(UserInfo info) {

        Log.i(TAG, "update userinfo" + info.toString());

        if (mList != null) {
            // Turns list positions into adapter positions by subtracting the header rows.
            int start = mList.getFirstVisiblePosition() - mList.getHeaderViewsCount();
            int end = mList.getLastVisiblePosition() - mList.getHeaderViewsCount();
            for (int i = start; i <= end && i >= 0 && i < mAdapter.getCount(); i++) {
                UIMessage message = mAdapter.getItem(i);
                // Rows with no sender id also take the new info.
                if (message != null && (TextUtils.isEmpty(message.getSenderUserId()) || info.getUserId().equals(message.getSenderUserId()))) {
                    message.setUserInfo(info);
                    // Child index is counted from the first visible row: with first visible
                    // position 5 and one header, adapter item 4 is child 0.
                    mAdapter.getView(i, mList.getChildAt(i - mList.getFirstVisiblePosition() + mList.getHeaderViewsCount()), mList);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once scrolling stops, auto-scroll to new rows is on only when at most two rows lie past
        // the last visible one: with 20 rows and last visible 17, 3 remain, so normal mode keeps
        // the position.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int lastItemSequence = mList.getLastVisiblePosition();
            if(mList.getCount()-lastItemSequence>2){
                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            } else {
                mList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The watermark is rebuilt and set again on every focus change, whether focus is gained or
        // lost.
        setWaterBackground(mList);
    }
}
