/*
 * Markdown message with a title, Markdown text and an int status. encode and the byte[]
 * constructor move these three as UTF-8 JSON. writeToParcel and the private Parcel constructor
 * also carry the sender's user info, which the JSON does not. preRenderRichText renders the text
 * on the main thread into an off-screen TextView and caches the resulting height in HeightCache
 * under the MD5 of the text.
 */
package cn.norvavio.work.echat.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.TextView;

import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.echat.widgets.markdown.HeightCache;
import cn.norvavio.work.echat.widgets.markdown.decode.MarkdownRichTextCallback;

import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.ext.MD5;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.MessageHandler;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Markdown 消息。
 * <p>
 * 包含标题、Markdown 文本和状态。
 */
public class MarkdownMessage extends MessageContent {
    private String title;
    private String text;
    /**
     * Defaults to 0; encode always writes it, so decoding any output of encode sets it explicitly.
     */
    private int status = 0;

    private static final String MSG_TAG = "WPS:MarkdownMsg";

    /**
     * Reads title, text, status and then user info, in the same order writeToParcel writes them.
     */
    private MarkdownMessage(Parcel in) {
        this.title = ParcelUtils.readFromParcel(in);
        this.text = ParcelUtils.readFromParcel(in);
        this.status = ParcelUtils.readIntFromParcel(in);
        this.setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    /**
     * Sets only the keys present in the JSON, so a missing status keeps 0; malformed JSON is
     * printed and leaves all fields at their defaults.
     */
    public MarkdownMessage(byte[] data) {

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if(jsonObj.has("title"))
                setTitle(jsonObj.optString("title"));
            if(jsonObj.has("text"))
                setText(jsonObj.optString("text"));
            if(jsonObj.has("status"))
                setStatus(jsonObj.optInt("status"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 在主线程预渲染文本，并缓存渲染后的高度
    private void preRenderRichText() {
        // The Handler is bound to the main looper because a TextView must be created and rendered
        // on the UI thread. handleMessage ignores its argument, so the message sent below only
        // triggers it.
        Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // The text field is read here, when the main thread handles the message, not when
                // preRenderRichText is called, so a setText in between changes what is rendered
                // and cached.
                TextView textView = new TextView(BaseGlobals.getAppContext());
                RichText.fromMarkdown(text).imageGetter(new MarkdownRichTextCallback()).done(new com.zzhoujay.richtext.callback.Callback() {
                    @Override
                    public void done(boolean b) {
                        // Falls back to 20 when the TextView reports a height of 0; a nonzero
                        // height such as 148 is cached as is.
                        int height = 20;
                        if (textView.getHeight() != 0) {
                            height = textView.getHeight();
                        }
                        // The entry is keyed by MD5.generate(text), so a lookup must derive its key from
                        // the same text in the same way.
                        HeightCache.getInstance().putHeight(MD5.generate(text), height);
                    }
                }).into(textView);
            }
        };
        // handleMessage never checks the what value 1001, so any message sent to this handler
        // starts the render.
        handler.sendEmptyMessage(1001);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        byte[] data = null;
        JSONObject jsonObj = new JSONObject();

        try {
            if (!TextUtils.isEmpty(getTitle()))
                jsonObj.put("title", getTitle());
            if (!TextUtils.isEmpty(getText()))
                jsonObj.put("text", getText());
            // Status is written even when it is 0, unlike title and text, which are left out when
            // empty.
            jsonObj.put("status", getStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public int flag() {
        return 3;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Class<? extends MessageHandler> messageHandler() {
        // Defers to the base class's choice of handler rather than naming MakrdownMessageHandler.
        return super.messageHandler();
    }

    @Override
    public String value() {
        return MSG_TAG;
    }


    public static final Parcelable.Creator<MarkdownMessage> CREATOR = new Parcelable.Creator<MarkdownMessage>() {

        public MarkdownMessage createFromParcel(Parcel source) {
            return new MarkdownMessage(source);
        }

        public MarkdownMessage[] newArray(int size) {
            return new MarkdownMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.title);
        ParcelUtils.writeToParcel(dest, this.text);
        ParcelUtils.writeToParcel(dest, this.status);
        // User info goes last, matching the final read in the Parcel constructor.
        ParcelUtils.writeToParcel(dest, this.getUserInfo());
    }
}
