/*
 * Shows one receipt-style message in detail and lets the current user act on it. onCreate reads
 * the receipt id, sender and type from the intent, queues a fetch of the receipt and adds a
 * receipt view chosen by type. When the fetch succeeds, the progress bar is hidden, the view is
 * bound and, for a valid receipt, its buttons are wired by role. The sender can abort, which
 * deletes the receipt on the server and then sends a group notice. A recipient replies with action
 * 2 or 4, which posts the state, sends a notice, reloads the receipt and may upload the content.
 * ackBean and ackUsers are filled only by a successful fetch, and every action path reads them.
 */
package cn.norvavio.work.echat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.dataloader.IResponseCtrl;
import cn.norvavio.work.base.contacts.dataloader.RequestLoader2;
import cn.norvavio.work.base.contacts.session.SessionHolder;
import cn.norvavio.work.base.upload.Uploader;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.echat.message.ReceiptNotifyMessage;
import cn.norvavio.work.echat.receipt.CheckReceiptView;
import cn.norvavio.work.echat.receipt.JoinReceiptView;
import cn.norvavio.work.echat.receipt.ReceiptView;
import cn.norvavio.work.echat.widgets.EchatToolbar;
import cn.norvavio.work.echat.widgets.provider.messages.ReceiptNotifyMessageProvider;
import cn.norvavio.work.impub.BaseChatActivity;
import cn.norvavio.work.impub.message.MessageTypes;
import cn.norvavio.work.impub.network.bean.AckBean;
import cn.norvavio.work.impub.network.bean.AckUserBean;
import cn.norvavio.work.impub.network.request.AckDataHolder;
import cn.norvavio.work.impub.network.request.CounterHolder;
import cn.norvavio.work.impub.network.requests.ACKMessageOptRequest;
import cn.norvavio.work.impub.network.requests.AckUserStateRequest;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.List;

public class EReceiptActivty extends BaseChatActivity {

    /**
     * The tag is only set when debug flags are on; otherwise Log calls in this class get a null
     * tag.
     */
    private String tag = DebugFlags.DEBUG ? EReceiptActivty.class.getSimpleName() : null;

    private EchatToolbar toolbar;

