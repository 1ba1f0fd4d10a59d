package cn.norvavio.qing.sdk.data.events;

import cn.norvavio.qing.sdk.data.v3.RoleBaseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class describes the operator information
 * <pre> The data format:
 * {
 *     "id" : 123456					// 用户id
 *     "name" : "user"					// 用户名字
 *     "avatar" : "..."					// 用户头像
 *     "corpid" : 987654				//用户所在的企业id
 * }
 * </pre>
 */
public class OperatorInfo extends RoleBaseInfo {
    private static final long serialVersionUID = -653440764349368570L;

    /**
     * Constructs a {@link OperatorInfo} object.
     *
     * @param id		用户id
     * @param name		用户名字
     * @param avatar	用户头像
     * @param corpid	用户所在的企业id
     */
    public OperatorInfo(long id, String name, String avatar, long corpid) {
        super(id, name, avatar, corpid);
    }

    /**
     * A null object gives null, which is what EventsInfo stores as its operator when "operator" is
     * absent. Missing id and corpid become 0, and missing name and avatar become empty strings.
     */
    public static OperatorInfo fromJsonObject(JSONObject jsonObj) throws JSONException {
        return jsonObj == null ? null :
                new OperatorInfo(
                        jsonObj.optLong("id"),
                        jsonObj.optString("name"),
                        jsonObj.optString("avatar"),
                        jsonObj.optLong("corpid"));
    }
}
