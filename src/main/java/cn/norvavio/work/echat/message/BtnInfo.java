/*
 * Holds one action card button, a title and an action URL, and converts it to and from a JSON
 * object and a Parcel. ActionCardMessage builds each entry with parseJsonToObject when decoding
 * and calls getJsonObject when encoding.
 */
package cn.norvavio.work.echat.message;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class BtnInfo implements Parcelable {
    private String title;
    private String actionURL;

    public BtnInfo() {
    }

    /**
     * optString yields an empty string for a missing key, so parsed buttons never hold null
     * fields.
     */
    public static BtnInfo parseJsonToObject(JSONObject jsonObject) {
        String title = jsonObject.optString("title");
        String actionURL = jsonObject.optString("actionURL");

        BtnInfo btnInfo = new BtnInfo();
        btnInfo.setTitle(title);
        btnInfo.setActionURL(actionURL);

        return btnInfo;
    }

    /**
     * JSONObject.put with a null value stores no key, so a null title or URL is left out and
     * parses back as an empty string.
     */
    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("title", title);
            jsonObject.put("actionURL", actionURL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    public static final Parcelable.Creator<BtnInfo> CREATOR = new Parcelable.Creator<BtnInfo>() {
        @Override
        public BtnInfo createFromParcel(Parcel source) {
            return new BtnInfo(source);
        }

        @Override
        public BtnInfo[] newArray(int size) {
            return new BtnInfo[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getActionURL() {
        return actionURL;
    }

    public void setActionURL(String actionURL) {
        this.actionURL = actionURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the private Parcel constructor.
        dest.writeString(title);
        dest.writeString(actionURL);
    }

    private BtnInfo(Parcel source) {
        title = source.readString();
        actionURL = source.readString();
    }
}
