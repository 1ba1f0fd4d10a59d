/*
 * A vote extra holding one id, read from JSON bytes and written back as JSON such as {"id":"v1"}.
 */
package cn.norvavio.work.echat.message.receipt;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VoteExtra extends JsonExtra {

    /**
     * The string is used as the id itself and is not parsed as JSON.
     */
    public VoteExtra(String jsonString) {
        this.id = jsonString;
    }

    public VoteExtra(byte[] data) {
        super(data);
        String jsonString = new String(data);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // If the key is absent, id stays null; invalid JSON only prints a stack trace.
            if (jsonObject.has("id"))
                setId(jsonObject.optString("id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null or empty id is left out, so it encodes to "{}".
            if(!TextUtils.isEmpty(getId())){
                jsonObject.put("id", getId());
            }
        } catch (JSONException e) {
            Log.e("JSONException", e.getMessage());
        }
        return jsonObject.toString().getBytes();
    }

    private String id;// 投票的id

    public String getId(){
        return id;
    }
    public void setId(String id){
        this.id = id;
    }
}
