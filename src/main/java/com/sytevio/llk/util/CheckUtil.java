/*
 * Reports whether the device has a connected active network. It can also send MSG_NO_NET to a
 * page's handler so the page can tell the user.
 */
package com.sytevio.llk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * 网络检查
 */
public class CheckUtil {
	public static final int MSG_NO_NET = 6;// 各页面的 handler 用 6 提示"请先连接网络"

	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @param isToast 未连接时是否通过 handler 提示用户
	 */
	public static boolean checkNet(Context context, Handler handler, boolean isToast) {
		boolean connected = checkNet(context);
		// No message is sent without a handler, or when the caller asked for none; the connection
		// state is returned either way.
		if (!connected && isToast && handler != null) {
			handler.sendEmptyMessage(MSG_NO_NET);
		}
		return connected;
	}
}
