/*
 * Shows a list of message snippets that arrives serialized in the launching intent, under a
 * toolbar titled with the conversation name. onCreate reads the extras, sizes the status bar
 * placeholder and then builds the views, and this order matters because initViews hands the
 * snippet list to the adapter. Tapping a row starts that message's conversation through RongIM
 * and, 400 ms later, posts a jump event carrying the message on the Rong event bus. The activity
 * is registered on that bus from onCreate until onDestroy, and user-info events redraw the rows.
 */
package cn.norvavio.work.echat.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.work.base.NeededForReflection;
import cn.norvavio.work.base.contacts.util.UiThreadExecutor;
import cn.norvavio.work.base.util.StatusBarUtils;
import cn.norvavio.work.echat.BaseActivity;
import cn.norvavio.work.echat.R;
import cn.norvavio.work.echat.adapter.MessageSnippet;
import cn.norvavio.work.echat.adapter.RecordListAdapter;
import cn.norvavio.work.echat.widgets.EchatToolbar;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class EChatRecordsActivity extends BaseActivity {
    /**
     * Replaced in onCreate by the list from the "conversation_Records" extra before initViews
     * passes it to the adapter.
     */
    private List<MessageSnippet> records = new ArrayList<MessageSnippet>();
    private ListView resultsListView;
    private RecordListAdapter adapter;
    private TextView emptyResultView;
    private String chatId = null;

    /**
     * Used both as the toolbar title and as the title given to RongIM when a tapped record opens
     * its conversation.
     */
    private String conversationTitle = null;


    private EchatToolbar toolbar;


    /**
     * 更新列表数据
     */
    private void updateRecords(List<MessageSnippet> records) {
        // The adapter's data is replaced first and the ListView is told to redraw afterwards, so
        // the rows never show a mix of old and new snippets.
        adapter.replaceAll(records);
        adapter.notifyDataSetChanged();
    }

    /**
     * 状态栏适配修改
     */
    private void applyStatusBarHeight() {
        // Only on KitKat (API 19) and later is the placeholder view resized to the real status bar
        // height; on older releases it keeps its layout height.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

            ViewGroup.LayoutParams layoutParams = findViewById(R.id.status_bar_color_view).getLayoutParams();
            layoutParams.height = StatusBarUtils.getStatusBarHeight(this);
            // The edited params are set back on the view so that it is laid out again at the new
            // height.
            findViewById(R.id.status_bar_color_view).setLayoutParams(layoutParams);

        }
    }

    private void initViews() {
        toolbar = (EchatToolbar) findViewById(R.id.toolbar);

        // 标题
        toolbar.setTitle(conversationTitle);
        // 回退
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        adapter = new RecordListAdapter(this);

        resultsListView = (ListView) findViewById(R.id.search_results);
        resultsListView.setAdapter(adapter);

        emptyResultView = (TextView) findViewById(R.id.empty_search_result);
        resultsListView.setLayoutAnimation(createLayoutAnimation());

        resultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, long id) {

                // The open-conversation work is posted instead of being run inside the click
                // callback, so the click handling returns before the new screen is started.
                UiThreadExecutor.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter stores its view holder in each row's tag, and that
                                // holder's message supplies the conversation type and target id.
                                RecordListAdapter.RecordViewHolder holder = (RecordListAdapter.RecordViewHolder) view.getTag();
                                final Message message = holder.getMessage();
                                RongIM.getInstance().startConversation(EChatRecordsActivity.this,
                                        message.getConversationType(),
                                        message.getTargetId(), conversationTitle);

                                // The jump event goes out 400 ms after the conversation is
                                // started. The null check skips it if the Rong context is gone by
                                // then.
                                UiThreadExecutor.getInstance().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(null != RongContext.getInstance()) {
                                            RongContext.getInstance().getEventBus().post(new Event.JumpSpecialPositionEvent(message));
                                        }
                                    }
                                }, 400);

                            }
                        });
                    }
                }, 0);

            }
        });

        updateRecords(records);
    }

    /**
     * Each row fades from transparent to opaque over 100 ms. With a delay of 0.5, each child
     * starts 50 ms after the one before it, in list order.
     */
    protected LayoutAnimationController createLayoutAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(100);
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.5f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        return controller;
    }

    @Override
    protected String getRequestTag() {
        // The request tag is this instance's hash code written as a decimal string.
        return hashCode() + "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.echat_records_layout);
        Intent intent = getIntent();
        chatId = intent.getStringExtra("chat_id");
        conversationTitle = intent.getStringExtra("conversation_title");
        // The cast needs the extra to have been stored as an ArrayList of MessageSnippet.
        records = (ArrayList<MessageSnippet>) intent.getSerializableExtra("conversation_Records");

        applyStatusBarHeight();
        initViews();
        // Registration happens after initViews, so the adapter exists before any user-info event
        // can reach onEventMainThread.
        RongContext.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroy() {
        RongContext.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The Rong event bus calls this by reflection when a UserInfo is posted, and every row is then
     * redrawn with the current user data.
     */
    @NeededForReflection
    public void onEventMainThread(final UserInfo info) {
        adapter.notifyDataSetChanged();
    }
}
