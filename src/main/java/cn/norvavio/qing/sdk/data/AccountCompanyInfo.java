/*
 * Immutable description of a company account, built from a server JSON object by fromJsonObject.
 * The constructor copies each argument into a public final field, so a value cannot change after
 * parsing.
 */
package cn.norvavio.qing.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package：</b>cn.norvavio.qing.sdk.data</p>
 * <p><b>Description：</b>get company info bean</p>
 *
 */
public class AccountCompanyInfo extends AbstractData {
	private static final long serialVersionUID = -5389696976767019527L;

	/**
	 * Stores the arguments as given, with no checks; the county argument is stored in the country
	 * field.
	 */
	public AccountCompanyInfo(long cid, String name, String email, String phonenumber, String description, String address, String city, String county, String province, String postal, String fax, long adminid) {
		this.companyid = cid;
		this.name = name;
		this.email = email;
		this.phonenumber = phonenumber;
		this.description = description;
		this.address = address;
		this.city = city;
		this.country = county;
		this.province = province;
		this.postal = postal;
		this.fax = fax;
		this.adminid = adminid;
	}

	/**
	 * Only companyid and name are required, and a missing one throws JSONException. Missing text
	 * keys become empty strings, and a missing adminid becomes 0.
	 */
	public static AccountCompanyInfo fromJsonObject(JSONObject json) throws JSONException {
		return new AccountCompanyInfo(
				json.getLong("companyid"),
				json.getString("name"),
				json.optString("email"),
				json.optString("phonenumber"),
				json.optString("description"),
				json.optString("address"),
				json.optString("city"),
				json.optString("country"),
				json.optString("province"),
				json.optString("postal"),
				json.optString("fax"),
				json.optLong("adminid")
				);
	}

	// 公司ID
	public final long companyid;
	// 公司名称
	public final String name;
	// 邮件
	public final String email;
	// 总机号码
	public final String phonenumber;
	// 公司描述
	public final String description;
	// 通信地址
	public final String address;
	// 城市
	public final String city;
	// 国家
	public final String country;
	// 省
	public final String province;
	// 邮政编码
	public final String postal;
	// 传真
	public final String fax;
	// 管理员userid
	public final long adminid;
	
}
