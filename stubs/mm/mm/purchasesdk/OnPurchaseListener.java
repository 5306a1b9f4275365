/*
 * Stand-in for the mm.purchasesdk billing SDK's listener interface (the real SDK is not available
 * here). Written from the methods com.sytevio.hfllk.MainActivity overrides, nothing more.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap result);

	void onQueryFinish(int code, HashMap result);

	void onUnsubscribeFinish(int code);

	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();
}
