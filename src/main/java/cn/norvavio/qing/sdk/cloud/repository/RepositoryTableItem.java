/*
 * Holds one table entry and converts it to and from a single text line of six fields joined by
 * "/": fver, access time, file name, finish flag, guid and history id. pares reads the fields by
 * position and toString writes them in the same order, so the two must change together.
 */
package cn.norvavio.qing.sdk.cloud.repository;

import cn.norvavio.qing.sdk.log.QingLog;

public final class RepositoryTableItem {
	
	/**
	 * Substituted for a null history id by the constructor and setHistoryid.
	 */
	private static final String DEFAULT_HISTORYID = "-1";
	
	// --------------------------------------------------------------------------------
	// saved data 
	// --------------------------------------------------------------------------------
	
	private long fver;
	private long access;
	private String fname;
	private boolean finish;
	private String guid;
	private String historyid; 
	
	// --------------------------------------------------------------------------------
	// const data 
	// --------------------------------------------------------------------------------
	
	private final static String SEPARATOR = "/";
	
	// --------------------------------------------------------------------------------
	// package static function 
	// --------------------------------------------------------------------------------
	
	static RepositoryTableItem pares (String raw) {
		RepositoryTableItem ret;
		// Limit -1 keeps trailing empty fields, so an empty history id still yields six parts. A
		// "/" inside any field shifts every later field, so values must not contain it.
		String[] items = raw.split(SEPARATOR, -1);
		// Fewer than six parts throw ArrayIndexOutOfBoundsException, and bad numbers throw
		// NumberFormatException; both end in null. Parts beyond the sixth are ignored.
		try {
			long fver = Long.parseLong(items[0]);
			long access = Long.parseLong(items[1]);
			String fname = items[2];
			// parseBoolean never throws: anything other than "true", ignoring case, gives false.
			boolean finish = Boolean.parseBoolean(items[3]);
			String guid = items[4];
			String historyid = items[5]; 
			ret = new RepositoryTableItem(fver, access, fname, finish, guid, historyid);
		} catch (Exception e) {
			QingLog.d("DLConfigItem.parse() : parse content fail : %s", raw);
			ret = null;
		}
		return ret;
	}
	
	// --------------------------------------------------------------------------------
	// getter and setter 
	// --------------------------------------------------------------------------------
	
	public long getAccess () {
		return access;
	}
	
	public boolean getFinish () {
		return finish;
	}
	
	public String getFname () {
		return fname;
	}
	
	public long getFver () {
		return fver;
	}
	
	public String getGuid () {
		return guid;
	}
	
	public String getHistoryid () {
		return historyid;
	}
	
	// --------------------------------------------------------------------------------
	// public function 
	// --------------------------------------------------------------------------------
	
	public void setAccess (long access) {
		this.access = access;
	}
	
	public void setFinish (boolean finish) {
		this.finish = finish;
	}
	
	public void setFname (String fname) {
		if (null == fname) {
			fname = "";
		}
		this.fname = fname;
	}
	
	public void setFver (long fver) {
		this.fver = fver;
	}
	
	public void setHistoryid (String historyid) {
		if (null == historyid) {
			historyid = DEFAULT_HISTORYID;
		}
		this.historyid = historyid;
	}
	
	// --------------------------------------------------------------------------------
	// constructors 
	// --------------------------------------------------------------------------------
	
	RepositoryTableItem (long fver, long access, String fname, boolean finish, String guid, String historyid) {
		this.fver = fver;
		this.access = access;
		// Unlike setFname, a null fname is kept here, and toString would then write it as the text
		// null.
		this.fname = fname;
		this.finish = finish;
		this.guid = guid;
		if (null == historyid) {
			historyid = DEFAULT_HISTORYID;
		}
		this.historyid = historyid;
	}
	
	// --------------------------------------------------------------------------------
	// override 
	// --------------------------------------------------------------------------------
	
	@Override
	public String toString () {
		// Example: fver 3, access 1000, name a.doc, finished, guid g and history id -1 give
		// 3/1000/a.doc/true/g/-1.
		String[] ss = {
			String.valueOf(fver), 
			String.valueOf(access), 
			fname, 
			String.valueOf(finish), 
			guid, 
			historyid
		};
		String ret = "";
		int i = 0;
		for (String s : ss) {
			if (0 != i) {
				ret += SEPARATOR;
			}
			ret += s;
			++i;
		}
		return ret;
	}
	
}
