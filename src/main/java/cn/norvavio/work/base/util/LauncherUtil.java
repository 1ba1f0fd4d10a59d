/*
 * Starts other apps and screens on behalf of the work client. It builds mail intents aimed at a
 * chosen mail package and opens the store activity inside the current package. It also hooks a
 * long-press autocomplete activity onto views. An office app is picked by distribution channel,
 * and files are opened in it through a wpsofficeapi URI. Chat is opened first through UILauncher;
 * if that cannot launch, AppMarketManager is asked about the IM app, and the code either sends it
 * an EMM intent, offers the store, or shows a toast.
 */
package cn.norvavio.work.base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.norvavio.work.base.R;
import cn.norvavio.work.base.ToastUtil;
import cn.norvavio.work.base.contacts.launcher.ILauncher.UIType;
import cn.norvavio.work.base.contacts.launcher.UILauncher;
import cn.norvavio.work.base.contacts.util.UiThreadExecutor;
import cn.norvavio.work.base.widget.CustomDialog;
import cn.norvavio.work.baseshare.service.appmarket.AppContType;
import cn.norvavio.work.baseshare.service.appmarket.AppInfo;
import cn.norvavio.work.baseshare.service.appmarket.AppInfoCallback;
import cn.norvavio.work.baseshare.service.appmarket.AppMarketManager;

import java.util.List;

/**
 * 启动外部应用工具类
 * 
 */
public class LauncherUtil {

	/**
	 * 创建发邮件Intent
	 */
	public static Intent createMailIntent(Context context, String packageName,
			String emailAddr) {
		// When findMailApp finds no matching activity, the intent stays implicit and the system
		// picks the mail handler.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:" + emailAddr));
		emailIntent.putExtra(Intent.EXTRA_TEXT, " ");
		ResolveInfo info = findMailApp(context, packageName);
		if (info != null) {
			emailIntent.setClassName(info.activityInfo.packageName,
					info.activityInfo.name);
		}
		return emailIntent;
	}

