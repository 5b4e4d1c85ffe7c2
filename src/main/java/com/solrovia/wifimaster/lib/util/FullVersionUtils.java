/*
 * Provides UI helpers for a Wi-Fi library and gets a separate full-version app onto the device.
 * Signal and security helpers turn an access point's level or capability string into a drawable or
 * a label. The full-version path runs from the dialogs into downloadFullVersion. That method opens
 * the installed app, installs a valid APK already in Config.appsDir, or fetches version info and
 * downloads the APK on a background thread, then installs it or posts a notification. Most methods
 * read the shared MoboWiFiLib.mCtx, which must be set before this class loads because filesDir is
 * computed from it at class initialisation.
 */
package com.solrovia.wifimaster.lib.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.MoboWiFiLib;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.connect.task.UpdateCheckRequest;
import com.solrovia.wifimaster.lib.event.Config;
import com.solrovia.wifimaster.lib.receiver.CommonReceiver;
import com.solrovia.wifimaster.lib.requestor.HttpRequestor;
import com.solrovia.wifimaster.lib.ui.CustomDialog;

import java.io.File;
import java.util.List;

public final class FullVersionUtils {
	/**
	 * Sorts a level into four icons: 75 and up gives icon 4, 50 to 74 gives icon 3, 25 to 49 gives
	 * icon 2, and anything lower, including negatives, gives icon 1. Example: level 60 fails the
	 * first test and passes the second, so it returns wifi_signal_3.
	 */
	public static int getSignalIcon(AccessPoint ap) {
		if (ap.getLevel() >= 75) {
			return R.drawable.wifi_signal_4;
		} else if (ap.getLevel() < 75 && ap.getLevel() >= 50) {
			return R.drawable.wifi_signal_3;
		} else if (ap.getLevel() < 50 && ap.getLevel() >= 25) {
			return R.drawable.wifi_signal_2;
		} else {
			return R.drawable.wifi_signal_1;
		}
	}
	
	/**
	 * Uses the same thresholds as getSignalIcon but returns the small icon set, so the two only
	 * stay in step if both are edited together.
	 */
	public static int getSmallSignalIcon(AccessPoint ap) {
		if (ap.getLevel() >= 75) {
			return R.drawable.wifi_signal_small_4;
		} else if (ap.getLevel() < 75 && ap.getLevel() >= 50) {
			return R.drawable.wifi_signal_small_3;
		} else if (ap.getLevel() < 50 && ap.getLevel() >= 25) {
			return R.drawable.wifi_signal_small_2;
		} else {
			return R.drawable.wifi_signal_small_1;
		}
	}
	
