/*
 * Reads the server parameter set "showcreatebubble" and turns its key/value extras into a
 * BubbleConfig for a promo bubble. The config holds the image to show, where a tap leads and
 * whether this user is in the audience. Missing data, a non-zero result, a status other than "on",
 * or any exception yields null instead of a config.
 */
package cn.norvavio.moffice.main.local.home.newui.theme.newtheme;

import android.content.Context;
import android.text.TextUtils;

import cn.norvavio.moffice.main.common.ServerParamsUtil;
import cn.norvavio.moffice.other.DeviceUtil;
import cn.norvavio.moffice.util.AdPolicy;

public class BubbleConfigLoader {

	static public class BubbleConfig {

		public String imageUrl;// 背景图片路径
		public String skipType;// 跳转到哪里
		public String themeLinkUrl;// 皮肤链接路径
		public String templateLinkUrl;// 模版连接地址
		/**
		 * Stays true unless a show_area extra is present; in that case AdPolicy.isInAdCrowd
		 * decides the value.
		 */
		public boolean showArea = true;
	}

	@SuppressWarnings("deprecation")
	public static BubbleConfig loadBubbleConfig(Context context) {
		BubbleConfig bubbleConfig = null;
		try{
			ServerParamsUtil.Params params = ServerParamsUtil.getParams("showcreatebubble");

			if (params == null || params.result != 0) {
				return null;
			}
			if (!"on".equals(params.status)) {// 关闭
				return null;
			} else {

				if (params.extras == null) {
					return null;
				}
				bubbleConfig = new BubbleConfig();
				String pImageUrl = null;
				String imageUrl = null;
				// Entries with an empty key or value are skipped, and when a key repeats, the last
				// value wins.
				for (ServerParamsUtil.Extras e : params.extras) {
					if (TextUtils.isEmpty(e.key)
							|| TextUtils.isEmpty(e.value)) {
						continue;
					}
					if ("image_download_url".equals(e.key)) {
						imageUrl = e.value;
					}
					if ("pad_image_download_url".equals(e.key)) {
						pImageUrl = e.value;
					}

					if ("skip_type".equals(e.key)) {
						bubbleConfig.skipType = e.value;
					}

					if ("theme_link_url".equals(e.key)) {
						bubbleConfig.themeLinkUrl = e.value;
					}
					if ("template_link_url".equals(e.key)) {
						bubbleConfig.templateLinkUrl = e.value;
					}
					if ("show_area".equals(e.key)) {
						bubbleConfig.showArea = AdPolicy.isInAdCrowd(e.value);
					}

				}
				// Phones get image_download_url and other devices get pad_image_download_url; the
				// other value is dropped, so imageUrl is null when the matching key is absent.
				if(DeviceUtil.isPhone(context)){
					bubbleConfig.imageUrl = imageUrl;
				}else{
					bubbleConfig.imageUrl = pImageUrl;
				}
			}
		}catch(Exception e){
			// Any exception discards the partly filled config.
			bubbleConfig = null;
		}
		return bubbleConfig;
	}

}
