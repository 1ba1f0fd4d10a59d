/*
 * Builds one uniform roaming-list record from three source shapes: a locally held list item, a
 * server roaming list item, or a RoamingInfo payload. Callers go through the static from
 * overloads. Their private constructors copy each field through the setters and treat opversion as
 * milliseconds and mtimeS as seconds, converting where a source gives only one unit. After that
 * the record is a plain mutable holder. Its query methods work out favourite, local or remote, and
 * third-party status from collection_time, rid and path on each call rather than storing them.
 */
package cn.norvavio.qing.sdk.cloud.roaminglist;

import cn.norvavio.qing.sdk.data.RoamingInfo;
import cn.norvavio.qing.sdk.param.JSONParam;
import cn.norvavio.qing.sdk.util.Util;

public class RoamingRecord {
	private String   apptype;           // 应用类型
	private long     collection_time;   // 收藏时间。若为 0 表示未收藏，大于 0 表示已收藏
	private long     ctime;             // 创建时间，单位秒
	private JSONParam   external;          // 外部链接参数
	private String   fid;               // 文件 id
	private String   filesrc;           // 文件来源
	private String   fname;             // 文件名
	private long     fsize;             // 文件大小
	private boolean     is_temp;           // 临时文件的标志
	/**
	 * In seconds. Each constructor fills it alongside opversion, which holds the same moment in
	 * milliseconds: for a RoamingInfo mtime of 1500000, opversion is 1500000 and this is 1500.
	 */
	private long     mtimeS;            // 更新时间
	private long     opversion;         // 时间戳，操作版本号
	private String   path;              // 路径
	private String   rid;               // 漫游 id，或者本地 id
	private String   status;            // 漫游操作状态
	private String   userid;            // 用户 id
	private String   failMssage;		  // 漫游错误信息

	
	private RoamingRecord(LocalListItem listItem){
		this.setUserId(listItem.getUserId());
		// For a local item the local id goes into fid and the local roaming id into rid. isLocal
		// later tests rid, not fid.
		this.setFid(listItem.getLocalId());
		this.setRid(listItem.getLocalRoamingId());
		this.setFname(listItem.getFname());
		this.setFsize(listItem.getFsize());
		this.setCtime(listItem.getCtime());
		this.setAppType(listItem.getAppType());
		this.setStatus(listItem.getStatus());
		this.setCollectionTime(listItem.getCollectionTime());
		this.setFileSrc(listItem.getFileSrc());
		this.setIsTemp(listItem.isTemp());
		this.setPath(listItem.getPath());
		this.setExternal(listItem.getExternal());
		// Here the creation time in seconds fills both time fields: a ctime of 1700 gives an
		// opversion of 1700000 milliseconds and, on the next line, an mtime of 1700.
		this.setOpversion(listItem.getCtime() * 1000);
		this.setMtime(listItem.getCtime());
		this.setFailMssage(listItem.getFailMsg());
	}
	private RoamingRecord(RoamingListItem listItem){
		this.setUserId(listItem.getUserId());
		this.setRid(listItem.getRoamingId());
		this.setFname(listItem.getFname());
		this.setFsize(listItem.getFsize());
		this.setCtime(listItem.getCtime());
		this.setAppType(listItem.getAppType());
		this.setStatus(listItem.getStatus());
		this.setCollectionTime(listItem.getCollectionTime());
		this.setFileSrc(listItem.getFileSrc());
		this.setFid(listItem.getFileId());
		this.setIsTemp(listItem.isTemp());
		this.setPath(listItem.getPath());
		this.setExternal(listItem.getExternal());
		// The remote item supplies both units directly, milliseconds for opversion and seconds for
		// mtime, so nothing is converted here.
		this.setOpversion(listItem.getMtimeMs());
		this.setMtime(listItem.getMtimeS());
		
		
	}
	private RoamingRecord(RoamingInfo info){
		this.setUserId(info.userid);
		this.setFname(info.name);
		this.setFsize(info.size);
		this.setCtime(info.ctime);
		this.setAppType(info.app_type);
		this.setStatus(info.status);
		this.setFid(info.fileid);
		this.setCollectionTime(info.collection_time);
		this.setRid(info.roamingid);
		this.setFileSrc(info.file_src);
		this.setIsTemp(info.is_tmp);
		this.setPath(info.path);
		this.setExternal(info.external);
		// RoamingInfo carries a single mtime in milliseconds. It becomes opversion unchanged and
		// is divided by 1000 for mtimeS, so 2999 ms yields 2 seconds after integer truncation.
		this.setOpversion(info.mtime);
		this.setMtime(info.mtime / 1000);
	}
	
	/**
	 * Every constructor is private, so these factories are the only way to build a record, and
	 * each one forwards to the matching constructor.
	 */
	public static RoamingRecord from(LocalListItem listItem){
		return new RoamingRecord(listItem);
	}
	public static RoamingRecord from(RoamingListItem listItem){
		return new RoamingRecord(listItem);
	}

	public static RoamingRecord from(RoamingInfo info) {
		return new RoamingRecord(info);
	}
	
	public String getAppType() {
		return apptype;
	}
	public long getCollectionTime() {
		return collection_time;
	}
	public long getCtime() {
		return ctime;
	}
	public JSONParam getExternal() {
		return external;
	}
	public String getFailMssage() {
		return failMssage;
	}
	public String getFid() {
		return fid;
	}
	public String getFileSrc() {
		return filesrc;
	}
	public String getFname() {
		return fname;
	}
	public  long getFsize() {
		return fsize;
	}
	public long getMtime() {
		return mtimeS;
	}
	public long getOpversion() {
		return opversion;
	}
	public String getPath() {
		return path;
	}
	public String getRid() {
		return rid;
	}
	public String getStatus() {
		return status;
	}
	public String getUserId() {
		return userid;
	}
	/**
	 * Delegates to RoamingUtil.is3rd, so a null, blank or scheme-less path reports false.
	 */
	public boolean is3rd(){
		return RoamingUtil.is3rd(path);
	}
	/**
	 * Any positive collection time means favourited, while zero or a negative value does not.
	 */
	public boolean isFavorite(){
		return this.collection_time > 0;
	}
	/**
	 * Local or remote is decided from rid alone through Util.isLocalId, and isRemote is its
	 * negation, so exactly one of the two holds for any record.
	 */
	public boolean isLocal(){
		return Util.isLocalId(rid);
	}
	public boolean isRemote(){
		return !isLocal();
	}
	public boolean isTemp() {
		return is_temp;
	}
	public void setAppType(String apptype) {
		this.apptype = apptype;
	}
	public void setCollectionTime(long collection_time) {
		this.collection_time = collection_time;
	}
	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
	public void setExternal(JSONParam external) {
		this.external = external;
	}
	public void setFailMssage(String failMssage) {
		this.failMssage = failMssage;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public void setFileSrc(String filesrc) {
		this.filesrc = filesrc;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public void setFsize(long fsize) {
		this.fsize = fsize;
	}
	public void setIsTemp(boolean is_temp) {
		this.is_temp = is_temp;
	}
	public void setMtime(long mtimeS) {
		this.mtimeS = mtimeS;
	}
	public void setOpversion(long opversion) {
		this.opversion = opversion;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public void setRid(String rid) {
		this.rid = rid;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUserId(String userid) {
		this.userid = userid;
	}
}
