/*
 * Maps fixed string names to PersistentPublicKeys constants, and reads or writes a boolean flag
 * stored under such a key through the default PersistentsMgr. Callers resolve a name with getKey
 * first, then pass the result to setPersistent or isPersistent.
 */
package cn.norvavio.moffice.main.local.scfolder.a;

import cn.norvavio.moffice.main.common.PersistentPublicKeys;
import cn.norvavio.moffice.main.framework.datastorage.PersistentsMgr;
import cn.norvavio.moffice.main.local.scfolder.SCFolderKeys;

import java.util.HashMap;

public class PersistentKeys  implements SCFolderKeys {
	private static HashMap<String, PersistentPublicKeys> keyMap;
	
	static {
		// Each lookup name equals its constant's name; for example, "KEY_DOWNLOAD" maps to
		// PersistentPublicKeys.KEY_DOWNLOAD.
		keyMap = new HashMap<String, PersistentPublicKeys>();
		keyMap.put("KEY_QQ", PersistentPublicKeys.KEY_QQ);
		keyMap.put("KEY_QQ_I18N", PersistentPublicKeys.KEY_QQ_I18N);
		keyMap.put("KEY_QQ_LITE", PersistentPublicKeys.KEY_QQ_LITE);
		keyMap.put("KEY_WECHAT", PersistentPublicKeys.KEY_WECHAT);
		keyMap.put("KEY_UC", PersistentPublicKeys.KEY_UC);
		keyMap.put("KEY_QQBROWSER", PersistentPublicKeys.KEY_QQBROWSER);
		keyMap.put("KEY_QQMAIL", PersistentPublicKeys.KEY_QQMAIL);
		keyMap.put("KEY_MAILMASTER", PersistentPublicKeys.KEY_MAILMASTER);
		keyMap.put("KEY_YAHOO", PersistentPublicKeys.KEY_YAHOO);
		keyMap.put("KEY_DOWNLOAD", PersistentPublicKeys.KEY_DOWNLOAD);
	}
	

	/**
	 * Any name not registered in the static block yields null.
	 */
	public static PersistentPublicKeys getKey(String name) {
		return keyMap.containsKey(name) ? keyMap.get(name) : null;
	}
	
	
	/**
	 * A null key, such as getKey returns for an unknown name, is ignored.
	 */
	public static void setPersistent(PersistentPublicKeys key, boolean val) {
		if (null != key) {
			PersistentsMgr.getDefault().putBoolean(key, val);
		}
	}
	
	public static boolean isPersistent(PersistentPublicKeys key) {
		// Passes false as the default when the flag is read.
		return PersistentsMgr.getDefault().getBoolean(key, false);
	}
}
