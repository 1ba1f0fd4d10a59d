package cn.norvavio.work.echat;

import android.os.Parcel;

import cn.norvavio.work.echat.message.ActionCardMessage;
import cn.norvavio.work.echat.widgets.markdown.HeightCache;
import cn.norvavio.work.impub.ImTestApp;

import com.zzhoujay.richtext.ext.MD5;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

/**
 * A card message handed on in a Parcel renders its markdown text ahead and caches the card's
 * height under the text.
 */
@RunWith(RobolectricTestRunner.class)
public class CardMessageTest {

    @Test
    public void aLongerTextCachesATallerCard() throws Exception {
        String shortText = "Build passed";
        StringBuilder longText = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            longText.append("Step ").append(i).append(" passed\n");
        }
        int shortHeight = cachedHeight(shortText);
        int longHeight = cachedHeight(longText.toString());
        assertTrue(shortHeight + " vs " + longHeight, longHeight > shortHeight);
    }

    /** The height cached for a one-button card with that text, rebuilt from a Parcel. */
    private static int cachedHeight(final String text) throws Exception {
        JSONObject json = new JSONObject().put("title", "CI").put("text", text)
                .put("btns", new JSONArray().put(new JSONObject().put("title", "Open").put("actionURL", "http://127.0.0.1/ci")));
        ActionCardMessage card = new ActionCardMessage(json.toString().getBytes(StandardCharsets.UTF_8));
        Parcel parcel = Parcel.obtain();
        card.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActionCardMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ImTestApp.waitFor(() -> HeightCache.getInstance().getHeight(MD5.generate(text)) > 0);
        return HeightCache.getInstance().getHeight(MD5.generate(text));
    }
}