	/**
	 * Queries all default activities that handle a bare "mailto:" URI. It returns the first one
	 * whose package equals packageName exactly, or null if none does.
	 */
	public static ResolveInfo findMailApp(Context context, String packageName) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
		emailIntent.setData(Uri.parse("mailto:"));
		List<ResolveInfo> resolves = context.getPackageManager()
				.queryIntentActivities(emailIntent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : resolves) {
			if (info.activityInfo.packageName.equals(packageName)) {
				return info;
			}
		}
		return null;
	}

	public static void openStore(Context context) {
		Intent intent = new Intent();
		// An explicit component inside the caller's own package. If that activity does not exist,
		// startActivity throws ActivityNotFoundException.
		intent.setComponent(new ComponentName(context.getPackageName(),
				"cn.norvavio.work.appmarket.store.StoreActivity"));
		context.startActivity(intent);
	}

	/**
	 * 为输入框设置自动补全的长按事件，启动外部应用
	 * 
	 * @see LauncherUtil#hasAutoCompleteActivity(Context)
	 */
	public static void setAutoCompleteOnLongClick(final Context context,
			final View et) {
		// The listener is attached only when some activity handles the autocomplete action;
		// otherwise the view is left untouched.
		if (hasAutoCompleteActivity(context)) {
			if (et != null) {
				et.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						try {
							// The context must be an Activity, because the result is delivered to
							// its onActivityResult with request code 55. A failed cast or launch
							// is caught and only logged. Returning false lets the view's own
							// long-click handling continue.
							Intent intent = new Intent(
									"cn.norvavio.work.AUTO_COMPLETE");
							((Activity) context).startActivityForResult(intent,
									55);
						} catch (Exception ex) {
							Log.e("LauncherUtil", "Not in office");
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * 根据不同渠道启动外部应用(WPS等)
	 */
	public static void withOfficeAppOrToast(Context context,
			OfficeAppCallback callback) {
		// On the privatisation channel, only one package is checked. On other channels, two
		// packages are tried in order and the first installed one is passed to the callback. If
		// none is installed, a toast is shown. A null callback means nothing happens at all, not
		// even the toast.
		if (ChannelUtils.isPrivatisationChannel()) {
			if (callback != null) {
				if (isPackageInstalled(context, "com.kingsoft.moffice_pro")) {
					callback.onPackageFound("com.kingsoft.moffice_pro");
				} else {
					ToastUtil.showToastRes(context,
							R.string.public_no_office);
				}
			}
		} else {
			if (callback != null) {
				if (isPackageInstalled(context, "cn.norvavio.moffice")) {
					callback.onPackageFound("cn.norvavio.moffice");
				} else if (isPackageInstalled(context, "cn.norvavio.moffice_eng")) {
					callback.onPackageFound("cn.norvavio.moffice_eng");
				} else {

					ToastUtil.showToastRes(context,
							R.string.public_no_office);
				}
			}
		}
	}

	/**
	 * 根据不同渠道启动外部应用(WPS等)
	 */
	public static void withOfficeApp(Context context, OfficeAppCallback callback) {
		// Uses the same package selection as withOfficeAppOrToast, but shows the download-office
		// dialog instead of a toast when nothing is installed.
		if (ChannelUtils.isPrivatisationChannel()) {
			if (callback != null) {
				if (isPackageInstalled(context, "com.kingsoft.moffice_pro")) {
					callback.onPackageFound("com.kingsoft.moffice_pro");
				} else {
					DialogUtils.showDownloadOfficeDialog(context);
				}
			}
		} else {
			if (callback != null) {
				if (isPackageInstalled(context, "cn.norvavio.moffice")) {
					callback.onPackageFound("cn.norvavio.moffice");
				} else if (isPackageInstalled(context, "cn.norvavio.moffice_eng")) {
					callback.onPackageFound("cn.norvavio.moffice_eng");
				} else {
					DialogUtils.showDownloadOfficeDialog(context);
				}
			}
		}
	}

	/**
	 * 根据EmmId, title打开会话
	 */
	public static void openChat(final Context context,
			final String emmId, final String title, final int actionType) {
		openChatOrInstall(context, emmId, title, actionType,
				null);
	}

	/**
	 * 打开会话界面，无法直接打开时通过商店中的IM应用打开
	 * 
	 * @param opts
	 *            额外参数, <code>null</code>则不传入
	 */
	public static void openChatOrInstall(final Context context,
			final String emmId, final String title, final int actionType, Bundle opts) {
		// Falls back to the app market only when launchChatUi returns false. The callback's UI
		// work is posted through UiThreadExecutor. The app_usable branch, however, calls
		// sendEmmAction directly on whatever thread the callback runs on. A null appInfo is
		// ignored.
		boolean uiLaunched = launchChatUi(
				context, emmId, title, actionType, opts);
		if (!uiLaunched) {
			AppMarketManager.getInstance(context).queryAppInfo(AppContType.IM,
					new AppInfoCallback() {
						@Override
						public void onResult(final AppInfo appInfo) {
							if (appInfo == null)
								return;
							switch (appInfo.status) {
							case no_such_app_in_market:
								UiThreadExecutor.getInstance().post(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showToastRes(context,
												R.string.public_no_permissions);
									}
								});
								break;
							case app_usable:
								sendEmmAction(context, appInfo.pkgName,
										emmId, title, actionType);
								break;
							case app_not_added_yet:
								UiThreadExecutor.getInstance().post(new Runnable() {
									@Override
									public void run() {
										// Offers to open the store so the IM app can be added. The
										// negative button only dismisses the dialog.
										CustomDialog dialog = new CustomDialog(
												context);
										dialog.setPositiveButton(R.string.public_add_now,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														openStore(context);
													}
												});
										dialog.setNegativeButton(R.string.public_cancel,
												null);

										dialog.setMessage(R.string.public_no_session);
										dialog.show();
									}
								});
								break;
							case unable_to_get_app_info:
								UiThreadExecutor.getInstance().post(new Runnable() {
									@Override
									public void run() {
										// Shows the enum status name itself as the toast text.
										ToastUtil.showToastString(context,
												appInfo.status + "");
									}
								});
								break;
							}
						}
					});
		}
	}

	/**
	 * 使用EMM协议和上层IM应用通信
	 */
	public static boolean sendEmmAction(Context context,
			String packageName, String emmId, String title, int actionType) {
		// Finds activities that declare the EMM IM action and starts the one in packageName with
		// an explicit intent. The extras are the action type, the id and, when non-null, the
		// title. NEW_TASK is added only when packageName is "cn.norvavio.work". The method returns
		// true after starting the first match, and false when that package declares no such
		// activity.
		Intent intent = new Intent();
		intent.setAction("cn.norvavio.work.EMM_ACTION_IM");
		List<ResolveInfo> infos = context.getPackageManager()
				.queryIntentActivities(intent, 0);
		for (ResolveInfo info : infos) {
			if (info.activityInfo.packageName.equals(packageName)) {
				ComponentName name = new ComponentName(
						info.activityInfo.packageName, info.activityInfo.name);
				Intent newIntent = new Intent();

				if (TextUtils.equals(packageName, "cn.norvavio.work")) {
					newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				newIntent.setComponent(name);
				newIntent.putExtra("emm_action_type",
						actionType);
				newIntent.putExtra("emm_id", emmId);
				if (title != null) {
					newIntent.putExtra("emm_title", title);
				}

				context.startActivity(newIntent);
				return true;
			}
		}
		return false;
	}

	/**
	 * 打开文件
	 */
	public static void openFileInWps(final Context context,
			final String sid, final String fileid, final String groupid) {
		// Offline, the method shows a dialog whose runnable calls this method again with the same
		// arguments, so the context must be an Activity. Online, it waits for an office package
		// via withOfficeApp. It then fires an implicit ACTION_VIEW intent with sid, fileid and
		// groupid as query parameters. If no activity handles the intent, the failure is silently
		// ignored.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			DialogUtils.showDialogAndRun((Activity) context, new Runnable() {
				@Override
				public void run() {
					openFileInWps(context, sid, fileid, groupid);
				}
			});
		} else {
			LauncherUtil.withOfficeApp(context, new LauncherUtil.OfficeAppCallback() {
				@Override
				public void onPackageFound(String pkg) {
					Uri uri = Uri.parse("wpsofficeapi://").buildUpon()
							.appendPath("openfile").appendQueryParameter("sid", sid)
							.appendQueryParameter("fileid", fileid)
							.appendQueryParameter("groupid", groupid).build();
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
					}
				}
			});
		}
	}
	
	/**
	 * 是否支持会话界面
	 */
	public static boolean isChatUiSupported() {
		// Asks UILauncher about handlers for the group chat, private chat and chat list types
		// only.
		return UILauncher.getInstance().hasLaunchHandlers(
				UIType.GroupChatUI,
				UIType.PrivateChatUI,
				UIType.ChatListUI
		);
	}

	public static interface OfficeAppCallback {
		public void onPackageFound(String pkg);
	}

	private static boolean hasAutoCompleteActivity(Context context) {
		Intent intent = new Intent("cn.norvavio.work.AUTO_COMPLETE");
		List<ResolveInfo> list = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && list.size() > 0;
	}

	/**
	 * Scans every installed package and compares names case-insensitively.
	 */
	private static boolean isPackageInstalled(Context context,
			String packageName) {
		boolean hasInstalled = false;
		List<PackageInfo> pInfoList = context.getPackageManager()
				.getInstalledPackages(0);
		for (int i = 0; i < pInfoList.size(); i++) {
			if (pInfoList.get(i).packageName.equalsIgnoreCase(packageName)) {
				hasInstalled = true;
				break;
			}
		}
		return hasInstalled;
	}
	
	/**
	 * 启动会话界面
	 * @param actionType 会话类型
	 * @param opts 额外参数,bundle中的数据会被合并到启动参数中
	 * 
	 * @return 是否成功启动会话界面
	 */
	public static boolean launchChatUi(Context context, final String emmId, 
			final String title, final int actionType, Bundle opts) {
		// The opts bundle is merged after emm_id and emm_title, so any keys it repeats overwrite
		// them. actionType 0 maps to the chat list, 1 to private, 2 to group, 3 to GroupChatUITWO
		// and 4 to Discussion. Any other value launches nothing and returns false. An exception
		// thrown by launch is printed and also leaves the result false.
		boolean success = false;
		if (LauncherUtil.isChatUiSupported()) {
			Bundle bundle = new Bundle();
			bundle.putString("emm_id", emmId);
			bundle.putString("emm_title", title);
			if (opts != null) {
				bundle.putAll(opts);
			}
			UIType type;
			try {
				switch (actionType) {
				case 1:
					type = UIType.PrivateChatUI;
					break;
				case 2:
					type = UIType.GroupChatUI;
					break;
				case 3:
					type = UIType.GroupChatUITWO;
					break;
				case 0:
					type = UIType.ChatListUI;
					break;
				case 4:
					type = UIType.Discussion;
					break;
				default:
					type = null;
					break;
				}
				if(type != null) {
					UILauncher.getInstance().launch(type, bundle, context);
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}
}
