/*
 * Base layout for a receipt detail screen. It inflates its content into itself, adds a sender
 * header above the receiver list and, on bind, shows either a not-exist message or the sender
 * details, status counts and receivers. Subclasses supply the tab labels, the summary line and the
 * button styling through four abstract hooks, which showContent and the show-button methods call.
 * The button methods work on views found in the constructor, so they can run before or after bind.
 */
package cn.norvavio.work.echat.receipt;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.image.AssembleImageView;
import cn.norvavio.work.base.contacts.common.widgets.image.ImageKey;
import cn.norvavio.work.echat.DebugFlags;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.ui.ReceiptListAdapter;
import cn.norvavio.work.impub.message.MessageTypes;
import cn.norvavio.work.impub.utils.TimeUtils;
import cn.norvavio.work.impub.network.bean.AckBean;
import cn.norvavio.work.impub.network.bean.AckUserBean;

import io.rong.imlib.model.UserInfo;

import java.util.List;

public abstract class ReceiptView extends LinearLayout {

    /**
     * The tag is null when debug flags are off, and countCheckStates still passes it to Log.d.
     */
    private static final String LOG_TAG = DebugFlags.DEBUG ? ReceiptView.class.getSimpleName() : null;

    protected ReceiptListAdapter adapter;
    protected Context context;
    protected ListView detailList;

    /**
     * These counts are reset and recomputed by countCheckStates on each successful bind.
     */
    protected int answeredCount;
    protected int pendingCount;
    protected int refusedCount;

    protected TextView deletedText;

    protected AckBean ackBean;
    protected List<AckUserBean> ackUsers;
    protected UserInfo userInfo;
    protected View rootView;

    protected View contentLayout;
    protected View operationLayout;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected View buttonDivider;

    protected abstract void initTabTitles();

    protected abstract void setCheckStateText(TextView checkStateText, int answeredCount,
            int refusedCount, int pendingCount);

    protected abstract void updatePositiveButton(TextView positiveButton, boolean needEnable, boolean isDeleted);

    protected abstract void updateNegativeButton(TextView negativeButton, boolean needEnable, boolean isDeleted);

    public ReceiptView(Context context) {
        super(context);

        this.context = context;
        // Inflating with this as the root attaches the layout to this view, so rootView is this
        // view itself.
        rootView = LayoutInflater.from(context).inflate(
                R.layout.echat_receipt_content_layout, this);
        // Runs after inflation because it looks up the child views that inflation created.
        initViews();
    }


    private void initViews() {
        contentLayout = findViewById(R.id.receipt_layout);
        operationLayout = findViewById(R.id.receipt_opr_layout);
        positiveButton = (TextView) findViewById(R.id.receipt_opr_positive);
        negativeButton = (TextView) findViewById(R.id.receipt_opr_negative);
        buttonDivider = findViewById(R.id.echat_receipt_button_divider);

        detailList = (ListView) findViewById(R.id.receipt_detail_view);

        // The header is inflated without a parent and added before setAdapter; on older platform
        // versions ListView rejects addHeaderView once an adapter is set. The header's views are
        // later found through detailList.
        View headerView = LayoutInflater
                .from(context)
                .inflate(R.layout.echat_receipt_layout_header,
                        null);
        detailList.addHeaderView(headerView);
        adapter = new ReceiptListAdapter();
        detailList.setAdapter(adapter);

        deletedText = (TextView) findViewById(R.id.receipt_has_delete);
    }

    /**
     * Hides only the content area; the operation buttons keep whatever state the show-button
     * methods gave them. The message names the receipt's type, using the string resource that
     * MessageTypes maps from ackBean's type.
     */
    private void showNotExist() {
        contentLayout.setVisibility(GONE);
        String format = context.getString(R.string.echat_receipt_not_exist);
        String message = String.format(format, context.getString(MessageTypes.getMessageTypeRes(ackBean.getType())));
        deletedText.setText(message);
        deletedText.setVisibility(VISIBLE);
    }

    /**
     * set button click listener
     */
    public ReceiptView setPositiveClickListener(DebouncedClickListener listener) {
        positiveButton.setOnClickListener(listener);
        return this;
    }

