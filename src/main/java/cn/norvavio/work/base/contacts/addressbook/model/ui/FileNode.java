/*
 * File or folder entry built on BaseNode. It stores file id, group id, secure guid, file name,
 * modification time, folder flag, update value, size and a Bundle, each through a getter and
 * setter. Only getUIType is overridden from BaseNode, so getId still returns 0 and getName returns
 * null. The file's own id and name must be read with getFileid and getFname.
 */
package cn.norvavio.work.base.contacts.addressbook.model.ui;

import android.os.Bundle;

import cn.norvavio.work.base.NeededForReflection;

@NeededForReflection
public class FileNode extends BaseNode {
	
	/**
	 * Returned by getUIType; it defaults to 7 and is replaced by setUIType.
	 */
	private int type = 7;
	
	private long fileid;
	private long groupid;
	private String secure_guid;

	private String fname;
	private long mtime;
    private boolean isFolder;
    private int update;
    private long size;
    
    /**
     * Stored by reference; the Bundle is neither copied nor inspected here.
     */
    private Bundle fileBundle;

	public Bundle getFileBundle() {
		return fileBundle;
	}
	
	public long getFileid() {
		return fileid;
	}

	public String getFname() {
		return fname;
	}

	public long getGroupid() {
		return groupid;
	}

	public long getMtime() {
		return mtime;
	}
	
	public String getSecureGuid() {
		return secure_guid;
	}
	
	public long getSize() {
		return size;
	}

	@Override
	public int getUIType() {
		return type;
	}
	
	public int getUpdate() {
		return update;
	}
	
	public boolean isFolder() {
		return isFolder;
	}

	public void setFileBundle(Bundle fileBundle) {
		this.fileBundle = fileBundle;
	}
	
	public void setFileid(long fileid) {
		this.fileid = fileid;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}
	public void setFolder(boolean isFolder) {
		this.isFolder = isFolder;
	}
	
	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public void setMtime(long mtime) {
		this.mtime = mtime;
	}

	public void setSecureGuid(String secure_guid) {
		this.secure_guid = secure_guid;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public void setUIType(int type) {
		this.type = type;
	}
	
	public void setUpdate(int update) {
		this.update = update;
	}

	
}
