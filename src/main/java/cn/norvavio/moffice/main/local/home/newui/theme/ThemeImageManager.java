/*
 * Puts theme thumbnails into ImageViews from an in-memory LRU cache, from a local file checked
 * against an expected MD5, or from a download, showing a default drawable in the meantime.
 * displayImage tries memory and then the local file on the calling thread. Misses go onto a stack
 * with one entry per view and are processed on a background HandlerThread, which verifies or
 * downloads the file, decodes it into the cache and posts back to the reply handler. The reply
 * sets the bitmap if the view still expects that URL and then sends the next request. Scrolling
 * pauses new loads, and destroy quits the thread and nulls all shared state.
 */
package cn.norvavio.moffice.main.local.home.newui.theme;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.AbsListView;
import android.widget.ImageView;

import cn.norvavio.moffice.other.NetworkUtils;
import cn.norvavio.moffice.other.OfficeApplication;
import cn.norvavio.moffice.other.common.BitmapUtil2;
import cn.norvavio.moffice.other.common.Md5Util;
import cn.norvavio.moffice.resource.R;
import cn.norvavio.moffice.util.LogUtil;

import java.io.File;
import java.util.Iterator;
import java.util.Stack;

public class ThemeImageManager {
	private static final String TAG = null;

	private NetworkUtils.FileDownloader imageDownloader;

	private Handler loaderHandler;
	private Handler replyHandler;

	private LruCache<String, Bitmap> memoryCache;
	/**
	 * Served last-in-first-out, so the most recently requested image loads first.
	 */
	private Stack<ImageRef> pendingRefs = new Stack<ImageRef>();

	private enum State {
		start, stop
	}

	/**
	 * While stop, displayImage queues misses without sending them; updateScrollState switches back
	 * to start.
	 */
	private State loadState = State.start;
	private Drawable defaultDrawable;

	private class LoaderHandler extends Handler {
		public LoaderHandler(Looper looper) {
			super(looper);
		}

