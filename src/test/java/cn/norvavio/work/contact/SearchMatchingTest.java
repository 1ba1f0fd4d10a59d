package cn.norvavio.work.contact;

import android.content.Intent;
import android.widget.EditText;

import cn.norvavio.stub.backend.Seed;
import cn.norvavio.work.R;
import cn.norvavio.work.appmarket.AppMarketTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchMatchingTest {

    /** The search index finds a Chinese name by its characters, its full pinyin and its initials, in any case; a name it does not hold, nowhere. */
    @Test
    public void findsAChineseNameByCharactersPinyinAndInitials() throws Exception {
        Seed.User wei = new Seed.User();
        wei.id = 1097;
        wei.name = "张伟";
        wei.deptId = 3;
        Seed.get().users.add(wei);
        try {
            ContactTestSetup.signInAndSync("alice", "alice123");
            SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();
            EditText input = (EditText) search.findViewById(R.id.contact_search_input_et);
            for (String keyword : new String[] {"伟", "zhangwei", "ZhangWei", "zw"}) {
                input.setText(keyword);
                ContactTestSetup.shown(search, "张伟");
            }
            input.setText("zx");
            AppMarketTestApp.waitFor(() -> search.findViewById(R.id.not_match_hint).isShown());
        } finally {
            Seed.get().users.remove(wei);
        }
    }
}
