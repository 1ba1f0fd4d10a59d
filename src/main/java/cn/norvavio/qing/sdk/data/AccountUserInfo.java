/*
 * Profile of a user account that is parsed from and written back to JSON. fromJsonObject reads the
 * flat top-level keys, an optional role array and an optional extends.profile block, then attaches
 * the optional VIP, space and company-name parts through setters. toJsonObject writes the same
 * layout back, so its output can be fed to fromJsonObject again. Most fields are final; only the
 * three attached parts can change after construction.
 */
package cn.norvavio.qing.sdk.data;

import android.text.TextUtils;

import cn.norvavio.qing.sdk.log.QingLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p><b>Package：</b>cn.norvavio.qing.sdk.data</p>
 * <p><b>Description：</b>get user info bean</p>
 *
 */
public class AccountUserInfo extends AbstractData {

	private static final long serialVersionUID = 5458850341222578730L;

	/**
	 * Arguments are stored as given; the role and hobbies lists are kept by reference, not copied.
	 */
	public AccountUserInfo(
			String userid,
			String email,
			long companyid,
			String phonenumber,
			String status,
			String firstname,
			String lastname,
			String nickname,
			String country,
			String city,
			String address,
			String postal,
			String contact_phone,
			String contact_name,
			long regtime,
			ArrayList<String> role,
			//extends
			String loginmode,
			String pic,
			String gender,
			long birthday,
			String jobtitle,
			String job,
			ArrayList<String> hobbies
			) {
		this.userid = userid;
		this.email = email;
		this.companyid = companyid;
		this.phonenumber = phonenumber;
		this.status = status;
		this.firstname = firstname;
		this.lastname = lastname;
		this.nickname = nickname;
		this.country = country;
		this.city = city;
		this.address = address;
		this.postal = postal;
		this.contact_phone = contact_phone;
		this.contact_name = contact_name;
		this.regtime = regtime;
		this.role = role;
		this.loginmode = loginmode;
		this.pic = pic;
		this.gender = gender;
		this.birthday = birthday;
		this.job_title = jobtitle;
		this.job = job;
		this.hobbies = hobbies;
	}

	/**
	 * userid is the only required top-level key. A missing role array gives an empty list, not
	 * null.
	 */
	public static AccountUserInfo fromJsonObject(JSONObject json) throws JSONException {
		ArrayList<String> role = new ArrayList<String>();
		JSONArray jsonrole = json.optJSONArray("role");
		if(jsonrole != null)
		for(int i = 0; i < jsonrole.length(); i++){
			role.add(jsonrole.optString(i));
		}

		//extends
		JSONObject extend = json.optJSONObject("extends");
		String jobtitle = "";
		String job = "";
		ArrayList<String> hobbies = new ArrayList<String>();
		String contact_phone = "";
		String contact_name = "";
		String loginmode = "";
		long birthday = 0;
		// These defaults ("" and 0) remain when extends is absent. If extends is present, it must
		// contain a profile object with contact_phone and contact_name, or getJSONObject and
		// getString throw JSONException.
		if(extend != null){
			loginmode = extend.optString("loginmode");
			JSONObject profile = extend.getJSONObject("profile");
			JSONArray jsonhobbies = profile.optJSONArray("hobbies");
			if(jsonhobbies != null)
				for(int i = 0; i < jsonhobbies.length(); i++)
					hobbies.add(jsonhobbies.optString(i));
			jobtitle = profile.optString("job_title");
			job = profile.optString("job");
			birthday = profile.optLong("birth_time");

			contact_phone = profile.getString("contact_phone");
			contact_name = profile.getString("contact_name");
		}
		
		// gender is read from the "sex" key, and the contact fields come from extends.profile
		// instead of the top level.
		AccountUserInfo info = new AccountUserInfo(
				json.getString("userid"),
				json.optString("email"),
				json.optLong("companyid"),
				json.optString("phonenumber"),
				json.optString("status"),
				json.optString("firstname"),
				json.optString("lastname"),
				json.optString("nickname"),
				json.optString("country"),
				json.optString("city"),
				json.optString("address"),
				json.optString("postal"),
				contact_phone,
				contact_name,
				json.optLong("regtime"),
				role,
				//extends
				loginmode,
				json.optString("pic"),
				json.optString("sex"),
				birthday,
				jobtitle,
				job,
				hobbies
				);
		
		// vip_info and space are attached only when present, so getVipInfo and getSpace can return
		// null.
		JSONObject jsonVip = json.optJSONObject("vip_info");
		if (jsonVip != null) {
		    info.setVipInfo(VipInfo.fromJsonObject(jsonVip));
		}
		JSONObject jsonSpace = json.optJSONObject("space");
		if (jsonSpace != null) {
		    info.setSpace(SpaceInfo.fromJsonObject(jsonSpace));
		}
		// A missing company_name is stored as an empty string.
		info.setCompanyName(json.optString("company_name"));
		
		return info;
	}

