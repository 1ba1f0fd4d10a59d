package io.rong.message;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.rong.imlib.model.MessageContent;

/**
 * Stand-in for this SDK's quoting reply (RC:ReferenceMsg): the reply text, the uid of the quoted
 * message (re_parent) and of the head of the quote chain (re_head), the chain length (re_count),
 * the head's summary (ct_head) and the nearest quoted summaries (cts_near).
 */
public class ReferenceMessage extends MessageContent {
    private String content;
    private String re_head;
    private String re_parent;
    private int re_count;
    private BriefMessageInfo ct_head;
    private ArrayList<BriefMessageInfo> cts_near = new ArrayList<>();

    public ReferenceMessage(byte[] bytes) {
        JSONObject json = JsonContent.parse(bytes);
        content = json.optString("content", null);
        re_head = json.optString("re_head", null);
        re_parent = json.optString("re_parent", null);
        re_count = json.optInt("re_count");
        if (json.optJSONObject("ct_head") != null) {
            ct_head = BriefMessageInfo.parseJsonToObject(json.optJSONObject("ct_head"));
        }
        JSONArray near = json.optJSONArray("cts_near");
        for (int i = 0; near != null && i < near.length(); i++) {
            cts_near.add(BriefMessageInfo.parseJsonToObject(near.optJSONObject(i)));
        }
        setUserInfo(parseJsonToUserInfo(json.optJSONObject("user")));
        readMentionedInfo(json);
    }

    public static ReferenceMessage obtain(String content, String reHead, String reParent, int reCount,
                                          BriefMessageInfo ctHead, ArrayList<BriefMessageInfo> ctsNear) {
        ReferenceMessage m = new ReferenceMessage(null);
        m.content = content;
        m.re_head = reHead;
        m.re_parent = reParent;
        m.re_count = reCount;
        m.ct_head = ctHead;
        m.cts_near = ctsNear == null ? new ArrayList<BriefMessageInfo>() : ctsNear;
        return m;
    }

    public String getContent() {
        return content;
    }

    public String getRe_head() {
        return re_head;
    }

    public String getRe_parent() {
        return re_parent;
    }

    public int getRe_count() {
        return re_count;
    }

    public BriefMessageInfo getCt_head() {
        return ct_head;
    }

    public ArrayList<BriefMessageInfo> getCts_near() {
        return cts_near;
    }

    @Override
    public String value() {
        return "RC:ReferenceMsg";
    }

    @Override
    public boolean canReference() {
        return true;
    }

    @Override
    public List<String> getSearchableWord() {
        return content == null ? null : Collections.singletonList(content);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("content", content);
            json.putOpt("re_head", re_head);
            json.putOpt("re_parent", re_parent);
            json.put("re_count", re_count);
            json.putOpt("ct_head", ct_head == null ? null : ct_head.getJsonObject());
            JSONArray near = new JSONArray();
            for (BriefMessageInfo info : cts_near) {
                near.put(info.getJsonObject());
            }
            json.put("cts_near", near);
            json.putOpt("user", getJSONUserInfo());
            putMentionedInfo(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return JsonContent.bytes(json);
    }

    public static final Creator<ReferenceMessage> CREATOR = new Creator<ReferenceMessage>() {
        @Override
        public ReferenceMessage createFromParcel(Parcel source) {
            return new ReferenceMessage(source.createByteArray());
        }

        @Override
        public ReferenceMessage[] newArray(int size) {
            return new ReferenceMessage[size];
        }
    };
}
