/*
 * Checks in the background for a newer version of the app and offers to download it. The
 * constructor reads the installed versionCode, builds a request URL carrying encrypted parameters
 * and starts run on a new thread; run fetches and decodes the server reply into versionBean, then
 * posts NEXT to upgradeHandler, which shows the upgrade dialog on the thread that built this
 * object. Accepting starts UpdateService with the APK URL and version name.
 */
package com.sytevio.llk.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.sytevio.llk.downloader.HttpDownloader;
import com.sytevio.llk.encrypt.DES1;
import com.sytevio.llk.util.BB;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.StringUtil;
import com.sytevio.llk.util.XMLParser;

import java.io.File;
import java.io.IOException;

public class UpgradeUtils implements Runnable {
	private Activity context;
	/**
	 * Message codes; upgradeHandler acts only on NEXT.
	 */
	public static final int ERROR = -2000, TOAST = -2001, NEXT = -2002;
	private String urlStr;
	public VersionBean versionBean;
	public static File updateDir = null;
	public static File updateFile = null;
	public static int localVersion = 0;
	public static String downloadDir = "hztx_llk_dir/";

	public UpgradeUtils(Activity context) {

		this.context = context;
		initLocalVersion(context); // 请求参数 ver 取本地版本号，须先读出
		urlStr = "http://updates.example/android/gameUpdate/xml.htm?" + StringUtil.getEncryptParams();

		initServerVersion();
	}

	/**
	 * @param name
	 *            文件名称
	 * @return true if no external storage is mounted or the file already exists
	 */
	public static boolean createFile(String name) {

		// A newly created file returns false, as does one whose createNewFile throws; updateDir
		// and updateFile are set only when storage is mounted.
		boolean r = false;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory()
					+ "/" + downloadDir);
			updateFile = new File(updateDir + "/" + name + ".apk");
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}
			if (!updateFile.exists()) {
				try {
					updateFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				r = true;
			}
		} else {
			r = true;
		}
		return r;
	}

	private void initLocalVersion(Context c) {
		PackageManager pManager;
		PackageInfo pinfo;
		try {
			pManager = c.getApplicationContext().getPackageManager();
			pinfo = pManager.getPackageInfo(c.getPackageName(), 0);
			localVersion = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with the no-argument Handler constructor during field initialisation, so it binds to
	 * the looper of the constructing thread, which must have one, and exists before the
	 * constructor starts the worker thread.
	 */
	private Handler upgradeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NEXT:
				showDialog();
				break;

			default:
				break;
			}
		}
	};

	public void initServerVersion() {

		initLocalVersion(context); // 初始化本地版本

		new Thread(this).start();
	}

	@Override
	public void run() {
		try {
			if (CheckUtil.checkNet(context, upgradeHandler, false)) {
				String r = HttpDownloader.downString(urlStr);
				// A reply that BB.isRight rejects goes to BB.handleSign and ends the check.
				if (!BB.isRight(r)) {
					BB.handleSign(r, context);
					return;
				}
				// A null or "-1" reply stops here without a dialog, leaving versionBean unset.
				if (r != null && !"-1".equals(r)) {
					// The decrypted text is a comma-separated list of signed byte values, each
					// parsed with Byte.parseByte, whose bytes are decoded as UTF-8 into text for
					// XMLParser; any value outside -128 to 127 throws and is caught below.
					String[] array = DES1.decryptDES(r).split(",");
					byte[] b = new byte[array.length];
					for (int i = 0; i < array.length; i++) {
						b[i] = Byte.parseByte(array[i]);
					}
					r = new String(b, "utf-8");
					versionBean = XMLParser.parseVersionBean(r);
					upgradeHandler.sendEmptyMessage(NEXT);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDialog() {
		// No dialog is shown without a non-empty APK URL.
		if (versionBean == null || versionBean.getApkUrl() == null
				|| "".equals(versionBean.getApkUrl())) {
			return;
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("软件升级").setMessage("发现新版本,建议立即更新使用")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(context,
								UpdateService.class);
						updateIntent.putExtra("app_name", "hztx_llk_v");
						updateIntent.putExtra("apk_url",
								versionBean.getApkUrl());
						updateIntent
								.putExtra("ver_name", versionBean.getVerName());
						context.startService(updateIntent);

					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.create().show();
	}

}
