/*
 * Holds a message, a monthly cost and a wealth amount read from JSON.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeGroup  extends AbstractData {
    private static final long serialVersionUID = -3742660125491913315L;
    public final String msg; //提示消息
    public final long cost_per_month; //月成本
    public final long wealth; //已有德分

    public UpgradeGroup(String msg, long cost_per_month, long wealth) {
        this.msg = msg;
        this.cost_per_month = cost_per_month;
        this.wealth = wealth;
    }

    /**
     * All three keys are required: getString and getLong throw JSONException when one is missing
     * or cannot be converted.
     */
    public static UpgradeGroup fromJsonObject(JSONObject jsonObj) throws JSONException  {
        return new UpgradeGroup(
                jsonObj.getString("msg"),
                jsonObj.getLong("cost_per_month"),
                jsonObj.getLong("wealth")
        );
    }
}
