/*
 * Runs the game's main menu scene on AndEngine. loadResources packs textures and fonts into
 * atlases, initScene lays out six menu buttons to the right and slides them in, and
 * onSceneTouchEvent carries each press from action-down to action-up through one touchFlag code.
 * The prop shop, the coin recharge page and the exit prompt are built only when first opened,
 * shown by sliding or by toggling visibility, and take over touch routing through isExitPaused,
 * isChargePaused and isShopPage. Prop purchases run in Android dialogs on the UI thread and store
 * counts and coins in SharedPreferences. Leaving for another scene swaps the engine scene on the
 * update thread, and releaseRes runs three seconds later to detach sprites and unload each atlas
 * and font.
 */
package com.sytevio.llk.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevio.hfllk.HelpActivity;
import com.sytevio.hfllk.MainActivity;
import com.sytevio.hfllk.R;
import com.sytevio.hfllk.ScoreListActivity;
import com.sytevio.llk.bean.GiftAdapter;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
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
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBackOut;

/**
 * The class implements IOnSceneTouchListener itself, so initScene registers this instance as the
 * scene-wide touch handler instead of using per-sprite touch areas. Every hit test is a contains()
 * call on a sprite against the raw scene coordinates.
 */
public class MenuUI1 extends UI implements IOnSceneTouchListener{

	// 字体相关的
	private Font mFont;
	private Sprite bg;// 背景图 
	/**
	 * Fetched once in the constructor and passed to every sprite and text this menu creates.
	 */
	private VertexBufferObjectManager vbm;
	/**
	 * All six menu buttons share the two tiles of backTextureRegion. Tile 0 is drawn at rest and
	 * tile 1 while a press on that button is pending.
	 */
	private TiledSprite playSprite; // 海底世界
	private TiledSprite play1Sprite; // 赢话费竞技场
	private TiledSprite scoreSprite; // 积分榜
	private TiledSprite readSprite; // 道具商城
	private TiledSprite musicSprite; // 声音开关
	private TiledSprite helpSprite; // 帮助
	
	/**
	 * Slide duration in seconds for each button. With gapTime at 0.3, the six buttons start moving
	 * at 0, 0.3, 0.6, 0.9, 1.2 and 1.5 s, so the last one settles at 2.0 s.
	 */
	private float moveTime = 0.5f;
	private float gapTime = 0.3f;
	
	private Font blueFont;
	/**
	 * Draw counter read by helpSprite's onManagedDraw. The entry slide starts on the draw after it
	 * reaches 10.
	 */
	private float countTime = 0;
	
	/**
	 * Set when the entry slide starts, so the frame counter can trigger it only once per menu
	 * instance.
	 */
	private boolean isInited;
	
	private ImageButton buyButton;
	private ImageButton exitButton;
	private ImageButton closeButton;
	private ImageButton plusButton;
	private ImageView iconIV;
	private EditText countEditText;
	private TextView titleTV;
	private TextView  descTV;
	private MyDialog dialog;
	private MyDialog giftDialog;
	private ListView listView;
	private GiftAdapter adapter;
	/**
	 * Quantity in the buy dialog. It is reset to 1 by showBuyDialog and raised by the plus button,
	 * but the purchase reads the count from the edit field, not from this field.
	 */
	private int buyCount;
	
	/**
	 * Code of the pending press. 0 means idle, 1–6 are the menu buttons, 9–13 the shop page, 20–26
	 * the recharge page and 40–42 the exit prompt. It is set on action-down and consumed and reset
	 * on action-up.
	 */
	private int touchFlag;
	
	/**
	 * Stores references only. loadResources must run before initScene, because initScene and the
	 * overlay builders read the regions and fonts that loadResources fills.
	 */
	public MenuUI1(MainActivity mActivity){
		mainActivity = mActivity;
		vbm = mainActivity.getVertexBufferObjectManager();
		RuleUI.clearIsJJ(mActivity);
	}
	
	private ITextureRegion dirIconRegion;
	private ITextureRegion bombIconRegion;
	private ITextureRegion refreshIconRegion;
	/**
	 * Recharge button on the shop page. Tile 1 shows while pressed, and its release opens the
	 * recharge page above the shop.
	 */
	private TiledSprite chargeButton;
	private TiledTextureRegion chargeRegion;
	
	/**
	 * Five atlases that loadResources creates, fills and loads, and releaseRes clears and unloads.
	 * bgTexture and several region fields used below are assigned here but declared in UI.
	 */
	private BitmapTextureAtlas shopTexture;
	private BitmapTextureAtlas loadTexture;
	private BitmapTextureAtlas texture3;
	private BitmapTextureAtlas exitTexture;
	
	@Override
	public void loadResources() {
		// Each atlas is sized in powers of two. Every region packed into it below has its offset
		// derived from the regions placed before it, so all of them together must fit within these
		// bounds.
		bgTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		
		loadTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				1024, 1024, Const.TEXTURE_OPTIONS);
		
