/*
 * Hosts the game on an AndEngine activity: it seeds and restores the saved coin balance, sets up
 * the engine, loads shared audio and the scrolling-notice assets, and swaps between six pages by
 * building a fresh Scene and UI for each while recording the page in whichPage. The back key and
 * onStop branch on whichPage and cast ui to match, so each page number must stay paired with its
 * UI type. Coin purchases go through the Purchase SDK: startPay records the ware id and logs a
 * start, and onBillingFinish either credits and persists coins or logs a failure. Notices, the
 * prize list and purchase tracking are fetched on raw threads and come back to the UI thread
 * through uiHandler messages.
 */
package com.sytevio.hfllk;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevio.llk.bean.GiftAdapter;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.bean.MyText;
import com.sytevio.llk.bean.NoticeBean;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.downloader.HttpDownloader;
import com.sytevio.llk.serice.ListService;
import com.sytevio.llk.ui.GameUI;
import com.sytevio.llk.ui.InputUI;
import com.sytevio.llk.ui.LevelUI;
import com.sytevio.llk.ui.MenuUI;
import com.sytevio.llk.ui.MenuUI1;
import com.sytevio.llk.ui.RuleUI;
import com.sytevio.llk.ui.UI;
import com.sytevio.llk.upgrade.UpgradeUtils;
import com.sytevio.llk.util.BB;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.andengine.audio.music.Music;
import org.andengine.audio.music.MusicFactory;
import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.initializer.AccelerationParticleInitializer;
import org.andengine.entity.particle.initializer.BlendFunctionParticleInitializer;
import org.andengine.entity.particle.initializer.RotationParticleInitializer;
import org.andengine.entity.particle.initializer.VelocityParticleInitializer;
import org.andengine.entity.particle.modifier.AlphaParticleModifier;
import org.andengine.entity.particle.modifier.ExpireParticleInitializer;
import org.andengine.entity.particle.modifier.ScaleParticleModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.modifier.IModifier;

public class MainActivity extends SimpleBaseGameActivity implements OnPurchaseListener {
	
	/**
	 * Ware id of the order in flight, kept here because onBillingFinish receives only a result
	 * code and a map.
	 */
	private int waresId;
	private UpgradeUtils utils;
	private MyDialog dialog;
	public static Purchase purchase;
	private Scene scene;
	
	private List<NoticeBean> notices;
	private Font mFont;
	private long startTime;
	/**
	 * Current page: 1 MenuUI, 2 MenuUI1, 3 LevelUI, 4 InputUI, 5 RuleUI, 6 GameUI, set by the
	 * matching create…Scene method.
	 */
	public int whichPage;
	
	/**
	 * Set in onCreate so the static allExit can reach the running activity; it is null until then.
	 */
	static MainActivity myMainaActivity;
	
	/**
	 * Optional coin label; handleMoneyResult refreshes it only when a page has assigned it.
	 */
	public Text moneyText;
	
	private BitmapTextureAtlas noticeTexture;
	
	public ITextureRegion noticeBgRegion, headRegion, bubbleRegion;
	/**
	 * Zero-sized container attached to the current scene that holds the notice background and
	 * scrolling text.
	 */
	public Rectangle noticeLayer;
	/**
	 * Where addNotice placed the notice bar; the text methods read them later on the UI thread.
	 */
	private float textStartX, textStartY;
	
	private UI ui;
	
	public static Music music;
	public static Sound buttonSound;
	public Sound baozaSound, winSound, loseSound, warnTimeSound, flashSound,chooseSound;
	public Camera camera; 
	
	/**
	 * When true, onPause leaves the background music playing.
	 */
	public static boolean isInMyOtherPage = false;
	