		@SuppressLint("NewApi")
		private boolean loadImage(ImageRef imageRef) {
			boolean loaded = false;
			try {
				File imageFile = new File(imageRef.filePath);
				String md5 = Md5Util.getFileMd5(imageFile);
				if (!md5.equals(imageRef.md5)) {
					imageFile.delete();
				} else {
					Bitmap bitmap = BitmapUtil2.decodeSampledFile(imageRef.filePath, imageRef.reqWidth,
							imageRef.reqHeight);
					if (bitmap == null) {
						imageFile.delete();
					} else {
						if (memoryCache != null) {
							memoryCache.put(imageRef.url, bitmap);
						}
						loaded = true;
					}
				}
			} catch (Exception e) {
			}
			return loaded;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REQUEST:
				ImageRef imageRef = (ImageRef) msg.obj;
				boolean loaded = loadImage(imageRef);
				// Read once into a local, so the null check and the call see the same downloader
				// even if destroy clears the field meanwhile.
				NetworkUtils.FileDownloader downloader = imageDownloader;

				if (loaded) {
					LogUtil.logWarn(TAG, "MSG_REQUEST load from local imageRef:" + imageRef);
				} else if (downloader != null && downloader.download(imageRef.url, imageRef.filePath)) {
					LogUtil.logWarn(TAG, "MSG_REQUEST load from net imageRef:" + imageRef);
					// After a download the file is verified and decoded again; if that fails, the
					// reply still goes out and finds no cached bitmap.
					loadImage(imageRef);
				}

				Handler reply = replyHandler;
				if (reply != null) {
					LogUtil.logWarn(TAG, "MSG_REQUEST send MSG_REPLY");
					// A reply is sent whether or not loading succeeded, because the reply handler
					// is what sends the next queued request.
					reply.obtainMessage(MSG_REPLY, imageRef).sendToTarget();
				}
				break;
			}
		}
	}

	private static final int MSG_REQUEST = 1;
	private static final int MSG_REPLY = 2;

	private class ReplyHandler extends Handler {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REPLY:
				ImageRef imageRef = (ImageRef) msg.obj;
				// List rows are reused, so the tag set in displayImage is compared with the URL to
				// avoid painting a bitmap into a view that now shows another item.
				if (!imageRef.url.equals(imageRef.view.getTag())) {
					LogUtil.logWarn(TAG, "MSG_REPLY tag is wrong:" + imageRef.url + "," + imageRef.view.getTag());
				} else if (memoryCache == null) {
					LogUtil.logWarn(TAG, "MSG_REPLY mMemoryCache is null");
				} else {
					Bitmap b = memoryCache.get(imageRef.url);

					if (b == null) {
						LogUtil.logWarn(TAG, "MSG_REPLY mMemoryCache bitmap is null:" + imageRef.url);
					} else {
						LogUtil.logWarn(TAG, "MSG_REPLY setImageBitmap:" + imageRef);
						imageRef.view.setImageBitmap(b);
					}
				}

				if (loaderHandler != null) {
					LogUtil.logWarn(TAG, "MSG_REPLY sendRequest");
					// Keeps draining the stack, one request per reply.
					sendRequest();
				}
				break;
			}
		}
	}

	public ThemeImageManager() {
		// The budget is in KB and is one eighth of the heap limit; a 256 MB heap limit gives 32768
		// KB.
		final int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		memoryCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return entrySize(key, value);
			}

			protected int entrySize(String key, Bitmap value) {
				final int bytesPerKB = 1024;
				// Sizes are in KB to match the budget's units, so eviction follows total bitmap
				// bytes rather than the number of entries.
				return value.getByteCount() / bytesPerKB;
			}
		};

		defaultDrawable = OfficeApplication.getInstanceFromBase().getResources()
				.getDrawable(R.drawable.home_theme_item_image_default);

		imageDownloader = new NetworkUtils.FileDownloader(null);
		// Created with no Looper argument, so it binds to the constructing thread's Looper, and
		// replies that touch views run there.
		replyHandler = new ReplyHandler();
	}

	private class ImageRef {
		ImageView view;
		String url;
		String filePath;
		String md5;
		int reqWidth;
		int reqHeight;

		public ImageRef(ImageView view, String url, String filePath, String md5, int reqWidth, int reqHeight) {
			this.view = view;
			this.url = url;
			this.filePath = filePath;
			this.md5 = md5;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
		}

		@Override
		public String toString() {
			return "ImageRef [url=" + url + ", filePath=" + filePath + "]";
		}
	}

	private void enqueue(ImageRef imageRef, boolean isSendRequestNow) {
		// An older request for the same view is dropped, since only that view's latest URL
		// matters.
		Iterator<ImageRef> iterator = pendingRefs.iterator();
		while (iterator.hasNext()) {
			final ImageRef r = iterator.next();
			if (r.view == imageRef.view) {
				iterator.remove();
			}
		}
		pendingRefs.push(imageRef);

		if (isSendRequestNow) {
			sendRequest();
		}
	}

	@SuppressLint("NewApi")
	private boolean loadFromLocal(ImageView view, String url, String filePath, String md5, int reqWidth, int reqHeight) {
		try {
			File imageFile = new File(filePath);
			String localFileMD5 = Md5Util.getFileMd5(imageFile);
			if (!localFileMD5.equals(md5)) {
				imageFile.delete();
			} else {
				Bitmap b = BitmapUtil2.decodeSampledFile(filePath, reqWidth, reqHeight);
				if (b == null) {
					imageFile.delete();
				} else {
					if (memoryCache != null) {
						memoryCache.put(url, b);
					}
					view.setImageBitmap(b);
					LogUtil.logWarn(TAG, "MSG_REQUEST load from local url:" + url);
					return true;
				}
			}
		} catch (Exception ex) {
		}

		return false;
	}

	private void sendRequest() {
		// The background thread starts on the first request and is reused afterwards.
		if (loaderHandler == null) {
			LogUtil.logWarn(TAG, "call sendRequest init mImageLoaderHandler");
			HandlerThread thread = new HandlerThread(this.getClass().getSimpleName());
			thread.start();
			loaderHandler = new LoaderHandler(thread.getLooper());
		}

		// Sends at most one request per call; an empty stack does nothing.
		if (!pendingRefs.isEmpty()) {
			ImageRef imageRef = pendingRefs.pop();
			LogUtil.logWarn(TAG, "call sendRequest pop imageRef:" + imageRef);
			loaderHandler.obtainMessage(MSG_REQUEST, imageRef).sendToTarget();
		}
	}

	@SuppressLint("NewApi")
	public void destroy() {
		if (loaderHandler != null) {
			// Quitting the looper ends the background thread and drops the messages still queued
			// there.
			loaderHandler.getLooper().quit();
		}
		// Pending replies are removed so that none are handled after the fields below are cleared.
		replyHandler.removeMessages(ThemeImageManager.MSG_REPLY);
		pendingRefs.removeAllElements();
		memoryCache.evictAll();

		loaderHandler = null;
		replyHandler = null;
		pendingRefs = null;
		memoryCache = null;
		defaultDrawable = null;
		imageDownloader = null;

		LogUtil.logWarn(TAG, "call destroy over");
	}

	public void updateScrollState(int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Going idle resumes loading with one request; the rest follow through the reply
			// chain.
			loadState = State.start;
			sendRequest();
			LogUtil.logWarn(TAG, "call updateScrollState SCROLL_STATE_IDLE");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			loadState = State.stop;
			LogUtil.logWarn(TAG, "call updateScrollState SCROLL_STATE_TOUCH_SCROLL");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			loadState = State.stop;
			LogUtil.logWarn(TAG, "call updateScrollState SCROLL_STATE_FLING");
			break;
		}
	}

	@SuppressLint("NewApi")
	public void displayImage(ImageView view, String url, String filePath, String md5, int reqWidth, int reqHeight) {
		if (view == null) {
			return;
		}

		if (TextUtils.isEmpty(url)) {
			view.setImageDrawable(defaultDrawable);
			return;
		}

		// The tag records which URL this view expects; the reply handler checks it before setting
		// a bitmap.
		view.setTag(url);

		Bitmap bitmap = memoryCache.get(url);
		// A recycled bitmap counts as a miss.
		if (bitmap != null && !bitmap.isRecycled()) {
			LogUtil.logWarn(TAG, "call displayImage load from memory cache");
			view.setImageBitmap(bitmap);
			return;
		}

		// While the list scrolls, the request is only queued, so flinging past items triggers no
		// disk reads.
		if (loadState == State.stop) {
			LogUtil.logWarn(TAG, "call displayImage load stop");
			view.setImageDrawable(defaultDrawable);
			enqueue(new ImageRef(view, url, filePath, md5, reqWidth, reqHeight), false);
			return;
		}

		// The local file is decoded synchronously here; only if that fails is a request queued and
		// sent at once.
		if (!loadFromLocal(view, url, filePath, md5, reqWidth, reqHeight)) {
			view.setImageDrawable(defaultDrawable);
			enqueue(new ImageRef(view, url, filePath, md5, reqWidth, reqHeight), true);
		}
	}
}
