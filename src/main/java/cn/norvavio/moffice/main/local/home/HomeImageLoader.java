/*
 * Shows remote images in ImageViews through two cache levels: a static in-memory map keyed by
 * local file path, then a file in the app cache directory named by the URL's MD5. On a miss, or if
 * the file fails to decode, the default resource is shown and a background thread downloads the
 * file, so the real image only appears on a later call.
 */
package cn.norvavio.moffice.main.local.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.norvavio.moffice.other.FileUtil;
import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.StringUtils;
import cn.norvavio.moffice.other.common.Md5Util;

import java.io.File;
import java.util.HashMap;

public class HomeImageLoader {
	/**
	 * Shared by all callers and never evicted; its keys are paths from getCachePath, not URLs.
	 */
	public static HashMap<String,Bitmap> cache = new HashMap<String, Bitmap>();
	public static void displayImage(ImageView imageView,String url,int defaultRes){
		try{
			if (TextUtils.isEmpty(url)) {
				imageView.setImageResource(defaultRes);
				return;
			}
			String cacheLocal = getCachePath(url);
			if (cache .get(cacheLocal) != null) {
				imageView.setImageBitmap(cache.get(cacheLocal));
			}else {
				File cacheFile = new File(cacheLocal);
				if (cacheFile.exists()) {
					Bitmap	moreIcon = BitmapFactory
							.decodeFile(cacheFile.getAbsolutePath());
					if (moreIcon != null) {
						cache.put(cacheLocal, moreIcon);
						imageView.setImageBitmap(moreIcon);
					}else {
						downloadImage(url);
						imageView.setImageResource(defaultRes);
					}
				}else {
					downloadImage(url);
					imageView.setImageResource(defaultRes);
				}
			}
			
		}catch (Exception e) {
			downloadImage(url);
			imageView.setImageResource(defaultRes);
		}
	}
	public static void downloadImage(final String url){
		final String cacheLocal = getCachePath(url);
		// Checks only the memory map, and each call starts its own thread; download errors are
		// dropped and leave no file.
		if (cache .get(cacheLocal) == null) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						FileUtil.writeStreamToFile(
								NetworkUtils.openGetStream(url, null), cacheLocal);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
	
	public static String getCachePath(String url){
		String nameString;
		try {
			nameString = Md5Util.getStringMd5(url);
		} catch (Md5Util.MD5Error e) {
			// If hashing fails the name falls back to the URL's file name, so two URLs ending in
			// the same name share one cache file.
			nameString = StringUtils.getFileName(url);
		}
		// Missing parent directories are created here, so callers get a path they can write to
		// directly.
		String cacheLocal = OfficeApplication.getInstanceFromBase().getStorage().getCacheDir()
				+ nameString;
		File cacheFile = new File(cacheLocal);
		if (!cacheFile.getParentFile().exists()) {
			// 创建最后一级目录
			cacheFile.getParentFile().mkdirs();
		}
		return cacheLocal;
	}
}
