/*
 * Shows the comment thread for one file, with a text box for posting to it, and drives everything
 * through a CommentPostCallback supplied from outside. The fragment asks that callback to load on
 * resume and on refresh. The callback reports back through the overridden methods:
 * onCommentsLoaded hands over the full message list, onLoadingChanged toggles the spinner, and
 * refresh clears the input. setTalkLoader must be called before onResume, which calls the loader
 * without a null check.
 */
package cn.norvavio.cloud.filetalk;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.norvavio.cloud.R;
import cn.norvavio.cloud.callback.CommentCallbacks;
import cn.norvavio.cloud.model.comment.Message;
import cn.norvavio.cloud.widget.SwipeRefreshLoadLayout;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.common.DebouncedClickListener;
import cn.norvavio.work.base.contacts.common.widgets.BaseFragment;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.LengthLimitFilter;
import cn.norvavio.work.base.util.NetworkUtils;
import cn.norvavio.work.yunsdk.model.bean.FileInfo;

import java.util.List;

public class TalkFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, CommentCallbacks.CommentListCallback, MessageAdapter.MessageListener {

    private SwipeRefreshLoadLayout refreshLayout;

    private MessageAdapter messageAdapter;

    private EditText inputView;

    private Button sendButton;

    private FileInfo fileInfo;

    /**
     * Input length cap passed to LengthLimitFilter; reaching it shows a toast.
     */
    private final int maxLength = 255;

    private ListView messageList;

    private CommentCallbacks.CommentPostCallback talkLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle holding a Serializable FileInfo under "file_info"; with no
        // bundle, getArguments returns null and this line throws.
        fileInfo = (FileInfo) getArguments().getSerializable("file_info");
        messageAdapter = new MessageAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_file_talk_frag, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, passing false where onRefresh passes true; the
        // 0 and 999 are the same in both calls.
        talkLoader.onLoaded(false, 0, 999);
    }

    private void bindViews(View view) {
        sendButton = (Button) view.findViewById(R.id.input_view_edit_send_btn);
        inputView = (EditText) view.findViewById(R.id.input_view_edit_view);
        messageList = (ListView) view.findViewById(R.id.cloud_file_msg);
        refreshLayout = (SwipeRefreshLoadLayout) view.findViewById(R.id.cloud_file_swipe_layout);
        // Pull-to-refresh starts disabled, so onRefresh runs only if something enables the layout
        // later.
        refreshLayout.setEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        messageList.setVerticalScrollBarEnabled(false);
        messageList.setDivider(null);
        messageList.setAdapter(messageAdapter);
        messageList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.setOnRefreshListener(this);
        // TRANSCRIPT_MODE_NORMAL scrolls to the last row on a data change only when the last row
        // is already visible, so reading older comments is not interrupted.
        messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send is enabled only while the box holds text, matching the disabled state set
                // below.
                sendButton.setEnabled(!TextUtils.isEmpty(editable.toString()));
            }
        });
        inputView.setFilters(new InputFilter[] { new LengthLimitFilter(maxLength, new LengthLimitFilter.OnLimitListener() {
            @Override
            public void onLimitReached() {
                ToastUtil.showToastRes(getContext(), R.string.cloud_file_talk_much);
            }
        }) });
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(final View view) {
                // Without a connection, the dialog's runnable calls this same handler again, so
                // the network check repeats before anything is sent; with a connection, the typed
                // text goes to talkLoader.onError.
                if (!NetworkUtils.isNetworkConnected(getContext())) {
                    // retry the click after the network dialog
                    DialogUtils.showDialogAndRun(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            onDebouncedClick(view);
                        }
                    });
                } else {
                    talkLoader.onError(inputView.getText().toString());
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        talkLoader.onLoaded(true, 0, 999);
    }

    @Override
    public void onCommentsLoaded(List<Message> comments, boolean needScrollToBottom) {
        // Saves the first visible position and its pixel offset before swapping the data, so
        // restoring both with setSelectionFromTop keeps the same row in view instead of jumping;
        // with no child rows the offset is 0.
        int index = messageList.getFirstVisiblePosition();
        View topChild = messageList.getChildAt(0);
        int top = topChild == null ? 0 : topChild.getTop();
        messageAdapter.updateMessages(comments);
        messageAdapter.notifyDataSetChanged();
        if (!needScrollToBottom) {
            messageList.setSelectionFromTop(index, top);
        } else {
            // Otherwise jumps to the last row of the new list.
            messageList.setSelection(messageList.getAdapter().getCount() - 1);
        }
    }

    @Override
    public void onLoadingChanged(final boolean isLoading) {
        // Runs the change through the view's message queue, which executes on the UI thread.
        postToUi(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(isLoading);
            }
        });
    }

    @Override
    public boolean hasMore() {
        // Reports more to load only while the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public void refresh() {
        postToUi(new Runnable() {
            @Override
            public void run() {
                inputView.getText().clear();
            }
        });
    }

    /**
     * Drops the runnable when the fragment has no view, as before onCreateView or after
     * onDestroyView, so a late callback does not touch released widgets.
     */
    private void postToUi(Runnable r) {
        if (getView() != null) {
            getView().post(r);
        }
    }

    public void setTalkLoader(CommentCallbacks.CommentPostCallback talkLoader) {
        this.talkLoader = talkLoader;
    }
}
