package com.sytevio.hfllk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.sytevio.llk.util.Const;

import gameserver.GameServer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The game against its server stand-in, started fresh for each test. */
public abstract class ServerTestBase extends GameTestBase {

	@Before
	public void serverUp() {
		GameServer.start();
		GameServer.reset();
	}

	/** Title to main menu, buttons in, once the winners list (and, online, the update offer) arrived; both closed. */
	protected void mainMenu(boolean online) {
		if (online) {
			Launch.connectNetwork();
		} else {
			offline();
		}
		start();
		waitFor(() -> Const.prizedLists != null && (!online || ShadowAlertDialog.getLatestAlertDialog() != null));
		if (online) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		tap(240, 678);
		idle(3);
		giftDialog().findViewById(R.id.close).performClick();
		idle(3);// the buttons slide in once the list is closed
	}

	/** The winners list dialog when it shows. */
	protected static Dialog giftDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.close) != null) {
				return d;
			}
		}
		return null;
	}

	protected static void saveName(String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("username", Context.MODE_PRIVATE).edit()
				.putString("user_name", name).commit();
	}

	protected static void stopServer() {
		GameServer.start().stop();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last recorded stats call to a path, or null. */
	protected static GameServer.Call call(String path) {
		GameServer.Call found = null;
		for (GameServer.Call c : GameServer.calls) {
			if (c.path.endsWith(path)) {
				found = c;
			}
		}
		return found;
	}
}
