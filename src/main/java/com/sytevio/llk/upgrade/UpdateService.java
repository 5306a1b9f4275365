/*
 * Downloads a new version's apk as a started service. onStartCommand reads the URL, app name and
 * version name from the intent extras and prepares the target file through UpgradeUtils. It then
 * sets up a low-importance notification channel with a custom progress view and runs download on a
 * new thread. download streams the response into UpgradeUtils.updateFile and refreshes the
 * progress notification whenever the whole percent rises. It then replaces that notification with
 * a finished or failed one under the same id and stops the service. The worker thread reads the
 * fields set in onStartCommand, so they are filled before the thread starts.
 */
package com.sytevio.llk.upgrade;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sytevio.hfllk.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk：通知栏显示进度，下载完成后点击通知安装
 */
public class UpdateService extends Service {
	private static final String CHANNEL_ID = "upgrade";
	/**
	 * A single id is shared by the progress, finished and failed notifications, so each one
	 * replaces the one before.
	 */
	private static final int NOTIFY_ID = 1001;
	private NotificationManager manager;
	private RemoteViews views;
	private Notification.Builder builder;
	private String title;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Without an intent there is no URL to fetch, so the service stops at once.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String apkUrl = intent.getStringExtra("apk_url");
		String appName = intent.getStringExtra("app_name");
		String verName = intent.getStringExtra("ver_name");
		// Used as the title of the progress view and of the finished and failed notifications.
		title = getString(R.string.app_name) + " " + verName;
		// createFile 在没有外部存储时也返回 true，此时无处保存
		if (UpgradeUtils.createFile(appName + verName)
				&& !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, "没有可用的存储卡，无法下载更新", Toast.LENGTH_LONG).show();
			stopSelf();
			return START_NOT_STICKY;
		}
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "软件升级",
				NotificationManager.IMPORTANCE_LOW));
		views = new RemoteViews(getPackageName(), R.layout.notification_item);
		views.setImageViewResource(R.id.notificationImage, R.drawable.ic_launcher);
		views.setTextViewText(R.id.notificationTitle, title + " 正在下载");
		// Ongoing keeps the progress entry from being swiped away, and only-alert-once keeps the
		// repeated percent updates silent.
		builder = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher)
				.setCustomContentView(views).setOngoing(true).setOnlyAlertOnce(true);
		showProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(apkUrl);
			}
		}).start();
		// Not sticky, so the system does not recreate the service after its process is killed.
		return START_NOT_STICKY;
	}

	private void download(String apkUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			conn.setConnectTimeout(1000 * 30);
			conn.setRequestMethod("GET");
			// getContentLength returns -1 when the server sends no length; total is then not
			// positive and the loop posts no percent updates.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(UpgradeUtils.updateFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int percent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// Notifies only when the whole percent grows. For example, total 1000000 and done
				// 15000 gives 1, and later chunks that still give 1 are skipped, so at most about
				// 100 updates are posted.
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					showProgress(percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			showFinished();
		} catch (Exception e) {
			e.printStackTrace();
			showFailed();
		}
		// Reached after both the success and the failure branch, so the service stops once the
		// worker finishes.
		stopSelf();
	}

	private void showProgress(int percent) {
		views.setTextViewText(R.id.notificationPercent, percent + "%");
		views.setProgressBar(R.id.notificationProgress, 100, percent, false);
		manager.notify(NOTIFY_ID, builder.build());
	}

	private void showFinished() {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(UpgradeUtils.updateFile), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, install,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notifyText("下载完成，点击安装", pi);
	}

	private void showFailed() {
		notifyText("下载失败", null);
	}

	private void notifyText(String text, PendingIntent pi) {
		// A plain builder replaces the custom progress view; auto-cancel removes the entry once
		// tapped, and a null intent leaves the failed entry with no tap action.
		Notification n = new Notification.Builder(this, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title).setContentText(text).setContentIntent(pi).setAutoCancel(true).build();
		manager.notify(NOTIFY_ID, n);
	}
}