    /**
     * set button click listener
     */
    public ReceiptView setNegativeClickListener(DebouncedClickListener listener) {
        negativeButton.setOnClickListener(listener);
        return this;
    }

    public void bind(AckBean receipt, UserInfo user, List<AckUserBean> receiverList) {
        ackBean = receipt;
        userInfo = user;
        ackUsers = receiverList;

        // receipt must be non-null. An invalid receipt shows the not-exist message and skips
        // counting and list binding, so user and receiverList are only read for valid ones.
        if (!ackBean.isValidACKMessage()) {
            showNotExist();
        } else {
            showContent();
        }
    }

    /**
     * @param visible  whether to show the positive button
     */
    public void showPositiveButton(boolean visible, boolean needEnable) {
        showPositiveButton(visible, needEnable, false);
    }

    /**
     * @param visible  whether to show the positive button
     */
    public void showPositiveButton(boolean visible, boolean needEnable, boolean isDeleted) {
        // When visible, the subclass decides the button's visibility, text and enabled state; when
        // hidden, the base class hides it directly.
        if (visible) {
            updatePositiveButton(positiveButton, needEnable, isDeleted);
        } else {
            positiveButton.setVisibility(GONE);
        }
        // The divider is hidden after every call, whether the button was shown or hidden.
        hideButtonDivider();
    }

    /**
     * @param visible  whether to show the negative button
     */
    public void showNegativeButton(boolean visible, boolean needEnable, boolean isDeleted) {
        if (visible) {
            updateNegativeButton(negativeButton, needEnable, isDeleted);
        } else {
            negativeButton.setVisibility(GONE);
        }
        hideButtonDivider();
    }

    /**
     * @param visible  whether to show the negative button
     */
    public void showNegativeButton(boolean visible, boolean needEnable) {
        showNegativeButton(visible, needEnable, false);
    }

    protected void hideButtonDivider() {
        buttonDivider.setVisibility(GONE);
    }

    /**
     * Order matters here: the tab labels are set on the adapter before the receivers arrive, and
     * the summary is computed from the same list the adapter then displays.
     */
    protected void showContent() {
        contentLayout.setVisibility(VISIBLE);
        initTabTitles();
        bindSenderInfo();
        countCheckStates();
        adapter.setReceivers(ackUsers);
    }

    protected void bindSenderInfo() {
        AssembleImageView portrait = (AssembleImageView) detailList
                .findViewById(R.id.receipt_sender_portrait);
        TextView name = (TextView) detailList
                .findViewById(R.id.receipt_sender_name);
        TextView time = (TextView) detailList
                .findViewById(R.id.receipt_sender_time);
        TextView content = (TextView) detailList.findViewById(R.id.receipt_content);

        // userInfo must be non-null here; the sender header reads its portrait URI and name.
        portrait.setResource(new ImageKey(userInfo.getPortraitUri()));
        name.setText(userInfo.getName());


        String todayStr = context.getString(R.string.echat_today);
        String yesterdayStr = context.getString(R.string.echat_yesterday);
        // The send time is formatted with the localized "today" and "yesterday" words passed in,
        // which TimeUtils can use in place of a full date.
        String formattedTime = TimeUtils.formatTime(ackBean.getSendTime(), todayStr, yesterdayStr);

        time.setText(formattedTime);
        content.setText(ackBean.getContent());
    }

    /**
     * Each receiver is counted once: answered wins over refused, and anything else is pending.
     * Example: one answered, one refused and one with neither flag gives 1, 1 and 1. The counts go
     * to setCheckStateText in the order answered, refused, pending.
     */
    protected void countCheckStates() {
        answeredCount = 0;
        pendingCount = 0;
        refusedCount = 0;

        for (int i = 0; i < ackUsers.size(); i++) {
            AckUserBean item = ackUsers.get(i);
            Log.d(LOG_TAG, item.toString());
            if (item.isAnswered()) {
                answeredCount += 1;
            } else if (item.isRefuseed()) {
                refusedCount += 1;
            } else {
                pendingCount += 1;
            }
        }

        setCheckStateText((TextView) detailList
                        .findViewById(R.id.receipt_check_state_title),
                answeredCount, refusedCount, pendingCount);
    }
}
