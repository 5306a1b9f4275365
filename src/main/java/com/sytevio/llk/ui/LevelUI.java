/*
 * Shows a level-select screen: it loads a state for each of 20 levels from the SharedPreferences
 * file "level_data", draws them as a 4-column grid of sprites on an AndEngine scene, and routes
 * touches on that scene. A touch-down records the pressed item in touchFlag and touchI, and the
 * touch-up acts only if the finger is still over that same item. Tapping a playable level sets
 * Const.CUR_BIG_LEVEL and switches to the game scene, then calls releaseRes 3 s later. Tapping a
 * locked level opens an Android dialog that either spends coins to unlock it or leads to an
 * in-scene charge panel whose buy buttons call mainActivity.startPay. loadResources must run
 * before initScene, because the grid, the dialog path and the charge panel all use the regions and
 * font it builds.
 */
package com.sytevio.llk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevio.hfllk.MainActivity;
import com.sytevio.hfllk.R;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * Registered as the scene's touch listener in initScene; one handler serves both the level grid
 * and the charge panel, switched by isChargePaused.
 */
public class LevelUI extends UI implements IOnSceneTouchListener{
	
	private Sprite bg;
	private Sprite oldLevelButton;
	private ImageButton yesButton;
	/**
	 * True while the dialog asks whether to unlock; set false once the "not enough coins" text is
	 * shown, so the next yes click opens the charge panel instead.
	 */
	private boolean isHintPage;

	/**
	 * Per-level state, where index i is level i + 1: 0 draws buttonRegion1 and offers a paid
	 * unlock, 1 draws buttonRegion2 and does nothing on tap, and 2 is playable and shows a suzi
	 * number.
	 */
	private int[] levels;
	/**
	 * Parallel to levels: levelButtons[i] is the sprite for levels[i], placed by index2Screen(i).
	 */
	private Sprite[] levelButtons;
	
	/**
	 * Grid layout in scene pixels; see index2Screen for how a level index becomes a position.
	 */
	private int startX = 38, startY = 54, gapX = 105, gapY = 122;
	
	private ITextureRegion buttonRegion1;
	private ITextureRegion buttonRegion2;
	private ITextureRegion buttonRegion3;
	private ITextureRegion buttonRegion4;
	
	private ITextureRegion[] suzi;
	private ImageButton noButton;
	/** 弹出的窗子 */
	private MyDialog dialog1;
	/** 提示语 */
	private TextView tvHint;
	private ITextureRegion chargeBgRegion;
	private ITextureRegion chargeBarRegion;
	private ITextureRegion buyMoneyRegion;
	private ITextureRegion moneyIconRegion;
	private TiledTextureRegion buyButtonRegoin;
	private TiledTextureRegion frameExitRegion;
	/**
	 * True while the charge panel is showing; touch-downs then go to the panel's buttons and never
	 * reach the grid.
	 */
	private boolean isChargePaused;
	private Sprite chargeFrame;
	private TiledSprite chargeExitButton;
	private TiledSprite chargeBuyButton1, chargeBuyButton2, chargeBuyButton3, chargeBuyButton4, chargeBuyButton5, chargeBuyButton6;
	private Font purpleFont;
	
	private BitmapTextureAtlas suziTexture;
	private BitmapTextureAtlas texture3;
	/**
	 * Press state between down and up: 0 idle, 1 grid button, 20–25 buy buttons 1–6, 26 panel
	 * exit. It is reset to 0 on every touch-up.
	 */
	private int touchFlag;
	/**
	 * Index of the grid button last pressed; the unlock dialog's yes handler also reads it to
	 * decide which level to unlock.
	 */
	private int touchI;
	private VertexBufferObjectManager vbm;

	/** 构造 */
	public LevelUI(MainActivity activity) {			
		mainActivity = activity;
		vbm = mainActivity.getVertexBufferObjectManager();
		// Sized for 20 levels; the loops in getLevelInfo and addLevelButton depend on this length.
		levels=new int[20];

		RuleUI.clearIsJJ(mainActivity);

	}
	
