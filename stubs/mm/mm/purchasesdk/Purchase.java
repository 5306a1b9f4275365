/*
 * Stand-in for the mm.purchasesdk billing SDK's Purchase entry point (the real SDK is not
 * available here). Written from the calls in com.sytevio.hfllk.MainActivity. It takes no money
 * and answers every order unpaid: onBillingFinish(ORDER_UNPAID, null) on the main looper.
 * Only a test may answer paid, with its own subclass put into MainActivity.purchase.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
	/** init finished */
	public static final int INIT_OK = 0;
	/** order not paid (this stand-in's only answer to an order) */
	public static final int ORDER_UNPAID = -1;

	private static Purchase instance;

	private String appId;
	private String appKey;

	protected Purchase() {
	}

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(INIT_OK);
			}
		});
	}

	public void order(Context context, String paycode, int count, String orderno, boolean flag,
			final OnPurchaseListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(ORDER_UNPAID, null);
			}
		});
	}

	protected void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
