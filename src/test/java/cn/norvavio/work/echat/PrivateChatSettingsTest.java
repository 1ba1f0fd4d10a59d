package cn.norvavio.work.echat;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import cn.norvavio.work.echat.chatsetting.ChatSettingCallback;
import cn.norvavio.work.echat.chatsetting.NewEPrivateChatSettingActivity;
import cn.norvavio.work.echat.chatsetting.PrivateChatSettingAdapter;
import cn.norvavio.work.impub.ImTestApp;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A private chat's settings, opened from its chat window: do-not-disturb silences the
 * conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatSettingsTest {

    @Test
    public void doNotDisturbSilencesTheChat() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.norvavio.work/conversation/private?targetId=1002&title=bob"));
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        chat.findViewById(R.id.right_img).performClick();
        Intent open = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(NewEPrivateChatSettingActivity.class.getName(), open.getComponent().getClassName());
        NewEPrivateChatSettingActivity settings = Robolectric.buildActivity(NewEPrivateChatSettingActivity.class, open).setup().get();

        ((CompoundButton) settings.findViewById(R.id.echat_setting_label_private_notinterrupt_switch)).performClick();
        ImTestApp.waitFor(() -> RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "1002") != null
                && RongIM.getInstance().getConversation(Conversation.ConversationType.PRIVATE, "1002").getNotificationStatus()
                == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB);
    }

    @Test
    public void footerSearchRowOpensTheRecords() throws Exception {
        final List<String> calls = new ArrayList<>();
        PrivateChatSettingAdapter adapter = new PrivateChatSettingAdapter(null, null);
        adapter.setListener((ChatSettingCallback) Proxy.newProxyInstance(ChatSettingCallback.class.getClassLoader(),
                new Class<?>[]{ChatSettingCallback.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
        // the footer follows the one header row
        RecyclerView.ViewHolder footer = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()),
                adapter.getItemViewType(1));

        Thread.sleep(300); // taps at a person's pace (the row ignores a tap within 300 ms of another)
        footer.itemView.findViewById(R.id.search_chat_record).performClick();
        assertEquals(Collections.singletonList("onOpenRecords"), calls);
    }
}