	/**
	 * Detects first run by the "is_inited" flag, not by a missing level key. On first run it
	 * writes defaults; afterwards it only reads the 20 "level_i" ints.
	 */
	private void getLevelInfo() {
		SharedPreferences sp = SPUtil.getSP(mainActivity, "level_data");
		if(SPUtil.getInt(sp, "is_inited") != 1) {
			SharedPreferences.Editor e = sp.edit();
			// On first run only indices 0–11 are saved and set in memory; indices 12–19 keep the 0
			// they got from new int[20], so they draw as locked.
			for(int i = 0; i < 20; i ++) {
				if(i < 12) {
					levels[i] = 1;
					if(i == 0) {
						SPUtil.saveInt(e, "level_" + i, 2);
					} else {
						SPUtil.saveInt(e, "level_" + i, 1);
					}
				}
			}
			SPUtil.saveInt(e, "is_inited", 1);
			SPUtil.commit(e);
			// Overrides the 1 the loop set for index 0, matching the 2 already saved for
			// "level_0".
			levels[0] = 2; //第一关默认可玩
		} else {
			for(int i = 0; i < 20; i ++) {
				levels[i] = SPUtil.getInt( sp, "level_" + i);
			}
		}
	}
	
	/**
	 * Packs images into three atlases. bgTexture (512x1024) holds the background at (0,0) with the
	 * four button images in a row directly below it. texture3 holds the charge background, the bar
	 * below it, and then a row of buy text, coin icon, buy button and exit button. suziTexture
	 * holds the 20 number images. The atlases are loaded only at the end, after every region is
	 * placed.
	 */
	public void loadResources() {
		bgTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(), 512, 1024, Const.TEXTURE_OPTIONS);
		suziTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(), 1024, 32, Const.TEXTURE_OPTIONS);
		texture3=new BitmapTextureAtlas(mainActivity.getTextureManager(), 512,1024,Const.TEXTURE_OPTIONS);
		
		texture3.clearTextureAtlasSources();
		bgTexture.clearTextureAtlasSources();
		suziTexture.clearTextureAtlasSources();
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// A full-size TransparentBitmapTextureAtlasSource is placed at (0,0) of each atlas before
		// the real images are drawn over it.
		BitmapTextureAtlasTextureRegionFactory.createFromSource(bgTexture, new TransparentBitmapTextureAtlasSource(bgTexture.getWidth(), bgTexture.getHeight()), 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(suziTexture, new TransparentBitmapTextureAtlasSource(suziTexture.getWidth(), suziTexture.getHeight()), 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture3, new TransparentBitmapTextureAtlasSource(texture3.getWidth(), texture3.getHeight()), 0, 0);
		
		bgTextrueRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgTexture, mainActivity, "true-menuui2_bg.jpg", 0, 0);
		buttonRegion1 = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(bgTexture, mainActivity, "level_button1.png", 0, (int)bgTextrueRegion.getHeight());
		// Since buttonRegion1 starts at x = 0, its width is also its right edge. The later buttons
		// use textureX + width to sit right after the previous one.
		buttonRegion2 = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(bgTexture, mainActivity, "level_button2.png", (int)buttonRegion1.getWidth(), (int)bgTextrueRegion.getHeight());
		buttonRegion3 = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(bgTexture, mainActivity, "level_button3.png", (int)(buttonRegion2.getTextureX() + buttonRegion2.getWidth()), (int)bgTextrueRegion.getHeight());
		buttonRegion4 = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(bgTexture, mainActivity, "level_button4.png", (int)(buttonRegion3.getTextureX() + buttonRegion3.getWidth()), (int)bgTextrueRegion.getHeight());
		
		chargeBgRegion=MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "charge_bg.png", 0, 0);
		chargeBarRegion=MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "frame_bg.png", 0, (int)chargeBgRegion.getHeight());
		buyMoneyRegion=MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "buy_text.png", 0, (int)(chargeBarRegion.getTextureY()+chargeBarRegion.getHeight()));
		moneyIconRegion=MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "money_icon.png", (int)(buyMoneyRegion.getTextureX()+buyMoneyRegion.getWidth()), (int)(chargeBarRegion.getTextureY()+chargeBarRegion.getHeight()));
		buyButtonRegoin=MyBitmapTextureAtlasTextureRegionFactory.myCreateTiledFromAsset(texture3, mainActivity, "buy_button.png", (int)(moneyIconRegion.getTextureX()+moneyIconRegion.getWidth()), (int)(chargeBarRegion.getTextureY()+chargeBarRegion.getHeight()),2, 1);
		// A TiledTextureRegion reports the width of one tile, so the buy button's 2-tile strip is
		// skipped by doubling it.
		frameExitRegion=MyBitmapTextureAtlasTextureRegionFactory.myCreateTiledFromAsset(texture3, mainActivity, "frame_exit.png", (int)(buyButtonRegoin.getTextureX() + buyButtonRegoin.getWidth()*2), (int)(chargeBarRegion.getTextureY()+chargeBarRegion.getHeight()),2, 1);
		
		// A 256x256 glyph texture at size 18 in rgb(152, 89, 133). It is used for every Text on
		// the charge panel and must be loaded before those Texts are built.
		purpleFont = FontFactory.create(mainActivity.getFontManager(), mainActivity.getTextureManager(), 256, 256, TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18, Color.rgb(152, 89, 133));
		purpleFont.load();
		
		suzi = new ITextureRegion[20];
		// Image suzi_(i+1) goes into slot i at x = i * 34; the last slot starts at x = 646, inside
		// the 1024-wide atlas.
		for(int i = 0; i < suzi.length; i ++) {
			suzi[i] = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(suziTexture, mainActivity, "suzi_" + (i + 1) + ".png", i * 34, 0);
		}
		
		bgTexture.load();
		suziTexture.load();
		texture3.load();
	}

	
	/**
	 * Expects loadResources to have run first, since every sprite built here uses its regions.
	 */
	public void initScene(Scene s) {
		
		// Reloads the level states from preferences each time the scene is built.
		getLevelInfo();
		
		scene = s;
		bg = new Sprite(0, 0, bgTextrueRegion, vbm);
		scene.attachChild(bg);
		scene.attachChild(mainActivity.addBubble(24, 567, 0, 1, 3, 14, 1));
		scene.attachChild(mainActivity.addBubble(274, 755, 0, 2, 4, 20, 2));
		scene.attachChild(mainActivity.addBubble(447, 624, 0, 1, 3, 17, 3));
		
		addLevelButton();
		mainActivity.addNotice(684,412);
		
		// Touches anywhere on the scene reach onSceneTouchEvent; no per-sprite touch areas are
		// registered.
		scene.setOnSceneTouchListener(this);

	}

	/**
	 * Picks each button's image from its state. For example, index 5 in state 2 gets buttonRegion3
	 * plus a number, index 13 in state 2 gets buttonRegion4 plus a number, and any index in state
	 * 0 gets buttonRegion1 with no number.
	 */
	private void addLevelButton() {
		levelButtons = new Sprite[levels.length];
		for(int i = 0; i < levels.length; i ++) {
			Point p = index2Screen(i);
			if(levels[i] == 0) {
				levelButtons[i] = new Sprite(p.x, p.y, buttonRegion1, vbm);
			} else if(levels[i] == 1) {
				levelButtons[i] = new Sprite(p.x, p.y, buttonRegion2, vbm);
			} else if(levels[i] == 2) {
				if(i < 12) {
					levelButtons[i] = new Sprite(p.x, p.y, buttonRegion3, vbm);
				} else {
					levelButtons[i] = new Sprite(p.x, p.y, buttonRegion4, vbm);
				}
				// Child positions are relative to the parent sprite, so offsetting by half the
				// size difference centres the number on the button.
				Sprite szSprite = new Sprite(levelButtons[i].getWidth() / 2 - suzi[i].getWidth() / 2, levelButtons[i].getHeight() / 2 - suzi[i].getHeight() / 2, suzi[i], vbm);
				levelButtons[i].attachChild(szSprite);
			}
			scene.attachChild(levelButtons[i]);
		}
	}

	/**
	 * Row-major layout with 4 columns. For example, i = 6 gives r = 1 and c = 2, so (38 + 210, 54
	 * + 122) = (248, 176); i = 19 gives r = 4 and c = 3, so (353, 542).
	 */
	private Point index2Screen(int i) {
		Point point = new Point();
		int r = i / 4;
		int c = i % 4;
		point.x = startX + gapX * c;
		point.y = startY + gapY * r;
		return point;
	}


	/**
	 * Null-tolerant detach, because the charge panel widgets exist only if the panel was ever
	 * opened.
	 */
	private void detachMySelf(IEntity sprite) {
		if(sprite != null) {
			sprite.detachSelf();
		}

	}

	/**
	 * Queued with runOnUpdateThread, so the teardown runs on the engine's update thread. It
	 * detaches sprites, drops regions, unloads the font and the three atlases, then empties the
	 * scene. Reached 3 s after the scene switch in createAndSetScene; afterwards scene, levels and
	 * levelButtons are null.
	 */
	public void releaseRes() {
		
		mainActivity.runOnUpdateThread(new Runnable() {
			
			public void run() {
				
				detachMySelf(bg);
				buttonRegion1 = null;
				buttonRegion2 = null;
				buttonRegion3 = null;
				buttonRegion4 = null;
				suzi =null;
				for(int i = 0; i < levelButtons.length; i ++) {
					detachMySelf(levelButtons[i]);
				}
				levelButtons = null;
				
				levels = null;
				
				detachMySelf(chargeFrame);
				chargeFrame=null;
				detachMySelf(chargeExitButton);
				chargeExitButton =null;
				detachMySelf(chargeBuyButton1);
				chargeBuyButton1 =null;
				detachMySelf(chargeBuyButton2);
				chargeBuyButton2 =null;
				detachMySelf(chargeBuyButton3);
				chargeBuyButton3 =null;
				detachMySelf(chargeBuyButton4);
				chargeBuyButton4=null;
				detachMySelf(chargeBuyButton5);
				chargeBuyButton5=null;
				detachMySelf(chargeBuyButton6);
				chargeBuyButton6=null;
				chargeBgRegion=null;
				chargeBarRegion=null;
				buyMoneyRegion=null;
				moneyIconRegion=null;
				buyButtonRegoin=null;
				frameExitRegion=null;
				
				purpleFont.unload();
				purpleFont=null;
				
				// Each atlas has its sources cleared and is unloaded before its field is dropped,
				// so its GL texture is released.
				bgTexture.clearTextureAtlasSources();
				bgTexture.unload();
				bgTexture = null;
				suziTexture.clearTextureAtlasSources();
				suziTexture.unload();
				suziTexture = null;
				texture3.clearTextureAtlasSources();
				texture3.unload();
				texture3=null;
				
				scene.detachChildren();
				scene.clearTouchAreas();
				scene.clearUpdateHandlers();
				scene = null;
	
				// Clears the handlers of the whole engine, not just those of this scene.
				mainActivity.getEngine().clearUpdateHandlers();
				mainActivity.getEngine().clearDrawHandlers();
				System.gc();
				System.out.println("========level UI=====release method be called ========= ");
			}
		});
	}

	/**
	 * Handles only the down and up actions; moves are ignored, and the event is always reported as
	 * consumed.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		
		float touchX = pSceneTouchEvent.getX();
		float touchY = pSceneTouchEvent.getY();
		
		if(pSceneTouchEvent.isActionDown()) {
			if(touchFlag == 0) {
				if(isChargePaused) {
					// Buttons are tested in the order 1–6 and then exit, and the first hit wins.
					// The buy buttons also require mainActivity.isEnd() to return true; the exit
					// button does not.
					if(chargeBuyButton1!=null&&chargeBuyButton1.isVisible()&&chargeBuyButton1.contains(touchX, touchY)&&mainActivity.isEnd()) {
						touchFlag = 20;
						// Tile 1 is the pressed look; the matching touch-up puts back tile 0.
						chargeBuyButton1.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton2!=null&&chargeBuyButton2.isVisible()&&chargeBuyButton2.contains(touchX, touchY)&&mainActivity.isEnd()) {
						touchFlag = 21;
						chargeBuyButton2.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton3!=null&&chargeBuyButton3.isVisible()&&chargeBuyButton3.contains(touchX, touchY)&&mainActivity.isEnd()) {
						touchFlag = 22;
						chargeBuyButton3.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					}  else if(chargeBuyButton4!=null&&chargeBuyButton4.isVisible()&&chargeBuyButton4.contains(touchX, touchY)&&mainActivity.isEnd()) {
						touchFlag = 23;
						chargeBuyButton4.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton5!=null&&chargeBuyButton5.isVisible()&&chargeBuyButton5.contains(touchX, touchY)&&mainActivity.isEnd()) {
						touchFlag = 24;
						chargeBuyButton5.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton6!=null&&chargeBuyButton6.isVisible()&&chargeBuyButton6.contains(touchX, touchY)&&mainActivity.isEnd()) {
						touchFlag = 25;
						chargeBuyButton6.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeExitButton!=null&&chargeExitButton.isVisible()&&chargeExitButton.contains(touchX, touchY)) {
						touchFlag = 26;
						chargeExitButton.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					}
				} else {
					// The loop does not stop at a hit, so if several sprites contain the point,
					// touchI ends as the highest such index. The 1.2 scale is press feedback,
					// undone on touch-up.
					for(int i = 0; i < levelButtons.length; i ++) {
						if(levelButtons[i].contains(touchX, touchY)) {
							touchFlag = 1;
							touchI = i;
							levelButtons[i].setScale(1.2f);
							mainActivity.playClickSound();
						}
					} 
				}
			}
			
		} else if(pSceneTouchEvent.isActionUp()) {
			// Acting only when the up lands inside the pressed sprite lets a drag off the button
			// cancel the tap. State 1 buttons just get their scale back.
			if(touchFlag == 1) {
				levelButtons[touchI].setScale(1);
				if(levelButtons[touchI].contains(touchX, touchY)) {
					if(levels[touchI] == 2) {
						// Level numbers are 1-based, so touchI 0 starts level 1.
						Const.CUR_BIG_LEVEL = touchI + 1;
						changeScene();
					} else if(levels[touchI] == 0) {
						showLoadDataFeeHintDialog();
					}
				}
			} else if(touchFlag == 20) {
				// Buy button k sends waresid k and price 10 * k to clickBuyMoney; startTime is
				// called first.
				chargeBuyButton1.setCurrentTileIndex(0);
				if(chargeBuyButton1.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(1, 10);
				}
			} else if(touchFlag == 21) {
				chargeBuyButton2.setCurrentTileIndex(0);
				if(chargeBuyButton2.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(2, 20);
				}
			} else if(touchFlag == 22) {
				chargeBuyButton3.setCurrentTileIndex(0);
				if(chargeBuyButton3.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(3, 30);
				}
			} else if(touchFlag == 23) {
				chargeBuyButton4.setCurrentTileIndex(0);
				if(chargeBuyButton4.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(4, 40);
				}
			} else if(touchFlag == 24) {
				chargeBuyButton5.setCurrentTileIndex(0);
				if(chargeBuyButton5.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(5, 50);
				}
			} else if(touchFlag == 25) {
				chargeBuyButton6.setCurrentTileIndex(0);
				if(chargeBuyButton6.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(6, 60);
				}
			} else if(touchFlag == 26) {
				chargeExitButton.setCurrentTileIndex(0);
				if(chargeExitButton.contains(touchX, touchY)) {
					chargeDialogExit();
				}
			}
			// Cleared for every touch-up, including ones that matched nothing, so the next down
			// starts fresh.
			touchFlag = 0;
		}
		return true;
	}
	
	/**
	 * Waits 0.1 s through a DelayModifier on the engine's current scene, then calls startPay. The
	 * parameters are final so the listener can capture them.
	 */
	private void clickBuyMoney(final int waresid,final int price){
		mainActivity.getEngine().getScene().registerEntityModifier(new DelayModifier(0.1f,new IEntityModifier.IEntityModifierListener() {
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				mainActivity.startPay(waresid,price);
			}
		}));
	}
	/** 退出充值界面的按钮处理 */
	private void chargeDialogExit() {
		// Clearing the flag sends later touch-downs back to the grid. The frame is hidden and
		// stops updating but stays attached, so showChargeDialog can reuse it.
		isChargePaused = false;
		
		if(chargeFrame != null){
			chargeFrame.setVisible(false);
			chargeFrame.setIgnoreUpdate(true);
		}
		
		// Reopens the dialog, which resets isHintPage to true and asks about unlocking again.
		showLoadDataFeeHintDialog();
		
	}
	
	/** 解锁关卡提示交互界面 */
	private void showLoadDataFeeHintDialog() {
		// Set before the dialog is posted, so the yes handler starts in unlock mode.
		isHintPage = true;
		// Android dialogs must be built and shown on the UI thread, so the work is posted there.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is built once and reused. Its key listener returns true only for the
				// search key, so that key is swallowed and other keys get the dialog's default
				// handling.
				if(dialog1 == null) {
					dialog1 = new MyDialog(mainActivity, R.style.Dialog);
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.setOnKeyListener(
						new DialogInterface.OnKeyListener()
					{
						public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH ;
						}
					});
				}
				dialog1.show();
				// The content view is set again on every show, so the views are looked up again
				// and the click listeners below replace the earlier ones.
				dialog1.setContentView(R.layout.load_history_dialog);
				yesButton = (ImageButton) dialog1.findViewById(R.id.yes);
				noButton = (ImageButton) dialog1.findViewById(R.id.no);
				tvHint = (TextView) dialog1.findViewById(R.id.tv_hint);
				tvHint.setText("解锁本关卡需要2000金币，是否解\n锁？");
					
				yesButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						mainActivity.playClickSound();
						
						if(isHintPage) {
							// Both amounts are strings parsed by StringUtil.getMoneyInt. If the
							// balance parses to 5000 and the unlock cost to 2000, EN_MONEY becomes
							// the string form of 3000 and level touchI is unlocked.
							if(StringUtil.getMoneyInt(Const.EN_MONEY) >= StringUtil.getMoneyInt(Const.UNLOCK_LEVEL_MONEY)){
								Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)-StringUtil.getMoneyInt(Const.UNLOCK_LEVEL_MONEY));
								dialog1.dismiss();
								unlockLevel(touchI);
							}else{
								// Switches the dialog to its second state without closing it; the
								// next yes click goes to the else branch and opens the charge
								// panel.
								isHintPage = false;
								tvHint.setText("\n   金币不足，是否充值？   ");
								tvHint.setPadding(0, -8, 0, 0);
							}
						} else {
							dialog1.dismiss();
							showChargeDialog(scene);
						}
					}
				});
				
				noButton.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						mainActivity.playClickSound();
						dialog1.dismiss();
						// Puts back the first-state text and padding, so a dialog left in "not
						// enough coins" mode starts clean next time.
						tvHint.setText("解锁本关卡需要2000金币，是\n否解锁？");
						tvHint.setPadding(0, 0, 0, 0);
						
					}
				});
			}
		});
	}
	/**
	 * Saves the current coin balance as an int under "money_count" in "game_data_info".
	 */
	private void saveMoneyData() {
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		SharedPreferences.Editor e = sp.edit();
		SPUtil.saveInt(e, "money_count", StringUtil.getMoneyInt(Const.EN_MONEY));
		SPUtil.commit(e);
	}
	/**
	 * Marks level i as playable (state 2) in "level_data", so getLevelInfo reads it as unlocked
	 * later.
	 */
	private void saveThisLevelData(int i){
		SharedPreferences sp = SPUtil.getSP(mainActivity, "level_data");
		SharedPreferences.Editor editor = sp.edit();
		SPUtil.saveInt(editor, "level_" + i, 2);
		SPUtil.commit(editor);
	}
	/** 保存解锁关卡的数据 */
	private void saveUnlockLevelData(int i){
		// Saves the lowered coin balance before the level state.
		saveMoneyData();
		saveThisLevelData(i);
	}
	/** 解锁关卡之后的数据修改 */
	private void unlockLevel(int i) {
		// The toast is posted to the UI thread; then the change is saved, the in-memory state
		// updated, and the sprite swapped, so the next tap on this button starts the level.
		toastHint("解锁成功！");
		saveUnlockLevelData(i);
		levels[i] = 2;
		changeHeadSprite(i);
	}
	private void changeHeadSprite(int i) {
		// Kept in a field so the queued detachSprite can reach it later.
		oldLevelButton = levelButtons[i];
		// The old sprite is hidden at once but detached later by detachSprite, on the update
		// thread under the engine lock. It is kept in oldLevelButton until then.
		oldLevelButton.setVisible(false);
		levelButtons[i] = null;
		// The new button takes the old one's position and is built with buttonRegion4 and the same
		// centred number child as addLevelButton.
		levelButtons[i] = new Sprite(oldLevelButton.getX(), oldLevelButton.getY(), buttonRegion4,mainActivity.getVertexBufferObjectManager());
		Sprite szSprite = new Sprite(levelButtons[i].getWidth() / 2 - suzi[i].getWidth() / 2, levelButtons[i].getHeight() / 2 - suzi[i].getHeight() / 2, suzi[i], vbm);
		levelButtons[i].attachChild(szSprite);
		// Added at the end of the scene's child list, so it is drawn above the earlier children.
		scene.attachChild(levelButtons[i]);
		
		detachSprite();
	}
	private void toastHint(final String hintStr) {
		mainActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				Toast.makeText(mainActivity, hintStr, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Does nothing when no old sprite is waiting. Otherwise, on the update thread under the engine
	 * lock, it clears modifiers, detaches, disposes and forgets the sprite in one step.
	 */
	private void detachSprite() {
		if(oldLevelButton !=null) {
			mainActivity.runOnUpdateThread(new Runnable() {
				
				public void run() {
					
					Engine.EngineLock engineLock = mainActivity.getEngine().getEngineLock();
					engineLock.lock();
					oldLevelButton.clearEntityModifiers();
					oldLevelButton.detachSelf();
					oldLevelButton.dispose();
					oldLevelButton = null;
					engineLock.unlock();
				}
			});
		}
	}

	private void showChargeDialog(IEntity propsScene) {

		// Set first, so touches from now on go to the panel's buttons instead of the grid.
		isChargePaused = true;
		createChargePageItems();
		
		// Tag 888 lets later calls find the frame already attached. After chargeDialogExit the
		// hidden frame is still a child, so reopening skips the attach.
		chargeFrame.setTag(888);
		if(propsScene.getChildByTag(888) == null){
			propsScene.attachChild(chargeFrame);
		} 
		// Hands the text tagged 59 ("当前金币") to mainActivity.moneyText.
		mainActivity.moneyText = (Text) chargeFrame.getChildByTag(59);
		
		// The frame gets a z-index above Const.CHARGE_FRAME_LAYER_INDEX, and sortChildren orders
		// the scene's children by z-index, so the frame draws after children with a lower index.
		if(chargeFrame != null){
			chargeFrame.setZIndex(Const.CHARGE_FRAME_LAYER_INDEX+1);
			scene.sortChildren();
		}
		// Undoes the hiding and update pause set by chargeDialogExit.
		chargeFrame.setVisible(true);
		chargeFrame.setIgnoreUpdate(false);
	}
	
	/**初始化充值界面的Sprite */
	private void createChargePageItems() {			

		// Builds the panel only once; later calls reuse the same widgets and fields.
		if(chargeFrame == null){
			
			chargeFrame = new Sprite(0, 0, chargeBgRegion,vbm);
			
			// Images on the panel are centred horizontally on x = 240 by subtracting half their
			// width.
			chargeFrame.attachChild(new Sprite(240-buyMoneyRegion.getWidth()/2, 100,buyMoneyRegion,vbm));
			
			chargeExitButton = new TiledSprite(419, 53, frameExitRegion,vbm);
			chargeFrame.attachChild(chargeExitButton);
			
			// The balance text reflects EN_MONEY at build time. Its 18-character capacity bounds
			// any later setText on mainActivity.moneyText.
			Text text = new Text(59,156,purpleFont,"当前金币："+StringUtil.getMoneyInt(Const.EN_MONEY),18,vbm);
			text.setTag(59);
			chargeFrame.attachChild(text);
			
			//创建充值条子
			createChargeBarFrame(178, "10000金币      ￥1元",1);
			// Rows start at y = 178 and are 91 px apart. Flags 1–6 pick which chargeBuyButton
			// field gets the row's button, matching touchFlags 20–25.
			createChargeBarFrame(269, "22000金币      ￥2元",2);
			createChargeBarFrame(360, "36000金币      ￥3元",3);
			createChargeBarFrame(451, "52000金币      ￥4元",4);
			createChargeBarFrame(542, "70000金币      ￥5元",5);
			createChargeBarFrame(633, "200000金币   ￥10元",6);
		} 
	}
	/** 创建充值的条子*/
	private void createChargeBarFrame(float barY, String textS,int flag) {

		// Every item in a row is centred vertically on the bar with y = barY + barHeight/2 -
		// itemHeight/2.
		chargeFrame.attachChild(new Sprite(240-chargeBarRegion.getWidth()/2,barY,chargeBarRegion,vbm));
		
		chargeFrame.attachChild(new Sprite(69,chargeBarRegion.getHeight()/2+barY-moneyIconRegion.getHeight()/2, moneyIconRegion,vbm));
		
		// The text is first built at y 0 so its height is known, then moved to its centred y.
		Text text = new Text(138,0,purpleFont,textS,vbm);
		text.setPosition(text.getX(), chargeBarRegion.getHeight()/2+barY-text.getHeight()/2);
		chargeFrame.attachChild(text);
		
		// A flag outside 1–6 adds the bar, icon and text but no buy button.
		if(flag==1){
			chargeBuyButton1 = new TiledSprite(318,chargeBarRegion.getHeight()/2+barY-buyButtonRegoin.getHeight()/2, buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton1);
		}else if(flag==2){
			chargeBuyButton2 = new TiledSprite(318,chargeBarRegion.getHeight()/2+barY-buyButtonRegoin.getHeight()/2, buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton2);
		}else if(flag==3){
			chargeBuyButton3 = new TiledSprite(318,chargeBarRegion.getHeight()/2+barY-buyButtonRegoin.getHeight()/2, buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton3);
		}else if(flag==4){
			chargeBuyButton4 = new TiledSprite(318,chargeBarRegion.getHeight()/2+barY-buyButtonRegoin.getHeight()/2, buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton4);
		}else if(flag==5){
			chargeBuyButton5 = new TiledSprite(318,chargeBarRegion.getHeight()/2+barY-buyButtonRegoin.getHeight()/2, buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton5);
		}else if(flag==6){
			chargeBuyButton6 = new TiledSprite(318,chargeBarRegion.getHeight()/2+barY-buyButtonRegoin.getHeight()/2, buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton6);
		}
		
	}
	
	private void changeScene() {
		// Sets the global Const.isMeinvMode flag before leaving this screen.
		Const.isMeinvMode = true;
		// The work is in onModifierStarted, so createAndSetScene runs on the scene's next update
		// rather than after the 0.1 s delay.
		scene.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
			
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				createAndSetScene();
			}

			
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			}
		}));
	}
	private void createAndSetScene() {
		// Swaps in mainActivity.createGameScene() on the update thread. A 3 s DelayModifier on the
		// new scene then calls releaseRes, which queues the teardown onto the update thread again.
		mainActivity.runOnUpdateThread(new Runnable() {
			
			public void run() {
				mainActivity.getEngine().setScene(mainActivity.createGameScene());
				mainActivity.getEngine().getScene().registerEntityModifier(new DelayModifier(3f, new IEntityModifier.IEntityModifierListener() {
					
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}
					
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						releaseRes();
					}
				}));
			}
		});
	}
	
	/**
	 * 保存当前的关卡信息
	 */
	public static void saveCurLevelInfo(Context context, int bigLevel) {
		// Only indices below 12 are saved, as state 2 in "level_data". For example, bigLevel 3
		// writes "level_3" = 2, making the fourth grid button playable the next time getLevelInfo
		// runs; 12 and above are ignored.
		if(bigLevel < 12) {
			SharedPreferences sp = SPUtil.getSP(context, "level_data");
			SharedPreferences.Editor e = sp.edit();
			SPUtil.saveInt(e, "level_" + bigLevel, 2);
			SPUtil.commit(e);
		}	
	}

}
