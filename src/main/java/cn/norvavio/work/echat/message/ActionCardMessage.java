/*
 * Carries an action card chat message between its JSON wire form, its Parcel form and the rendered
 * card. The byte[] constructor decodes UTF-8 JSON into the fields, and encode() writes them back.
 * writeToParcel and the private Parcel constructor copy the same fields in one fixed order. Only
 * the Parcel path calls preRenderRichText. That method posts to the main thread, renders the
 * markdown text into a detached TextView, and stores in HeightCache a height built from the render
 * and the button count. The render callback reads the text and btns fields when it runs, not when
 * it is queued.
 */
package cn.norvavio.work.echat.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norvavio.work.base.BaseGlobals;
import cn.norvavio.work.echat.ActionCardView;
import cn.norvavio.work.echat.widgets.markdown.decode.MarkdownRichTextCallback;
import cn.norvavio.work.echat.widgets.markdown.HeightCache;

import com.zzhoujay.richtext.RichText;
import com.zzhoujay.richtext.ext.MD5;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionCardMessage extends MessageContent implements ActionCardView.ActionCardData {
    /**
     * Type name returned by value().
     */
    private static final String MSG_TAG = "WPS:ActionCardMsg";
    private String msgtype;
    private String text;
    private String title;
    private boolean hideAvatar; //默认false
    private String btnOrientation;
    private String singleTitle;
    private String singleURL;
    private List<BtnInfo> btns;
    /**
     * Decoded with optInt and always encoded, so a missing status reads as 0.
     */
    private int status;

    // Renders the markdown text once on the main thread and caches the resulting card height
    private void preRenderRichText() {
        // Bound to the main looper, so the rendering and measuring in handleMessage run on the
        // main thread whichever thread unparcels the message. handleMessage ignores msg.what.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Created from the application context and never attached to a window; it only
                // receives the rendered text so that it can be measured.
                final TextView result = new TextView(BaseGlobals.getAppContext());
                // The height is cached only from done, after RichText has rendered into result.
                RichText.fromMarkdown(text).imageGetter(new MarkdownRichTextCallback()).done(new com.zzhoujay.richtext.callback.Callback() {
                    @Override
                    public void done(boolean isFinish) {
                        // The view is never laid out, so it is measured at the card text's
                        // width of 236 dp. A height of 0 is taken as 20. Each button adds 20. A
                        // null list counts as 20, but an empty list adds 0. For example, height 0
                        // with 3 buttons caches 20 + 60 = 80.
                        result.measure(View.MeasureSpec.makeMeasureSpec(Math.round(236 * result.getResources().getDisplayMetrics().density),
                                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int viewHeight = result.getMeasuredHeight() == 0 ? 20 : result.getMeasuredHeight();
                        int btnHeight = btns != null ? 20 * btns.size() : 20;
                        // The entry is keyed by MD5.generate(text), so cards with the same text share one
                        // cached height.
                        HeightCache.getInstance().putHeight(MD5.generate(text), viewHeight + btnHeight);
                    }
                }).into(result);
            }
        };

        // The handler runs this single message asynchronously, so the constructor that calls this
        // method returns before any height is cached.
        handler.sendEmptyMessage(1001);
    }

    /**
     * Rebuilds instances through the private Parcel constructor, so every unparceled message also
     * queues a markdown pre-render.
     */
    public static final Parcelable.Creator<ActionCardMessage> CREATOR = new Parcelable.Creator<ActionCardMessage>() {
        @Override
        public ActionCardMessage createFromParcel(Parcel source) {
            return new ActionCardMessage(source);
        }

        @Override
        public ActionCardMessage[] newArray(int size) {
            return new ActionCardMessage[size];
        }
    };

    /**
     * Fields whose keys are absent keep their defaults: null strings and list, hideAvatar false,
     * status 0. Unlike the Parcel constructor, this one does not call preRenderRichText.
     */
    public ActionCardMessage(byte[] data) {
        String content = null;
        try {
            content = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(content);
            if (jsonObject.has("msgtype"))
                setMsgtype(jsonObject.optString("msgtype"));
            if (jsonObject.has("title"))
                setTitle(jsonObject.optString("title"));
            if (jsonObject.has("text"))
                setText(jsonObject.optString("text"));
            if (jsonObject.has("hideAvatar"))
                setHideAvatar(jsonObject.optBoolean("hideAvatar"));
            if (jsonObject.has("btnOrientation"))
                setBtnOrientation(jsonObject.optString("btnOrientation"));
            if (jsonObject.has("singleTitle"))
                setSingleTitle(jsonObject.optString("singleTitle"));
            if (jsonObject.has("singleURL"))
                setSingleURL(jsonObject.optString("singleURL"));

            // getJSONArray throws JSONException when btns is not an array. The catch below then
            // keeps the fields already set and skips btns and status.
            if (jsonObject.has("btns")) {
                JSONArray jsonArray = jsonObject.getJSONArray("btns");
                if (jsonArray != null) {
                    List<BtnInfo> btns = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element makes getJSONObject throw, so setBtns is never
                        // reached and the whole list is dropped, along with status.
                        btns.add(BtnInfo.parseJsonToObject(jsonArray.getJSONObject(i)));
                    }
                    setBtns(btns);
                }
            }

            if (jsonObject.has("status")) {
                setStatus(jsonObject.optInt("status"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public byte[] encode() {
        // Null and empty strings are both left out, so decoding the result gives null for them.
        // For example, a title of "" produces no title key, and the byte[] constructor then leaves
        // title null.
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(getMsgtype()))
                jsonObject.put("msgtype", getMsgtype());
            if (!TextUtils.isEmpty(getTitle()))
                jsonObject.put("title", getTitle());
            if (!TextUtils.isEmpty(getText()))
                jsonObject.put("text", getText());
            // getHideAvatar boxes a primitive and never returns null, so hideAvatar is always
            // written, like status.
            if (getHideAvatar() != null)
                jsonObject.put("hideAvatar", getHideAvatar());
            if (!TextUtils.isEmpty(getBtnOrientation()))
                jsonObject.put("btnOrientation", getBtnOrientation());
            if (!TextUtils.isEmpty(getSingleTitle()))
                jsonObject.put("singleTitle", getSingleTitle());
            if (!TextUtils.isEmpty(getSingleURL()))
                jsonObject.put("singleURL", getSingleURL());
            // A non-null empty list is written as [] and decodes back to an empty list; a null
            // list writes no key.
            if (null != getBtns()) {
                JSONArray jsonArray = new JSONArray();
                for (BtnInfo btnInfo : btns) {
                    jsonArray.put(btnInfo.getJsonObject());
                }
                jsonObject.put("btns", jsonArray);
            }
            jsonObject.put("status", getStatus());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null if the UTF-8 conversion throws. A JSONException above still leaves the keys
        // put so far in the output.
        byte[] result = null;
        try {
            result = jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getHideAvatar() {
        return hideAvatar;
    }

    /**
     * Unboxed into a primitive field, so passing null throws NullPointerException.
     */
    public void setHideAvatar(Boolean hideAvatar) {
        this.hideAvatar = hideAvatar;
    }

    @Override
    public String getBtnOrientation() {
        return btnOrientation;
    }

    public void setBtnOrientation(String btnOrientation) {
        this.btnOrientation = btnOrientation;
    }

    @Override
    public String getSingleTitle() {
        return singleTitle;
    }

    public void setSingleTitle(String singleTitle) {
        this.singleTitle = singleTitle;
    }

    @Override
    public String getSingleURL() {
        return singleURL;
    }

    public void setSingleURL(String singleURL) {
        this.singleURL = singleURL;
    }

    @Override
    public List<BtnInfo> getBtns() {
        return btns;
    }

    public void setBtns(List<BtnInfo> btns) {
        this.btns = btns;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, msgtype);
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, text);
        dest.writeInt(hideAvatar ? 1 : 0);
        ParcelUtils.writeToParcel(dest, btnOrientation);
        ParcelUtils.writeToParcel(dest, singleTitle);
        ParcelUtils.writeToParcel(dest, singleURL);
        ParcelUtils.writeToParcel(dest, btns);
        ParcelUtils.writeToParcel(dest, status);
    }

    private ActionCardMessage(Parcel source) {
        msgtype = ParcelUtils.readFromParcel(source);
        title = ParcelUtils.readFromParcel(source);
        text = ParcelUtils.readFromParcel(source);
        hideAvatar = source.readInt() == 1 ? true : false;
        btnOrientation = ParcelUtils.readFromParcel(source);
        singleTitle = ParcelUtils.readFromParcel(source);
        singleURL = ParcelUtils.readFromParcel(source);
        btns = ParcelUtils.readListFromParcel(source, BtnInfo.class);
        status = ParcelUtils.readIntFromParcel(source);
        // Queued after every field is restored; the handler's callback reads text and btns when it
        // runs.
        preRenderRichText();
    }
}