	public String getCompanyName() {
		return mCompanyName;
	}

	public SpaceInfo getSpace() {
		return mSpace;
	}

	public VipInfo getVipInfo() {
		return mVipInfo;
	}
	
	/**
	 * Returns true when any role matches "creator", ignoring case, so ["member", "Creator"] gives
	 * true. An empty role list gives false.
	 */
	public boolean isAdministrator(){
		for(String r:role){
			if("creator".equalsIgnoreCase(r)){
				return true;
			}
		}
		return false;
	}

	public void setCompanyName(String companyName) {
		mCompanyName = companyName;
	}

	public void setSpace(SpaceInfo space) {
		mSpace = space;
	}

	public void setVipInfo(VipInfo vipInfo) {
		mVipInfo = vipInfo;
	}

	/**
	 * Writes the same key layout that fromJsonObject reads, with the contact fields, birthday, job
	 * and hobbies nested under extends.profile. On JSONException it logs the error and returns
	 * null instead of a partial object.
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
		    JSONArray roleArray = new JSONArray();
		    for(String s:role){
		        roleArray.put(s);
		    }
		    json.put("role", roleArray);

			json.put("userid", userid);
			json.put("email", email);
			json.put("companyid", companyid);
			json.put("phonenumber", phonenumber);
			json.put("status", status);
			json.put("firstname", firstname);
			json.put("lastname", lastname);
			json.put("nickname", nickname);
			json.put("country", country);
			json.put("city", city);
			json.put("address", address);
			json.put("postal", postal);
			json.put("regtime", regtime);
			json.put("pic", pic);
			json.put("sex", gender);

			// extends
			JSONObject extend = new JSONObject();
			JSONObject profile = new JSONObject();
			JSONArray hobby = new JSONArray();
			for(String h:hobbies){
			    hobby.put(h);
			}
			profile.put("birth_time", birthday);
			profile.put("job", job);
			profile.put("job_title", job_title);
			profile.put("hobbies", hobby);
			profile.put("contact_phone", contact_phone);
			profile.put("contact_name", contact_name);

			extend.put("profile", profile);
			extend.put("loginmode", loginmode);
			json.put("extends", extend);

			// Optional parts are written only when set; an empty company name is left out and
			// reads back as "" through optString.
			if (mVipInfo != null) {
				json.put("vip_info", mVipInfo.toJsonObject());
			}
			if (mSpace != null) {
				json.put("space", mSpace.toJsonObject());
			}
			if (!TextUtils.isEmpty(mCompanyName)) {
				json.put("company_name", mCompanyName);
			}
		} catch (JSONException e) {
			QingLog.e(e, "can not convert to json object.");
			json = null;
		}
		return json;
	}

	
	public final String userid;
	public final String email;
	public final long companyid;
	public final String phonenumber;
	public final String status;
	public final String firstname;
	public final String lastname;
	public final String nickname;
	public final String country;
	public final String city;
	public final String address;
	public final String postal;
	public final String contact_phone;
	public final String contact_name;
	public final long regtime;
	public final ArrayList<String> role;
	/**
	 * Unlike the final fields, these three are filled after construction by fromJsonObject or by
	 * callers through the setters.
	 */
	private String mCompanyName;
	private VipInfo mVipInfo;
	private SpaceInfo mSpace;
	
	//extends
	public final String loginmode;
	public final String pic;
	public final String gender;
	//birth_time
	public final long birthday;
	public final String job_title;
	public final String job;
	public final ArrayList<String> hobbies;
}
