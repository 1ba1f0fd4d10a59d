/*
 * Carries a mail notification (mail id, sender, subject and body) as message content. It is
 * encoded as UTF-8 JSON for sending and written to a Parcel for passing between components. The
 * byte-array constructor and encode use the same four keys, and the Parcel constructor reads the
 * fields in the order that writeToParcel writes them. value returns MSG_TAG as the type name this
 * content reports.
 */
package io.rong.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class MailNotifyMessage extends MessageContent {

    /**
     * This is the type name returned by value(); it is separate from TAG, which is used only as a
     * log tag.
     */
    public static final String MSG_TAG = "WPS:MailNotifyMsg";
    private static final String TAG = "MailNotifyMsg";

    private String mailID;
    private String sender;
    private String subject;
    private String body;

    public String getMailID() {
        return mailID;
    }

    public void setMailID(String mailID) {
        this.mailID = mailID;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Leaves every field null.
     */
    protected MailNotifyMessage() {}

    /**
     * Decodes the bytes as UTF-8 JSON and sets only the fields whose keys are present, so an
     * absent key leaves that field null rather than empty. A JSON parse error happens before any
     * setter runs, so it is logged and all four fields stay null.
     */
    public MailNotifyMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("mailID")) {
                setMailID(jsonObj.optString("mailID"));
            }
            if (jsonObj.has("sender")) {
                setSender(jsonObj.optString("sender"));
            }
            if (jsonObj.has("subject")) {
                setSubject(jsonObj.optString("subject"));
            }
            if (jsonObj.has("body")) {
                setBody(jsonObj.optString("body"));
            }
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        // Every field is put even when it is null. org.json's put removes the key for a null
        // value, so null fields are left out of the encoded text.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("mailID", getMailID());
            jsonObj.put("sender", getSender());
            jsonObj.put("subject", getSubject());
            jsonObj.put("body", getBody());
        } catch (JSONException e) {
            RLog.e("ReferenceMessage", "JSONException " + e.getMessage());
        }

        byte[] data = null;
        try {
            // If UTF-8 is reported unsupported, the error is logged and the method returns null.
            data = jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException " + e.getMessage());
        }
        return data;
    }

    /**
     * The order must match writeToParcel: mail id, sender, subject, then body.
     */
    public MailNotifyMessage(Parcel in) {
        setMailID(ParcelUtils.readFromParcel(in));
        setSender(ParcelUtils.readFromParcel(in));
        setSubject(ParcelUtils.readFromParcel(in));
        setBody(ParcelUtils.readFromParcel(in));

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeToParcel(out, getMailID());
        ParcelUtils.writeToParcel(out, getSender());
        ParcelUtils.writeToParcel(out, getSubject());
        ParcelUtils.writeToParcel(out, getBody());
    }

    /**
     * Joins sender, subject and body with newlines, and a null field appears as the text "null".
     * For example, sender "a", subject null and body "b" give "a\nnull\nb".
     */
    public String getContent() {
        return getSender() + "\n" + getSubject() + "\n" + "" + getBody();
    }


    public static final Parcelable.Creator<MailNotifyMessage> CREATOR = new Parcelable.Creator() {
        public MailNotifyMessage createFromParcel(Parcel source) {
            return new MailNotifyMessage(source);
        }

        public MailNotifyMessage[] newArray(int size) {
            return new MailNotifyMessage[size];
        }
    };

    @Override
    public boolean canReference() {
        return true;
    }

    @Override
    public int flag() {
        return 3;
    }

    @Override
    public String value() {
        return MSG_TAG;
    }

}
