/*
 * Decides whether the member-center entry is offered and supplies the web addresses it opens.
 * isEnabled needs a matching package name plus the two local flags, while getMemberCenterInfo
 * parses the server parameter set member_center into the singleton's info field on first success.
 * Each address comes from an extras entry selected by its key.
 */
package cn.norvavio.moffice.other.common;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.common.ServerParamsUtil;

/**
 * 个人中心的入口配置信息.
 * 个人中心入口h5界面的相关信息.
 */
public class MemberCenterConfig {

    private MemberCenterUrls info;

    public class MemberCenterUrls {
        /** 登录状态的H5地址*/
        public String loginUrl;
        /** 未登录状态的H5地址*/
        public String noLoginUrl;
        /** 登录成功的H5地址*/
        public String loginSucUrl;
    }

    private static MemberCenterConfig instance;

    public static MemberCenterConfig getInstance() {
        if ( instance == null) {
            instance = new MemberCenterConfig();
        }
        return instance;
    }

	/**
	 * Returns null when the parameters are missing, report a nonzero result, are not switched on
	 * or carry no extras, or when anything throws; otherwise fields stay null for keys that never
	 * appear.
	 */
	private MemberCenterUrls parseConfig(String key) {
        try {
            MemberCenterUrls urls = null;
            ServerParamsUtil.Params moduleParams = ServerParamsUtil.getParams(key);
            if (moduleParams != null && moduleParams.result == 0) {
                if ("on".equals(moduleParams.status) && moduleParams.extras != null) {
                    urls = new MemberCenterUrls();
                    for (ServerParamsUtil.Extras e : moduleParams.extras) {
                        // Entries with an empty key or value are skipped, so they never overwrite
                        // an earlier address, while a later valid entry with the same key does.
                        if (TextUtils.isEmpty(e.key) || TextUtils.isEmpty(e.value)) {
                            continue;
                        }

                        if ("meExtraslogin".equals(e.key)) {
                            urls.loginUrl = e.value;
                        }

                        if ("meExtrasNologin".equals(e.key)) {
                            urls.noLoginUrl = e.value;
                        }

                        if ("loginsucUrl".equals(e.key)) {
                            urls.loginSucUrl = e.value;
                        }
                    }
                }
            }
            return urls;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return  当前打包是否为WPS版本
     */
    private static boolean isWpsPackage(Context context) {
        return context.getPackageName().equals("cn.norvavio.moffice") ||
                context.getPackageName().equals("cn.norvavio.moffice_eng");
    }

	/**
	 * 入口是否可用.
	 * 1. 必须是WPS的标准打包
     * 2. 必须是开启【需要登录】和【不需要支付】的渠道
	 * @return 是否支持个人中心
	 */
	public boolean isEnabled(Context context) {
		return isWpsPackage(context)
				&& isLoginSupported()
				&& !isPayHidden();
	}

	/**
	 * 本地判断是否开启登录功能.
	 */
	public boolean isLoginSupported() {
		return false;
	}

    /**
     * 本地判断是否隐藏支付功能.
     */
    public boolean isPayHidden() {
        return false;
    }

    public MemberCenterUrls getMemberCenterInfo() {
        // A null result is not kept, so parsing is retried on each call until it yields an object.
        if (info == null) {
            info = parseConfig("member_center");
        }
        return info;
    }
}
