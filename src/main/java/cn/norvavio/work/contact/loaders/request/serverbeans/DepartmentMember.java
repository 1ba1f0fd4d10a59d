/*
 * Bean for one entry of the "members" array, filled by AllDepartmentParser.parseMemberField. The
 * emails and phones arrays are stored and returned as the same array objects, so changes a caller
 * makes through a getter show up in this bean. Keys missing from the JSON leave nulls, 0 or false.
 */
package cn.norvavio.work.contact.loaders.request.serverbeans;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class DepartmentMember {
	long watermark;
	String userId;
	String realName;
	String avatar;
	/**
	 * Defaults to false when the key is absent or null.
	 */
	boolean partTime;
	/**
	 * Holds a department id string as sent by the server; it is not linked to a Department object
	 * here.
	 */
	String department;
	String job;
	String note;
	long careerDate;
	/**
	 * Null when the key is absent or null, and a zero-length array for []. Callers must handle
	 * both cases.
	 */
	String[] emails;
	String[] phones;
	long modifyDate;
	String nickname;
	String company;
	int operation;
	public String getAvatar(){
		return avatar;
	}
	public long getCareerDate(){
		return careerDate;
	}
	public String getCompany(){
		return company;
	}
	public String getDepartment(){
		return department;
	}
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getEmails(){
		return emails;
	}
	public String getJob(){
		return job;
	}
	public long getModifyDate(){
		return modifyDate;
	}
	public String getNickname(){
		return nickname;
	}
	public String getNote(){
		return note;
	}
	public int getOperation(){
		return operation;
	}
	public String[] getPhones(){
		return phones;
	}
	public String getRealName(){
		return realName;
	}
	public String getUserId(){
		return userId;
	}
	public long getWatermark(){
		return watermark;
	}
	public boolean isPartTime(){
		return partTime;
	}
	public void setAvatar(String avatar){
		this.avatar = avatar;
	}
	public void setCareerDate(long careerDate){
		this.careerDate = careerDate;
	}
	public void setCompany(String company){
		this.company = company;
	}
	public void setDepartment(String department){
		this.department = department;
	}
	/**
	 * Keeps the reference passed in, so a later change to that array by the caller also changes
	 * this bean.
	 */
	public void setEmails(String[] emails){
		this.emails = emails;
	}
	public void setJob(String job){
		this.job = job;
	}
	public void setModifyDate(long modifyDate){
		this.modifyDate = modifyDate;
	}
	public void setNickname(String nickname){
		this.nickname = nickname;
	}
	public void setNote(String note){
		this.note = note;
	}
	public void setOperation(int operation){
		this.operation = operation;
	}
	public void setPartTime(boolean partTime){
		this.partTime = partTime;
	}
	public void setPhones(String[] phones){
		this.phones = phones;
	}
	public void setRealName(String realName){
		this.realName = realName;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
	public void setWatermark(long watermark){
		this.watermark = watermark;
	}
}