    private String receiptId;
    private int receiptType;
    private UserInfo sender;
    private boolean isSender;//是否是消息的发送者
    /**
     * Recipient list from the last successful fetch; updateActionButtons, sendReceiptNotify and
     * sendAbortNotify all read it.
     */
    private List<AckUserBean> ackUsers;
    /**
     * The receipt from the last successful fetch; it stays null until then, and submit, abort,
     * notify and tip code all dereference it.
     */
    private AckBean ackBean;
    private ReceiptView receiptView;
    private ViewGroup contentLayout;
    private View progressBar;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the one
     * running onCreate, so refreshRunnable runs there too.
     */
    private Handler handler = new Handler();
    // Re-posts itself every second until the receipt has loaded
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable does nothing but reschedule itself; the loop only stops when
            // hideProgress or onDestroy removes it from the handler.
            scheduleRefresh();
        }
    };

    @Override
    protected String getRequestTag() {
        // Every request this activity issues carries its hash code as a tag, so each instance has
        // its own request tag.
        return hashCode() + "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // These intent extras supply the receipt id to fetch, the sending user as a parcelable
        // UserInfo, and the type that selects the view (0 if absent).
        receiptId = intent.getStringExtra("receipt_id");
        sender = intent.getParcelableExtra("receipt_sender");
        receiptType = intent.getIntExtra("receipt_type", 0);
        // Compares the logged-in user's id with the sender's id. updateActionButtons uses the
        // result to choose between the abort action and the reply buttons. The sender extra must
        // be present here.
        isSender = SessionHolder.getUserId().equals(sender.getUserId());
        // The fetch is queued before the layout is inflated. Its callback uses receiptView and
        // progressBar, which initViews assigns later in this same onCreate.
        loadAckMessage(receiptId);
        setContentView(R.layout.echat_receipt_layout);
        initViews();
        // Starts the one-second self-reposting loop that hideProgress ends on the first successful
        // load.
        handler.postDelayed(refreshRunnable, 1000);
    }

    private void initViews() {
        initToolbar();
        contentLayout = (ViewGroup) findViewById(R.id.receipt_content_layout);
        progressBar = findViewById(R.id.circle_progressBar);
        addReceiptView(receiptType);
    }

    /**
     * Types 0 and 1 both get a JoinReceiptView and type 2 gets a CheckReceiptView; the chosen view
     * is then appended to the content container.
     */
    private void addReceiptView(int type) {
        switch (type) {
            case 0:
                receiptView = new JoinReceiptView(this);
                break;
            case 1:
                receiptView = new JoinReceiptView(this);
                break;
            case 2:
                receiptView = new CheckReceiptView(this);
                break;
            default:
                break;
        }
        contentLayout.addView(receiptView);
    }

    /**
     * Fetches the receipt and its recipients. Only a result that is both ok and has data updates
     * state. Any other result leaves the progress bar visible and the refresh loop running. On
     * success the view is always bound, but buttons are wired only when the receipt reports itself
     * valid.
     */
    private void loadAckMessage(String ackId) {
        ACKMessageOptRequest request = ACKMessageOptRequest.fetchAck(ackId);
        request.setTag(getRequestTag());
        request.addResultCallback(new IResponseCtrl.ResultCallback<AckDataHolder>() {
            @Override
            public void onResult(AckDataHolder result) {
                if (result.isOk() && result.hasData()) {
                    ackBean = result.getAckBean();
                    ackUsers = result.getAckUsers();
                    Log.d(tag, ackBean.toString());
                    hideProgress();
                    receiptView.bind(ackBean, sender, ackUsers);
                    if (ackBean.isValidACKMessage()) {
                        updateActionButtons();
                    }
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Re-arms refreshRunnable one second later; the runnable calls this, which makes the loop.
     */
    private void scheduleRefresh() {
        handler.postDelayed(refreshRunnable, 1000);
    }

    /**
     * Posts this user's reply for the current receipt: action 2 comes from the positive button and
     * 4 from the negative one. On success it notifies the group, fetches the receipt again so the
     * buttons reflect the new state, and shows the type-specific tip.
     */
    private void submitReceipt(int action) {
        AckUserStateRequest updateRequest = new AckUserStateRequest(ackBean.getAckId(), action);
        updateRequest.setTag(getRequestTag());
        updateRequest.addResultCallback(new IResponseCtrl.ResultCallback<CounterHolder>() {
            @Override
            public void onResult(CounterHolder result) {
                if (result.isOk() && result.hasData()) {
                    // The server's extra value becomes the notice's extra field, and its value
                    // field decides which tip and upload showReceiptTip performs.
                    sendReceiptNotify(result.getExtra());
                    loadAckMessage(receiptId);
                    showReceiptTip(result.getValue());
                } else {
                    // On failure both buttons get their second flag back as true, undoing the
                    // false set just before the submit.
                    receiptView.showPositiveButton(true,true);
                    receiptView.showNegativeButton(true,true);
                }
            }
        });
        RequestLoader2.getInstance().addRequest(updateRequest);
    }

    private void hideProgress() {
        // The loop is removed before the spinner is hidden, so it ends on the first successful
        // load.
        handler.removeCallbacks(refreshRunnable);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends a group message of kind 2 to the receipt's chatroom, addressed to every recipient id
     * in ackUsers. Its content joins the sender's name with this user's nickname. The ack number
     * is attached as text; for example, 2 becomes "2".
     */
    private void sendReceiptNotify(int ack) {
        String[] accepts = new String[ackUsers.size()];
        for (int i = 0; i < ackUsers.size(); i++) {
            accepts[i] = ackUsers.get(i).getUserId();
        }
        String content = ReceiptNotifyMessageProvider.joinWithBar(sender.getName(), SessionHolder.getNickname());
        ReceiptNotifyMessage message = ReceiptNotifyMessage.obtain(2, ackBean.getChatroomId(),
                ackBean.getAckId(), SessionHolder.getUserId(),
                ackBean.getUserId(), content, ackBean.getType(), accepts);
        message.setExtra(String.valueOf(ack));
        Message msg = Message.obtain(ackBean.getChatroomId(), Conversation.ConversationType.GROUP, message);
        // Nothing is sent when the IM instance is unavailable. No send callback is passed, so the
        // outcome is not observed here.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().sendMessage(msg, null, null, (IRongCallback.ISendMessageCallback) null);
        }
    }

    /**
     * The title comes from a string resource, and the navigation icon just closes the screen.
     */
    private void initToolbar() {
        toolbar = (EchatToolbar) findViewById(R.id.receipt_toolbar);
        setSupportActionBar(toolbar);
        String name = getResources().getString(R.string.echat_message_detail);
        getSupportActionBar().setTitle(name);
        toolbar.setNavigationOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reacts to the value the server returned for the reply. For type 1, a value of 2 uploads the
     * content with -1L as the time, and the reminder tip is shown for any value. For type 2, the
     * upload with the remind time and the meeting tip both need a value of 2. Example: type 2 with
     * value 4 does nothing. Other types do nothing.
     */
    private void showReceiptTip(int ack) {
        switch (ackBean.getType()) {
            case 1:
                if (ack == 2) {
                    Uploader.upload(ackBean.getContent(), -1L, null);
                }
                ToastUtil.showToastRes(this, R.string.echat_reminder_add_tip);
                break;
            case 2:
                if (ack == 2) {
                    Uploader.uploadDefault(ackBean.getContent(), ackBean.getRemindTime(), null);
                    ToastUtil.showToastRes(this, R.string.echat_meeting_add_tip);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wires the action buttons by role. For the sender, the positive button opens the abort
     * dialog. For a recipient, the code looks up their own entry in ackUsers by user id. Only an
     * entry that is neither answered nor refused gets true second flags and click handlers.
     */
    private void updateActionButtons() {
        if (isSender) {//发送者
            receiptView.setPositiveClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    showAbortDialog();
                }
            });
            receiptView.showPositiveButton(true, true, true);
            receiptView.showNegativeButton(false, false, true);
        } else {//接收者
            //检查本人是否回复过
            AckUserBean me = null;
            String meId = SessionHolder.getUserId();
            // Linear scan; the first entry whose id matches wins.
            for (AckUserBean ackUser : ackUsers) {
                if (meId.equals(ackUser.getUserId())) {
                    me = ackUser;
                    break;
                }
            }
            // Not in the recipient list: both buttons get a false second flag and no listeners.
            if (me == null) {
                receiptView.showPositiveButton(true, false);
                receiptView.showNegativeButton(true, false);
            } else {
                // Answered is tested before refused, so an entry with both flags takes the
                // answered branch.
                if (me.isAnswered()) {
                    receiptView.showPositiveButton(true, false);
                    receiptView.showNegativeButton(false, false);
                } else if (me.isRefuseed()) {
                    receiptView.showPositiveButton(false, false);
                    receiptView.showNegativeButton(true, false);
                } else {
                    receiptView.showPositiveButton(true, true);
                    receiptView.showNegativeButton(true, true);
                    receiptView.setPositiveClickListener(new DebouncedClickListener() {
                        @Override
                        protected void onDebouncedClick(View v) {
                            // The second flag is cleared before the request is queued;
                            // submitReceipt's failure branch sets it back to true.
                            receiptView.showPositiveButton(true,false);
                            receiptView.showNegativeButton(true,false);
                            // Action code 2 is the positive reply.
                            submitReceipt(2);
                        }
                    });
                    receiptView.setNegativeClickListener(new DebouncedClickListener() {
                        @Override
                        protected void onDebouncedClick(View v) {
                            receiptView.showPositiveButton(true,false);
                            receiptView.showNegativeButton(true,false);
                            // Action code 4 is the negative reply.
                            submitReceipt(4);
                        }
                    });
                }
            }
        }
    }

    /**
     * Asks the sender to confirm. The message template is filled with the localized name of the
     * receipt type, and only the positive button goes on to abortReceipt.
     */
    private void showAbortDialog() {
        CustomDialog dialog = new CustomDialog(this);
        String type = getString(MessageTypes.getMessageTypeRes(ackBean.getType()));
        String message = String.format(getString(R.string.echat_receipt_abort_msg_tip), type);
        dialog.setMessage(message);
        dialog.setNegativeButton(R.string.public_cancel, null);
        dialog.setPositiveButton(R.string.abort, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                abortReceipt();
            }
        });
        dialog.show();
    }

    /**
     * Deletes the receipt on the server. Only an ok result leads to the abort notice; any other
     * result is ignored.
     */
    private void abortReceipt() {
        ACKMessageOptRequest request = ACKMessageOptRequest.deleteAck(ackBean);
        request.setTag(getRequestTag());
        request.addResultCallback(new IResponseCtrl.ResultCallback<AckDataHolder>() {
            @Override
            public void onResult(AckDataHolder result) {
                if (result.isOk()) {
                    sendAbortNotify();
                }
            }
        });
        RequestLoader2.getInstance().addRequest(request);
    }

    /**
     * Group notice of kind 1, with the sender's name as content and every recipient id. The screen
     * closes only when the IM reports a successful send. An error is only logged and the screen
     * stays open.
     */
    private void sendAbortNotify() {
        String[] accepts = new String[ackUsers.size()];
        for (int i = 0; i < ackUsers.size(); i++) {
            accepts[i] = ackUsers.get(i).getUserId();
        }
        ReceiptNotifyMessage notifyMessage = ReceiptNotifyMessage.obtain(1, ackBean.getChatroomId(),
                ackBean.getAckId(), SessionHolder.getUserId(),
                ackBean.getUserId(), sender.getName(), ackBean.getType(), accepts);
        Message im = Message.obtain(ackBean.getChatroomId(), Conversation.ConversationType.GROUP, notifyMessage);
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().sendMessage(im, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                    finish();
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Log.d(tag, "delete receipt error : " + errorCode);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Drops any pending refresh so the handler keeps no reference to this destroyed activity
        // through the anonymous runnable.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }
}
