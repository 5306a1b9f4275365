/*
 * Checks the main menu's sound switch, the help screen, how the back key steps back through menu
 * overlays and pages, and that coins and prop counts are written to preferences when the activity
 * stops. Tests reach the menu with startAtMainMenu, or through a controller kept for pause and
 * stop. They then tap entities found by reflection and read flags such as isExitPaused, isShopPage
 * and whichPage.
 */
package com.sytevio.hfllk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sytevio.llk.ui.GameUI;
import com.sytevio.llk.ui.LevelUI;
import com.sytevio.llk.ui.MenuUI1;
import com.sytevio.llk.util.Const;

import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J3 sound, J4 help, J21 back key, J22 keep progress. */
public class MenuTest extends GameTestBase {

	/**
	 * The current page cast to the main menu; valid only while the menu is showing.
	 */
	private MenuUI1 menu() {
		return ui();
	}

	/**
	 * Taps the centre of the menu entity held in the named field.
	 */
	private void tapMenu(String button) {
		tap((Entity) field(menu(), button));
	}

	/** From the main menu through 海底世界 into level 1. */
	private void playLevelOne() {
		tapMenu("playSprite");
		LevelUI levels = ui();
		tap(((Sprite[]) field(levels, "levelButtons"))[0]);
		// Two seconds let the game page come up; whichPage 6 marks it.
		idle(2);
		assertEquals(6, activity.whichPage);
	}

	@Test
	public void soundButtonSwitchesLabelAndMusic() {
		startAtMainMenu();
		// The label is the sound button's first child, read before and after each tap.
		TiledSprite sound = field(menu(), "musicSprite");
		Text label = (Text) sound.getChildByIndex(0);
		assertEquals("声音/开", label.getText().toString());
		assertTrue(MainActivity.music.isPlaying());

		tap(sound);
		assertEquals("声音/关", label.getText().toString());
		assertFalse(Const.isSoundOn);
		assertFalse(MainActivity.music.isPlaying());

		tap(sound);
		assertEquals("声音/开", label.getText().toString());
		assertTrue(Const.isSoundOn);
		assertTrue(MainActivity.music.isPlaying());
	}

	@Test
	public void helpButtonOpensHelpWhoseBackButtonAndBackKeyFinishIt() {
		startAtMainMenu();
		tapMenu("helpSprite");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());

		// Robolectric only records the started intent, so the help activity is built from it here;
		// setting it up raises MainActivity.isInMyOtherPage.
		ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, intent).setup();
		assertTrue(MainActivity.isInMyOtherPage);
		help.get().findViewById(R.id.back_button).performClick();
		assertTrue(help.get().isFinishing());
		assertFalse(MainActivity.isInMyOtherPage);
		// isInMyOtherPage is already false when the help activity pauses, and the menu music keeps
		// playing.
		help.pause();
		assertTrue("going back to the menu keeps the music", MainActivity.music.isPlaying());

		HelpActivity help2 = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		// The back key is handled by the help activity itself: onKeyDown returns true and finishes
		// it.
		assertTrue(help2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(help2.isFinishing());
	}

	@Test
	public void backOnMainMenuClosesOverlaysElseOpensAndClosesExitFrame() {
		startAtMainMenu();
		TiledSprite help = field(menu(), "helpSprite");

		// The first back opens the exit frame at x 0 and hides the menu buttons; a second back
		// closes it and shows them again.
		back();
		assertTrue(menu().isExitPaused);
		Sprite exitFrame = field(menu(), "exitFrame");
		assertTrue(exitFrame.isVisible());
		assertEquals(0, exitFrame.getX(), 0.5);
		assertFalse(help.isVisible());
		back();
		assertFalse(menu().isExitPaused);
		assertFalse(exitFrame.isVisible());
		assertTrue(help.isVisible());

		// shop, then its charge frame on top: back closes the top one only
		tapMenu("readSprite");
		assertTrue(menu().isShopPage);
		tap((Entity) field(menu(), "chargeButton"));
		assertTrue(menu().isChargePaused);
		// Back closes only the top overlay: the charge frame first, then the shop, without opening
		// the exit frame.
		back();
		assertFalse(menu().isChargePaused);
		assertFalse(((Sprite) field(menu(), "chargeFrame")).isVisible());
		assertTrue(menu().isShopPage);
		back();
		assertFalse(menu().isShopPage);
		assertFalse(((Sprite) field(menu(), "shopFrame")).isVisible());
		assertFalse(menu().isExitPaused);
		assertTrue(help.isVisible());
	}

	@Test
	public void backOnLevelInputAndRulePagesReturnsToMainMenu() {
		startAtMainMenu();
		tapMenu("playSprite");
		assertEquals(3, activity.whichPage);
		back();
		assertEquals(2, activity.whichPage);
		assertTrue(ui() instanceof MenuUI1);
		idle(3);

		// The input page asks the server for a name after six frames (no network: back to the menu 1.5 s
		// later); back is pressed before that, on the frame the page shows.
		Sprite arena = field(menu(), "play1Sprite");
		// The tap is aimed at the arena button's centre height.
		touch(MotionEvent.ACTION_DOWN, 240, arena.getY() + arena.getHeight() / 2);
		touch(MotionEvent.ACTION_UP, 240, arena.getY() + arena.getHeight() / 2);
		idle(0.05);
		assertEquals("no name saved yet: the name input", 4, activity.whichPage);
		back();
		assertEquals(2, activity.whichPage);
		idle(3);

		activity.getSharedPreferences("username", Context.MODE_PRIVATE).edit().putString("user_name", "xiaoyu").commit();
		tapMenu("play1Sprite");
		assertEquals("a saved name: the arena rules", 5, activity.whichPage);
		back();
		assertEquals(2, activity.whichPage);
		assertTrue(ui() instanceof MenuUI1);
		idle(3);
		Sprite help = field(menu(), "helpSprite");
		// After the menu's 3 s slide-in, the help button sits centred on the 480-wide camera.
		assertEquals(240, help.getX() + help.getWidth() / 2, 0.5);
	}

	@Test
	public void backInAGameOpensTheInGameMenu() {
		startAtMainMenu();
		playLevelOne();
		GameUI game = ui();
		back();
		assertEquals(6, activity.whichPage);
		// Back in a game leaves whichPage at 6 and opens the in-game menu as a child scene of the
		// engine's scene.
		assertTrue((Boolean) field(game, "isMenuPaused"));
		assertTrue(activity.getEngine().getScene().hasChildScene());
	}

	@Test
	public void stopSavesCoinsOnMainMenuAndInAGame() {
		// The controller is kept so that the activity can be paused, stopped and restarted.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		idle(1);
		tap(240, 678);
		idle(3);
		// Coins live in Const.EN_MONEY as a string; a stop writes them as money_count.
		Const.EN_MONEY = "4321";
		controller.pause().stop();
		assertEquals(4321, activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE).getInt("money_count", 0));

		// restart and resume bring the same activity back, and a game is then entered from it.
		controller.restart().resume();
		playLevelOne();
		Const.EN_MONEY = "1234";
		controller.pause().stop();
		SharedPreferences sp = activity.getSharedPreferences("game_data_info", Context.MODE_PRIVATE);
		assertEquals(1234, sp.getInt("money_count", 0));
		// In a game, stop also writes the prop counts, here untouched: dirCount2 2 and bombCount2
		// 1.
		assertEquals(2, sp.getInt("dirCount2", 0));
		assertEquals(1, sp.getInt("bombCount2", 0));
	}
}
