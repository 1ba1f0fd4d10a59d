package cn.norvavio.work.echat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norvavio.work.echat.message.ActionCardMessage;
import cn.norvavio.work.echat.widgets.markdown.HeightCache;
import cn.norvavio.work.echat.widgets.markdown.decode.MarkdownRichTextCallback;
import cn.norvavio.work.impub.ImTestApp;

import com.sun.net.httpserver.HttpServer;
import com.zzhoujay.richtext.ext.MD5;

import io.rong.imkit.RongContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A card message handed on in a Parcel renders its markdown text ahead and caches the card's
 * height under the text; its view keeps a clicked button read.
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

    /** A card bound again (the same message) shows the button the user clicked in the read grey. */
    @Test
    public void aClickedButtonIsGreyWhenItsCardIsBoundAgain() throws Exception {
        JSONObject json = new JSONObject().put("title", "CI").put("text", "Deploy?").put("btnOrientation", "1")
                .put("btns", new JSONArray().put(new JSONObject().put("title", "Approve").put("actionURL", "http://127.0.0.1/ok")));
        ActionCardMessage card = new ActionCardMessage(json.toString().getBytes(StandardCharsets.UTF_8));
        ActionCardView<ActionCardMessage> view = new ActionCardView<>(Robolectric.buildActivity(Activity.class).setup().get());
        view.bind(card, 7);
        button(view).performClick();
        view.bind(card, 7);
        assertEquals(Color.GRAY, button(view).getCurrentTextColor());
    }

    /**
     * A markdown picture on the company's server (the stand-in's domain, 127.0.0.1) is fetched
     * with the IM cookie; one on a host that the message names (localhost) without it; a relative
     * address (no host to fetch from) gives no picture and doesn't throw.
     */
    @Test
    public void aMarkdownPictureOnAnotherHostGetsNoImCookie() throws Exception {
        EchatTestSupport.connect("alice", "alice123");
        final Map<String, String> cookies = new ConcurrentHashMap<>();
        HttpServer pictures = HttpServer.create(new InetSocketAddress(0), 0);
        pictures.createContext("/", exchange -> {
            cookies.put(exchange.getRequestURI().getPath(), String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        pictures.start();
        try {
            TextView textView = new TextView(Robolectric.buildActivity(Activity.class).setup().get());
            int port = pictures.getAddress().getPort();
            new MarkdownRichTextCallback().getDrawable("http://127.0.0.1:" + port + "/own.png", textView);
            new MarkdownRichTextCallback().getDrawable("http://localhost:" + port + "/other.png", textView);
            assertNull(new MarkdownRichTextCallback().getDrawable("logo.png", textView));
        } finally {
            pictures.stop(0);
        }
        assertEquals(RongContext.getCookie(), cookies.get("/own.png"));
        assertEquals("null", cookies.get("/other.png"));
    }

    /** The card's one button: the last view of its button row. */
    private static TextView button(ActionCardView<?> view) {
        ViewGroup buttons = (ViewGroup) view.getChildAt(view.getChildCount() - 1);
        return (TextView) buttons.getChildAt(buttons.getChildCount() - 1);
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
