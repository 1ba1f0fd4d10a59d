package scratch;

import cn.norvavio.work.echat.ConversationListActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScratchTest {
    @Test
    public void open() throws Exception {
        java.lang.reflect.Method m = Class.forName("cn.norvavio.work.echat.EchatTestSupport").getDeclaredMethod("connect", String.class, String.class);
        m.setAccessible(true);
        m.invoke(null, "alice", "alice123");
        ConversationListActivity a = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        cn.norvavio.work.impub.ImTestApp.waitFor(() -> false);
    }
}