		texture3 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		
		exitTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 512, Const.TEXTURE_OPTIONS);
		
		shopTexture =  new BitmapTextureAtlas(mainActivity.getTextureManager(),256, 128, Const.TEXTURE_OPTIONS);
		
		bgTexture.clearTextureAtlasSources();
		loadTexture.clearTextureAtlasSources();
		texture3.clearTextureAtlasSources();
		exitTexture.clearTextureAtlasSources();
		shopTexture.clearTextureAtlasSources();
		
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		
		// 初始化背景资源
		BitmapTextureAtlasTextureRegionFactory.createFromSource(bgTexture,
				new TransparentBitmapTextureAtlasSource(
						bgTexture.getWidth(), bgTexture.getHeight()), 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(loadTexture,
				new TransparentBitmapTextureAtlasSource(
						loadTexture.getWidth(), loadTexture.getHeight()), 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture3,
				new TransparentBitmapTextureAtlasSource(
						texture3.getWidth(), texture3.getHeight()), 0, 0);
		
		BitmapTextureAtlasTextureRegionFactory.createFromSource(exitTexture,
				new TransparentBitmapTextureAtlasSource(
						exitTexture.getWidth(), exitTexture.getHeight()), 0, 0);
		
		BitmapTextureAtlasTextureRegionFactory.createFromSource(shopTexture,
				new TransparentBitmapTextureAtlasSource(
						shopTexture.getWidth(), shopTexture.getHeight()), 0, 0);
		
		
		// The background starts at 0,0. The two-tile button strip is placed directly under it, at
		// y equal to the background's height, so both images stacked must fit within 512x1024.
		bgTextrueRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bgTexture, mainActivity, "true-menuui2_bg.jpg", 0, 0);
		
		backTextureRegion =  MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,"menuui1_button.png",0, (int)bgTextrueRegion.getHeight(), 2, 1);
		
		// Layout of loadTexture: frame_bg1 at the top left, frame_2 to its right, frame_bar under
		// frame_2, and frame_exit under frame_bg1. Each offset comes from the width or height of
		// an earlier region.
		frameBg1Region = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(loadTexture, mainActivity, "true-frame_bg1.png", 0, 0);
		
		frame2Region = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(loadTexture, mainActivity, "frame_2.png", (int)frameBg1Region.getWidth(), 0);
		
		// frame_bar is split into 1 column and 2 rows, so each shop bar switches between two
		// vertically stacked tiles.
		frameBarRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(loadTexture, mainActivity,"frame_bar.png", (int)frameBg1Region.getWidth(), (int)frame2Region.getHeight(),1,2);
		
		frameExitRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(loadTexture, mainActivity,"frame_exit.png",0,(int)frameBg1Region.getHeight(),2,1);
		
		// Layout of texture3: charge_bg at the top, the bar image beneath it, then buy_text,
		// money_icon and buy_button in one row under the bar. Each x comes from the previous
		// region's texture x plus its width.
		chargeBgRegion = MyBitmapTextureAtlasTextureRegionFactory .myCreateFromAsset(texture3, mainActivity, "charge_bg.png", 0, 0);
		
		chargeBarRegion = MyBitmapTextureAtlasTextureRegionFactory .myCreateFromAsset(texture3, mainActivity, "frame_bg.png", 0, (int)chargeBgRegion.getHeight());
		
		buyMoneyRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(texture3,mainActivity, "buy_text.png", 0,(int)(chargeBarRegion.getTextureY()+chargeBarRegion.getHeight()));
		
		moneyIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(texture3,mainActivity, "money_icon.png", (int)(buyMoneyRegion.getTextureX()+buyMoneyRegion.getWidth()),(int)(chargeBarRegion.getTextureY()+chargeBarRegion.getHeight()));
		
		buyButtonRegoin = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(texture3,mainActivity, "buy_button.png", (int)(moneyIconRegion.getTextureX()+moneyIconRegion.getWidth()),(int)(chargeBarRegion.getTextureY()+chargeBarRegion.getHeight()),2,1);
		
		// Each font owns a small texture and must be loaded before any Text uses it. The colour is
		// built into the font, so yellow labels, blue text, purple recharge text and red coin text
		// each need their own font.
		mFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 26.0f, Color.rgb(255, 255, 0));
		mFont.load();
		
		blueFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT,Typeface.NORMAL), 30.0f,
				Color.rgb(9, 110, 199));
		blueFont.load();
		
		purpleFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT,Typeface.NORMAL), 18.0f,
				Color.rgb(152, 89, 133));
		purpleFont.load();
		
		//----------------------EXIT 
        exitFrameRegion = MyBitmapTextureAtlasTextureRegionFactory .myCreateFromAsset(exitTexture, mainActivity, "frame_1.png", 0, 0);
        
        exitJJRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(exitTexture, mainActivity,"exit_jj.png",0,(int)exitFrameRegion.getHeight(),2,1);
        exitTilteRegion = MyBitmapTextureAtlasTextureRegionFactory .myCreateFromAsset(exitTexture, mainActivity, "exit_title.png", (int)exitJJRegion.getWidth()*2, (int)exitFrameRegion.getHeight());
        exitTCRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(exitTexture, mainActivity,"exit_tc.png",0,(int)(exitJJRegion.getTextureY()+exitJJRegion.getHeight()),2,1);
        
        // Each atlas is loaded only after all its regions are placed. shopTexture is loaded last,
        // once its four regions below exist.
        exitTexture.load();
		
		bgTexture.load();
		loadTexture.load();
		texture3.load();
		
		redFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR, Typeface.create(Typeface.DEFAULT,Typeface.NORMAL), 16.0f, Color.rgb(255, 0, 0));
		redFont.load();
		
		// Layout of shopTexture: the two-tile charge button across the top, then the direction,
		// refresh and bomb icons in one row under it. The offsets chain the refresh icon after the
		// bomb icon's width and the direction icon after the refresh icon.
		chargeRegion =  MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(shopTexture, mainActivity, "charge_button.png", 0, 0, 2, 1);
		
		bombIconRegion =  MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(shopTexture, mainActivity, "bomb_icon.png", 0, (int)(chargeRegion.getTextureY()+chargeRegion.getHeight()));
		
		refreshIconRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(shopTexture, mainActivity, "refresh_icon.png", (int)bombIconRegion.getWidth(), (int)(chargeRegion.getTextureY()+chargeRegion.getHeight()));
		dirIconRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(shopTexture, mainActivity, "dir_icon.png", (int)(refreshIconRegion.getTextureX()+refreshIconRegion.getWidth()), (int)(chargeRegion.getTextureY()+chargeRegion.getHeight()));
		
		shopTexture.load();
	}

	@Override
	public void initScene(Scene scene) {
		// The scene is kept for overlays, tag lookups and releaseRes. Children draw in the order
		// they are attached, so the background goes first.
		this.scene = scene;
		bg = new Sprite(0, 0, bgTextrueRegion, vbm);
		scene.attachChild(bg);
		
		// The three entities built by the activity's addBubble are attached after the background
		// and before the buttons, so they draw over the background and under the buttons.
		scene.attachChild(mainActivity.addBubble(24, 567, 0, 1, 3,14,1));
		scene.attachChild(mainActivity.addBubble(274, 755, 0, 2, 4,20,2));
		scene.attachChild(mainActivity.addBubble(447, 624, 0, 1, 3,17,3));
		
	     // Each button starts at x=480, the start point of the slide in addButtonMoveAnimation.
	     // The buttons are 91 px apart vertically, from y=109 to y=564. Each label is centred in
	     // its button and becomes child 0, which the sound toggle later relies on.
	     playSprite = new TiledSprite(480, 109,backTextureRegion, vbm);
	     Text text1 = new Text(0, 0, mFont, "海底世界", vbm);
	     text1.setPosition(playSprite.getWidth() / 2f - text1.getWidth() / 2f, playSprite.getHeight() / 2f -
	     text1.getHeight() / 2f);
	     playSprite.attachChild(text1);
	     scene.attachChild(playSprite);
	     
	     play1Sprite = new TiledSprite(480, 200,backTextureRegion, vbm);
	     Text text2 = new Text(0, 0, mFont, "赢话费竞技场", vbm);
	     text2.setPosition(play1Sprite.getWidth() / 2f - text2.getWidth() / 2f, play1Sprite.getHeight() / 2f -
	     text2.getHeight() / 2f);
	     play1Sprite.attachChild(text2);
	     // Shrinks the longest label to 80% width. The scale is applied around the text's own
	     // centre, so the centring above still holds.
	     text2.setScaleX(0.8f);
	     scene.attachChild(play1Sprite);
	     
	     scoreSprite = new TiledSprite(480, 291,backTextureRegion, vbm);
	     Text text3 = new Text(0, 0, mFont, "积 分 榜", vbm);
	     text3.setPosition(scoreSprite.getWidth() / 2f - text3.getWidth() / 2f, scoreSprite.getHeight() / 2f -
	     text3.getHeight() / 2f);
	     scoreSprite.attachChild(text3);
	     
	     scene.attachChild(scoreSprite);
	     
	     readSprite = new TiledSprite(480, 382,backTextureRegion, vbm);
	     Text text4 = new Text(0, 0, mFont, "道具商城", vbm);
	     text4.setPosition(readSprite.getWidth() / 2f - text4.getWidth() / 2f, readSprite.getHeight() / 2f -
	     text4.getHeight() / 2f);
	     readSprite.attachChild(text4);
	     scene.attachChild(readSprite);
	     
	     musicSprite = new TiledSprite(480 ,473,backTextureRegion, vbm);
	     // The text buffer is sized to this label's four characters. Both sound labels have the
	     // same length, so the toggle can swap them in place.
	     Text text5 = new Text(0, 0, mFont, "声音/开", "声音/开".length(),vbm);
	     if(!Const.isSoundOn) {
	    	 text5.setText("声音/关");
	     } 
	     text5.setPosition(musicSprite.getWidth() / 2f - text5.getWidth() / 2f, musicSprite.getHeight() / 2f -text5.getHeight() / 2f);
	     musicSprite.attachChild(text5);
	     scene.attachChild(musicSprite);
	     
	     helpSprite = new TiledSprite(480, 564, backTextureRegion, vbm) {
	             @Override
	             protected void onManagedDraw(GLState pGLState, Camera pCamera) {
	                 if(!isInited) { // 等待若干帧后再播放按钮移入动画
	                     // countTime goes from 0 to 10 over ten draws, and the eleventh draw
	                     // starts all six slides. onManagedDraw runs only while helpSprite is
	                     // visible, so the count pauses while the menu items are hidden.
	                     if(countTime < 10) {
	                         countTime ++;
	                     } else {
	                         isInited = true;
	                         addButtonMoveAnimation();
	                     }
	                 }
	                 super.onManagedDraw(pGLState, pCamera);
	             }
	         };
	      Text text6 = new Text(0, 0, mFont, "帮    助", vbm);
	      text6.setPosition(helpSprite.getWidth() / 2f - text6.getWidth() / 2f, helpSprite.getHeight() / 2f -
	      text6.getHeight() / 2f);
	      helpSprite.attachChild(text6);
	      scene.attachChild(helpSprite);
	      
	      mainActivity.addNotice(684,412);
	      
	     // Touch routing is on before the gift check, and showGiftDialog may hide the buttons that
	     // were just attached.
	     scene.setOnSceneTouchListener(this);
	     showGiftDialog();
	}

	private Sprite exitFrame;
	private ITextureRegion frameBg1Region;
	private ITextureRegion frame2Region;
	private TiledTextureRegion frameBarRegion;
	private TiledTextureRegion frameExitRegion;
	private TiledSprite jjButton;
	private TiledSprite tcButton;
	private TiledSprite exitExitButton;
	private Font redFont;
	private Sprite shopFrame;

	/**
	 * Moves each button from x=480 to 240 minus half a tile width and keeps its y. EaseBackOut
	 * overshoots slightly, then settles. For example, a 200 px wide tile ends at x=140. Delays of
	 * gapTime times 1 to 5 stagger the buttons from top to bottom.
	 */
	private void addButtonMoveAnimation() {
        playSprite.registerEntityModifier(new MoveModifier(moveTime, 480, 240 - backTextureRegion.getWidth()/2, 
                                            playSprite.getY(), playSprite.getY(),EaseBackOut.getInstance()));
        play1Sprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(gapTime), 
                                                new MoveModifier(moveTime, 480, 240 - backTextureRegion.getWidth() / 2, play1Sprite.getY(), 
                                                    play1Sprite.getY(),EaseBackOut.getInstance())));
        scoreSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(gapTime * 2),
                                                new MoveModifier(moveTime, 480, 240 - backTextureRegion.getWidth() / 2, scoreSprite.getY(), 
                                                    scoreSprite.getY() ,EaseBackOut.getInstance())));
        readSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(gapTime * 3),
                                                new MoveModifier(moveTime, 480, 240 - backTextureRegion.getWidth() / 2, readSprite.getY(), 
                                                    readSprite.getY(),EaseBackOut.getInstance())));
        musicSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(gapTime * 4),
                                                new MoveModifier(moveTime, 480, 240 - backTextureRegion.getWidth() / 2, musicSprite.getY(), 
                                                    musicSprite.getY(),EaseBackOut.getInstance())));
        helpSprite.registerEntityModifier(new SequenceEntityModifier(new DelayModifier(gapTime * 5),
                new MoveModifier(moveTime, 480, 240 - backTextureRegion.getWidth() / 2, helpSprite.getY(), 
                        helpSprite.getY(),EaseBackOut.getInstance())));
    }
	
	/**
	 * Detaches only when a sprite exists. releaseRes uses it for the background alone.
	 */
	private void detachMySelf(Sprite sprite) {
        if(sprite != null) {
            sprite.detachSelf();
        }
    }

	@Override
	public void releaseRes() {
		// Runs on the update thread so that detaching and unloading happen during the engine's
		// update pass and not while touch or UI code is running. createAndSetScene calls it three
		// seconds after the scene swap.
		mainActivity.runOnUpdateThread(new Runnable() {
			public void run() {
				detachMySelf(bg);
                // The six menu buttons, the fonts and the atlases are dereferenced without a null
                // check, so this needs initScene and loadResources to have run and must execute
                // only once.
                playSprite.detachSelf();
                playSprite = null;
                play1Sprite.detachSelf();
                play1Sprite = null;
                scoreSprite.detachSelf();
                scoreSprite = null;
                readSprite.detachSelf();
                readSprite = null;
                musicSprite.detachSelf();
                musicSprite = null;
                helpSprite.detachSelf();
                helpSprite = null;
                mFont.unload();
                mFont = null;
                
                // The shop, recharge and exit overlays are built only when first opened, so each
                // may still be null here.
                if(shopFrame != null) {
                	shopFrame.detachSelf();
                }
                shopFrame = null;
                
                if(saveBar1 != null) {
                	saveBar1.detachSelf();
                }
                saveBar1 = null;
                
                if(saveBar2 != null) {
                	saveBar2.detachSelf();
                }
                saveBar2 = null;
                
                if(saveBar3 != null) {
                	saveBar3.detachSelf();
                }
                saveBar3 = null;
                
                if(frameExit != null) {
                	frameExit.detachSelf();
                }
                frameExit = null;
                // Nulling regions only drops references. The texture memory is freed when the
                // atlases are unloaded below.
                frameBg1Region = null;
                frame2Region = null;
                frameBarRegion = null;
                frameExitRegion = null;
                
                blueFont.unload();
                blueFont = null;
                
                if(chargeFrame != null) {
                	chargeFrame.detachSelf();
                }
                chargeFrame = null;
                
                if(chargeExitButton != null) {
                	chargeExitButton.detachSelf();
                }
                chargeExitButton = null;
                
                if(chargeBuyButton1 != null) {
                	chargeBuyButton1.detachSelf();
                }
                chargeBuyButton1 = null;
                
                if(chargeBuyButton2 != null) {
                	chargeBuyButton2.detachSelf();
                }
                chargeBuyButton2 = null;
                
                if(chargeBuyButton3 != null) {
                	chargeBuyButton3.detachSelf();
                }
                chargeBuyButton3 =null;
                
                if(chargeBuyButton4 != null) {
                	chargeBuyButton4.detachSelf();
                }
                chargeBuyButton4 =null;
                
                if(chargeBuyButton5 != null) {
                	chargeBuyButton5.detachSelf();
                }
                chargeBuyButton5 = null;
                
                if(chargeBuyButton6 != null) {
                	chargeBuyButton6.detachSelf();
                }
                chargeBuyButton6 = null;
                
                chargeBgRegion = null;
                chargeBarRegion = null;
                buyMoneyRegion =  null;
                moneyIconRegion = null;
                buyButtonRegoin = null;
                
                purpleFont.unload();
                purpleFont = null;
                
                // Sources are cleared before each atlas is unloaded, so nothing re-uploads the
                // bitmaps.
                bgTexture.clearTextureAtlasSources();
                bgTexture.unload();
                bgTexture = null;
                
                loadTexture.clearTextureAtlasSources();
                loadTexture.unload();
                loadTexture = null;
                
                texture3.clearTextureAtlasSources();
                texture3.unload();
                texture3 = null;
                
                exitTexture.clearTextureAtlasSources();
                exitTexture.unload();
                exitTexture = null;
                
                shopTexture.clearTextureAtlasSources();
                shopTexture.unload();
                shopTexture = null;
                
                redFont.unload();
                redFont = null;
                
                // Empties the menu scene of children, modifiers, touch areas and update handlers
                // before the field is nulled.
                scene.detachChildren();
				scene.clearEntityModifiers();
				scene.clearTouchAreas();
				scene.clearUpdateHandlers();
				scene = null;
				
				// Removes every update and draw handler registered on the engine itself, not just
				// those of this scene, three seconds after the new scene was installed.
				mainActivity.getEngine().clearUpdateHandlers();
				mainActivity.getEngine().clearDrawHandlers();
				
				System.gc();
				
                System.out.println("========Menu UI111=====release method be called ========= ");
			}
		});
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene,TouchEvent pSceneTouchEvent) {
		// Handles action-down and action-up only. Moves are ignored, and the method returns true,
		// so every touch is consumed.
		float touchX = pSceneTouchEvent.getX();
		float touchY = pSceneTouchEvent.getY();
		if (pSceneTouchEvent.isActionDown()) {
			// A new press registers only when none is pending. The overlays are tested in fixed
			// order: exit prompt, then recharge page, then shop, then the main menu. While a
			// higher layer is open, a lower one cannot take the press.
			if(touchFlag == 0) {
				if(isExitPaused) {
					if(jjButton != null && jjButton.isVisible() && jjButton.contains(touchX, touchY)) {
						touchFlag = 40;
						jjButton.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(tcButton != null && tcButton.isVisible() && tcButton.contains(touchX, touchY)) {
						touchFlag = 41;
						tcButton.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					}else if(exitExitButton !=  null && exitExitButton.isVisible() && exitExitButton.contains(touchX, touchY)) {
						touchFlag = 42;
						exitExitButton.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					}
				} else if(isChargePaused) {
					// The recharge buttons also require mainActivity.isEnd() to be true. Otherwise
					// the press is ignored and touchFlag stays 0.
					if(chargeBuyButton1 != null && chargeBuyButton1.isVisible() && chargeBuyButton1.contains(touchX, touchY) && mainActivity.isEnd()) {
						touchFlag = 20;
						chargeBuyButton1.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton2 != null && chargeBuyButton2.isVisible() && chargeBuyButton2.contains(touchX, touchY) && mainActivity.isEnd()) {
						touchFlag = 21;
						chargeBuyButton2.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton3 != null && chargeBuyButton3.isVisible() && chargeBuyButton3.contains(touchX, touchY) && mainActivity.isEnd()) {
						touchFlag = 22;
						chargeBuyButton3.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton4 != null && chargeBuyButton4.isVisible() && chargeBuyButton4.contains(touchX, touchY) && mainActivity.isEnd()) {
						touchFlag = 23;
						chargeBuyButton4.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton5 != null && chargeBuyButton5.isVisible() && chargeBuyButton5.contains(touchX, touchY) && mainActivity.isEnd()) {
						touchFlag = 24;
						chargeBuyButton5.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeBuyButton6 != null && chargeBuyButton6.isVisible() && chargeBuyButton6.contains(touchX, touchY) && mainActivity.isEnd()) {
						touchFlag = 25;
						chargeBuyButton6.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(chargeExitButton != null && chargeExitButton.isVisible() && chargeExitButton.contains(touchX, touchY)) {
						touchFlag = 26;
						chargeExitButton.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					}
				} else if(isShopPage) { // 商城页面的点击事件处理
					if(chargeButton != null && chargeButton.isVisible() && chargeButton.contains(touchX, touchY)) {
						touchFlag = 9;
						chargeButton.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(saveBar1 != null && saveBar1.isVisible() && saveBar1.contains(touchX, touchY)) {
						touchFlag = 10;
						saveBar1.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(saveBar2 != null && saveBar2.isVisible() && saveBar2.contains(touchX, touchY)) {
						touchFlag = 11;
						saveBar2.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(saveBar3 != null && saveBar3.isVisible() && saveBar3.contains(touchX, touchY)) {
						touchFlag = 12;
						saveBar3.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					} else if(frameExit != null && frameExit.isVisible() && frameExit.contains(touchX, touchY)) {
						touchFlag = 13;
						frameExit.setCurrentTileIndex(1);
						mainActivity.playClickSound();
					}
				}  
				else {
					// Main menu buttons, reached only when no overlay flag is set. Each sets its
					// tile to pressed and records its code.
					if (playSprite.contains(touchX, touchY)) {
						playSprite.setCurrentTileIndex(1);
						touchFlag = 1;
						mainActivity.playClickSound();
					}else if (play1Sprite.contains(touchX, touchY)) {
						play1Sprite.setCurrentTileIndex(1);
						touchFlag = 2;
						mainActivity.playClickSound();
					} else if (scoreSprite.contains(touchX, touchY)) {
						scoreSprite.setCurrentTileIndex(1);
						touchFlag = 3;
						mainActivity.playClickSound();
					} else if (readSprite.contains(touchX, touchY)) {
						readSprite.setCurrentTileIndex(1);
						touchFlag = 4;
						mainActivity.playClickSound();
					} else if (musicSprite.contains(touchX, touchY)) {
						musicSprite.setCurrentTileIndex(1);
						touchFlag = 5;
						mainActivity.playClickSound();
					} else if(helpSprite.contains(touchX, touchY)) {
						helpSprite.setCurrentTileIndex(1);
						touchFlag = 6;
						mainActivity.playClickSound();
					}
				}
			}
		} else if (pSceneTouchEvent.isActionUp()) {
			// On release, the pressed tile is restored first. The action runs only if the finger
			// is still inside the same sprite, so sliding off a button cancels it.
			if(touchFlag == 1) {
				playSprite.setCurrentTileIndex(0);
				if (playSprite.contains(touchX, touchY)) {
					changeScene(1);
					// playSprite leads to changeScene(1) with Const.T_MODEL 2. play1Sprite and the
					// exit prompt's first button lead to changeScene(2) with T_MODEL 1.
					Const.T_MODEL = 2;
				}
			} else if(touchFlag == 2) {
				play1Sprite.setCurrentTileIndex(0);
				if (play1Sprite.contains(touchX, touchY)) {
					changeScene(2);
					Const.T_MODEL = 1;
				}
			} else if(touchFlag == 3) {
				scoreSprite.setCurrentTileIndex(0);
				if (scoreSprite.contains(touchX, touchY)) {
					// -100 and -200 are sentinel flags: changeScene launches an activity for them
					// instead of swapping the engine scene.
					changeScene(-100);
				}
			}  else if(touchFlag == 4) {
				readSprite.setCurrentTileIndex(0);
				if (readSprite.contains(touchX, touchY)) {
					clickShopButton();
				}
			} else if(touchFlag == 5) {
				musicSprite.setCurrentTileIndex(0);
				if (musicSprite.contains(touchX, touchY)) {
					// The label (child 0 from initScene), the global sound flag and the background
					// music are switched together, so they never disagree after a tap.
					if(Const.isSoundOn) {
						((Text)musicSprite.getChildByIndex(0)).setText("声音/关");
						mainActivity.pauseBgMusic();
						Const.isSoundOn = false;
					}else {
						((Text)musicSprite.getChildByIndex(0)).setText("声音/开");
						Const.isSoundOn = true;
						mainActivity.playBgMusic();
					}
				}
			} else if(touchFlag == 6) {
				helpSprite.setCurrentTileIndex(0);
				if(helpSprite.contains(touchX, touchY)) {
					changeScene(-200);
				}
			} else if(touchFlag == 10) {
				saveBar1.setCurrentTileIndex(0);
				if (saveBar1.contains(touchX, touchY)) {
					showBuyDialog(1);
				}
			} else if(touchFlag == 11) {
				saveBar2.setCurrentTileIndex(0);
				if (saveBar2.contains(touchX, touchY)) {
					showBuyDialog(2);
				}
			} else if(touchFlag == 12) {
				saveBar3.setCurrentTileIndex(0);
				if (saveBar3.contains(touchX, touchY)) {
					showBuyDialog(3);
				}
			} else if(touchFlag == 13) {
				frameExit.setCurrentTileIndex(0);
				if (frameExit.contains(touchX, touchY)) {
					shopFrameExit();
				}
			} else if(touchFlag == 20) {
				chargeBuyButton1.setCurrentTileIndex(0);
				if (chargeBuyButton1.contains(touchX, touchY)) {
					// Each recharge row passes its own ware id (1–6) and a price (10–60) to
					// clickBuyMoney, right after calling mainActivity.startTime().
					mainActivity.startTime();
					clickBuyMoney(1,10);
				}
			} else if(touchFlag == 21) {
				chargeBuyButton2.setCurrentTileIndex(0);
				if (chargeBuyButton2.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(2,20);
				}
			} else if(touchFlag == 22) {
				chargeBuyButton3.setCurrentTileIndex(0);
				if (chargeBuyButton3.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(3,30);
				}
			} else if(touchFlag == 23) {
				chargeBuyButton4.setCurrentTileIndex(0);
				if (chargeBuyButton4.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(4,40);
				}
			} else if(touchFlag == 24) {
				chargeBuyButton5.setCurrentTileIndex(0);
				if (chargeBuyButton5.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(5,50);
				}
			} else if(touchFlag == 25) {
				chargeBuyButton6.setCurrentTileIndex(0);
				if (chargeBuyButton6.contains(touchX, touchY)) {
					mainActivity.startTime();
					clickBuyMoney(6,60);
				}
			} else if(touchFlag == 26) {
				chargeExitButton.setCurrentTileIndex(0);
				if (chargeExitButton.contains(touchX, touchY)) {
					chargeDialogExit();
				}
			}else if(touchFlag == 40) {
				jjButton.setCurrentTileIndex(0);
				if(jjButton.contains(touchX, touchY)) {
					changeScene(2);
					Const.T_MODEL = 1;
					// Reports the continue choice through traceUrl, with the parameters built by
					// StringUtil.getEncryptParams.
					mainActivity.traceUrl("http://stats.example/android/gameUpdate/continue_game.htm?"+StringUtil.getEncryptParams());
				}
			}else if(touchFlag == 41) {
				tcButton.setCurrentTileIndex(0);
				if(tcButton.contains(touchX, touchY)) {
					mainActivity.ExitGame();
				} 
			}else if(touchFlag == 42) {
				exitExitButton.setCurrentTileIndex(0);
				if(exitExitButton.contains(touchX, touchY)) {
					exitDialogExit();
				}
			}  else if(touchFlag == 9) {
				chargeButton.setCurrentTileIndex(0);
				if(chargeButton.contains(touchX, touchY)) {
					showChargeDialog(scene);
				}
			}
			// Reset on every release, even when no branch matched, so the next action-down can
			// register.
			touchFlag = 0;
		}
		return true;
	}
	
	/**
	 * Schedules startPay with a 0.1 s DelayModifier on whichever scene the engine currently shows.
	 * The payment starts from the modifier's finish callback during a later update pass, not
	 * inside the touch handler.
	 */
	private void clickBuyMoney(final int waresid, final int price) {
		mainActivity.getEngine().getScene()
				.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifierListener() {

					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pModifier, IEntity pItem) {
						mainActivity.startPay(waresid,price);
					}
				}));

	}
	
	/**
	 * Slides the shop from x=0 to minus its width over 0.3 s. Only when the slide finishes is the
	 * frame hidden, isShopPage cleared and the menu buttons restored, so shop touches still route
	 * to the shop during the slide.
	 */
	public void shopFrameExit() {
		shopFrame.clearEntityModifiers();
		shopFrame.registerEntityModifier(new MoveModifier(0.3f, 0,-shopFrame.getWidth(), shopFrame.getY(), shopFrame.getY(),new IEntityModifierListener() {

									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										shopFrame.setVisible(false);
										shopFrame.setIgnoreUpdate(true);
										isShopPage = false;
										itemsIn();
									}
			}));
	}
	
	/**
	 * Hides the recharge page at once, without animation, and refreshes the shop's coin text,
	 * since a payment may have changed Const.EN_MONEY.
	 */
	public void chargeDialogExit() {
		isChargePaused = false;
		if(chargeFrame != null) {
			chargeFrame.setVisible(false);
			chargeFrame.setIgnoreUpdate(true);
		}
		setMoneyText();
	}
	
	/**
	 * Const.EN_MONEY is kept as a string. It is turned into an int by StringUtil.getMoneyInt and
	 * stored as money_count in the game_data_info preferences.
	 */
	public void saveMoneyData() {
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		Editor e = sp.edit();
		SPUtil.saveInt(e, "money_count", StringUtil.getMoneyInt(Const.EN_MONEY));
		SPUtil.commit(e);
	}
	
	/**
	 * Tag 888 lets repeated opens check whether the page is already a child of propsScene, so it
	 * is attached only once.
	 */
	private void showChargeDialog(IEntity propsScene) {
			isChargePaused = true;
			createChargePageItems();
			chargeFrame.setTag(888);
			if(propsScene.getChildByTag(888) == null) {
				propsScene.attachChild(chargeFrame);
			}
			if(shopFrame != null) {
				// When the shop exists, the recharge page is given the z-index one above it and
				// the scene is re-sorted so it draws on top. The index is also stored in
				// Const.CHARGE_FRAME_LAYER_INDEX.
				chargeFrame.setZIndex(shopFrame.getZIndex() + 1);
				scene.sortChildren();
				Const.CHARGE_FRAME_LAYER_INDEX = chargeFrame.getZIndex();
			}
			// Hands the page's coin text (tag 59) to the activity so it can be updated from there.
			mainActivity.moneyText = (Text)chargeFrame.getChildByTag(59);
			chargeFrame.setVisible(true);
			chargeFrame.setIgnoreUpdate(false);
	}

	/**
	 * The recharge page. It is built once by createChargePageItems and afterwards only shown or
	 * hidden.
	 */
	private Sprite chargeFrame; // 购买金币页面的frame
	private ITextureRegion chargeBarRegion;
	private ITextureRegion exitFrameRegion;
	private ITextureRegion exitTilteRegion;
	private TiledTextureRegion exitJJRegion;
	private TiledTextureRegion exitTCRegion;
	private TiledTextureRegion buyButtonRegoin;
	private TiledSprite chargeExitButton;
	private TiledSprite chargeBuyButton1;
	private TiledSprite chargeBuyButton2;
	private TiledSprite chargeBuyButton3;
	private TiledSprite chargeBuyButton4;
	private TiledSprite chargeBuyButton5;
	private TiledSprite chargeBuyButton6;
	private ITextureRegion buyMoneyRegion;
	private ITextureRegion chargeBgRegion;
	private ITextureRegion moneyIconRegion;
	
	/**
	 * Builds the page only on first use. Later calls keep the existing sprites, including the six
	 * buy button fields.
	 */
	private void createChargePageItems() {
		if(chargeFrame == null) { // 为空时才创建图片
			chargeFrame = new Sprite(0, 0, chargeBgRegion, vbm);
			
			chargeFrame.attachChild(new Sprite(240 - buyMoneyRegion.getWidth() / 2,100 , buyMoneyRegion,vbm));
			
			chargeExitButton = new TiledSprite(419, 53, frameExitRegion, vbm);
			chargeFrame.attachChild(chargeExitButton);
			
			// The text buffer holds 18 characters: the five-character prefix plus the coin digits.
			Text text = new Text(59, 156, purpleFont, "当前金币：" + StringUtil.getMoneyInt(Const.EN_MONEY), 18, vbm);
			text.setTag(59);
			chargeFrame.attachChild(text);
			
			// Six rows, 91 px apart, from y=178 to y=633. The third argument picks which
			// chargeBuyButton field receives each row's button.
			createChargeBarFrame(178,"10000金币      ￥1元",1);
			createChargeBarFrame(269,"22000金币      ￥2元",2);
			createChargeBarFrame(360,"36000金币      ￥3元",3);
			createChargeBarFrame(451,"52000金币      ￥4元",4);
			createChargeBarFrame(542,"70000金币      ￥5元",5);
			createChargeBarFrame(633,"200000金币   ￥10元",6);
		}
	}
	
	/**
	 * Each row stacks four children on the page: a bar centred at x=240, the money icon at x=69,
	 * the label at x=138 and the buy button at x=318. All are centred vertically on the bar.
	 */
	private void createChargeBarFrame(float barY,String tips,int flag) {
		chargeFrame.attachChild(new Sprite(240 - chargeBarRegion.getWidth() / 2,barY,chargeBarRegion,vbm));
		
		chargeFrame.attachChild(new Sprite(69,chargeBarRegion.getHeight() / 2 +barY -moneyIconRegion.getHeight() / 2,moneyIconRegion,vbm));
		
		Text text = new Text(138, 0, purpleFont, tips, vbm);
		text.setPosition(text.getX(), chargeBarRegion.getHeight() / 2 + barY  -text.getHeight() / 2);
		chargeFrame.attachChild(text);
		
		if(flag == 1) {
			// Vertical centre: half the bar height plus barY, minus half the button height. For
			// example, with a 60 px bar and a 40 px button at barY 178, the button sits at y=188.
			chargeBuyButton1 = new TiledSprite(318, chargeBarRegion.getHeight() / 2 + barY - buyButtonRegoin.getHeight() / 2,buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton1);
		}else if(flag == 2) {
			chargeBuyButton2 = new TiledSprite(318, chargeBarRegion.getHeight() / 2 + barY - buyButtonRegoin.getHeight() / 2,buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton2);
		} else if(flag == 3) {
			chargeBuyButton3 = new TiledSprite(318, chargeBarRegion.getHeight() / 2 + barY - buyButtonRegoin.getHeight() / 2,buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton3);
		}else if(flag == 4) {
			chargeBuyButton4 = new TiledSprite(318, chargeBarRegion.getHeight() / 2 + barY - buyButtonRegoin.getHeight() / 2,buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton4);
		}else if(flag == 5) {
			chargeBuyButton5 = new TiledSprite(318, chargeBarRegion.getHeight() / 2 + barY - buyButtonRegoin.getHeight() / 2,buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton5);
		} else if(flag == 6) {
			chargeBuyButton6 = new TiledSprite(318, chargeBarRegion.getHeight() / 2 + barY - buyButtonRegoin.getHeight() / 2,buyButtonRegoin,vbm);
			chargeFrame.attachChild(chargeBuyButton6);
		}
	}
	
	private Font purpleFont;
	private Text moneyText;
	
	/**
	 * Toast must run on the UI thread, so this wrapper lets calls from any thread post it there.
	 */
	private void toastHint(final String hintStr){
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mainActivity, hintStr, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Marks the shop as active, builds it once (tag 666) and attaches it only if the scene lacks
	 * that tag. It then moves it back to x=480 and slides it to 0 over 0.3 s while the menu
	 * buttons are hidden.
	 */
	private void clickShopButton() {
		isShopPage = true;
		if(shopFrame == null) {
			createShopPageItems();
			shopFrame.setTag(666);
		}
		if(scene.getChildByTag(shopFrame.getTag()) == null) {
			scene.attachChild(shopFrame);
		}
		
		shopFrame.setPosition(480,shopFrame.getY());
		shopFrame.setVisible(true);
		shopFrame.setIgnoreUpdate(false);
		itemsOut();
		// Drops a closing slide that may still be running, so its finish callback cannot hide the
		// frame after it reopens.
		shopFrame.clearEntityModifiers();		
		shopFrame.registerEntityModifier(new MoveModifier(0.3f,480, 0,shopFrame.getY(), shopFrame.getY()));
	}
	
	/**
	 * Builds the shop frame off-screen at (480,90). Its inner panel frame2 is placed at (36,146),
	 * and the title, bars and close button are positioned from frame2's position and size.
	 */
	private void createShopPageItems() {
		if(shopFrame == null) {
			shopFrame = new Sprite(480,90,  frameBg1Region, vbm);
			
			Sprite frame2 = new Sprite(36,146, frame2Region, mainActivity.getVertexBufferObjectManager());
			shopFrame.attachChild(frame2);
			
			Text saveText = new Text(0, 0, blueFont, "购买道具", vbm);
			saveText.setPosition(frame2.getX()+frame2.getWidth()/2 -saveText.getWidth() / 2, frame2.getY() + 34);
			shopFrame.attachChild(saveText);
			
			// Child of frame2, with room for 15 characters. setMoneyText rewrites it after
			// purchases and after the recharge page closes.
			moneyText = new Text(31, 80, redFont, "金币：" + StringUtil.getMoneyInt(Const.EN_MONEY), 15, vbm);
			frame2.attachChild(moneyText);
			
			// Right-aligned inside frame2, 30 px from its right edge. It sits on frame2, so its
			// coordinates are relative to that panel.
			chargeButton = new TiledSprite(frame2.getWidth() - chargeRegion.getWidth() -30, 60, chargeRegion, vbm);
			frame2.attachChild(chargeButton);
			
			// Three bars are centred horizontally on frame2, at 100, 205 and 310 px below its top.
			// Tags 1–3 match the flag that showBuyDialog takes for each bar.
			saveBar1 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth()/2,frame2.getY() + 100,frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar1.setTag(1);
			
			saveBar2 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth()/2,frame2.getY() + 205,frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar2.setTag(2);
			
			saveBar3 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth()/2,frame2.getY() + 310,frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar3.setTag(3);
			
			shopFrame.attachChild(saveBar1);
			shopFrame.attachChild(saveBar2);
			shopFrame.attachChild(saveBar3);
			
			// Each icon sits 6 px from its bar's left edge, centred vertically.
			saveBar1.attachChild(new Sprite(6, saveBar1.getHeight()/2 - dirIconRegion.getHeight() /2, dirIconRegion, vbm));
			
			saveBar2.attachChild(new Sprite(6, saveBar2.getHeight()/2 - refreshIconRegion.getHeight() /2, refreshIconRegion, vbm));
			
			saveBar3.attachChild(new Sprite(6, saveBar3.getHeight()/2 - bombIconRegion.getHeight() /2, bombIconRegion, vbm));
			
			
			// The description is scaled to 0.65 and centred vertically on its bar. getHeight gives
			// the unscaled height, and the scaling is about the text's centre.
			Text text = new Text(0,0,blueFont,"指北针，可以帮您消除1对图片，\n并额外加50分，1000金币1个。",vbm);
			text.setScale(0.65f);
			text.setPosition(6, saveBar1.getHeight()/2  - text.getHeight() / 2);
			saveBar1.attachChild(text);
			
			Text text1 = new Text(0,0,blueFont,"刷新卡，重新排列关卡图片位\n置，通关利器，1500金币1个。",vbm);
			text1.setScale(0.65f);
			text1.setPosition(6, saveBar2.getHeight()/2  - text1.getHeight() / 2);
			saveBar2.attachChild(text1);
			
			Text text2 = new Text(0,0,blueFont,"炸弹，清除关卡所有障碍石头，\n随身必备神器，1500金币1个。",vbm);
			text2.setScale(0.65f);
			text2.setPosition(6, saveBar3.getHeight()/2  - text2.getHeight() / 2);
			saveBar3.attachChild(text2);
			
			// The close button sits at frame2's top-right corner, pushed 6 px in from the right
			// edge and 6 px above the top.
			frameExit = new TiledSprite(frame2.getX() + frame2.getWidth() -frameExitRegion.getWidth() - 6,  frame2.getY()- 6 ,frameExitRegion,mainActivity.getVertexBufferObjectManager());
			shopFrame.attachChild(frameExit);
		}
	}
	
	/**
	 * Delays the action by 0.1 s using a modifier on the menu scene. Scene swaps (1, 2) start in
	 * onModifierStarted, at the first update. Activity launches (-100, -200) wait until the delay
	 * ends and set MainActivity.isInMyOtherPage first.
	 */
	private void changeScene(final int flag) {
        scene.registerEntityModifier(new DelayModifier(0.1f,new IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
                if(flag!=-100 && flag != -200) {
                    createAndSetScene(flag);
                } 
            }
            @Override
            public void onModifierFinished(
                    IModifier<IEntity> pModifier,IEntity pItem) {
                if(flag == -100) {
                	MainActivity.isInMyOtherPage = true;
                    mainActivity.startActivity(new Intent(mainActivity,ScoreListActivity.class));
                } else if(flag == -200) {
                	MainActivity.isInMyOtherPage = true;
                	mainActivity.startActivity(new Intent(mainActivity,HelpActivity.class));
                }
            }
        }));
    }

    /**
     * Posted to the update thread. It builds the target scene, installs it, saves coins and then
     * schedules releaseRes on the new scene after 3 s.
     */
    private void createAndSetScene(final int flag) {
        mainActivity.runOnUpdateThread(new Runnable() {
        	public void run() {
        		Scene s = null;
        		if(flag == 1) {
        			s = mainActivity.createLevelScene();
        		}else if(flag == 2) {
        			// With a stored user name the rule scene opens; without one the name-input
        			// scene opens first.
        			if(isRegisterName()) {
        				s = mainActivity.createRuleScene();
        			}else {
        				s = mainActivity.createInputScene();
        			}
        		}else if(flag == 3) {
        		}else if(flag == 4) {
        			s = mainActivity.createGameScene();
        		}
        		mainActivity.getEngine().setScene(s);
        		
        		saveMoneyData();
        		
        		// The delay is registered on the scene just installed, so it counts only while
        		// that scene is the one the engine updates.
        		mainActivity.getEngine().getScene().registerEntityModifier(new DelayModifier(3.0f, new IEntityModifierListener() {
					   @Override
					   public void onModifierStarted(
					    IModifier<IEntity> pModifier, IEntity pItem) {
					    
					   }
					   @Override
					   public void onModifierFinished(
					    IModifier<IEntity> pModifier, IEntity pItem) {
						  releaseRes();
					   }
				  }));
        	}
        });
    }

	/**
	 * Reads user_name from the username preferences, copies it into Const.username and reports
	 * whether it differs from "". Because "".equals(null) is false, a null result counts as
	 * registered.
	 */
	private boolean isRegisterName() {
		SharedPreferences sp = SPUtil.getSP(mainActivity, "username");
		String name = SPUtil.getString(sp, "user_name");
		Const.username = name;
		return !"".equals(name);
	}

	/**
	 * Public overlay states that onSceneTouchEvent checks in this order: exit, then recharge, then
	 * shop.
	 */
	public boolean isChargePaused;
	public boolean isExitPaused;
	public boolean isShopPage;
	
	/**
	 * Builds the exit prompt once, with the same frame background as the shop, then hides the menu
	 * buttons and slides the prompt in from x=480 to 0 over 0.3 s.
	 */
	public void showExitFrame() {
			isExitPaused = true;
			if(exitFrame == null) {
				exitFrame = new Sprite(480,90,frameBg1Region, vbm);
				
				Sprite frame = new Sprite(24,177,exitFrameRegion,vbm);
				exitFrame.attachChild(frame);
				
				// Stretches the panel to 1.1 times its height. The buttons below are positioned
				// from this stretched height.
				frame.setHeight(frame.getHeight() * 1.1f);
				// A zero-height rectangle placed over the panel acts as a container, so the title,
				// buttons and notice are positioned relative to the panel.
				Rectangle layer = new Rectangle(frame.getX(), frame.getY(), frame.getWidth(), 0, vbm);
				
				Sprite tilte =new Sprite(layer.getWidth() / 2 - exitTilteRegion.getWidth() / 2,13, exitTilteRegion, vbm);
				layer.attachChild(tilte);
				
				// The first button sits 38 px from the left and 10 px above the stretched panel's
				// bottom. The second sits directly to its right, one tile width over.
				jjButton = new TiledSprite(38, frame.getHeight() - exitJJRegion.getHeight() - 10, exitJJRegion, vbm);
				layer.attachChild(jjButton);
				
				tcButton = new TiledSprite(jjButton.getX() + jjButton.getWidth(), jjButton.getY(), exitTCRegion, vbm);
				layer.attachChild(tcButton);
				
				exitExitButton = new TiledSprite(394,170, frameExitRegion, vbm);
				exitFrame.attachChild(exitExitButton);
				
				// Midpoint between the title's bottom and the buttons' top. For example, a title
				// ending at y=60 with buttons at y=200 gives centerY=130.
				float centerY = tilte.getY() + tilte.getHeight() + (jjButton.getY() - (tilte.getY() + tilte.getHeight())) / 2;
				// The count-down text is computed only when the prompt is first built. Later
				// openings show the same text.
				Text notice = new Text(0, 0, blueFont, getTimeExitNotice(), vbm);
				notice.setScale(0.6f);
				notice.setLeading(4.0f);
				layer.attachChild(notice);
				notice.setPosition(layer.getWidth() / 2 - notice.getWidth() /2 + 5,centerY - notice.getHeight() / 2);
				
				exitFrame.attachChild(layer);
				scene.attachChild(exitFrame);
			}
			
			itemsOut();
			exitFrame.setVisible(true);
			exitFrame.setIgnoreUpdate(false);
			exitFrame.clearEntityModifiers();		
			exitFrame.registerEntityModifier(new MoveModifier(0.3f,480, 0,exitFrame.getY(), exitFrame.getY()));
	}
	
	/**
	 * Hides the six menu buttons and stops their updates. The activity's notice layer is toggled
	 * only when the scene has a child tagged 8888.
	 */
	private void itemsOut() {
		playSprite.setVisible(false);
		playSprite.setIgnoreUpdate(true);
		
		play1Sprite.setVisible(false);
		play1Sprite.setIgnoreUpdate(true);
		
		scoreSprite.setVisible(false);
		scoreSprite.setIgnoreUpdate(true);
		
		readSprite.setVisible(false);
		readSprite.setIgnoreUpdate(true);
		
		musicSprite.setVisible(false);
		musicSprite.setIgnoreUpdate(true);
		
		helpSprite.setVisible(false);
		helpSprite.setIgnoreUpdate(true);
		
		if(mainActivity.noticeLayer != null  && scene.getChildByTag(8888) != null) {
			mainActivity.noticeLayer.setVisible(false);
			mainActivity.noticeLayer.setIgnoreUpdate(true);
		}
	}
	
	/**
	 * Reverses itemsOut, under the same 8888 check on the notice layer.
	 */
	private void itemsIn() {
		playSprite.setVisible(true);
		playSprite.setIgnoreUpdate(false);
		
		play1Sprite.setVisible(true);
		play1Sprite.setIgnoreUpdate(false);
		
		scoreSprite.setVisible(true);
		scoreSprite.setIgnoreUpdate(false);
		
		readSprite.setVisible(true);
		readSprite.setIgnoreUpdate(false);
		
		musicSprite.setVisible(true);
		musicSprite.setIgnoreUpdate(false);
		
		helpSprite.setVisible(true);
		helpSprite.setIgnoreUpdate(false);
		
		if(mainActivity.noticeLayer != null && scene.getChildByTag(8888) != null) {
			mainActivity.noticeLayer.setVisible(true);
			mainActivity.noticeLayer.setIgnoreUpdate(false);
		}
	}
	
	/**
	 * Slides the prompt from x=0 to minus its width over 0.3 s. isExitPaused stays true until the
	 * slide finishes, then the menu buttons return.
	 */
	public void exitDialogExit() {
		exitFrame.clearEntityModifiers();		
		exitFrame.registerEntityModifier(new MoveModifier(0.3f, 0,-exitFrame.getWidth(), exitFrame.getY(), exitFrame.getY(),new IEntityModifierListener() {
									@Override
									public void onModifierStarted(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
									}
	
									@Override
									public void onModifierFinished(
											IModifier<IEntity> pModifier,
											IEntity pItem) {
										exitFrame.setVisible(false);
										exitFrame.setIgnoreUpdate(true);
										isExitPaused = false;
										itemsIn();
									}
		}));
	}
	
	/**
	 * Time left until the next 17:00, in hours and minutes. At 14:20: hour = 17-14-1 = 2 and
	 * minute = 60-20 = 40. At 14:00 the minute is 60, which rolls over to 3 hours 0 minutes. At
	 * 18:30: hour = 24+17-18-1 = 22 and minute = 30.
	 */
	private String getTimeExitNotice() {
		Time t =new Time();
		t.setToNow();
		
		int hour = t.hour;
		int minute = t.minute;
		if( hour < 17) {
			hour = 17 - hour - 1;
			minute = 60 - minute;
			if(minute >= 60) {
				hour++;
				minute -= 60;
			}
		} else {
			hour = 24 + 17 -hour - 1;
			minute = 60 - minute;
			if(minute >= 60) {
				hour++;
				minute -= 60;
			}
		}
		
		// Fills the HH and MM placeholders and turns literal backslash-n pairs into real line
		// breaks. Const.exitNotice keeps its placeholders for the next count-down.
		return Const.exitNotice.replace("HH", hour + "").replace("MM", minute + "").replace("\\n", "\n");
	}
	
	/**
	 * Shows the prize list once per calendar day, and only when Const.prizedLists has entries. The
	 * day key is written right after the dialog is posted, without waiting for the user to close
	 * it.
	 */
	private void showGiftDialog() {
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		String isShowPrizedListTime = SPUtil.getString(sp, "is_showed_prizedlist_time");
		Editor e = sp.edit();
		Time t =new Time();
		t.setToNow();
		// The key concatenates year, zero-based month and day of the month with no separators.
		String nowTime = t.year + "" + t.month + "" + t.monthDay ;
		if(!nowTime.equals(isShowPrizedListTime) && Const.prizedLists != null && Const.prizedLists.size() > 0) {
			// The menu buttons are hidden while the dialog is up. Closing it by button or by back
			// key calls itemsIn to restore them.
			itemsOut();
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog and its key listener are created once and reused. The search key
					// is swallowed, and back closes the dialog.
					if(giftDialog == null) {
						giftDialog = new MyDialog(mainActivity,R.style.Dialog);
						giftDialog.setCanceledOnTouchOutside(false);
						giftDialog.setOnKeyListener(new OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
								boolean consumed = false;
								if(keyCode == KeyEvent.KEYCODE_SEARCH) {
									consumed = true;
								}else if(keyCode == KeyEvent.KEYCODE_BACK) {
									giftDialog.dismiss();
									itemsIn();
									consumed = true;
								}
								return consumed;
							}
						});
					}
					giftDialog.show();
					// setContentView runs after show and inflates the layout anew each time, so
					// the close button and list view are looked up again on every display.
					giftDialog.setContentView(R.layout.gift_list);
					closeButton = (ImageButton)giftDialog.findViewById(R.id.close);
					listView = (ListView)giftDialog.findViewById(R.id.listview);
					
					// The adapter is created once and attached to the list only when it is
					// created.
					if(adapter == null) {
						adapter = new GiftAdapter(mainActivity, Const.prizedLists);
						listView.setAdapter(adapter);
					}
					
					closeButton.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							mainActivity.playClickSound();
							giftDialog.dismiss();
							itemsIn();
						}
					});
				}
			});
			SPUtil.saveString(e, "is_showed_prizedlist_time", nowTime);
			SPUtil.commit(e);
		}
	}
	
	/**
	 * One buy dialog serves all three props, and the flag picks the item. Flag 1 keeps the title,
	 * icon and description of the freshly inflated layout, while flags 2 and 3 overwrite them.
	 */
	private void showBuyDialog(final int flag) {
		buyCount = 1;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog == null) {
					dialog = new MyDialog(mainActivity,R.style.Dialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
							boolean consumed = false;
							if(keyCode == KeyEvent.KEYCODE_SEARCH) {
								consumed = true;
							}
							return consumed;
						}
					});
				}
				dialog.show();
				dialog.setContentView(R.layout.buy_dialog);
				plusButton = (ImageButton)dialog.findViewById(R.id.plus);
				buyButton = (ImageButton)dialog.findViewById(R.id.buy);
				exitButton = (ImageButton)dialog.findViewById(R.id.ib1);
				iconIV = (ImageView)dialog.findViewById(R.id.iv1);
				titleTV = (TextView)dialog.findViewById(R.id.tv1);
				descTV = (TextView)dialog.findViewById(R.id.tv2);
				countEditText = (EditText)dialog.findViewById(R.id.tv4);
				
				if(flag == 2) {
					titleTV.setText("刷新卡");
					iconIV.setBackgroundResource(R.drawable.refresh_icon);
					descTV.setText("重新排列图牌位置，让您更\n易找到相同的图片。");
				}else if(flag == 3) {
					titleTV.setText("炸弹");
					iconIV.setBackgroundResource(R.drawable.bomb_icon);
					descTV.setText("清除关卡所有障碍石头，随\n身必备神器。");
				}
				
				plusButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						// Each plus tap raises buyCount and writes it into the edit field, which
						// the buy handler then parses.
						buyCount++;
						countEditText.setText(buyCount + "");
					}
				});
				
				// Prices per item: 1000 coins for flag 1, 1500 for flags 2 and 3. On success the
				// dialog closes, coins drop, the shop text refreshes, the prop count is saved, a
				// toast appears and the purchase is traced. Otherwise only a toast appears.
				buyButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						int dirCount = 0;
						int refreshCount = 0;
						int bombCount = 0;
						if(flag ==1) {
							if(canAfford(Integer.parseInt(countEditText.getText().toString()), 1000)) {
								dialog.dismiss();
								
								// Const.T_spend_money first holds the balance before the purchase,
								// then has the new balance subtracted. Example: 5000 coins and 2
								// items at 1000 leave EN_MONEY at 3000 and T_spend_money at 2000.
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString((StringUtil.getMoneyInt(Const.EN_MONEY) - Integer.parseInt(countEditText.getText().toString()) * 1000));
								setMoneyText();
								dirCount += Integer.parseInt(countEditText.getText().toString());
								saveBuyProps(flag,dirCount);
								toastHint("购买成功！");
								Const.T_spend_money -= StringUtil.getMoneyInt(Const.EN_MONEY);
								// The trace type differs from the flag. Flag 1 reports 1, flag 2
								// reports 3, and flag 3 reports 2.
								traceProps(1,Integer.parseInt(countEditText.getText().toString()));
							} else {
								toastHint("金币不够，请充值！");
							}
						} else if(flag == 2) {
							if(canAfford(Integer.parseInt(countEditText.getText().toString()), 1500)) {
								dialog.dismiss();
								
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString((StringUtil.getMoneyInt(Const.EN_MONEY) - Integer.parseInt(countEditText.getText().toString()) * 1500));
								setMoneyText();
								refreshCount += Integer.parseInt(countEditText.getText().toString());
								saveBuyProps(flag,refreshCount);
								toastHint("购买成功！");
								Const.T_spend_money -= StringUtil.getMoneyInt(Const.EN_MONEY);
								traceProps(3,Integer.parseInt(countEditText.getText().toString()));
							} else {
								toastHint("金币不够，请充值！");
							}
						} else if(flag == 3) {
							if(canAfford(Integer.parseInt(countEditText.getText().toString()), 1500)) {
								dialog.dismiss();
								
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString((StringUtil.getMoneyInt(Const.EN_MONEY) - Integer.parseInt(countEditText.getText().toString()) * 1500));
								setMoneyText();
								bombCount += Integer.parseInt(countEditText.getText().toString());
								saveBuyProps(flag,bombCount);
								toastHint("购买成功！");
								Const.T_spend_money -= StringUtil.getMoneyInt(Const.EN_MONEY);
								traceProps(2,Integer.parseInt(countEditText.getText().toString()));
							} else {
								toastHint("金币不够，请充值！");
							}
						}
						
					}
				});
				
				// Closing from the exit button spends nothing and leaves the dialog ready for
				// reuse.
				exitButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						dialog.dismiss();
					}
				});
			}
		});
	}
	
	/**
	 * Does nothing until the shop page has been built, because moneyText is created there.
	 */
	private void setMoneyText() {
		if(moneyText != null) {
			moneyText.setText("金币：" + StringUtil.getMoneyInt(Const.EN_MONEY));
		}
	}
	
	/**
	 * Rejects counts of zero or below. The long product keeps large counts from wrapping around
	 * before the comparison. Example: 2 items at 1500 is 3000, which exceeds a 2500 balance, so
	 * the result is false.
	 */
	private boolean canAfford(int count, int unitPrice) {
		return count > 0 && (long) count * unitPrice <= StringUtil.getMoneyInt(Const.EN_MONEY);
	}
	
	/**
	 * Stores the type and count in Const before calling traceUrl, since the request parameters
	 * come from StringUtil.getEncryptParams.
	 */
	private void traceProps(int type,int count) {
		// 记录购买的道具类型和数量
		Const.T_PROPS_TYPE = type;
		Const.T_PROPS_COUNT = count;
		mainActivity.traceUrl("http://stats.example/android/gameUpdate/pay_record.htm?"+StringUtil.getEncryptParams());
	}
	
	/**
	 * Adds num to the stored count for the chosen prop (dirCount2, refreshCount2 or bombCount2) in
	 * game_data_info and commits. Any other flag writes nothing.
	 */
	private void saveBuyProps(int flag,int num) {
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		Editor edit = sp.edit();
		int count = 0;
		if(flag == 1) {
			count = SPUtil.getInt(sp, "dirCount2");
			count += num;
			SPUtil.saveInt(edit, "dirCount2", count);
			SPUtil.commit(edit);
		}else if(flag == 2) {
			count = SPUtil.getInt(sp, "refreshCount2");
			count += num;
			SPUtil.saveInt(edit, "refreshCount2", count);
			SPUtil.commit(edit);
		}else if(flag == 3) {
			count = SPUtil.getInt(sp, "bombCount2");
			count += num;
			SPUtil.saveInt(edit, "bombCount2", count);
			SPUtil.commit(edit);
		}
	}
	
	/**
	 * The shop's three prop bars and its close button. They are built by createShopPageItems and
	 * are null until the shop is first opened.
	 */
	private TiledSprite saveBar1;
	private TiledSprite saveBar2;
	private TiledSprite saveBar3;
	private TiledSprite frameExit;
}