	/**
	 * Created on the main thread, so messages sent from the worker threads below run their UI work
	 * here.
	 */
	public Handler uiHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			// 1 shows the loading dialog, 2 hides it, 5 hides it and toasts a network failure,
			// MSG_NO_NET asks the user to connect, and 7 starts the notice text.
			switch(msg.what) {
				case 1:
					showLoadingDialog();
					break;
				case 2:
					if(dialog != null) {
						dialog.dismiss();
					}
					break;
				case 5:
					if(dialog != null) {
						dialog.dismiss();
					}
					Toast.makeText(MainActivity.this, "网络故障！", Toast.LENGTH_LONG).show();
					break;
				case CheckUtil.MSG_NO_NET:
					Toast.makeText(MainActivity.this, "请先连接网络！", Toast.LENGTH_LONG).show();
					break;
				case 7:
					addNoticeText();
					break;
			}
		}
		
	};
	
	/**
	 * Sets the app credentials before init and registers this activity as the purchase listener;
	 * any exception is only logged, so later order calls may run on an uninitialised SDK.
	 */
	private void initMMSdk() {
		purchase = Purchase.getInstance();
		try {
			purchase.setAppInfo("YOUR_MM_APP_ID", "YOUR_MM_APP_KEY");
			purchase.init(this, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The dialog is created once and reused; the content view is set after show() on every call,
	 * and the label is reset to the loading text.
	 */
	private void showLoadingDialog() {
		if(dialog == null) {
			dialog = new MyDialog(this, R.style.Dialog);
			dialog.setCanceledOnTouchOutside(false);
			// Only the search key is consumed; other keys keep the dialog's default handling.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
		}
		dialog.show();
		dialog.setContentView(R.layout.loading);
		LinearLayout load_ll = (LinearLayout)dialog.findViewById(R.id.load_ll);
		load_ll.setVisibility(View.VISIBLE);
		TextView tv = (TextView)dialog.findViewById(R.id.load_text);
		tv.setText("加载中……");
	}
	
	private void appendKkCode() {
		Const.kk = Const.kk + TransparentBitmapTextureAtlasSource.getC(this);
	}
	
	/**
	 * Reads device and subscriber ids into Const and scales from a 480-wide design, e.g. a
	 * 720-pixel-wide display gives SCALE_RATE 1.5.
	 */
	private void initParams() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		Const.IMEI = tm.getDeviceId();
		Const.IMSI = tm.getSubscriberId();
		Const.SCALE_RATE = getWindowManager().getDefaultDisplay().getWidth() / 480f;
		// Must run after initKk, which resets Const.kk; this call appends to that value.
		appendKkCode();
		RuleUI.clearIsJJ(this);
	}
	
	/**
	 * On first launch seeds 1500 coins plus starting counts of 2, 2 and 1 for the three props and
	 * sets is_inited so seeding happens once; later launches restore the saved coin count.
	 */
	private void initGameInfo() {
		initKk();
		SharedPreferences sp = SPUtil.getSP(this, "game_data_info");
		if(SPUtil.getInt(sp, "is_inited") != 1) {
			SharedPreferences.Editor editor = sp.edit();
			SPUtil.saveInt(editor, "is_inited", 1);
			// EN_MONEY holds the balance in the form made by changeMoneyString and is read back
			// with getMoneyInt.
			Const.EN_MONEY = StringUtil.changeMoneyString(1500);
			SPUtil.saveInt(editor, "money_count", StringUtil.getMoneyInt(Const.EN_MONEY));
			SPUtil.saveInt(editor, "dirCount2", 2);
			SPUtil.saveInt(editor, "refreshCount2", 2);
			SPUtil.saveInt(editor, "bombCount2", 1);
			SPUtil.commit(editor);
		} else {
			Const.EN_MONEY = StringUtil.changeMoneyString(SPUtil.getInt(sp, "money_count"));
		}
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {		
		super.onCreate(pSavedInstanceState);
		myMainaActivity = this;
		
		initMMSdk();
	}
	
	/**
	 * Runs initGameInfo before initParams so Const.kk is reset before being extended, then fixes a
	 * 480×800 portrait camera with z clipping from -240 to 240 and enables music and sound.
	 */
	@Override
	public EngineOptions onCreateEngineOptions() {
		initGameInfo();
		initParams();
		checkVersion();
		camera = new Camera(0, 0, 480, 800);
		camera.setZClippingPlanes(-240, 240);
		EngineOptions eno = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, 
				new RatioResolutionPolicy(480, 800), camera);
		eno.getAudioOptions().setNeedsMusic(true);
		eno.getAudioOptions().setNeedsSound(true);
		return eno;
	}
	
	/**
	 * Maps ware ids 1 to 6 to coin amounts, adds them to the balance, refreshes the label,
	 * persists money_count and logs the success; an unknown id adds 0 but is still logged.
	 */
	private void handleMoneyResult(int waresid , String myOrder) {
		int tempMoney = 0;
		if(waresid == 1) {
			tempMoney = 10000;
		} else if(waresid == 2) {
			tempMoney = 22000;
		} else if(waresid == 3) {
			tempMoney = 36000;
		} else if(waresid == 4) {
			tempMoney = 52000;
		} else if(waresid == 5) {
			tempMoney = 70000;
		} else if(waresid == 6) {
			tempMoney = 200000;
		} 
		// Example: a balance of 1500 with waresid 2 becomes 23500.
		Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY) + tempMoney);
		if(moneyText != null) {
			moneyText.setText("当前金币：" + StringUtil.getMoneyInt(Const.EN_MONEY));
		}
		SharedPreferences sp = SPUtil.getSP(this, "game_data_info");
		SharedPreferences.Editor editor = sp.edit();
		SPUtil.saveInt(editor, "money_count", StringUtil.getMoneyInt(Const.EN_MONEY));
		SPUtil.commit(editor);
		
		traceChongzhi(waresid, 1, myOrder);
	}
	
	/**
	 * Logs the start with state 0 before ordering; price is not used here, and the order is placed
	 * on the UI thread.
	 */
	public void startPay(final int waresid, int price) {
		this.waresId = waresid;
		traceChongzhi(waresid, 0, "mm");
		runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.purchase.order(MainActivity.this, getPaycode(waresid), 1, StringUtil.getExorderno(), true, MainActivity.this);
			}
		});
	}
	
	/**
	 * Returns the pay code for ware ids 1 to 6 and an empty string for any other id.
	 */
	private String getPaycode(int waresid) {
		String code = "";
		switch (waresid) {
			case 1:
				code = "YOUR_MM_PAYCODE_01";
				break;
			case 2:
				code = "YOUR_MM_PAYCODE_02";
				break;
			case 3:
				code = "YOUR_MM_PAYCODE_03";
				break;
			case 4:
				code = "YOUR_MM_PAYCODE_04";
				break;
			case 5:
				code = "YOUR_MM_PAYCODE_05";
				break;
			case 6:
				code = "YOUR_MM_PAYCODE_06";
				break;
			default:
				break;
		}
		return code;
	}
	
	/**
	 * u_d is 0 when an order starts, 1 on success and 2 on failure; setBuyFlag stores it in
	 * Const.BUY_FLAG before the report is sent.
	 */
	private void traceChongzhi(int waresid, int u_d, String orderid) {
		setBuyFlag(waresid, u_d);
		traceUrl("http://api.example/android/gameUpdate/buy_record.htm?" + StringUtil.getChongzhiEncryptParams(orderid));
	}

	@Override
	protected void onCreateResources() {
		MusicFactory.setAssetBasePath("mfx/");
		SoundFactory.setAssetBasePath("mfx/");
		try {
			initNotice();
			if(music == null) {
				music = MusicFactory.createMusicFromAsset(mEngine.getMusicManager(), this, "bgmusic.ogg");
			}
			// The sound group is rebuilt only when warnTimeSound is null, so a later call reuses
			// the existing sounds; music is static and created once.
			if(warnTimeSound == null) {
				buttonSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "xuanzhong.ogg");
				baozaSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "baoza.ogg");
				winSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "win.ogg");
				loseSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "lose.ogg");
				warnTimeSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "shijian.ogg");
				flashSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "dianji.ogg");
				chooseSound = SoundFactory.createSoundFromAsset(mEngine.getSoundManager(), this, "choose.ogg");
			}
			music.setLooping(true);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Starts the prize-list fetch after the audio and notice assets are loaded.
		getPrizedLists();
	}

	@Override
	protected Scene onCreateScene() {
		return createMenuScene();
	}
	
	/**
	 * Each create…Scene method sets whichPage, drops the old scene and UI references, and calls
	 * loadResources before initScene; the previous UI's textures are not released here.
	 */
	public Scene createGameScene() {
		whichPage = 6;
		ui = null;
		scene = null;
		scene = new Scene();
		ui = new GameUI(this);
		ui.loadResources();
		ui.initScene(scene);
		return scene;
	}
	
	/**
	 * Initial page, returned from onCreateScene.
	 */
	public Scene createMenuScene() {
		whichPage = 1;
		ui = null;
		scene = null;
		scene = new Scene();
		ui = new MenuUI(this);
		ui.loadResources();
		ui.initScene(scene);
		return scene;
	}

	public Scene createMenu1Scene() {
		whichPage = 2;
		ui = null;
		scene = null;
		scene = new Scene();
		ui = new MenuUI1(this);
		ui.loadResources();
		ui.initScene(scene);
		return scene;
	}
	
	public Scene createLevelScene() {
		whichPage = 3;
		ui = null;
		scene = null;
		scene = new Scene();
		ui = new LevelUI(this);
		ui.loadResources();
		ui.initScene(scene);
		return scene;
	}
	
	public Scene createInputScene() {
		whichPage = 4;
		ui = null;
		scene = null;
		scene = new Scene();
		ui = new InputUI(this);
		ui.loadResources();
		ui.initScene(scene);
		return scene;
	}
	
	public Scene createRuleScene() {
		whichPage = 5;
		ui = null;
		scene = null;
		scene = new Scene();
		ui = new RuleUI(this);
		ui.loadResources();
		ui.initScene(scene);
		return scene;
	}
	
	/**
	 * Handles only the back key per page: page 1 quits, page 2 closes whichever overlay is open
	 * first, pages 3 to 5 return to MenuUI1, and page 6 opens the pause menu; other keys go to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int preWhichPage = whichPage;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(whichPage == 1) {
				releaseSoundRes();
				finish();
				System.exit(0);
				releaseUIRes(ui, preWhichPage);
				return true;
			} else if(whichPage == 2) {
				MenuUI1 tempUI = (MenuUI1)ui;
				// Checked in order: charge dialog, shop, exit dialog; with none of them open the
				// exit frame is shown.
				if(tempUI.isChargePaused) {
					tempUI.chargeDialogExit();
					return true;
				} else if(tempUI.isShopPage) {
					tempUI.shopFrameExit();
					return true;
				} else if(tempUI.isExitPaused) {
					tempUI.exitDialogExit();
					return true;
				} else {
					tempUI.showExitFrame();
					return true;
				}
			} else if(whichPage == 3) {
				// The old UI is captured first because createMenu1Scene overwrites the ui field.
				UI tempUI = ui;
				getEngine().setScene(createMenu1Scene());
				releaseUIRes(tempUI, preWhichPage);
				return true;
			} else if(whichPage == 4) {
				UI tempUI = ui;
				getEngine().setScene(createMenu1Scene());
				releaseUIRes(tempUI, preWhichPage);
				return true;
			} else if(whichPage == 5) { 
				UI tempUI = ui;
				getEngine().setScene(createMenu1Scene());
				releaseUIRes(tempUI, preWhichPage);
				return true;
			} else if(whichPage == 6) {
				GameUI tempUI = (GameUI)ui;
				// The menu opens only while no pause, menu or props overlay is up and the round is
				// undecided (winOrLose 0); back is consumed either way.
				if(!tempUI.isGamePaused && !tempUI.isMenuPaused && !tempUI.isPropsPaused && tempUI.winOrLose == 0) {
					tempUI.menuItemsScaleOut();
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// Releases the previous page's resources after a short delay, once the new scene is shown.
	private void releaseUIRes(UI ui, int flag) {
		// Registered on the engine's current scene, which is the newly set one, so the
		// three-second delay runs while the new page is shown; flag 6 has no branch, so GameUI is
		// never released here.
		this.getEngine().getScene().registerEntityModifier(new DelayModifier(3, new IEntityModifier.IEntityModifierListener(){
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {}
	
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				if(flag == 1) {
					((MenuUI)ui).releaseRes();
				} else if(flag == 2) {
					((MenuUI1)ui).releaseRes();
				} else if(flag == 3) {
					((LevelUI)ui).releaseRes();
				} else if(flag == 4) {
					((InputUI)ui).releaseRes();
				} else if(flag == 5) {
					((RuleUI)ui).releaseRes();
				} 
			}
		}));
	}
	
	/**
	 * Persists the game state on page 6 and the coin data on page 2 when the activity stops.
	 */
	@Override
	protected void onStop() {
		if(whichPage == 6) {
			((GameUI)ui).saveGameDataInfo();
		} else if(whichPage == 2) {
			((MenuUI1)ui).saveMoneyData();
		}
		super.onStop();
	}
	
	/**
	 * Plays only when sound is enabled and the music is neither already playing nor released.
	 */
	public void playBgMusic() {
		if(Const.isSoundOn && music != null) {
			if(!music.isPlaying() && !music.isReleased()) {
				music.play();
			}
		}
	}
	
	public void pauseBgMusic() {
		if(Const.isSoundOn && music != null) {
			if(music.isPlaying()) {
				music.pause();
			}
		}
	}
	
	/**
	 * Music starts once the engine reports the game created.
	 */
	public synchronized void onGameCreated() {
		super.onGameCreated();
		playBgMusic();
	}
	
	public void playClickSound() {
		if(Const.isSoundOn && buttonSound != null) {
			buttonSound.play();
		}
	}
	
	public void playBaozaSound(){
		if(Const.isSoundOn && baozaSound != null){
			baozaSound.play();
		}
	}
	
	public void playWinSound() {
		if(Const.isSoundOn && winSound != null) {
			winSound.play();
		}
	}
	
	public void playLoseSound() {
		if(Const.isSoundOn && loseSound != null) {
			loseSound.play();
		}
	}
	
	public void playWarnTimeSound() {
		if(Const.isSoundOn && warnTimeSound != null) {
			warnTimeSound.play();
		}
	}
	
	/**
	 * Ignores the sound setting so the warning can be paused even after sound is turned off.
	 */
	public void pauseWarnTimeSound() {
		if(warnTimeSound != null) {
			warnTimeSound.pause();
		}
	}
	
	public void playFlashSound() {
		if(Const.isSoundOn && flashSound != null) {
			flashSound.play();
		}
	}
	
	public void playChooseSound() {
		if(Const.isSoundOn && chooseSound != null) {
			chooseSound.play();
		}
	}
	
	/**
	 * Restarts the engine if onPause stopped it, then resumes the music.
	 */
	@Override
	protected void onResume() { 
		if ((mEngine != null) && (!mEngine.isRunning())) { 
			mEngine.start(); 
		} 
		playBgMusic();
		super.onResume();
	}
	
	@Override
	protected void onPause() { 
		// Music keeps playing while isInMyOtherPage is set; the engine is stopped in either case.
		if(!isInMyOtherPage) {
			pauseBgMusic();
		}
		if ((mEngine != null) && (mEngine.isRunning())) { 
			mEngine.stop(); 
		} 
		super.onPause();
	}
	
	private void stopMusic() {
		if(Const.isSoundOn && music != null && music.isPlaying()) {
			music.stop();
			System.out.println("---------------stop musi");
		}
	}
	
	/**
	 * Stops music without releasing it, then stops, releases and nulls each sound so the play…
	 * methods skip them, and finally frees everything the sound manager still holds.
	 */
	public void releaseSoundRes() {
		if(music != null) {
	    	stopMusic();
	    }
	    if(buttonSound != null) {
	    	buttonSound.stop();
	    	buttonSound.release();
	    	buttonSound = null;
	    }
	    if(baozaSound != null) {
	    	baozaSound.stop();
	    	baozaSound.release();
	    	baozaSound = null;
	    }
	    if(winSound != null) {
	    	winSound.stop();
	    	winSound.release();
	    	winSound = null;
	    }
	    if(loseSound != null) {
	    	loseSound.stop();
	    	loseSound.release();
	    	loseSound = null;
	    }
	    if(warnTimeSound != null) {
	    	warnTimeSound.stop();
	    	warnTimeSound.release();
	    	warnTimeSound = null;
	    }
	    if(flashSound != null) {
	    	flashSound.stop();
	    	flashSound.release();
	    	flashSound = null;
	    }
	    if(chooseSound != null) {
	    	chooseSound.stop();
	    	chooseSound.release();
	    	chooseSound = null;
	    }
	    // After this, onCreateResources would rebuild the sounds because warnTimeSound is null
	    // again.
	    mEngine.getSoundManager().releaseAll();	
	    System.out.println("===================release sounds");
	}
	    	

	/**
	 * The first call creates UpgradeUtils; later calls only refresh the server version.
	 */
	private void checkVersion() {
		if(utils == null) {
			utils = new UpgradeUtils(this);
		} else {
			utils.initServerVersion();
		}
	}
	
	@Override
	public void onAfterApply() {}

	@Override
	public void onAfterDownload() {}

	@Override
	public void onBeforeApply() {}

	@Override
	public void onBeforeDownload() {}

	/**
	 * A success with a null map credits nothing and shows no message; any other code logs state 2
	 * against the stored waresId.
	 */
	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		// codes 102 and 104 mean the order went through
		if ((code == 102) || (code == 104)) {
			if (arg1 != null) {
				String orderID = (String)arg1.get("OrderId");
				handleMoneyResult(waresId, orderID);
				Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
			} 
        } else {
        	traceChongzhi(waresId, 2, "mm");
        	Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Each call runs on a new thread and passes the response to BB.handleSign.
	 */
	public void traceUrl(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Without a network the report is dropped with no retry; only an exception
					// schedules the next attempt, so repeated failures keep retrying every 30
					// seconds.
					if(CheckUtil.checkNet(MainActivity.this)) {
						String s = HttpDownloader.downString(url);
						BB.handleSign(s, MainActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 30 秒后再试一次
					uiHandler.postDelayed(new Runnable() {
						public void run() {
							traceUrl(url);
						}
					}, 30 * 1000);
				}
			}	
		}).start();
	}

	@Override
	public void onInitFinish(int arg0) {
		System.out.println("---------------onInitFinish-----------------");
	}

	@Override
	public void onQueryFinish(int arg0, HashMap arg1) {}

	@Override
	public void onUnsubscribeFinish(int arg0) {}
	
	/**
	 * Clears a 512×64 atlas with a transparent source, then packs the background, head icon and
	 * bubble left to right at y 0, each starting where the previous one ends.
	 */
	private void initNotice() {
		int baseX = 0, baseY = 0;
		noticeTexture = new BitmapTextureAtlas(getTextureManager(), 512, 64, Const.TEXTURE_OPTIONS);
		noticeTexture.clearTextureAtlasSources();
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(noticeTexture,
				new TransparentBitmapTextureAtlasSource(noticeTexture.getWidth(), 
						noticeTexture.getHeight()), baseX, baseY);
		noticeBgRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(noticeTexture, this, "notice_bg.png", baseX, baseY);
		headRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(noticeTexture, this, "notice_icon.png", (int)noticeBgRegion.getWidth(), baseY);
		bubbleRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(noticeTexture, this, "bubble1.png", (int)(headRegion.getTextureX() + headRegion.getWidth()), baseY);
		noticeTexture.load();
		// White 22-point font on a 512×512 atlas, used for all scrolling notice text.
		mFont = FontFactory.create(getFontManager(), getTextureManager(), 512, 512, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22f, Color.rgb(255, 255, 255));
		mFont.load();
	}
	
	/**
	 * Builds the notice bar at startY and triggers message 7; scene must already be the page's
	 * scene because the layer is attached to it.
	 */
	public void addNotice(final float startY, final float textStartX) {
		this.textStartX = textStartX;
		this.textStartY = startY;
		
		noticeLayer = new Rectangle(0, 0, 0, 0, getVertexBufferObjectManager());
		noticeLayer.setTag(8888);
		scene.attachChild(noticeLayer);
		
		// Centred horizontally on the 480-wide camera; the head icon sits 13 px in and is centred
		// vertically on the bar.
		Sprite noticeBgSprite = new Sprite(240 - noticeBgRegion.getWidth()  / 2, 
				startY, noticeBgRegion, getVertexBufferObjectManager());
		Sprite headSprite = new Sprite(13, noticeBgSprite.getHeight() / 2 - headRegion.getHeight() / 2, headRegion, getVertexBufferObjectManager());
		noticeBgSprite.attachChild(headSprite);
		noticeLayer.attachChild(noticeBgSprite);
		// The server list is fetched only once per activity; success and failure both send message
		// 7, so some text always appears.
		if(notices == null || notices.size() == 0) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						notices = ListService.getListNoticeBean("http://api.example/android/gameNotice/notice.htm?" + StringUtil.getEncryptParams(), MainActivity.this);
						uiHandler.sendEmptyMessage(7);
					} catch (Exception e) {
						e.printStackTrace();
						uiHandler.sendEmptyMessage(7);
					}
				}
			}).start();
		} else {
			uiHandler.sendEmptyMessage(7);
		}
	}

	// Scrolls the server notices with a positive repeat count first, then falls back to the local notices.
	private void addNoticeText() {
		// Joins every notice with a positive repeat count into one padded line; zero-count notices
		// are skipped here and in the local list.
		if(notices != null && notices.size() > 0) {
			NoticeBean bean;
			String text1Str = "";
			int times = 0;
			for(int i = 0; i < notices.size(); i++) {
				bean = notices.get(i);
				if(bean.getTimes() > 0) {
					// The loop count comes from the last positive notice, e.g. counts 3 then 5
					// give 5 passes.
					times = bean.getTimes();
					text1Str += (bean.getContent() + "                 ");
				}
			}
			if(!"".equals(text1Str)) {
				final MyText text1 = new MyText(textStartX, textStartY, mFont, text1Str, this.getVertexBufferObjectManager());
				text1.setPosition(text1.getX(), textStartY + 27 - text1.getHeight() / 2);
				// Slides left from textStartX until the text's right edge reaches x 68; when the
				// passes finish, the text is hidden and frozen and the local notices take over.
				text1.registerEntityModifier(new LoopEntityModifier(new MoveModifier(getMoveTime(text1Str.length()), textStartX, 68 - text1.getWidth(), text1.getY(), text1.getY()), times, new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						pItem.setVisible(false);
						pItem.setIgnoreUpdate(true);
						addLocalNoticeText();
					}
				}));
				this.noticeLayer.attachChild(text1);
				text1.setZIndex(Const.CHARGE_FRAME_LAYER_INDEX - 1);
				
				scene.sortChildren();
			} else {
				addLocalNoticeText();
			}
		} else {
			addLocalNoticeText();
		}
	}
	
	/**
	 * Puts notices with negative counts ahead of the built-in tips and scrolls them forever (loop
	 * count -1).
	 */
	private void addLocalNoticeText() {
		String textStr = "";
		if(notices != null && notices.size() > 0) {
			NoticeBean bean;
			for(int i = 0; i < notices.size(); i++) {
				bean = notices.get(i);
				if(bean.getTimes() < 0) {
					textStr += (bean.getContent() + "                 ");
				}
			}
		}
		textStr += "初次进入游戏，游戏会赠送您1500金币。                 参加竞技场，赢取100元话费，童鞋们快来参加吧！                  竞技场排名每天17点公布，童鞋们记得领取奖励，过期会作废的。                  每次通关，都可以欣赏到一组美女写真。                  只需要一个炸弹，就可以清理掉所在关卡里的全部石头。                  奖品榜偶会更新奖品的，请您多关注竞技场里的奖品栏。                 您知道吗？前10名奖励是第二天10点到17点发放的，因为那个时间是游戏客服上班时间。";
		MyText text1 = new MyText(textStartX, textStartY, mFont, textStr, this.getVertexBufferObjectManager());
		text1.setPosition(text1.getX(), textStartY + 27 - text1.getHeight() / 2);
		text1.registerEntityModifier(new LoopEntityModifier(new MoveModifier(getMoveTime(textStr.length()), textStartX, 68 - text1.getWidth(), text1.getY(), text1.getY()), -1));
		this.noticeLayer.attachChild(text1);
		text1.setZIndex(Const.CHARGE_FRAME_LAYER_INDEX - 1);
		
		scene.sortChildren();
	}
	
	/**
	 * 120 seconds per 484 characters, e.g. a 242-character string takes 60 seconds per pass.
	 */
	private float getMoveTime(int length) {
		return length * 120f / 484;
	}
	
	/**
	 * startTime and isEnd form a three-second timer; if startTime was never called, isEnd is true
	 * at once because the field is still 0.
	 */
	public void startTime() {
		startTime = System.currentTimeMillis();
	}
	
	public boolean isEnd() {
		return System.currentTimeMillis() - startTime >= 3000;
	}
	
	/**
	 * Same exit path as back on page 1.
	 */
	public void ExitGame() {
		releaseSoundRes();
		finish();
		System.exit(0);
		releaseUIRes(ui, whichPage);
	}
	
	/**
	 * Fills Const.prizedLists on a worker thread; a failure is only logged and leaves the previous
	 * value.
	 */
	public void getPrizedLists() {
		SharedPreferences sp = SPUtil.getSP(this, "game_data_info");
		String showedTimeStr = SPUtil.getString(sp, "is_showed_prizedlist_time");
		Time t = new Time();
		t.setToNow();
		String s1 = t.year + "" + t.month + t.monthDay;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Const.prizedLists = ListService.getPrizedBeanLists("http://api.example/android/gameNotice/exit_n.htm?" + StringUtil.getEncryptParams(), MainActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Returns 1 to 5 for ids 1 to 5, 10 for id 6 and 0 otherwise.
	 */
	private int getRealMoney(int id) {
		int money = 0;
		switch (id) {
		case 1:
			money = 1;
			break;
		case 2:
			money = 2;
			break;
		case 3:
			money = 3;
			break;
		case 4:
			money = 4;
			break;
		case 5:
			money = 5;
			break;
		case 6:
			money = 10;
			break;
		}
		return money;
	}
	
	/**
	 * Label per ware id matching the coin amounts in handleMoneyResult; empty for unknown ids.
	 */
	private String getProductName(int waresid) {
		String name = "";
		switch(waresid) {
			case 1:
				name = "购买10000金币";
				break;
			case 2:
				name = "购买22000金币";
				break;
			case 3:
				name = "购买36000金币";
				break;
			case 4:
				name = "购买52000金币";
				break;
			case 5:
				name = "购买70000金币";
				break;
			case 6:
				name = "购买200000金币";
				break;
		}
		return name;
	}
	
	/**
	 * Resets Const.kk; it must run before appendKkCode.
	 */
	private void initKk() {
		Const.kk = GiftAdapter.getB(this);
	}
	
	/**
	 * One hundred times getRealMoney: 100 to 500 for ids 1 to 5, 1000 for id 6, 0 otherwise.
	 */
	private int getWaresValue(int warid) {
		int temp = 0;
		switch (warid) {
		case 1:
			temp = 100;
			break;
		case 2:
			temp = 200;
			break;
		case 3:
			temp = 300;
			break;
		case 4:
			temp = 400;
			break;
		case 5:
			temp = 500;
			break;
		case 6:
			temp = 1000;
			break;
		}
		return temp;
	}
	
	/**
	 * Example: ware 3 with state 1 gives "300|1".
	 */
	private void setBuyFlag(int warid, int u_d) {
		Const.BUY_FLAG = getWaresValue(warid) + "|" + u_d;
	}
	
	/**
	 * Throws a NullPointerException if called before onCreate has set myMainaActivity.
	 */
	public static void allExit() {
		myMainaActivity.finish();
		System.exit(0);
	}
	
	/**
	 * Returns an unattached bubble emitter at one point; min and max are the spawn-rate bounds,
	 * count caps live particles, and each particle expires after time seconds.
	 */
	public SpriteParticleSystem addBubble(float centerX, float centerY, int min, int max, int count, int time, int tag) {
		final PointParticleEmitter particleEmitter = new PointParticleEmitter(centerX, centerY);
		
		final SpriteParticleSystem particleSystem = new SpriteParticleSystem(particleEmitter, min, max, count, 
				this.bubbleRegion, this.getVertexBufferObjectManager());
		particleSystem.setTag(tag);
		// Additive blending, so overlapping bubbles brighten each other.
		particleSystem.addParticleInitializer(new BlendFunctionParticleInitializer<Sprite>(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE));
		// Horizontal speed -8 to 8, vertical -10 to -20, with a constant vertical acceleration of
		// -8 below.
		particleSystem.addParticleInitializer(new VelocityParticleInitializer<Sprite>(-8, 8, -10, -20));
		particleSystem.addParticleInitializer(new AccelerationParticleInitializer<Sprite>(0, -8));
		particleSystem.addParticleInitializer(new RotationParticleInitializer<Sprite>(0.0f, 360.0f));
		particleSystem.addParticleInitializer(new ExpireParticleInitializer<Sprite>(time));
		// Grows from 0.05 to 0.6 scale over 9 seconds and fades from 0.9 to 0.4 alpha over 6
		// seconds.
		particleSystem.addParticleModifier(new ScaleParticleModifier<Sprite>(0, 9, 0.05f, 0.6f));
		particleSystem.addParticleModifier(new AlphaParticleModifier<Sprite>(0, 6, 0.9f, 0.4f));
		
		return particleSystem;
	}
}
