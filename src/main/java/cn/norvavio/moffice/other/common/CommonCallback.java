package cn.norvavio.moffice.other.common;

import cn.norvavio.moffice.other.lib.callback.BaseCallback;

/**
 * 回调接口
 * 
 */
public interface CommonCallback
		extends
			BaseCallback {
}
