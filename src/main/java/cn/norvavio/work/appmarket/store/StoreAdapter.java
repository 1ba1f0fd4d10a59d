/*
 * Binds store entries (StoreData) to list rows and keeps each row's buttons in step with download
 * and install progress. bindContent fills a row from the item, then updateItemDivider,
 * updateDescription, updateMenuBar and updateButtons set its layout. updateButtons reads the app's
 * type, the StoreCache app records and the DownloadManager2 record to choose which of add, update,
 * open, install or progress are visible. Clicks go through StoreViewHolder.onItemClick, which
 * starts, cancels or installs downloads, mostly behind a Wi-Fi check. The download and install
 * listeners are put into StoreCache by loadMoreIfNeeded and registerInstallListener and removed by
 * notifyCountChanged and unregisterInstallListener; they call refreshItem to redraw the visible
 * row of the affected item.
 */
package cn.norvavio.work.appmarket.store;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.util.SimpleArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norvavio.work.appmarket.R;
import cn.norvavio.work.appmarket.applist.AppListItem;
import cn.norvavio.work.appmarket.common.InstallReceiver;
import cn.norvavio.work.appmarket.common.NetworkUtils;
import cn.norvavio.work.appmarket.common.model.AppInfo;
import cn.norvavio.work.appmarket.common.model.H5Info;
import cn.norvavio.work.appmarket.common.recyclerview.LoadMoreAdapter;
import cn.norvavio.work.appmarket.meeting.WebMeetingActivity;
import cn.norvavio.work.appmarket.store.bean.StoreData;
import cn.norvavio.work.appmarket.store.bean.StoreData.AppType;
import cn.norvavio.work.appmarket.store.download.DownloadKeeping;
import cn.norvavio.work.appmarket.store.download.DownloadListener2;
import cn.norvavio.work.appmarket.store.download.DownloadManager2;
import cn.norvavio.work.appmarket.store.download.DownloadRequest;
import cn.norvavio.work.base.BaseApplication;
import cn.norvavio.work.base.Md5Utils;
import cn.norvavio.work.base.PackageUtil;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.http.RequestErrorDialog;
import cn.norvavio.work.base.message.MessageUtils;
import cn.norvavio.work.base.util.DialogUtils;
import cn.norvavio.work.base.util.log.FliedDef;
import cn.norvavio.work.base.util.log.LogHelper;
import cn.norvavio.work.base.widget.CustomDialog;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends LoadMoreAdapter<StoreData> {
	/**
	 * Resource format string passed to String.format with the app's version, used for non-company
	 * rows only.
	 */
	private String versionFormat;
	/**
	 * Reused across calls: showMobileNetDialog creates it once and then resets its message and
	 * both button listeners each time, so the confirm button always runs the latest runnable.
	 */
	private CustomDialog mobileNetDialog;
	private Activity activity;
	/**
	 * Used to look up the live holder for a position; refreshItem redraws only rows that are laid
	 * out, and off-screen rows get their state from bindContent when they scroll back.
	 */
	private RecyclerView recyclerView;
	private String webAppText;
	/**
	 * Pixel inset for the bottom divider between consecutive rows of the same app type.
	 */
	private int dividerMarginLeft;

	/**
	 * Set into StoreCache by registerInstallListener; only package additions are acted on.
	 */
	private InstallReceiver.InstallListener installListener = new InstallReceiver.InstallListener() {
		@Override
		public void onPackageRemoved(String packageName) {
			// don't care;
		}

		@Override
		public void onPackageAdded(String packageName) {
			// Removing the entry here means each pending install is handled at most once; a
			// package the store did not download has no entry, so the call ends.
			StoreData item = StoreCache.getInstance().getStoreDataMap().remove(packageName);
			if (item == null) {
				return;
			}

			AppInfo appBaseBean = item.getApp();
			if (appBaseBean == null) {
				return;
			}
			// The installed version code is compared with the server's below; e.g. the store
			// fetched version code 12 but 15 got installed, so no record is saved and the row
			// keeps its state.
			int localVersionCode = PackageUtil.getVersionCode(BaseApplication.getInstance(), packageName);
			String localAppKey = PackageUtil.getSignatureMd5(BaseApplication.getInstance(), packageName);
			LogHelper.logDebug(FliedDef.NORMAL, "StoreAdapter localVersionCode:" + localVersionCode + "| appBaseBean.getAppLocalBean().getVersionCode():" + appBaseBean.getPackageInfo().getVersionCode() + "| localAppkey:"
					+ localAppKey + "| appBaseBean.getAppKey():" + appBaseBean.getAppKey());

			// 防止下载了0.1版本，但是安装的1.1版本
			if (localVersionCode == appBaseBean.getPackageInfo().getVersionCode()) {
				// The record is saved first because countPendingUpdates skips apps already in the
				// records and updateButtons reads the same records, so both the posted count and
				// the row see the install.
				StoreCache.getInstance().saveAppRecord(appBaseBean);
				MessageUtils.postUpdateMessage(countPendingUpdates());
				refreshItem(item);
			}
			// The APK is deleted whether or not the versions matched, since the entry has already
			// left the map.
			StoreCache.getInstance().deleteApkFile(item.getSavePath());
		}
	};

	/**
	 * Set into StoreCache by loadMoreIfNeeded and cleared by notifyCountChanged. Most callbacks
	 * cast the request straight to StoreData, so requests that reach it must be store items.
	 */
	private DownloadListener2 downloadListener = new DownloadListener2() {
		@Override
		public void onStart(DownloadRequest request) {
			refreshItem((StoreData) request);
		}

		@Override
		public void onProgress(int downloaded, int total, DownloadRequest request) {
			refreshItem((StoreData) request);
		}

		@Override
		public void onSuccess(DownloadRequest request) {

			if (request != null) {
				if (request instanceof StoreData) {
					StoreData item = (StoreData) request;
					// Hands the finished download to StoreCache, then redraws so updateButtons
					// reads the success record.
					StoreCache.getInstance().saveDownloadedData(item);
					refreshItem(item);
				}
			}
		}

		@Override
		public void onFail(int error, DownloadRequest request) {
			final StoreData item = (StoreData) request;
			// The position is captured when the failure arrives, so the retry runs on whatever
			// item sits at that index when the user taps retry.
			final int position = indexOfItem(item);
			refreshItem(item);

			// Error 257 offers a retry through the network error dialog, 258 shows the permission
			// error, and any other code only shows a toast.
			switch (error) {
			case 257:
				RequestErrorDialog.showNetworkError(new Runnable() {
					@Override
					public void run() {
						handleItemAt(position);
					}
				});
				break;
			case 258:
				RequestErrorDialog.showPermissionError();
				break;
			default:
				ToastUtil.showToastRes(activity, R.string.market_store_download_fail);
				break;
			}
		}

		@Override
		public void onCancel(DownloadRequest request) {
			refreshItem((StoreData) request);
		}
	};

	/**
	 * Strings and the divider inset are read once here, so binding does not go back to resources
	 * for each row.
	 */
	public StoreAdapter(RecyclerView recyclerView, Activity activity) {
		this.activity = activity;
		this.versionFormat = BaseApplication.getInstance().getResources().getString(R.string.market_store_version_format);
		this.webAppText = activity.getString(R.string.market_store_web_app);
		this.dividerMarginLeft = activity.getResources().getDimensionPixelOffset(R.dimen.market_store_item_divider_margin_left);
		this.recyclerView = recyclerView;
	}

	/**
	 * Returns the shared dialog without showing it; the caller calls show(). Declining only
	 * dismisses, so the runnable is dropped.
	 */
	private CustomDialog showMobileNetDialog(Activity activity, final Runnable onConfirm) {
		if (mobileNetDialog == null) {
			mobileNetDialog = new CustomDialog(activity);
		}

		mobileNetDialog.setMessage(R.string.market_mobile_net_tip);
		mobileNetDialog.setNegativeButton(R.string.market_dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		mobileNetDialog.setPositiveButton(R.string.market_dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onConfirm != null) {
					onConfirm.run();
				}
			}
		});
		return mobileNetDialog;
	}

	/**
	 * Full-width divider after the last row, where the app type changes, or where the current
	 * item's force-update flag is set; otherwise inset. E.g. rows toBeUpdated, toBeUpdated,
	 * toBeAdded: row 0 is inset, row 1 gets 0 because the next type differs, row 2 is last and
	 * gets 0.
	 */
	private void updateItemDivider(int position, StoreData item, StoreViewHolder holder) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bottomDivider.getLayoutParams();
		if ((contentCount() - 1) == position) {
			params.leftMargin = 0;
		} else {
			StoreData nextItem = getItem(position + 1);
			if ((item.getAppType() == nextItem.getAppType()) && !item.isForceUpdate()) {
				params.leftMargin = dividerMarginLeft;
			} else {
				params.leftMargin = 0;
			}
		}
		holder.bottomDivider.setLayoutParams(params);
	}

	/**
	 * Redraws only the buttons of a row already on screen, with no notify call, so text, dividers
	 * and menu bars are not rebound. Returns quietly when the item is not listed, has no app, or
	 * its row is off screen.
	 */
	private void refreshItem(StoreData item) {
		if (item == null) {
			return;
		}

		int indexOf = indexOfItem(item);
		if (indexOf < 0) {
			return;
		}

		AppInfo appBaseBean = item.getApp();
		if (appBaseBean == null) {
			return;
		}
		StoreViewHolder holder = (StoreViewHolder) recyclerView.findViewHolderForAdapterPosition(indexOf);
		if (holder == null) {
			return;
		}
		updateButtons(item, appBaseBean, holder);
	}

	/**
	 * Company apps need no download: adding one just saves it to the app records and the visible
	 * row switches to open. Other apps start a download through DownloadManager2 after the Wi-Fi
	 * check, and row updates then come from downloadListener.
	 */
	private void handleItemAction(final StoreData item, AppInfo appBaseBean, int position) {
		if (appBaseBean.isCompanyApp()) {
			StoreCache.getInstance().saveAppRecord(appBaseBean);
			StoreViewHolder holder = (StoreViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
			if (holder == null) {
				return;
			}
			updateButtons(item, appBaseBean, holder);
		} else {
			runWithNetworkCheck(new Runnable() {
				@Override
				public void run() {
					DownloadManager2.getInstance().start(item);
				}
			});
		}
	}

	/**
	 * With no download record the app type alone picks the button; once a record exists its status
	 * decides.
	 */
	private void updateButtons(StoreData item, AppInfo appBaseBean, StoreViewHolder holder) {
		if (appBaseBean.isCompanyApp()) {
			holder.progressView.setVisibility(View.GONE);
			holder.installButton.setVisibility(View.GONE);
			holder.updateButton.setVisibility(View.GONE);

			// contains relies on AppInfo equality as that class defines it.
			if (StoreCache.getInstance().getAppRecords().contains(appBaseBean)) {
				holder.openButton.setVisibility(View.VISIBLE);
				holder.addButton.setVisibility(View.GONE);
			} else {
				holder.openButton.setVisibility(View.GONE);
				holder.addButton.setVisibility(View.VISIBLE);
			}
		} else {

			// The record is looked up by the item's key, so it outlives the row being rebound or
			// scrolled away.
			DownloadKeeping.DownloadRecord downloadRecord = DownloadManager2.getInstance().getDownloadRecord(item.getKey());
			if (downloadRecord == null) {
				holder.progressView.setVisibility(View.GONE);
				holder.installButton.setVisibility(View.GONE);
				switch (item.getAppType()) {
				case toBeAdded:
					holder.addButton.setVisibility(View.VISIBLE);
					holder.updateButton.setVisibility(View.GONE);
					holder.openButton.setVisibility(View.GONE);
					break;
				case alreadyAdded:
					holder.addButton.setVisibility(View.GONE);
					holder.updateButton.setVisibility(View.GONE);
					holder.openButton.setVisibility(View.VISIBLE);
					break;
				case toBeUpdated:
					holder.addButton.setVisibility(View.GONE);
					holder.updateButton.setVisibility(View.VISIBLE);
					holder.openButton.setVisibility(View.GONE);
					break;
				}
			} else {
				switch (downloadRecord.status) {
				// Queued but not running: the progress view shows a waiting state instead of
				// numbers.
				case ready:
					holder.addButton.setVisibility(View.GONE);
					holder.updateButton.setVisibility(View.GONE);
					holder.installButton.setVisibility(View.GONE);
					holder.openButton.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.showWaiting();
					break;
				case progress:
					holder.addButton.setVisibility(View.GONE);
					holder.updateButton.setVisibility(View.GONE);
					holder.installButton.setVisibility(View.GONE);
					holder.openButton.setVisibility(View.GONE);
					holder.progressView.setVisibility(View.VISIBLE);
					holder.progressView.setProgress(downloadRecord.downloaded, downloadRecord.total);
					break;
				case success:
					// After a successful download the choice depends on the device: an installed
					// package is compared against the stored record, otherwise the row offers
					// install while the APK is still on disk and falls back to add once it is
					// gone.
					String packageName = item.getApp().getPackageInfo().getPackageName();
					if (PackageUtil.isPackageInstalled(activity, packageName)) {
						int indexOf = StoreCache.getInstance().getAppRecords().indexOf(appBaseBean);
						if (indexOf >= 0) {
							int localVersion = StoreCache.getInstance().getAppRecords().get(indexOf).getPackageInfo().getVersionCode();
							// E.g. server version code 20 against a recorded 18 shows update; a
							// recorded 20 or 22 shows open.
							if (appBaseBean.getPackageInfo().getVersionCode() > localVersion) {
								holder.addButton.setVisibility(View.GONE);
								holder.installButton.setVisibility(View.GONE);
								holder.openButton.setVisibility(View.GONE);
								holder.updateButton.setVisibility(View.VISIBLE);
								holder.progressView.setVisibility(View.GONE);
							} else {
								// NON-NLS 已安装版本比服务器的版本要高，也是显示“打开”
								holder.addButton.setVisibility(View.GONE);
								holder.installButton.setVisibility(View.GONE);
								holder.openButton.setVisibility(View.VISIBLE);
								holder.updateButton.setVisibility(View.GONE);
								holder.progressView.setVisibility(View.GONE);
							}
						} else {
							// Installed on the device but not in the store's records, so install
							// is offered.
							holder.addButton.setVisibility(View.GONE);
							holder.installButton.setVisibility(View.VISIBLE);
							holder.openButton.setVisibility(View.GONE);
							holder.updateButton.setVisibility(View.GONE);
							holder.progressView.setVisibility(View.GONE);
						}
					} else {
						String apkFilePath = item.getSavePath();
						File apkFile = new File(apkFilePath);
						if (apkFile.exists()) {
							holder.addButton.setVisibility(View.GONE);
							holder.installButton.setVisibility(View.VISIBLE);
							holder.openButton.setVisibility(View.GONE);
							holder.updateButton.setVisibility(View.GONE);
							holder.progressView.setVisibility(View.GONE);
						} else {
							holder.addButton.setVisibility(View.VISIBLE);
							holder.installButton.setVisibility(View.GONE);
							holder.openButton.setVisibility(View.GONE);
							holder.updateButton.setVisibility(View.GONE);
							holder.progressView.setVisibility(View.GONE);
						}

					}
					break;
				// A cancelled or failed download returns the row to the action it had before the
				// download, chosen by app type.
				case cancel:
				case fail:
					holder.progressView.setVisibility(View.GONE);
					holder.installButton.setVisibility(View.GONE);
					holder.openButton.setVisibility(View.GONE);
					switch (item.getAppType()) {
					case toBeAdded:
						holder.addButton.setVisibility(View.VISIBLE);
						holder.updateButton.setVisibility(View.GONE);
						break;
					case toBeUpdated:
						holder.addButton.setVisibility(View.GONE);
						holder.updateButton.setVisibility(View.VISIBLE);
						break;
					}
					break;
				}
			}
		}
	}

	/**
	 * toBeUpdated rows show upgrade notes, the others the app description. The item's force-update
	 * flag, flipped by a row click in onItemClick, decides whether the text is expanded and which
	 * icon the switch shows.
	 */
	private void updateDescription(StoreData item, AppInfo appBaseBean, StoreViewHolder holder, boolean isForceUpdate) {
		switch (item.getAppType()) {
		case toBeAdded:
		case alreadyAdded:
			holder.infoTypeView.setText(R.string.market_store_app_description);
			holder.appInfoView.setText(appBaseBean.getDescription());
			break;
		case toBeUpdated:
			holder.infoTypeView.setText(R.string.market_store_version_info);
			holder.appInfoView.setText(appBaseBean.getPackageInfo().getUpgradeInfo());
			break;
		}

		if (item.isForceUpdate()) {
			holder.appInfoView.setVisibility(View.VISIBLE);
			holder.descSwitch.setImageResource(R.drawable.market_common_item_desc_close);
		} else {
			holder.appInfoView.setVisibility(View.GONE);
			holder.descSwitch.setImageResource(R.drawable.market_common_item_desc_open);
		}
	}

	/**
	 * Runs at once on Wi-Fi; otherwise the runnable runs only if the user confirms the mobile-data
	 * dialog.
	 */
	private void runWithNetworkCheck(Runnable runnable) {
		if (!NetworkUtils.isWifiConnected(activity)) {
			showMobileNetDialog(activity, runnable).show();
		} else {
			runnable.run();
		}
	}

	/**
	 * Section headers are drawn inside the first row of each group, judged from the row above.
	 * They fall on group boundaries when rows are ordered toBeUpdated, toBeAdded, alreadyAdded,
	 * since the update header appears only at position 0.
	 */
	private void updateMenuBar(int position, StoreData item, StoreViewHolder holder) {
		switch (item.getAppType()) {
		case toBeAdded:
			holder.menuBarUpdate.setVisibility(View.GONE);
			holder.menuBarAlreadyAdded.setVisibility(View.GONE);
			// At position 0 the add header appears only when the list also has alreadyAdded rows,
			// and then it hides the top divider bindContent just showed, so this must run after
			// that line.
			if (position == 0) {
				if (hasAlreadyAdded()) {
					holder.topDivider.setVisibility(View.GONE);
					holder.menuBarAdd.setVisibility(View.VISIBLE);
				} else {
					holder.menuBarAdd.setVisibility(View.GONE);
				}
			} else {
				StoreData topItem = getItem(position - 1);
				switch (topItem.getAppType()) {
				case toBeAdded:
					holder.menuBarAdd.setVisibility(View.GONE);
					break;
				case toBeUpdated:
					holder.menuBarAdd.setVisibility(View.VISIBLE);
					break;
				}
			}
			break;
		case alreadyAdded:
			holder.menuBarAdd.setVisibility(View.GONE);
			holder.menuBarUpdate.setVisibility(View.GONE);
			// An alreadyAdded row at the top gets no header.
			if (position == 0) {
				holder.menuBarAlreadyAdded.setVisibility(View.GONE);
			} else {
				StoreData topItem = getItem(position - 1);
				switch (topItem.getAppType()) {
				case toBeAdded:
				case toBeUpdated:
					holder.menuBarAlreadyAdded.setVisibility(View.VISIBLE);
					break;
				case alreadyAdded:
					holder.menuBarAlreadyAdded.setVisibility(View.GONE);
					break;
				}
			}
			break;
		case toBeUpdated:
			holder.menuBarAdd.setVisibility(View.GONE);
			holder.menuBarAlreadyAdded.setVisibility(View.GONE);
			if (position == 0) {
				holder.menuBarUpdate.setVisibility(View.VISIBLE);
			} else {
				holder.menuBarUpdate.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Entry point for the add and retry actions by position; null items and items without an app
	 * are skipped.
	 */
	private void handleItemAt(int position) {
		StoreData item = getItem(position);
		if (item == null) {
			return;
		}
		AppInfo appBaseBean = item.getApp();
		if (appBaseBean == null) {
			return;
		}
		handleItemAction(item, appBaseBean, position);
	}

	/**
	 * Counts toBeUpdated rows whose app is not yet in the StoreCache records; this is the number
	 * posted to MessageUtils. E.g. three such rows, one just installed and recorded, gives 2.
	 */
	private int countPendingUpdates() {
		int count = contentCount();
		int result = 0;
		for (int i = 0; i < count; i++) {
			StoreData item = getItem(i);
			if (item == null) {
				continue;
			}
			AppInfo appBaseBean = item.getApp();
			if (appBaseBean == null) {
				continue;
			}

			if (item.getAppType() == AppType.toBeUpdated) {
				if (!StoreCache.getInstance().getAppRecords().contains(appBaseBean)) {
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Linear scan that stops at the first alreadyAdded row; called from updateMenuBar for position
	 * 0.
	 */
	private boolean hasAlreadyAdded() {
		boolean hasAdded = false;
		int count = contentCount();
		for (int i = 0; i < count; i++) {
			StoreData item = getItem(i);
			if (item.getAppType() == AppType.alreadyAdded) {
				hasAdded = true;
				break;
			}
		}
		return hasAdded;
	}

	/**
	 * Finds the first row whose app id equals the key and runs handleItemAction on it, which saves
	 * a company app's record or starts a download; an empty key does nothing.
	 */
	public void refreshItemByKey(String key) {
		if (TextUtils.isEmpty(key))
			return;

		int count = contentCount();
		for (int i = 0; i < count; i++) {
			StoreData item = getItem(i);
			if (item == null)
				continue;

			AppInfo appInfo = item.getApp();
			if (appInfo == null)
				continue;

			String appId = appInfo.getAppId();
			if (TextUtils.isEmpty(appId))
				continue;

			if (key.equals(appId)) {
				handleItemAction(item, appInfo, i);
				break;
			}
		}
	}

	@Override
	protected RecyclerView.ViewHolder createContentHolder(ViewGroup parent, int viewType) {
		return new StoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.market_store_list_item, parent, false));
	}

	@Override
	protected void bindContent(RecyclerView.ViewHolder holder, int position) {
		StoreData item = getItem(position);
		if (item == null) {

			return;
		}
		AppInfo appBaseBean = item.getApp();
		if (appBaseBean == null) {
			return;
		}

		StoreViewHolder storeHolder = (StoreViewHolder) holder;
		// Picasso loads and resizes the icon asynchronously, with the logo as both placeholder and
		// error image.
		Picasso.with(BaseApplication.getInstance()).load(appBaseBean.getIcon()).placeholder(R.drawable.emm_logo_icon).error(R.drawable.emm_logo_icon).centerInside()
				.resizeDimen(R.dimen.market_app_list_item_origin_icon_width, R.dimen.market_app_list_item_origin_icon_height).into(storeHolder.iconView);
		storeHolder.nameView.setText(appBaseBean.getName());
		if (appBaseBean.isCompanyApp()) {
			storeHolder.versionView.setText(webAppText);
		} else {
			storeHolder.versionView.setText(String.format(versionFormat, appBaseBean.getVersion()));
		}

		storeHolder.topDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

		updateItemDivider(position, item, storeHolder);
		updateDescription(item, appBaseBean, storeHolder, false);
		updateMenuBar(position, item, storeHolder);
		updateButtons(item, appBaseBean, storeHolder);
	}

	/**
	 * Installs downloadListener into StoreCache so download events reach the visible rows;
	 * notifyCountChanged removes it again.
	 */
	public void loadMoreIfNeeded() {
		StoreCache.getInstance().setDownloadListener(downloadListener);
	}

	/**
	 * Clears the download listener in StoreCache; rows then stop updating from download events
	 * until loadMoreIfNeeded runs again.
	 */
	public void notifyCountChanged() {
		StoreCache.getInstance().clearDownloadListener();
	}

	public void registerInstallListener() {
		StoreCache.getInstance().setInstallListener(installListener);
	}

	public void unregisterInstallListener() {
		StoreCache.getInstance().clearInstallListener();
	}

	/**
	 * Catches installs that happened while no install listener was set. Iterates backwards because
	 * matched entries are removed with removeAt, which shifts later indexes; going from the end
	 * keeps unvisited indexes valid. The count is posted once after the loop.
	 */
	public void refreshInstalledItems() {
		boolean updateCount = false;
		SimpleArrayMap<String, StoreData> storeDataMap = StoreCache.getInstance().getStoreDataMap();
		for (int index = storeDataMap.size() - 1; index >= 0; index--) {
			String key = storeDataMap.keyAt(index);
			if (PackageUtil.isPackageInstalled(BaseApplication.getInstance(), key)) {
				int localVersionCode = PackageUtil.getVersionCode(BaseApplication.getInstance(), key);
				String localAppKey = PackageUtil.getSignatureMd5(BaseApplication.getInstance(), key);

				// Same map as storeDataMap, looked up again by key.
				StoreData item = StoreCache.getInstance().getStoreDataMap().get(key);
				if (item == null) {
					continue;
				}

				AppInfo appBaseBean = item.getApp();
				if (appBaseBean == null) {
					continue;
				}
				// 防止下载了0.1版本，但是安装的1.1版本
				if (localVersionCode == appBaseBean.getPackageInfo().getVersionCode()) {
					StoreCache.getInstance().saveAppRecord(appBaseBean);
					storeDataMap.removeAt(index);
					refreshItem(item);
					updateCount = true;
				}
				// As in onPackageAdded, the APK is deleted even when the versions differ, but in
				// that case the entry stays in the map.
				StoreCache.getInstance().deleteApkFile(item.getSavePath());
			}
		}

		if (updateCount) {
			MessageUtils.postUpdateMessage(countPendingUpdates());
		}
	}

	/**
	 * Passes itself as click listener to each button and to the row view; onItemClick branches on
	 * the clicked view's id.
	 */
	private class StoreViewHolder extends ClickableViewHolder {
		ImageView iconView;
		TextView nameView;
		TextView appInfoView;

		View menuBarUpdate;
		View menuBarAdd;
		View menuBarAlreadyAdded;

		TextView versionView;
		View topDivider;
		View bottomDivider;

		ImageView descSwitch;
		TextView infoTypeView;

		StoreProgressView progressView;
		View updateAllButton;

		View addButton;
		View updateButton;
		View openButton;
		View installButton;

		public StoreViewHolder(View view) {
			super(view);
			iconView = (ImageView) view.findViewById(R.id.store_item_icon);
			nameView = (TextView) view.findViewById(R.id.store_item_name);
			appInfoView = (TextView) view.findViewById(R.id.store_item_app_info);

			menuBarUpdate = view.findViewById(R.id.menu_bar_update);
			menuBarAdd = view.findViewById(R.id.menu_bar_add);
			menuBarAlreadyAdded = view.findViewById(R.id.menu_bar_already_added);

			versionView = (TextView) view.findViewById(R.id.store_item_app_version);
			topDivider = view.findViewById(R.id.store_item_top_divider_view);
			bottomDivider = view.findViewById(R.id.store_item_bottom_divider);

			descSwitch = (ImageView) view.findViewById(R.id.store_item_desc_switch);
			infoTypeView = (TextView) view.findViewById(R.id.store_item_app_info_type);
			progressView = (StoreProgressView) view.findViewById(R.id.progressbar_layout);
			updateAllButton = view.findViewById(R.id.update_all);
			addButton = view.findViewById(R.id.store_item_add);
			updateButton = view.findViewById(R.id.store_item_update);
			openButton = view.findViewById(R.id.store_item_open);
			installButton = view.findViewById(R.id.store_item_install);

			progressView.setOnClickListener(this);
			updateAllButton.setOnClickListener(this);
			addButton.setOnClickListener(this);
			updateButton.setOnClickListener(this);
			openButton.setOnClickListener(this);
			installButton.setOnClickListener(this);
			view.setOnClickListener(this);
		}

		@Override
		public void onItemClick(View view, final int position) {
			int id = view.getId();
			// Walks rows from the top and stops at the first toBeAdded or alreadyAdded row, so
			// only the leading toBeUpdated group is covered. Company apps start at once; others
			// are collected and started together behind one Wi-Fi check.
			if (id == R.id.update_all) {
				final List<StoreData> pending = new ArrayList<StoreData>();
				int count = contentCount();
				for (int i = 0; i < count; i++) {
					final StoreData item = getItem(i);
					if (item == null) {
						continue;
					}

					if ((item.getAppType() == AppType.toBeAdded) || (item.getAppType() == AppType.alreadyAdded)) {
						break;
					}

					if (item.getApp().isCompanyApp()) {
						DownloadManager2.getInstance().start(item);
					} else {

						pending.add(item);
					}

				}
				if (!pending.isEmpty()) {
					runWithNetworkCheck(new Runnable() {
						@Override
						public void run() {
							for (StoreData pendingItem : pending) {
								DownloadManager2.getInstance().start(pendingItem);
							}
						}
					});
				}
			} else if (id == R.id.store_item_add) {
				// With no network at all, DialogUtils shows a dialog and is handed the add action
				// as a runnable.
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					DialogUtils.showDialogAndRun(activity, new Runnable() {
						@Override
						public void run() {
							handleItemAt(position);
						}
					});
				} else {
					handleItemAt(position);
				}
			} else if (id == R.id.store_item_update) {
				final StoreData item = getItem(position);
				if (item == null) {
					return;
				}

				if (item.getApp().isCompanyApp()) {
					DownloadManager2.getInstance().start(getItem(position));
				} else {
					runWithNetworkCheck(new Runnable() {
						@Override
						public void run() {
							// getItem runs again when the runnable runs, so it uses the item at
							// this position at confirm time.
							DownloadManager2.getInstance().start(getItem(position));
						}
					});
				}
			} else if (id == R.id.progressbar_layout) {
				// Tapping the progress view cancels the running or queued download.
				DownloadManager2.getInstance().cancel(getItem(position));
			} else if (id == R.id.store_item_open) {
				final StoreData item = getItem(position);
				if (item == null) {
					return;
				}

				final AppInfo appBaseBean = item.getApp();
				if (appBaseBean == null) {
					return;
				}

				if (appBaseBean.isCompanyApp()) {
					H5Info appInfo = appBaseBean.getH5Info();
					// A fixed app id opens in WebMeetingActivity with the meeting title; other
					// company apps open through AppListItem only when they have an H5 URL, so an
					// empty URL makes the click do nothing.
					if ("njpIRiWuY77znq91k6X19Q".equalsIgnoreCase(appInfo.getAppId())) {
						WebMeetingActivity.launch(activity, appInfo.getH5Url(), activity.getString(R.string.market_meeting_title));
					} else if (!TextUtils.isEmpty(appInfo.getH5Url())) {
						AppListItem.openItem(activity, appBaseBean);
					}
				} else {
					String packageName = appBaseBean.getPackageInfo().getPackageName();
					PackageUtil.launchApp(activity, packageName);
				}
			} else if (id == R.id.store_item_install) {
				StoreData item = getItem(position);
				if (item == null) {
					return;
				}

				if (item.getApp() == null) {
					return;
				}

				String apkFilePath = item.getSavePath();
				if (TextUtils.isEmpty(apkFilePath)) {
					return;
				}
				File apk = new File(apkFilePath);

				// 文件被删除或者误操作
				if (apk.exists() && Md5Utils.md5OfFile(apk).equalsIgnoreCase(item.getMd5())) {
					StoreCache.getInstance().saveDownloadedData(item);
				} else {
					DownloadManager2.getInstance().start(getItem(position));
				}
			} else {
				// Any other click, including one on the row itself, toggles the item's
				// force-update flag, read by updateDescription and updateItemDivider; the row is
				// rebound only while it is on screen.
				final StoreData item = getItem(position);

				if (item == null) {
					return;
				}

				if (item.getApp() == null) {
					return;
				}

				StoreViewHolder holder = (StoreViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
				if (holder == null) {
					return;
				}
				item.setForceUpdate(!item.isForceUpdate());
				notifyContentItemChanged(position);
			}
		}
	}
}