	/**
	 * Turns an RSSI in dBm into a 0 to 99 scale by asking calculateSignalLevel for 100 levels. If
	 * that throws, it returns 0, which lands in the weakest bucket of getSignalIcon.
	 */
	public static int getSignalLevel(int rssi) {
		int signalLevel = 0;
		try {
			signalLevel = WifiManager.calculateSignalLevel(rssi, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return signalLevel;
	}
	
	/**
	 * Returns null for null capabilities. Otherwise it picks a state from substring checks, then
	 * for state 2 combines two more checks into an EncryptionType; the case where both flags are
	 * set is tested before either flag alone.
	 */
	public static String getSecurityLabel(String capabilities) {
		String securityLabel = null;
		if (capabilities == null) {
			return securityLabel;
		}
		int state = 0;
		if (capabilities.contains("")) {
			state = 1;
		} else if (capabilities.contains("")) {
			state = 2;
		} else if (capabilities.contains("")) {
			state = 3;
		} else {
			state = 0;
		}
		switch (state) {
		case 0:
			securityLabel = "";
			break;
		case 1:
			securityLabel = "";
			break;
		case 2:
			boolean wpa = capabilities.contains("");
			boolean wpa2 = capabilities.contains("");
			// Stays UNKNOWN when neither flag is found and falls through to the final else label.
			EncryptionType type = EncryptionType.UNKNOWN;
			if (wpa && wpa2) {
				type = EncryptionType.WPA_WPA2;
			} else if (wpa2) {
				type = EncryptionType.WPA2;
			} else if (wpa) {
				type = EncryptionType.WPA;
			}
			if (type == EncryptionType.WPA) {
				securityLabel = "";
			} else if (type == EncryptionType.WPA2) {
				securityLabel = "";
			} else if (type == EncryptionType.WPA_WPA2) {
				securityLabel = "";
			} else {
				securityLabel = "";
			}
			break;
		default:
			securityLabel = "";
		}
		return securityLabel;
	}
	
	/**
	 * Used only inside getSecurityLabel to choose the state-2 label.
	 */
	public static enum EncryptionType {
		UNKNOWN, WPA, WPA2, WPA_WPA2
	}
	
	/**
	 * Starts the animation only when the view's current drawable is an AnimationDrawable; any
	 * other drawable, or null, is ignored.
	 */
	public static void startFrameAnimation(ImageView image) {
		Drawable drawable = image.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable frameAnimation = (AnimationDrawable) drawable;
			frameAnimation.start();
		}
	}
	
	/**
	 * 是否安装了指定包名的应用
	 */
	public static boolean isPackageInstalled(String pkg) {
		// getPackageInfo throws for a package that is not present; the catch turns that into a
		// false result.
		PackageManager pm = MoboWiFiLib.mCtx.getPackageManager();
		try {
			PackageInfo pif = pm
					.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
			if (pif != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Computed once when the class loads; isInFilesDir and installApkWithPackage compare paths
	 * against this prefix.
	 */
	private final static String filesDir = MoboWiFiLib.mCtx.getFilesDir()
			.getAbsolutePath();
	
	/**
	 * 检查是否含有下载好的apk文件，非法的apk文件会被删除
	 */
	public static boolean hasDownloadedApk() {
		// 从文件中下载完成的apk文件
		List<File> list = WifiDataUtil.listFiles(Config.appsDir,
				new String[] {},null, false);
		// Checks only the first listed file. If that file is invalid it is deleted and false is
		// returned, even when other files remain in the directory.
		if (list != null && list.size() > 0) {
			File apk = list.get(0);
			boolean isLegal = false;
			try {
				String filePath = apk.getAbsolutePath();
				// An archive the package manager cannot parse gives null, which counts as not
				// legal.
				PackageInfo info = getArchiveInfo(MoboWiFiLib.mCtx, filePath);
				isLegal = info != null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isLegal) {
				return true;
			} else {
				apk.delete();
			}
		}
		return false;
	}
	
	/**
	 * 连接成功的弹窗
	 */
	public static void showConnectSuccessDialog(final Context context) {
		// The inflated view goes into the dialog and is then searched for commentTipTV, so the
		// spans are set after create and before show.
		View dialogView = View.inflate(context, R.layout.connect_success_layout,
				null);
		final CustomDialog dialog = new CustomDialog.Builder(context)
				.setTitle(context.getString(R.string.mobowifi_connect_sucess_title))
				.setView(dialogView)
				.setNegativeButton(R.string.mobowifi_common_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setPositiveStyle(1)
				.create();
		TextView commentTip = dialogView
				.findViewById(R.id.commentTipTV);

		String left = context.getString(R.string.mobowifi_full_edition_dialog_tip_left);
		String center = context
				.getString(R.string.mobowifi_full_edition_dialog_tip_center);
		String right = context.getString(R.string.mobowifi_full_edition_dialog_tip_right);
		// The center text gets both a larger size span and a click span over the range
		// left.length() to left.length()+center.length(). Example: left "ab" and center "cde" give
		// the range 2 to 5.
		SpannableString sp = new SpannableString(left + center + right);
		AbsoluteSizeSpan absSpan = new AbsoluteSizeSpan(
				(int) context.getResources().getDimension(R.dimen.try_luck_text_size));
		sp.setSpan(absSpan, left.length(), left.length() + center.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// A tap opens the full-version dialog, records FULL_VERSION_CLICK in preferences and
		// cancels this success dialog.
		ClickableSpan onClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				showFullVersionDialog(context);
				WifiDataUtil.setPrefBoolean(context, "FULL_VERSION_CLICK", true);
				if (dialog != null) {
					dialog.cancel();
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(context.getResources().getColor(
						R.color.common_dialog_text_ok));
				ds.setUnderlineText(true);
			}
		};
		sp.setSpan(onClickSpan, left.length(), left.length() + center.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		commentTip.setText(sp);
		// LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
		// hides the press background.
		commentTip.setMovementMethod(LinkMovementMethod.getInstance());
		commentTip.setHighlightColor(Color.TRANSPARENT);
		dialog.show();
	}
	
	/**
	 * 完整版dialog
	 */
	public static void showFullVersionDialog(final Context context) {
		// The button label matches what downloadFullVersion(true) will do: open if installed, set
		// up if a valid APK is already downloaded, otherwise download. hasDownloadedApk may delete
		// an invalid file along the way.
		int resId = R.string.mobowifi_full_edition_dialog_action_open;
		if (!isPackageInstalled("com.solrovia.mobowifi")) {
			if (FullVersionUtils.hasDownloadedApk()) {
				resId = R.string.mobowifi_full_edition_dialog_action_setup;
			} else {
				resId = R.string.mobowifi_full_edition_dialog_action_download;
			}
		}
		new CustomDialog.Builder(context)
				.setTitle(context.getString(R.string.mobowifi_app_name))
				.setMessage(
						context.getString(R.string.mobowifi_judgeDownload,
								context.getString(resId)))
				.setPositiveButton(resId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passing true means toasts and a direct install instead of a
						// notification.
						downloadFullVersion(true);
						WifiDataUtil.setPrefBoolean(context, "FULL_VERSION_CLICK",
								true);
					}
				}).setPositiveStyle(1).create()
				.show();
	}
	
	/**
	 * 显示网络错误提示
	 */
	public static void showNetworkErrorDialog(final Context context) {
		new CustomDialog.Builder(context)
				.setTitle(
						context.getString(R.string.mobowifi_connect_net_error_title))
				.setMessage(
						context.getString(R.string.mobowifi_connect_net_error_content))
				.setNegativeButton(R.string.mobowifi_common_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.mobowifi_connect_net_error_action,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Tries data roaming settings first, then general settings. The
								// toast appears only when canStart rejects both intents.
								Intent intent = new Intent(
										Settings.ACTION_DATA_ROAMING_SETTINGS);
								if (!IntentUtils.canStart(context, intent)) {
									intent = new Intent(Settings.ACTION_SETTINGS);
									if (!IntentUtils.canStart(context, intent)) {
										Toast.makeText(
												context,
												R.string.mobowifi_cant_open_setting_page,
												Toast.LENGTH_LONG).show();
									}
								}
							}
						}).setPositiveStyle(1)
				.create().show();
	}
	
	/**
	 * 打开、安装或下载完整版
	 * 
	 * @param showProgress 是否在界面上提示并直接安装，否则通过通知栏提示安装
	 */
	public static void downloadFullVersion(final boolean showProgress) {
		// If the app is installed and showProgress is false, nothing happens at all.
		if (isPackageInstalled("com.solrovia.mobowifi")) {
			if (showProgress) {
				// 开启app
				if (!openFullVersionApp()) {
					showToast(R.string.mobowifi_full_edition_download_fail,
							Toast.LENGTH_SHORT);
				}
			}
		} else {
			// 完整版已经下载,界面弹出安装框，通知栏弹出安装通知
			List<File> list = WifiDataUtil.listFiles(Config.appsDir,
					new String[] {}, null, false);
			// Repeats the hasDownloadedApk check but acts on the file: a valid APK is installed or
			// announced, and an invalid one is deleted before falling through to a fresh download.
			if (list != null && list.size() > 0) {
				File apk = list.get(0);
				boolean isLegal = false;
				try {
					String filePath = apk.getAbsolutePath();
					PackageInfo info = getArchiveInfo(MoboWiFiLib.mCtx, filePath);
					isLegal = info != null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isLegal) {
					if (showProgress) {
						installApk(MoboWiFiLib.mCtx, apk);
					} else {
						// The part after the last underscore becomes the notification's version
						// code; for example "x_12.apk" gives "12".
						String[] fileInfo = splitFileName(apk.getName());
						showInstallNotification(fileInfo[1]);
					}
					return;
				} else {
					apk.delete();
				}
			}
			// 没有下载完整版，后台启动下载
			if (!IntentUtils.isNetworkConnected(MoboWiFiLib.mCtx)) {
				if (showProgress) {
					showToast(R.string.mobowifi_full_edition_download_fail,
							Toast.LENGTH_SHORT);
				}
				return;
			}
			// versionCode and fileUrl on this request are read inside onComplete, so they are
			// expected to be filled in by the time it fires.
			final UpdateCheckRequest versionInfo = new UpdateCheckRequest(
					MoboWiFiLib.mCtx);
			versionInfo.execute(new HttpRequestor.Listener() {
				@Override
				public void onError(HttpRequestor requestor, int status) {
					if (showProgress) {
						showToast(R.string.mobowifi_full_edition_download_fail,
								Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onComplete() {
					// The download runs on a new thread; showToast posts to the main thread, so it
					// is safe to call from here.
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (showProgress) {
								showToast(R.string.mobowifi_full_edition_download_start,
										Toast.LENGTH_SHORT);
							}
							// The path is Config.appsDir joined directly with the name, so appsDir
							// needs a trailing separator. Example: versionCode "7" gives appsDir +
							// "com.solrovia.wifimaster.lib_7.apk".
							final File apkFile = new File(Config.appsDir
									+ "com.solrovia.wifimaster.lib_"
									+ versionInfo.versionCode + ".apk");
							Downloader downloadTask = new Downloader(
									versionInfo.fileUrl);
							downloadTask.download(
									Config.appsDir,
									"com.solrovia.wifimaster.lib_"
											+ versionInfo.versionCode + ".apk",
									downloadTask.new DownloadCallback() {
										@Override
										public void onSuccess() {
											// 删除老的apk
											String[] files = new File(
													Config.appsDir).list();
											// Deletes every file with the same prefix whose
											// numeric version is lower than the new one. A null
											// listing or a name that fails to parse ends the loop
											// silently, and later files are left alone. Example:
											// with new version 7 and files _5.apk and _7.apk, only
											// _5 is deleted.
											try {
												for (String fileName : files) {
													String[] fileInfo = splitFileName(fileName);
													if (fileInfo[0]
															.equals("com.solrovia.wifimaster.lib")
															&& Integer.parseInt(fileInfo[1]) < Integer
																	.parseInt(versionInfo.versionCode)) {
														WifiDataUtil
																.deletePath(Config.appsDir
																		+ "com.solrovia.wifimaster.lib_"
																		+ Integer.parseInt(fileInfo[1])
																		+ ".apk");
													}
												}
											} catch (Exception e) {
											}
											// 下载后检测是否合法
											boolean isLegal = false;
											try {
												String filePath = apkFile
														.getAbsolutePath();
												PackageInfo info = getArchiveInfo(
														MoboWiFiLib.mCtx,
														filePath);
												isLegal = info != null;
											} catch (Exception e) {
												e.printStackTrace();
											}
											// Removing an invalid download keeps hasDownloadedApk
											// and the next call of this method from picking it up.
											if (!isLegal) {
												if (showProgress) {
													showToast(
															R.string.mobowifi_full_edition_download_fail,
															Toast.LENGTH_SHORT);
												}
												if (apkFile != null) {
													apkFile.delete();
												}
												return;
											}
											if (showProgress) {
												installApk(MoboWiFiLib.mCtx,
														apkFile);
											} else {
												showInstallNotification(versionInfo.versionCode);
											}
										}

										@Override
										public void onFailure() {
											if (showProgress) {
												showToast(
														R.string.mobowifi_full_edition_download_fail,
														Toast.LENGTH_SHORT);
											}
											if (apkFile != null) {
												apkFile.delete();
											}
										}
									});
						}
					}).start();
				}
			});
		}
	}
	
	/**
	 * Returns null if parsing fails or any exception is thrown; every caller treats null as an
	 * invalid APK.
	 */
	public static PackageInfo getArchiveInfo(Context context, String apkFilePath) {
		PackageInfo packageInfo = null;
		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageArchiveInfo(apkFilePath,
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}
		return packageInfo;
	}
	
	/**
	 * 安装apk，出现异常时不指定安装器重试
	 */
	public static void installApk(Context context, File file) {
		// Targets the system package installer first. installApkWithPackage rethrows only when a
		// package was named, so this catch retries with no package and lets the user pick an
		// installer.
		try {
			installApkWithPackage(context, file, "com.android.packageinstaller");
		} catch (Exception e) {
			e.printStackTrace();
			installApkWithPackage(context, file, null);
		}
	}
	
	/**
	 * 安装apk。installPkg为null时不指定特定包名安装，用户可选择用什么软件安装
	 */
	private static void installApkWithPackage(Context context, File file,
			String installPkg) {
		try {
			// 修改安装包权限
			try {
				String filePath = file.getAbsolutePath();
				// Runs chmod 755 on each path from the file up to, but not including, the parent
				// of filesDir, so another app can read the APK from private storage. Example: file
				// /d/p/files/apps/a.apk with filesDir /d/p/files changes a.apk, apps and files,
				// then stops at /d/p. A null parent throws and is caught here.
				if (isInFilesDir(filePath)) {
					String filesPath = new File(filesDir).getParent();
					String parent = filePath;
					while (!parent.equals(filesPath)) {
						makeExecutable(parent);
						parent = new File(parent).getParent();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 安装
			Uri uri = Uri.fromFile(file);
			Intent installintent = new Intent(Intent.ACTION_VIEW);
			if (installPkg != null) {
				installintent.setPackage(installPkg);
			}
			installintent.setDataAndType(uri,
					"application/vnd.android.package-archive");
			// NEW_TASK is needed because the context can be a non-activity context such as
			// MoboWiFiLib.mCtx.
			installintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(installintent);
		} catch (Exception e) {
			// installApk retries without the named installer
			if (installPkg != null) {
				// Rethrowing tells installApk to retry without a named installer; when no package
				// was named, the failure is simply swallowed.
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * A plain string prefix test against filesDir, with null on either side giving false.
	 */
	private static boolean isInFilesDir(String filePath) {
		try {
			if (filesDir == null || filePath == null) {
				return false;
			}
			if (filePath.startsWith(filesDir)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static void makeExecutable(String filePath) {
		try {
			if (isInFilesDir(filePath)) {
				// The chmod process is started but not waited on.
				String[] command = { "chmod", "755", filePath };
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts to the main thread so the download thread and listeners can call it.
	 */
	public static void showToast(final int resId, final int time) {
		ThreadHelper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MoboWiFiLib.mCtx, resId, time).show();
			}
		});
	}
	
	/**
	 * 显示安装通知
	 * 
	 * @param versionCode 完整版版本号
	 */
	static void showInstallNotification(String versionCode) {
		// Tapping the notification sends the FULL_VERSION_INSTALL action to CommonReceiver inside
		// this package, with the version code as an extra.
		Intent intent = new Intent(MoboWiFiLib.mCtx, CommonReceiver.class);
		intent.setAction("com.solrovia.wifimaster.lib.intent.action.FULL_VERSION_INSTALL");
		intent.setPackage(MoboWiFiLib.mCtx.getPackageName());
		intent.putExtra("full_version_code_key", versionCode);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extra
		// with the newest version code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				MoboWiFiLib.mCtx, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews views = new RemoteViews(MoboWiFiLib.mCtx.getPackageName(),
				R.layout.notification_push);
		views.setTextViewText(R.id.notification_push_title,
				MoboWiFiLib.mCtx.getString(R.string.mobowifi_full_edition_notify_title));
		views.setTextViewText(R.id.notification_push_content, MoboWiFiLib.mCtx
				.getString(R.string.mobowifi_full_edition_notify_content));
		Notification notification = new Notification();
		notification.icon = R.drawable.wifi_icon;
		notification.tickerText = MoboWiFiLib.mCtx
				.getString(R.string.mobowifi_full_edition_notify_tip);
		notification.when = System.currentTimeMillis();
		notification.contentView = views;
		notification.contentIntent = pendingIntent;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) MoboWiFiLib.mCtx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the app-name string resource, so each new install notification replaces the
		// previous one.
		notificationManager.notify(R.string.mobowifi_app_name, notification);
	}
	
	/**
	 * 将下载的完整版download_int.apk拆分成download,int
	 */
	static String[] splitFileName(String fileName) {
		// Splits at the last underscore and drops the extension; for example "a_b_12.apk" gives
		// ["a_b","12"]. Without an underscore, substring(0,-1) throws and the defaults "" and "0"
		// come back.
		String[] res = new String[] { "", "0" };
		try {
			res[0] = fileName.substring(0, fileName.lastIndexOf("_"));
			res[1] = fileName.substring(fileName.lastIndexOf("_") + 1).split("\\.")[0];
		} catch (Exception e) {
		}
		return res;
	}
	
	/**
	 * 开启完整版的app
	 */
	private static boolean openFullVersionApp() {
		try {
			PackageManager pm = MoboWiFiLib.mCtx.getPackageManager();
			// getLaunchIntentForPackage can return null; startActivity then throws, and the method
			// returns false.
			Intent intent = pm.getLaunchIntentForPackage("com.solrovia.mobowifi");
			MoboWiFiLib.mCtx.startActivity(intent);
			return true;
		} catch (Exception e) {
		}
		return false;
	}
}
