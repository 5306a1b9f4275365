/*
 * Checks server replies for the sign-rejection code. On a match it warns the user with a toast and
 * calls MainActivity.allExit two seconds later; any other reply, null included, does nothing.
 */
package com.sytevio.llk.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sytevio.hfllk.MainActivity;

/**
 * 服务器签名校验结果的处理
 */
public class BB {
	/** 服务器拒绝本程序签名时的回复 */
	public static final String SIGN_ERROR = "-100";

	public static boolean isRight(String reply) {
		return !SIGN_ERROR.equals(reply);
	}

	/**
	 * 只处理签名错误的回复：提示用户，随后退出程序；其它回复不做任何事
	 */
	public static void handleSign(String reply, final Activity activity) {
		if (isRight(reply)) {
			return;
		}
		// handleSign may be called from a network thread, so the toast and the delayed exit are
		// posted to the activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "签名错误，程序即将退出！", Toast.LENGTH_LONG).show();
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						MainActivity.allExit();
					}
				}, 2000);
			}
		});
	}
}
