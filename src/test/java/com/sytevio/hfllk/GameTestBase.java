package com.sytevio.hfllk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sytevio.llk.util.Const;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the game as the launcher does and plays it through the content view, as a player would. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected MainActivity activity;

	@Before
	public void resetGameState() {
		// Robolectric keeps a class's statics between tests of one run; a fresh device starts with these.
		Const.isSoundOn = true;
		Const.prizedLists = null;
		Const.username = null;
		Const.ROWS = 0;
		Const.COLUMNS = 0;
		MainActivity.isInMyOtherPage = false;
		MainActivity.music = null;// a fresh process loads the sounds again (onCreateResources checks these)
		MainActivity.buttonSound = null;
		offline();
	}

	/** The network goes and the server stand-in stops, so no test's calls reach the next test. */
	@After
	public void serverDown() {
		offline();
		GameServer.stopRunning();
	}

	/** A device without network (Robolectric's own default is a connected one); Launch.connectNetwork() connects. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	protected MainActivity start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1);
		return activity;
	}

	/** From the title to the main menu, its buttons slid in. */
	protected MainActivity startAtMainMenu() {
		start();
		tap(240, 678);
		idle(3);
		return activity;
	}

	protected void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** Waits for a background thread (network calls) while the engine keeps running. */
	protected void waitFor(java.util.function.BooleanSupplier done) {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(0.05);
		}
	}

	protected void touch(int action, float x, float y) {
		View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		float sx = view.getWidth() > 0 ? view.getWidth() / 480f : 1;
		float sy = view.getHeight() > 0 ? view.getHeight() / 800f : 1;
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x * sx, y * sy, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A press and release at camera coordinates (480 x 800), then half a second of play. */
	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(0.05);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(0.5);
	}

	/** Taps the centre of an entity, found through its parents' positions. */
	protected void tap(Entity entity) {
		float x = entity.getWidth() / 2, y = entity.getHeight() / 2;
		for (IEntity e = entity; e != null; e = e.getParent()) {
			x += e.getX();
			y += e.getY();
		}
		tap(x, y);
	}

	protected void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0.5);
	}

	/** The page object MainActivity shows now (MenuUI, MenuUI1, LevelUI, InputUI, RuleUI or GameUI). */
	@SuppressWarnings("unchecked")
	protected <T> T ui() {
		return (T) field(activity, "ui");
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
