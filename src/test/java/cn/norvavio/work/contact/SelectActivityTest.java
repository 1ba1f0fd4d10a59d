package cn.norvavio.work.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.norvavio.work.R;
import cn.norvavio.work.baseshare.emm.SelectionHolder;
import cn.norvavio.work.contact.widgets.pathgallery.PathItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /** The picker as the vote page opens it: a user already chosen, a department's members picked all at once, all returned. */
    @Test
    public void picksUsersAndReturnsThem() throws Exception {
        ContactTestSetup.signInAndSync("alice", "alice123");
        // members a chat's settings handed an earlier picker (one JVM runs many tests) are no one's here
        SelectionHolder.clearItems();
        Intent intent = new Intent();
        intent.putExtra("pre_list", new String[] {"1003"});
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, intent).setup().get();
        ContactTestSetup.tapRow(ContactTestSetup.shown(select, "Structure"));
        ContactTestSetup.tapRow(ContactTestSetup.shown(select, "Engineering"));
        ContactTestSetup.shown(select, "Bob Li");
        View label = (View) ContactTestSetup.shown(select, "Department member").getParent();
        label.findViewById(R.id.contact_base_item_label_check_box).performClick();
        ContactTestSetup.shown(select, select.getString(R.string.contact_finish) + "(3)");
        Thread.sleep(350);
        select.findViewById(R.id.finish).performClick();

        ShadowActivity shadow = shadowOf(select);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        HashMap<?, ?> picked = (HashMap<?, ?>) shadow.getResultIntent().getSerializableExtra("selected_entities");
        assertEquals("[1001, 1002, 1003]", new TreeSet<>(picked.keySet()).toString());
    }

    /** Two departments of one name in the picker's path are two entries: a tap on the second finds the second. */
    @Test
    public void pathFindsTheDepartmentOfItsServerId() {
        assertEquals(1, Arrays.asList(new PathItem("Engineering", "11"), new PathItem("Engineering", "12")).indexOf(new PathItem("Engineering", "12")));
    }
}
