/*
 * Gson-mapped record of a theme pattern: an id, a name, and a timestamp read from the createDate
 * key. Two beans are equal when their pattern ids match, whatever their names or dates.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.bean;

import cn.norvavio.work.base.datastorage.DataModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ThemePatternBean implements DataModel {

	private static final long serialVersionUID = 1L;
	@Expose
	@SerializedName("patternId")
	private String patternId;
	@Expose
	@SerializedName("createDate")
	private long modifyDate;
	@Expose
	@SerializedName("patternName")
	private String patternName;
	
	public String getPatternId() {
		return patternId;
	}
	public void setModifyDate(long l) {
		modifyDate = l;
	}
	public void setPatternId(String id) {
		patternId = id;
	}
	public String getPatternName() {
		return patternName;
	}
	public void setPatternName(String name) {
		patternName = name;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		if (o instanceof ThemePatternBean) {
			ThemePatternBean t = (ThemePatternBean)o;
			// The receiver's patternId must be non-null, or this throws NullPointerException.
			return this.patternId.equals(t.patternId);
		}
		return false;
	}
}
