/*
 * Runs the tile-matching board screen. It parses level layouts from XML assets into an Item grid
 * with an empty border ring and drops the tile sprites in. The player picks two equal tiles that
 * link() can join with at most two turns; the route is drawn as lightning, both tiles explode, and
 * score and time are updated. A one-second timer and a shrinking time bar share curTime and end
 * the round, and win, lose, pause, menu, shop, charge, save/load and upload panels slide over the
 * board. onSceneTouchEvent routes every tap through the pause flags, touchFlag and whichPage.
 * Construct it, then call loadResources before initScene; changeScene moves to another scene and
 * releaseRes frees everything 3 s later.
 */
package com.sytevio.llk.ui;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sytevio.hfllk.MainActivity;
import com.sytevio.hfllk.R;
import com.sytevio.hfllk.ScoreListActivity;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.bean.LevelInfo;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.downloader.HttpDownloader;
import com.sytevio.llk.util.BB;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;
import com.sytevio.llk.util.Utils;
import com.sytevio.llk.util.XMLParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.sprite.batch.SpriteBatch;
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
import org.andengine.util.modifier.ease.EaseBounceOut;

/**
 * The class is its own scene touch listener. The pause, props and menu CameraScenes also register
 * this instance, so every tap on any overlay arrives in onSceneTouchEvent, which tells the
 * overlays apart by the pause flags.
 */
public class GameUI extends UI implements IOnSceneTouchListener {
	//背景
	private int bgStartX = -30;
	private int bgStartY = 0;
	
	
	//物品
	private int countX = 14;//x轴item个数
	private int countY = 9;//y轴item个数
	/**
	 * Set in loadResources from the height of the bg_frame1 region; addBg uses it as both the
	 * width and the height of one background cell.
	 */
	private float itemWH;//item的宽高
	/**
	 * One-shot 5 s timer registered by createWinFrame that calls showGirl. A tap after the win
	 * panel lands unregisters it and calls showGirl directly, so the flip starts only once.
	 */
	TimerHandler showGirlTimer;
	/**
	 * Repeating one-second countdown built by createTimer and attached to timeBarSprite. It pauses
	 * whenever a modal child scene stops the main scene's updates.
	 */
	private TimerHandler timer;
	//分数
	private String toScore,curScore;
	/**
	 * toScore is the true total and curScore the value on screen, both as money strings. Each
	 * frame, scoreText's update moves curScore toward toScore by this step.
	 */
	private int scoreStep=11;
	

	/**
	 * curLevel is the 1-based index into levels. bigLevel picks the level file in isMeinvMode, and
	 * it also appears in the level label, the save label and the gift rate.
	 */
	private int curLevel = 1, bigLevel = 1;
	/**
	 * Incremented on each big-level flip. Its parity decides whether bgS or bgS1 is shown and
	 * which atlas loadNextP refills.
	 */
	private int indexFlag = 1;
	/**
	 * Counts the frames that timeDSprite sees before the countdown and the time-bar shrink start.
	 */
	private int countTime = 0;
	private LevelInfo levelInfo;
	/**
	 * 玩家关卡解锁情况
	 */
	private List<Integer> openLevels;
	/**
	 * Level layouts parsed by loadLevels. In competitive mode, initCurLevel removes each layout
	 * once it is loaded, so the list shrinks as rounds are played.
	 */
	private List<LevelInfo> levels;
	
	//包裹层
	private Rectangle menuAllItems;
	private Rectangle layer;

	/**
	 * Prop counts held as money strings through StringUtil. The *1 counts start at 0 each session
	 * and grow on revive; the *2 counts come from the game_data_info preferences and are written
	 * back there. Each button shows the sum of its pair.
	 */
	private String bombCount1,bombCount2,dirCount1,dirCount2,refreshCount1,refreshCount2;
	
	
	//道具操作
	public boolean isMenuPaused, isGamePaused,isMenuSavePaused,isPropsPaused, isChargePaused;
	/**
	 * False while a board is falling in. The first finished fall modifier sets it, and it is
	 * checked before tile taps and before every prop.
	 */
	public boolean isCanUseProps;
	/**
	 * isLoadData tells the menu save page whether a slot tap loads or saves. isDetached lets only
	 * the first fall modifier of a level call detachAllItems.
	 */
	public boolean isLoadData,isDetached;
	/**
	 * Set once timeDSprite has waited its frames and started the countdown.
	 */
	private boolean isInited;
	//消除道具相关
	//bar and text
	private TiledTextureRegion  menuRegion, pauseRegion, soundRegion, shopRegion;
	private TiledTextureRegion  menuBarRegion, chargeRegion;
	private TiledTextureRegion  yesRegion, noRegion;
	private TiledTextureRegion  bombRegion, dirRegion, refreshRegion;
	private TiledTextureRegion  exp_1, exp_2, frameBarRegion, frameExitRegion;
	private BitmapTextureAtlas texture1,texture2,texture3,texture11,texture12;
	private BitmapTextureAtlas frame2Texture, iconTexture;
	private TiledSprite  menuButton, pauseButton, soundButton, shopButton;
	private TiledSprite  menuLoadButton, saveBar1, saveBar2,
			saveBar3, saveBar4, saveBar5, saveBar6, menuExitButton,
			menuContinueButton, menuSaveButton, yesSprite, noSprite,
			menuYesButton, menuNoButton, frameExit;
	private Text levelText,scoreText,moneyText;
	private CameraScene menuScene,pauseScene,propsScene;
	/**
	 * touchFlag holds the code of the control pressed on touch down (0 when none), so touch up
	 * acts only on that control. whichPage tells what the lose panel's yes/no answers: 1 revive, 2
	 * save, 3 overwrite, 4 upload. whichGirlFrame cycles 1..5 for backgrounds and bubble spots.
	 * clickWhichBar is the save slot, 1..3.
	 */
	private int touchFlag,whichPage,whichGirlFrame,clickWhichBar;
	/**
	 * isWinOrLoseCanClick is false while a result panel slides and true once it rests.
	 * isWarnTimePlaying keeps the looping warning sound from being started or paused twice.
	 */
	private boolean isWinOrLoseCanClick,isWarnTimePlaying=false;
	private float touchX, touchY;
	private boolean isGirlShowing,isHintPage;
	/**
	 * Time of the last accepted dir tap, used for the 350 ms debounce in clickDirButton.
	 */
	private long preDirClickTime;
	/**配合uiSharedPreferences存档正在游戏数据*/
	private int curTime;
	
	/**
	 * Regions in the shared atlases. loadResources packs each one from the previous region's
	 * texture position and size.
	 */
	private ITextureRegion  timeDRegion, timeBarRegion,
			frame_1,frame2Region,bombIconRegion,dirIconRegion,
			bgRegion, topRegion, bottomRegion, moneyIconRegion,
			chargeBgRegion, chargeBarRegion, winMoneyIconRegion,
			bg1Region,frameBg1Region,bg1,refreshIconRegion;
			
	/**
	 * Lightning pieces, each with four frames. sd_h[0] and sd_h[2] are the end caps of a straight
	 * run and sd_h[1] its middle piece; sd_zj holds the four corner pieces that addZJ chooses
	 * from.
	 */
	private TiledTextureRegion[] sd_h, sd_zj;
	// player and menu
	private Sprite timeDSprite, timeBarSprite,
			winFrame, chargeFrame, buyFrame, saveFrame, raceLoseFrame,
			chargeBuyButton1, chargeBuyButton2, chargeBuyButton3,
			chargeBuyButton4, chargeBuyButton5, chargeBuyButton6,
			chargeExitButton,menuSaveRecoverHintFrame,frameBg1Sprite,frameBg2Sprite;

	
	// -----------------bomb
	private TiledSprite bombButton,chargeButton,dirButton,refreshButton;
	private Sprite bgS,bgS1,bottom,top;
	private Text bombCountText,dirCountText,refreshCountText;
	
	 //items
	private Item[][] items ;
	
	/**
	 * selected holds 0, 1 or 2 board points chosen by the player. path is filled by link with the
	 * 2, 3 or 4 points of the route it found, and drawSD empties it.
	 */
	private ArrayList<Point> selected, path;
	/**
	 * Board point under the latest touch down; touch up reuses it instead of mapping the position
	 * again.
	 */
	private Point prePoint;

	// detach
	private Sprite[][] detachSprite;

	// Android views
	private MyDialog dialog, dialog1;
	private ImageButton buyButton, exitButton, noButton, plusButton, yesButton;
	private ImageView iconIV;
	private TextView descTV, titleTV, tvHint;
	
	/**
	 * Board size before the latest initCurLevel. itemsComingIn compares it with Const.ROWS/COLUMNS
	 * to decide whether detachSprite must be reallocated.
	 */
	private int preRows,preCols;
	private Font mFont,mFont1,purpleFont,redFont,blueFont,whiteFont;

	/**
	 * Next position in openLevels for initNextBigLevel. When it equals openLevels.size(), no
	 * unlocked big level is left.
	 */
	private int levelIndex;

	private VertexBufferObjectManager vbm;
	
	/**
	 * Quantity in the buy dialog; reset to 1 on each open and raised by the plus button.
	 */
	private int buyCount;
	private TiledTextureRegion buyButtonRegoin;
	private TiledSprite buyExit;
	private EditText countEditText;
	/**
	 * Lets clickBombButton play the explosion sound once, however many blocks it removes.
	 */
	private boolean isBombSound;

	/**
	 * 玩家点开游戏或者重新开始游戏（进入大关卡选择界面）
	 */
	public GameUI(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		// Starts from the big level chosen before this screen and reads which later big levels are
		// unlocked, so that showGirl and initNextBigLevel know where to go after a win.
		bigLevel=Const.CUR_BIG_LEVEL;
		Const.T_BIG_LEVEL=bigLevel;
		initLevels();
		// With the sizes at 0, the first initCurLevel always sees a size change (0 never equals
		// rows + 2) and allocates the items grid.
		Const.ROWS = 0;
		Const.COLUMNS = 0;
		vbm = mainActivity.getVertexBufferObjectManager();
		//清除元宵和圣诞道具已使用标记
		RuleUI.clearIsJJ(mainActivity);
	}

	/**
	 * 保存金币和道具数量
	 */
	public void saveGameDataInfo() {
		// Writes only the money total and the *2 prop counts. The *1 counts are kept only in save
		// slots, through saveLevelData.
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		SharedPreferences.Editor editor = sp.edit();
		SPUtil.saveInt(editor, "money_count", StringUtil.getMoneyInt(Const.EN_MONEY));
		SPUtil.saveInt(editor, "dirCount2", StringUtil.getMoneyInt(dirCount2));
		SPUtil.saveInt(editor, "refreshCount2", StringUtil.getMoneyInt(refreshCount2));
		SPUtil.saveInt(editor, "bombCount2", StringUtil.getMoneyInt(bombCount2));
		SPUtil.commit(editor);
	}

	/**
	 * 重新加载大关卡数据
	 */
	private void loadLevels() {
		try {
			// The previous list is dropped first. If parsing throws, the stack trace is printed
			// and levels stays null.
			if (levels != null) {
				levels.clear();
				levels = null;
			}
			// isMeinvMode reads one file per big level; competitive mode reads a single file
			// holding all layouts.
			if (Const.isMeinvMode) {
				levels = XMLParser.parseXML(mainActivity.getAssets().open(
						"lvl/level_" + bigLevel + ".xml"));
			} else {
				levels = XMLParser.parseXML(mainActivity.getAssets().open(
						"lvl/level_all.xml"));
			}
			// maxLevel is the number of small levels; isBigLevelWin and nextSmallLevel compare
			// curLevel with it.
			maxLevel = levels.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化当前小关卡数据和图标显示
	 * 
	 * @param isLoadHistory
	 *            是否是重开历史数据(是：进入游戏界面后重载历史数据，否：初始化当前关卡)
	 */
	private void initCurLevel(boolean isLoadHistory) {
		
		// Per-level flags are reset. Taps and props stay blocked until the fall finishes, and
		// isDetached lets the next fall clean up the previous board's sprites once.
		isWarnTimePlaying=false;
		isCanUseProps = false;
		isDetached = false;
		// curLevel is 1-based, so level 1 is element 0.
		levelInfo = levels.get(curLevel - 1);// 关卡信息

		// transData must run before any resize, because it walks the old grid using the old
		// Const.ROWS/COLUMNS and moves that grid's sprites into detachSprite.
		if (items != null) {// 转换数据准备初始化items和sprite
			transData();
		}
		// The old size is kept for itemsComingIn's reallocation test.
		preRows = Const.ROWS;
		preCols = Const.COLUMNS;
		// Each layout gets a ring of empty cells so routes can pass around the outside. A layout
		// of 8 rows by 6 columns gives a 10 by 8 grid whose playable cells are 1..8 by 1..6.
		if (Const.ROWS != levelInfo.getRowsCount() + 2
				|| Const.COLUMNS != levelInfo.getColsCount() + 2) {
			// 初始化关卡大小
			System.out.println("Const.Rows = " + Const.ROWS
					+ " /// Const.cols = " + Const.COLUMNS
					+ "  /// levelInfo.getRowsCount() + 2 = "
					+ (levelInfo.getRowsCount() + 2)
					+ " //  (levelInfo.getColsCount() + 2) = "
					+ (levelInfo.getColsCount() + 2));
			// 地图边缘加1圈0
			Const.ROWS = levelInfo.getRowsCount() + 2;
			Const.COLUMNS = levelInfo.getColsCount() + 2;

			// New Item objects are needed only when the size changes; otherwise the Items cleared
			// by transData are reused.
			items = null;
			items = new Item[Const.ROWS][Const.COLUMNS];

			for (int i = 0; i < Const.ROWS; i++) {
				for (int j = 0; j < Const.COLUMNS; j++) {
					items[i][j] = new Item();
				}
			}
		}

		// 读取关卡Array至items数组中
		if (!isLoadHistory) {
			// A new level fills flags from the layout's row strings. A loaded save instead reads
			// flags and props from the slot in clickWhichBar.
			Utils.StringInfo2Items(items, levelInfo.getRowsInfo());
		} else {
			loadHistoryDataToItems();
		}
		// Creates hidden sprites for every non-empty cell; itemsComingIn makes them visible as
		// their fall starts.
		initItemSprite(scene);//创建新sprite
		

		// In competitive mode the loaded layout is removed, so randomCurLevel never picks it again
		// in this session.
		if (!Const.isMeinvMode) {
			this.levels.remove(levelInfo);// ********移除已加载的普通关卡
		}
	}

	/**
	 * 将items转换成detachSprite用于消除，数据为空
	 */
	private void transData() {
		// Only the playable interior is touched. Each sprite is parked in detachSprite at the same
		// index, hidden and left out of updates, until detachAllItems disposes of it. This relies
		// on itemsComingIn having allocated detachSprite for the current size.
		for (int i = 1; i < Const.ROWS - 1; i++) {
			for (int j = 1; j < Const.COLUMNS - 1; j++) {
				items[i][j].flag = 0;
				items[i][j].props = 0;
				items[i][j].isClearing=false;
				if (items[i][j].iconSprite != null) {
					detachSprite[i][j] = items[i][j].iconSprite;
					items[i][j].iconSprite = null;
					detachSprite[i][j].clearEntityModifiers();
					detachSprite[i][j].setVisible(false);
					detachSprite[i][j].setIgnoreUpdate(true);// *********不更新
				}
			}
		}
	}

	/**
	 * 出题前将detach中的item移除出屏幕
	 */
	private void detachAllItems() {
		// There is nothing to dispose of before the first board, because detachSprite is allocated
		// only when the first fall finishes.
		if (detachSprite != null) {
			// The engine lock is held only while the Runnable is queued; the removal itself runs
			// later on the update thread.
			Engine.EngineLock engineLock = mainActivity.getEngine().getEngineLock();
			engineLock.lock();
			// The removal is queued on the update thread, so sprites are not detached and disposed
			// in the middle of a frame. The loop bounds are detachSprite's own: it keeps the
			// previous grid's size until the new board has landed.
			mainActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 1; i < detachSprite.length - 1; i++) {
						for (int j = 1; j < detachSprite[i].length - 1; j++) {
							if (detachSprite[i][j] != null) {
								detachSprite[i][j].clearEntityModifiers();
								detachSprite[i][j].setVisible(false);
								detachSprite[i][j].detachSelf();
								detachSprite[i][j].dispose();
								detachSprite[i][j] = null;
							}
						}
					}
				}
			});
			engineLock.unlock();
		}
	}

	/**
	 * 初始化所有元素的动画效果（弹跳落下）
	 */
	private void itemsComingIn() {
		// The first board waits 1.5 s, since detachSprite is still null then; later boards wait
		// 0.1 s.
		float delayTime;
		if(detachSprite==null){//第一次进入游戏时需等待一段时间
			delayTime=1.5f;
		}else{
			delayTime=0.1f;
		}
		for (int i = 1; i < Const.ROWS - 1; i++) {
			for (int j = 1; j < Const.COLUMNS - 1; j++) {
				// Each tile starts 800 pixels above its cell and falls back into it with a bounce
				// over 1 s.
				if (items[i][j].flag > 0 && items[i][j].iconSprite != null) {
					items[i][j].iconSprite.clearEntityModifiers();
					float tempY = items[i][j].iconSprite.getY();
					items[i][j].iconSprite
							.registerEntityModifier(new SequenceEntityModifier(
									new DelayModifier(delayTime),
									new MoveModifier(
											1f,
											items[i][j].iconSprite.getX(),
											items[i][j].iconSprite.getX(),
											tempY - 800f,
											tempY,
											new IEntityModifier.IEntityModifierListener() {
												@Override
												public void onModifierStarted(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
													// Sprites are created hidden in initItemSprite and
													// appear only when their fall begins.
													pItem.setVisible(true);
													// 如果是刚进入游戏则
													// 把上一个关卡遗留的
													// detach给remove和
													// dispose掉
													if (detachSprite != null
															&& !isDetached) {
														isDetached = true;
														detachAllItems();
													}
												}

												@Override
												public void onModifierFinished(
														IModifier<IEntity> pModifier,
														IEntity pItem) {
													// This runs on the first finished fall only, while
													// isCanUseProps is still false. If the board size
													// changed, detachSprite is replaced with an empty
													// grid of the new size, so detachItems can park
													// cleared sprites at any index.
													if (!isCanUseProps
															&& (preRows != Const.ROWS
																	|| preCols != Const.COLUMNS)) {
														detachSprite = null;
														detachSprite = new Sprite[Const.ROWS][Const.COLUMNS];
													}
													// From here on, taps and props are accepted.
													isCanUseProps = true;
												}

											},
											EaseBounceOut.getInstance())));
				}
			}
		}
	}

	/**
	 * 读取已解锁的大关卡
	 */
	private void initLevels() {
		// Only isMeinvMode uses unlocked levels. For each i from bigLevel to 19, a stored value of
		// 1 or 2 under level_i adds big level i + 1. With bigLevel 3, level_3 = 1, level_4 = 0 and
		// level_5 = 2, openLevels becomes [4, 6].
		if (Const.isMeinvMode) {
			openLevels = new ArrayList<Integer>();
			SharedPreferences sp = SPUtil.getSP(mainActivity, "level_data");
			for (int i = bigLevel; i < 20; i++) {
				int info = SPUtil.getInt(sp, "level_" + i );
				if (info == 1) {
					this.openLevels.add(i + 1);
				} else if (info == 2) {
					this.openLevels.add(i + 1);
				}
			}
		}
	}

	@Override
	public void loadResources() {
		// 初始化纹理
		bgTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		bgTexture.clearTextureAtlasSources();

		iconTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				1024, 64, Const.TEXTURE_OPTIONS);
		iconTexture.clearTextureAtlasSources();

		texture1 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture11 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture12 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture1.clearTextureAtlasSources();
		texture11.clearTextureAtlasSources();
		texture12.clearTextureAtlasSources();

		texture2 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				1024, 512, Const.TEXTURE_OPTIONS);
		texture2.clearTextureAtlasSources();

		texture3 = new BitmapTextureAtlas(mainActivity.getTextureManager(),
				512, 1024, Const.TEXTURE_OPTIONS);
		texture3.clearTextureAtlasSources();

		frame2Texture = new BitmapTextureAtlas(
				mainActivity.getTextureManager(), 512, 512,
				Const.TEXTURE_OPTIONS);
		frame2Texture.clearTextureAtlasSources();

		// The asset paths below are relative to gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		BitmapTextureAtlasTextureRegionFactory.createFromSource(bgTexture,
				new TransparentBitmapTextureAtlasSource(
						bgTexture.getWidth(),
						bgTexture.getHeight()), 0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(iconTexture,
				new TransparentBitmapTextureAtlasSource(
						iconTexture.getWidth(),
						iconTexture.getHeight()), 0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture1,
				new TransparentBitmapTextureAtlasSource(
						texture1.getWidth(), texture1.getHeight()),
				0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture11,
				new TransparentBitmapTextureAtlasSource(
						texture11.getWidth(),
						texture11.getHeight()), 0, 0);
		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture12,
				new TransparentBitmapTextureAtlasSource(
						texture12.getWidth(),
						texture12.getHeight()), 0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture2,
				new TransparentBitmapTextureAtlasSource(
						texture2.getWidth(), texture2.getHeight()),
				0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(texture3,
				new TransparentBitmapTextureAtlasSource(
						texture3.getWidth(), texture3.getHeight()),
				0, 0);

		BitmapTextureAtlasTextureRegionFactory.createFromSource(frame2Texture,
				new TransparentBitmapTextureAtlasSource(
						frame2Texture.getWidth(),
						frame2Texture.getHeight()), 0, 0);

		// 加载图片资源到纹理里
		bg1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgTexture,
				mainActivity, "bg_frame1.png", 0, 0);
		// The cell size used by addBg comes from this image's height.
		itemWH = bg1.getHeight();
		// Regions in bgTexture are packed top to bottom and left to right. Each region's x or y is
		// the previous region's texture position plus its size (times the tile count for tiled
		// regions), often with 1 pixel of spacing, so moving or resizing one image shifts the
		// regions after it.
		topRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				bgTexture, mainActivity, "gameui_top.png", 0,
				(int) bg1.getHeight() + 1);
		bottomRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				bgTexture, mainActivity, "gameui_bottom.png", 0,
				(int) (topRegion.getTextureY() + topRegion.getHeight()) + 1);
		pauseRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(bgTexture, mainActivity,
						"pause_button.png", 0,
						(int) (bottomRegion.getTextureY() + bottomRegion
								.getHeight()) + 1, 2, 1);
		soundRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(bgTexture,
						mainActivity,
						"sound_button.png",
						(int) pauseRegion.getWidth()
								* pauseRegion.getTileCount() + 1,
						(int) (bottomRegion.getTextureY() + bottomRegion
								.getHeight()) + 1, 2, 1);
		timeDRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(bgTexture, mainActivity, "time_d.png",
						(int) (bg1.getTextureX() + bg1.getWidth()), 0);
		yesRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity, "yes.png",
						(int) (timeDRegion.getTextureX() + timeDRegion
								.getWidth()), 0, 2, 1);
		noRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity, "no.png",
						(int) (timeDRegion.getTextureX() + timeDRegion
								.getWidth()),
						(int) (yesRegion.getTextureY() + yesRegion.getHeight()),
						2, 1);
		frameExitRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(
						bgTexture,
						mainActivity,
						"frame_exit.png",
						(int) (yesRegion.getTextureX() + yesRegion.getWidth()
								* yesRegion.getTileCount()), 0, 2, 1);
		menuRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(
						bgTexture,
						mainActivity,
						"menu_button.png",
						(int) (soundRegion.getTextureX() + soundRegion
								.getWidth() * soundRegion.getTileCount()) + 1,
						(int) (bottomRegion.getTextureY() + bottomRegion
								.getHeight()) + 1, 2, 1);

		shopRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "shop_button.png"
				, 0, (int)(menuRegion.getTextureY()+ menuRegion.getHeight()) + 1, 2, 1);
		dirRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "dir_tool.png"
					, (int)(shopRegion.getWidth() * shopRegion.getTileCount()) + 1, (int)(menuRegion.getTextureY()+ menuRegion.getHeight()) + 1, 2, 1);
		refreshRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "refresh_tool.png"
				, (int)(dirRegion.getTextureX() + dirRegion.getWidth() * dirRegion.getTileCount()) + 1, (int)(menuRegion.getTextureY()+ menuRegion.getHeight()) + 1, 2, 1);
		bombRegion = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(bgTexture, mainActivity, "bomb_tool.png"
				, 0, (int)(shopRegion.getTextureY() + shopRegion.getHeight()) + 1, 2, 1);

		timeBarRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bgTexture, mainActivity, "time_bar.png", 0,
						(int) (bombRegion.getTextureY() + bombRegion
								.getHeight()) + 1);

		/*******
		 * 闪电资源
		 ********/
		sd_h = new TiledTextureRegion[3];
		// Each lightning piece has four frames in a row; addLine and addZJ play them once at 100
		// ms per frame.
		sd_zj = new TiledTextureRegion[4];
		sd_h[0] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_h1.png",
						(int) (bombRegion.getTextureX() + bombRegion.getWidth()
								* bombRegion.getTileCount()),
						(int) (shopRegion.getTextureY() + shopRegion
								.getHeight()), 4, 1);
		sd_h[1] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_h2.png", 0,
						(int) (timeBarRegion.getTextureY() + timeBarRegion
								.getHeight()), 4, 1);
		sd_h[2] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_h3.png",
						(int) (sd_h[1].getTextureX() + sd_h[1].getWidth()
								* sd_h[1].getTileCount()),
						(int) (timeBarRegion.getTextureY() + timeBarRegion
								.getHeight()), 4, 1);
		sd_zj[0] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj1.png", 0,
						(int) (sd_h[2].getTextureY() + sd_h[2].getHeight()), 4,
						1);
		sd_zj[1] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj2.png",
						(int) (sd_zj[0].getTextureX() + sd_zj[0].getWidth()
								* sd_zj[0].getTileCount()),
						(int) (sd_h[2].getTextureY() + sd_h[2].getHeight()), 4,
						1);
		sd_zj[2] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj3.png", 0,
						(int) (sd_zj[1].getTextureY() + sd_zj[1].getHeight()),
						4, 1);
		sd_zj[3] = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"shandian_zj4.png",
						(int) (sd_zj[2].getTextureX() + sd_zj[2].getWidth()
								* sd_zj[2].getTileCount()),
						(int) (sd_zj[1].getTextureY() + sd_zj[1].getHeight()),
						4, 1);

		frame_1 = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(
				bgTexture, mainActivity, "frame_1.png", 0,
				(int) (sd_zj[3].getTextureY() + sd_zj[3].getHeight()));

		chargeRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"charge_button.png", 0,
						(int) (frame_1.getTextureY() + frame_1.getHeight()), 2,
						1);
		buyButtonRegoin = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(bgTexture, mainActivity,
						"buy_button.png",
						(int) chargeRegion.getWidth() * 2,
						(int) (frame_1.getTextureY() + frame_1.getHeight()), 2,
						1);
		bombIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(bgTexture, mainActivity, "bomb_icon.png", 0,
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		refreshIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(bgTexture, mainActivity, "refresh_icon.png",
						(int) bombIconRegion.getWidth(),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		dirIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"dir_icon.png",
						(int) (refreshIconRegion.getTextureX() + refreshIconRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		moneyIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"money_icon.png",
						(int) (dirIconRegion.getTextureX() + dirIconRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));

		buyMoneyRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"buy_text.png",
						(int) (moneyIconRegion.getTextureX() + moneyIconRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));

		winMoneyIconRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(
						bgTexture,
						mainActivity,
						"win_money_icon.png",
						(int) (buyMoneyRegion.getTextureX() + buyMoneyRegion
								.getWidth()),
						(int) (buyButtonRegoin.getTextureY() + buyButtonRegoin
								.getHeight()));
		System.out.println("h = "
				+ (dirIconRegion.getTextureY() + dirIconRegion.getHeight()));
		// Fifteen tile images, one per flag value 1..15, sit side by side in iconTexture with 1
		// pixel between them; initItemSprite picks iconsRegion[flag - 1].
		iconsRegion = new ITextureRegion[15];
		for (int i = 0; i < iconsRegion.length; i++) {
			if (i != 0) {
				iconsRegion[i] = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(iconTexture, mainActivity, "true-item_"
								+ (i + 1) + ".png",
								(int) (iconsRegion[i - 1].getTextureX() + iconsRegion[i - 1]
										.getWidth()) + 1, 0);
			} else {
				iconsRegion[i] = BitmapTextureAtlasTextureRegionFactory
						.createFromAsset(iconTexture, mainActivity, "true-item_"
								+ (i + 1) + ".png", 0, 0);
			}

		}

		// Each font has its own texture and must be loaded before any Text uses it; releaseRes
		// unloads each one.
		mFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 22,
				Color.rgb(255, 255, 0));
		redFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 128, 128,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 16,
				Color.rgb(255, 0, 0));
		whiteFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 64, 64,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT_BOLD, Typeface.NORMAL), 15,
				Color.rgb(255, 255, 255));
		blueFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 512,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.ITALIC), 30,
				Color.rgb(9, 110, 199));
		purpleFont = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18,
				Color.rgb(152, 89, 133));
		mFont.load();
		blueFont.load();
		redFont.load();
		whiteFont.load();
		purpleFont.load();

		mFont1 = FontFactory.create(mainActivity.getFontManager(),
				mainActivity.getTextureManager(), 256, 256,
				TextureOptions.BILINEAR,
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 26,
				Color.rgb(255, 255, 0));
		mFont1.load();

		// 游戏选关资源
		frameBg1Region = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateFromAsset(texture1, mainActivity,
						"true-frame_bg1.png", 0, 0);
		frameBarRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(texture1, mainActivity,
						"frame_bar.png", 0,
						(int) (frameBg1Region.getTextureY() + frameBg1Region
								.getHeight()), 1, 2);
		menuBarRegion = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(texture1, mainActivity,
						"menuui1_button.png", 0,
						(int) (frameBarRegion.getTextureY() + frameBarRegion
								.getHeight() * frameBarRegion.getTileCount()),
						2, 1);
		bgRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(
				texture11, mainActivity, "true-menuui1_bg.jpg", 0, 0);
		bg1Region = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(
				texture12, mainActivity, "true-menuui2_bg.jpg", 0, 0);

		// exp_1 is the 3 by 2 explosion used for a cleared pair. exp_2 starts right after exp_1's
		// three columns and holds the 5-frame block explosion.
		exp_1 = BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(
				texture2, mainActivity, "exp_1.png", 0, 0, 3, 2);
		exp_2 = MyBitmapTextureAtlasTextureRegionFactory
				.myCreateTiledFromAsset(
						texture2,
						mainActivity,
						"exp_2.png",
						(int) (exp_1.getTextureX() + exp_1.getWidth() * 3.0f),
						0, 1, 5);
		frame2Region = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(frame2Texture, mainActivity, "frame_2.png", 0,
						0);
		// 加载纹理列表的纹理
		bgTexture.load();
		iconTexture.load();

		texture1.load();
		texture11.load();
		texture12.load();
		texture2.load();
		texture3.load();
		frame2Texture.load();
	}

	@Override
	public void initScene(Scene scene) {
		// Levels must be parsed before initCurLevel reads levelInfo, and the layer must exist
		// before initCurLevel attaches tile sprites to it.
		loadLevels();
		this.scene = scene;
		initLayer();
		initItems();
		addBg(this.scene);
		// Competitive mode starts on a random layout from level_all.
		if (!Const.isMeinvMode)
			randomCurLevel();
		// A nonzero MENU_LOAD_HISTORY_FLAG is a save slot number; in that case the board is built
		// at the end of this method from that slot.
		if (Const.MENU_LOAD_HISTORY_FLAG == 0) {
			initCurLevel(false);
		}
		
		top = new Sprite(0, 0, topRegion, mainActivity
				.getVertexBufferObjectManager());
		layer.attachChild(top);
		bottom = new Sprite(0, 800 - bottomRegion.getHeight(), bottomRegion,
				mainActivity.getVertexBufferObjectManager());
		layer.attachChild(bottom);
		
		pauseButton = new TiledSprite(15, 11, pauseRegion, mainActivity.getVertexBufferObjectManager());
		pauseButton.setCurrentTileIndex(0);
		layer.attachChild(pauseButton);
		
		soundButton = new TiledSprite(80, 11, soundRegion, mainActivity.getVertexBufferObjectManager());
		if (Const.isSoundOn) {
			soundButton.setCurrentTileIndex(0);
		} else {
			soundButton.setCurrentTileIndex(1);
		}
		layer.attachChild(soundButton);
		
		scoreText = new Text(164, 30, mFont, "得分 0", 14,
				mainActivity.getVertexBufferObjectManager()) {
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				// Each frame the shown score rises by scoreStep until one more step would reach
				// toScore, then snaps to it. Going from 0 toward 100 it shows 11, 22, ..., 99,
				// then 100.
				if (StringUtil.getMoneyInt(curScore) + scoreStep < StringUtil.getMoneyInt(toScore)) {
					curScore = StringUtil.changeMoneyString(StringUtil.getMoneyInt(curScore) + (scoreStep));
				} else {
					curScore = toScore;
				}
				setText("得分 " + StringUtil.getMoneyInt(curScore));
				super.onManagedUpdate(pSecondsElapsed);
			}
		};
		layer.attachChild(scoreText);

		// isMeinvMode shows the big-small level label. Competitive mode shows the player name,
		// right-aligned 36 pixels from the right edge.
		if (Const.isMeinvMode) {
			levelText = new Text(340, 30, mFont, "关卡 01-01", 10,
					mainActivity.getVertexBufferObjectManager());
			setLevelText();
			layer.attachChild(levelText);
		} else {
			levelText = new Text(42, 30, mFont, "" + Const.username, mainActivity
					.getVertexBufferObjectManager());
			levelText.setPosition(480 - 36 - levelText.getWidth(),
					44 - levelText.getHeight() / 2);
			layer.attachChild(levelText);
		}
		
		menuButton = new TiledSprite(19, 720, menuRegion, mainActivity.getVertexBufferObjectManager());
		layer.attachChild(menuButton);
		
		shopButton = new TiledSprite(381, 720, shopRegion, mainActivity.getVertexBufferObjectManager());
		layer.attachChild(shopButton);

		dirButton = new TiledSprite(137, 724, dirRegion, mainActivity
				.getVertexBufferObjectManager());
		// Each prop button shows the sum of its two counts, right-aligned 5 pixels from the
		// button's right edge and 2 from its bottom. The capacities (5 and 4) limit how many
		// characters the count can have.
		dirCountText = new Text(20, 20, whiteFont, ""
				+ (StringUtil.getMoneyInt(dirCount1) + StringUtil
						.getMoneyInt(dirCount2)), 5, mainActivity
				.getVertexBufferObjectManager());
		dirCountText.setPosition(dirButton.getWidth() - dirCountText.getWidth()
				- 5, dirButton.getHeight() - dirCountText.getHeight() - 2);
		dirButton.attachChild(dirCountText);
		layer.attachChild(dirButton);

		refreshButton = new TiledSprite(205, 724, refreshRegion, mainActivity
				.getVertexBufferObjectManager());
		refreshCountText = new Text(20, 20, whiteFont, ""
				+ (StringUtil.getMoneyInt(refreshCount1) + StringUtil
						.getMoneyInt(refreshCount2)), 4, mainActivity
				.getVertexBufferObjectManager());
		refreshCountText.setPosition(refreshButton.getWidth()
				- refreshCountText.getWidth() - 5, refreshButton.getHeight()
				- refreshCountText.getHeight() - 2);
		refreshButton.attachChild(refreshCountText);
		layer.attachChild(refreshButton);

		bombButton = new TiledSprite(274, 724, bombRegion, mainActivity
				.getVertexBufferObjectManager());
		bombCountText = new Text(20, 20, whiteFont, (""
				+ (StringUtil.getMoneyInt(bombCount1) + StringUtil
						.getMoneyInt(bombCount2))), 4, mainActivity
				.getVertexBufferObjectManager());
		bombCountText.setPosition(bombButton.getWidth()
				- bombCountText.getWidth() - 5, bombButton.getHeight()
				- bombCountText.getHeight() - 2);
		bombButton.attachChild(bombCountText);
		layer.attachChild(bombButton);

		// The bar is centred on x = 240, less 2 pixels, and timeDSprite marks its right end.
		timeBarSprite = new Sprite(
				(240 - timeBarRegion.getWidth() / 2 - 2),
				694, timeBarRegion, mainActivity
						.getVertexBufferObjectManager());
		layer.attachChild(timeBarSprite);
		timeDSprite = new Sprite(timeBarSprite.getX()
				+ timeBarSprite.getWidth() - timeDRegion.getWidth() / 2,
				timeBarSprite.getY() + timeBarSprite.getHeight() / 2
						- timeDRegion.getHeight() / 2, timeDRegion,
				mainActivity.getVertexBufferObjectManager()) {
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				// Follows the bar's right end as its x-scale shrinks: x = barX + barWidth * scaleX
				// - half the marker width.
				setX(timeBarSprite.getX() + timeBarSprite.getWidth() * timeBarSprite.getScaleX() - timeDRegion.getWidth() / 2);
				// The countdown and the shrink start on this sprite's sixth update: five updates
				// raise countTime to 5, and the next one starts them.
				if (!isInited) {
					if (countTime < 5) {
						countTime++;
					} else {
						isInited = true;
						timeBarSprite.registerUpdateHandler(createTimer());
						timeBarAddScaleModifier();
					}
				}
				super.onManagedUpdate(pSecondsElapsed);
			}
		};
		layer.attachChild(timeDSprite);

		// Touches on the board itself go to this class.
		scene.setOnSceneTouchListener(this);
		if (Const.MENU_LOAD_HISTORY_FLAG == 0) {
			itemsComingIn();
		} else {
			// When loading a saved game, the slot number is kept in clickWhichBar and the flag is
			// reset so the next screen starts normally; then the saved board falls in.
			clickWhichBar = Const.MENU_LOAD_HISTORY_FLAG;
			Const.MENU_LOAD_HISTORY_FLAG = 0;
			loadHistoryLevelComingInInfo();
		}
	}

	private void initLayer() {
		// All game content hangs from this 480 by 800 layer, so showGirl can flip the whole board
		// at once.
		layer = new Rectangle(0, 0, 480, 800, mainActivity
				.getVertexBufferObjectManager()) {
			@Override
			protected void applyRotation(GLState pGLState) {
				// Replaces the default rotation about the screen normal with a rotation about the
				// Y axis through the rotation centre. A RotationModifier on the layer therefore
				// becomes a horizontal flip.
				final float rotation = this.mRotation;
				if (rotation != 0) {
					final float rotationCenterX = this.mRotationCenterX;
					final float rotationCenterY = this.mRotationCenterY;

					// 绕Y轴旋转
					pGLState.translateModelViewGLMatrixf(rotationCenterX,
							rotationCenterY, 0);
					pGLState.rotateModelViewGLMatrixf(rotation, 0, 1, 0);
					pGLState.translateModelViewGLMatrixf(-rotationCenterX,
							-rotationCenterY, 0);
				}
			}
		};
		layer.setColor(0, 0, 0);
		scene.attachChild(layer);
	}

	private void setTextPosition(Text text, TiledSprite button) {
		// Right-aligns a count 5 pixels inside the button's right edge and keeps its y. It is
		// called after each count change, because the text's width changes, for example from 9 to
		// 10.
		text.setPosition(button.getWidth() - text.getWidth() - 5, text.getY());
	}

	private void initItems() {
		// isMeinvMode gives 120 s per big level; competitive mode gives 360 s in total.
		if (Const.isMeinvMode)
			curTime = 120;
		else
			curTime = 360;
		// Session counts start at zero; purchased counts are read from game_data_info.
		dirCount1 = StringUtil.changeMoneyString(0);
		refreshCount1 = StringUtil.changeMoneyString(0);
		bombCount1 = StringUtil.changeMoneyString(0);
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		dirCount2 = StringUtil.changeMoneyString(SPUtil.getInt(sp, "dirCount2"));
		refreshCount2 = StringUtil.changeMoneyString(SPUtil.getInt(sp, "refreshCount2"));
		bombCount2 = StringUtil.changeMoneyString(SPUtil.getInt(sp, "bombCount2"));
		// showGirl increments this before using it, so the first flip uses background 3.
		whichGirlFrame = 2;
		// The three totals are joined by '|', as "3|0|1" for 3 dir, no refresh and 1 bomb, and set
		// before the tracking call below.
		Const.PROPS_COUNT = StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2) + "|" + (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)) + "|" + (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2));
		// Reports the start of play through mainActivity.traceUrl, with
		// StringUtil.getEncryptParams() appended.
		mainActivity.traceUrl("http://tracker.example/android/gameUpdate/card_record.htm?" + StringUtil.getEncryptParams());
		selected = new ArrayList<Point>();
		path = new ArrayList<Point>();
	}

	/**
	 * 添加背景、泡泡和格子背景
	 */
	private void addBg(Scene scene) {
		// Two full-screen backgrounds: bgS shows first, and bgS1 waits hidden for showGirl's flip.
		bgS = new Sprite(0, 0, bgRegion, vbm);
		layer.attachChild(bgS);
		bgS1 = new Sprite(0, 0, bg1Region, vbm);
		layer.attachChild(bgS1);
		bgS1.setVisible(false);
		bgS1.setIgnoreUpdate(true);
		// Three bubble emitters tagged 161-163; resetBubblePosition finds them by these tags after
		// a flip.
		layer.attachChild(mainActivity.addBubble(30, 420, 0, 1, 3, 14, 161));
		layer.attachChild(mainActivity.addBubble(258, 725, 0, 2, 4, 20, 162));
		layer.attachChild(mainActivity.addBubble(420, 563, 0, 1, 3, 17, 163));
		
		// The SpriteBatch holds countX * countY = 126 draws. The first and last columns (j == 0
		// and j == countY - 1) are drawn at half width, and the first is shifted right by half a
		// cell, so both halves touch the full cells next to them.
		SpriteBatch spBatch = new SpriteBatch(bgTexture, countX * countY, mainActivity
				.getVertexBufferObjectManager());
		for (int i = 0; i < countX; i++) {
			for (int j = 0; j < countY; j++) {
				if (j == 0 || j == countY - 1) {
					if (j == 0) {
						spBatch.draw(bg1, j * itemWH + itemWH / 2,
								i*itemWH, itemWH / 2, itemWH, 0, 1, 1, 1, 1);
					} else {
						spBatch.draw(bg1, j * itemWH, i*itemWH, itemWH / 2, itemWH,
								0, 1, 1, 1, 1);
					}
				} else {
					spBatch.draw(bg1, j * itemWH, i*itemWH, itemWH, itemWH,
							0, 1, 1, 1, 1);
				}
			}
		}
		// submit sends the drawn quads once; the batch stays static after that.
		spBatch.submit();
		spBatch.setPosition(bgStartX, bgStartY);
		layer.attachChild(spBatch);
		
	}

	/**
	 * Fills the interior in row-major order with each flag value twice in a row, cycling 1..15:
	 * 1,1,2,2,...,15,15,1,1,... Values therefore come in adjacent pairs, and change() then
	 * scatters them.
	 */
	private void initMap() {
		int x = 1, y = 0;
		for (int i = 1; i < Const.ROWS - 1; i++) {
			for (int j = 1; j < Const.COLUMNS - 1; j++) {
				items[i][j].flag = x;
				items[i][j].isClearing = false;
				if (y == 1) {
					y = 0;
					if (x == 15) {
						x = 1;
					} else {
						x = x + 1;
					}
				} else
					y = 1;
			}
		}
		change();
	}

	/**
	 * Shuffles by swapping each interior cell's Item, sprite included, with a random interior
	 * cell; empty cells and blocks are included. The whole shuffle repeats while die reports no
	 * linkable pair. Callers must move the sprites afterwards with initItemSprite.
	 */
	private void change() {
		Random rand = new Random();
		for (int x = 1; x < Const.ROWS - 1; x++) {
			for (int y = 1; y < Const.COLUMNS - 1; y++) {
				// nextInt(ROWS - 2) + 1 stays inside 1..ROWS-2, so the empty border ring is never
				// moved.
				int xtmp = rand.nextInt(Const.ROWS - 2) + 1;
				int ytmp = rand.nextInt(Const.COLUMNS - 2) + 1;
				Item tmp = items[x][y];
				items[x][y] = items[xtmp][ytmp];
				items[xtmp][ytmp] = tmp;
			}
		}
		if (die(false)) {
			change();
		}
	}

	/**
	 * Creates a sprite only where a non-empty cell has none, and moves every non-empty cell's
	 * sprite onto its cell. After change(), the same sprites are just moved to their new cells.
	 */
	private void initItemSprite(Scene scene) {
		for (int i = 1; i < Const.ROWS - 1; i++) {
			for (int j = 1; j < Const.COLUMNS - 1; j++) {
				if (items[i][j].flag > 0) {
					if (items[i][j].iconSprite == null) {
						items[i][j].iconSprite = new Sprite(0, 0,
								iconsRegion[items[i][j].flag - 1],
								mainActivity.getVertexBufferObjectManager());
						items[i][j].iconSprite.setVisible(false);
						layer.attachChild(items[i][j].iconSprite);
						// Tiles share top's z-index. Result panels use top's z-index + 1 and
						// sortChildren, so they draw above the tiles.
						if (top != null)
							items[i][j].iconSprite.setZIndex(top.getZIndex());
					}
					items[i][j].setIconPosition(Utils.indexToScreen(i, j));
				}
			}
		}
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) 
	{
		// Touches are handled in two phases. On touch down, touchFlag records which control was
		// pressed and the control shows its pressed tile. On touch up, the action runs only if the
		// finger is still inside that control; touchFlag is then reset to 0. Codes: 1-7 HUD
		// buttons, 8-13 lose/save panel, 14-18 props panel, 20-26 charge page, 30-33 menu, 40-45
		// menu save page, 100 a board tile.
		touchX = pSceneTouchEvent.getX();
		touchY = pSceneTouchEvent.getY();
		if (pSceneTouchEvent.isActionDown()) 
		{
			// Any overlay, a falling board (!isCanUseProps) or a decided round blocks board taps.
			// The props branch is tested before the menu branch because the charge page can be
			// opened from the menu with isPropsPaused set.
			if(isGamePaused || isPropsPaused || isMenuPaused
					|| !isCanUseProps || winOrLose != 0){
				if(isPropsPaused){
					// The charge page's buy buttons also need mainActivity.isEnd() to be true
					// before a press registers; the exit button does not.
					if(isChargePaused){
						if(chargeBuyButton1 != null && chargeBuyButton1.isVisible()
								&& chargeBuyButton1.contains(touchX, touchY) && mainActivity.isEnd()){
							touchFlag = 20;
							((TiledSprite) chargeBuyButton1).setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(chargeBuyButton2 != null && chargeBuyButton2.isVisible()
								&& chargeBuyButton2.contains(touchX, touchY) && mainActivity.isEnd()){
							touchFlag = 21;
							((TiledSprite) chargeBuyButton2).setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(chargeBuyButton3 != null && chargeBuyButton3.isVisible()
								&& chargeBuyButton3.contains(touchX, touchY) && mainActivity.isEnd()){
							touchFlag = 22;
							((TiledSprite) chargeBuyButton3).setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(chargeBuyButton4 != null && chargeBuyButton4.isVisible()
								&& chargeBuyButton4.contains(touchX, touchY) && mainActivity.isEnd()){
							touchFlag = 23;
							((TiledSprite) chargeBuyButton4).setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(chargeBuyButton5 != null && chargeBuyButton5.isVisible()
								&& chargeBuyButton5.contains(touchX, touchY) && mainActivity.isEnd()){
							touchFlag = 24;
							((TiledSprite) chargeBuyButton5).setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(chargeBuyButton6 != null && chargeBuyButton6.isVisible()
								&& chargeBuyButton6.contains(touchX, touchY) && mainActivity.isEnd()){
							touchFlag = 25;
							((TiledSprite) chargeBuyButton6).setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(chargeExitButton != null && chargeExitButton.isVisible()
								&& chargeExitButton.contains(touchX, touchY)){
							touchFlag = 26;
							((TiledSprite) chargeExitButton).setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}
					}else{
						if(chargeButton != null && chargeButton.isVisible() && chargeButton.contains(touchX, touchY)){
							touchFlag = 14;
							chargeButton.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar4 != null && saveBar4.isVisible() && saveBar4.contains(touchX, touchY)){
							touchFlag = 15;
							saveBar4.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar5 != null && saveBar5.isVisible() && saveBar5.contains(touchX, touchY)){
							touchFlag = 16;
							saveBar5.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar6 != null && saveBar6.isVisible() && saveBar6.contains(touchX, touchY)){
							touchFlag = 17;
							saveBar6.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(buyExit != null && buyExit.isVisible() && buyExit.contains(touchX, touchY)){
							touchFlag = 18;
							buyExit.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}
					}
				}else if(isMenuPaused){
					if(isMenuSavePaused){
						if(menuYesButton != null && menuYesButton.isVisible() && menuYesButton.contains(touchX, touchY)){
							touchFlag = 40;
							menuYesButton.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(menuNoButton != null && menuNoButton.isVisible() && menuNoButton.contains(touchX, touchY)){
							touchFlag = 41;
							menuNoButton.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar1 != null && saveBar1.isVisible() && saveBar1.contains(touchX, touchY)){
							touchFlag = 42;
							saveBar1.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar2 != null && saveBar2.isVisible() && saveBar2.contains(touchX, touchY)){
							touchFlag = 43;
							saveBar2.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar3 != null && saveBar3.isVisible() && saveBar3.contains(touchX, touchY)){
							touchFlag = 44;
							saveBar3.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(frameExit != null && frameExit.isVisible() && frameExit.contains(touchX, touchY)){
							touchFlag = 45;
							frameExit.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}
					}else{
						if(menuContinueButton != null && menuContinueButton.contains(touchX, touchY)){
							touchFlag = 30;
							menuContinueButton.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(menuSaveButton != null && menuSaveButton.contains(touchX, touchY)){
							touchFlag = 31;
							menuSaveButton.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(menuLoadButton != null && menuLoadButton.contains(touchX, touchY)){
							touchFlag = 32;
							menuLoadButton.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(menuExitButton != null && menuExitButton.contains(touchX, touchY)){
							touchFlag = 33;
							menuExitButton.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}
					}
				}else if(winOrLose != 0){
					// Only the lose panel (winOrLose == 2) has buttons; the win panel reacts to
					// any tap on release.
					if (winOrLose == 2) {
						if(yesSprite != null && yesSprite.isVisible() && yesSprite.contains(touchX, touchY)){
							touchFlag = 8;
							yesSprite.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(noSprite != null && noSprite.isVisible() && noSprite.contains(touchX, touchY)){
							touchFlag = 9;
							noSprite.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar1 != null && saveBar1.isVisible() && saveBar1.contains(touchX, touchY)){
							touchFlag = 10;
							saveBar1.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar2 != null && saveBar2.isVisible() && saveBar2.contains(touchX, touchY)){
							touchFlag = 11;
							saveBar2.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(saveBar3 != null && saveBar3.isVisible() && saveBar3.contains(touchX, touchY)){
							touchFlag = 12;
							saveBar3.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}else if(frameExit != null && frameExit.isVisible() && frameExit.contains(touchX, touchY)){
							touchFlag = 13;
							frameExit.setCurrentTileIndex(1);
							mainActivity.playClickSound();
						}
					}
				}
			}else{
				// With no overlay up, the HUD buttons are tested in order, then the board.
				if(soundButton.contains(touchX, touchY)){
					touchFlag = 1;
					mainActivity.playClickSound();
				}else if(pauseButton.contains(touchX, touchY)){
					touchFlag = 2;
					pauseButton.setCurrentTileIndex(1);
					mainActivity.playClickSound();
				}else if (menuButton.contains(touchX, touchY)) {
					touchFlag = 3;
					menuButton.setCurrentTileIndex(1);
					mainActivity.playClickSound();
				}else if(shopButton.contains(touchX, touchY)){
					touchFlag = 4;
					shopButton.setCurrentTileIndex(1);
					mainActivity.playClickSound();
				}else if(dirButton.contains(touchX, touchY)){
					touchFlag = 5;
					dirButton.setCurrentTileIndex(1);
					mainActivity.playClickSound();
				}else if(refreshButton.contains(touchX, touchY)){
					touchFlag = 6;
					refreshButton.setCurrentTileIndex(1);
					mainActivity.playClickSound();
				}else if(bombButton.contains(touchX, touchY)){
					touchFlag = 7;
					bombButton.setCurrentTileIndex(1);
					mainActivity.playClickSound();
				}else{
					// Flag 15 cells are blocks that only a bomb removes. Cells already exploding
					// and empty cells are ignored too.
					prePoint = Utils.screenToIndex((int)touchX, (int)touchY);
					// 正在消除的砖块、空位和值为15的砖块不可选
					if(!items[prePoint.x][prePoint.y].isClearing
							&& items[prePoint.x][prePoint.y].flag > 0 && items[prePoint.x][prePoint.y].flag != 15){
						touchFlag = 100;
						mainActivity.playChooseSound();
					}
				}
			}
		} else if (!pSceneTouchEvent.isActionMove() && pSceneTouchEvent.isActionUp()) {
			if(isGamePaused || isPropsPaused || isMenuPaused
					|| winOrLose != 0){
				// On the pause screen any release resumes the game.
				if(isGamePaused){
					resumeGame();
					mainActivity.playBgMusic();
				}else if(isPropsPaused){
					if(touchFlag == 14){
						chargeButton.setCurrentTileIndex(0);
						if(chargeButton.contains(touchX, touchY)){
							showChargeDialog(propsScene);
						}
					}else if(touchFlag == 15){
						saveBar4.setCurrentTileIndex(0);
						if(saveBar4.contains(touchX, touchY)){
							showBuyDialog(1);
						}
					}else if(touchFlag == 16){
						saveBar5.setCurrentTileIndex(0);
						if(saveBar5.contains(touchX, touchY)){
							showBuyDialog(2);
						}
					}else if(touchFlag == 17){
						saveBar6.setCurrentTileIndex(0);
						if(saveBar6.contains(touchX, touchY)){
							showBuyDialog(3);
						}
					}else if(touchFlag == 18){
						buyExit.setCurrentTileIndex(0);
						if(buyExit.contains(touchX, touchY)){
							buyFrameExit();
						}
					}else if(touchFlag == 20){
						((TiledSprite) chargeBuyButton1).setCurrentTileIndex(0);
						if(chargeBuyButton1.contains(touchX, touchY)){
							mainActivity.startTime();
							// Options 1..6 map to waresid 1..6 and to prices 10..60 in steps of
							// 10.
							clickBuyMoney(1, 10);
						}
					}else if(touchFlag == 21){
						((TiledSprite) chargeBuyButton2).setCurrentTileIndex(0);
						if(chargeBuyButton2.contains(touchX, touchY)){
							mainActivity.startTime();
							clickBuyMoney(2, 20);
						}
					}else if(touchFlag == 22){
						((TiledSprite) chargeBuyButton3).setCurrentTileIndex(0);
						if(chargeBuyButton3.contains(touchX, touchY)){
							mainActivity.startTime();
							clickBuyMoney(3, 30);
						}
					}else if(touchFlag == 23){
						((TiledSprite) chargeBuyButton4).setCurrentTileIndex(0);
						if(chargeBuyButton4.contains(touchX, touchY)){
							mainActivity.startTime();
							clickBuyMoney(4, 40);
						}
					}else if(touchFlag == 24){
						((TiledSprite) chargeBuyButton5).setCurrentTileIndex(0);
						if(chargeBuyButton5.contains(touchX, touchY)){
							mainActivity.startTime();
							clickBuyMoney(5, 50);
						}
					}else if(touchFlag == 25){
						((TiledSprite) chargeBuyButton6).setCurrentTileIndex(0);
						if(chargeBuyButton6.contains(touchX, touchY)){
							mainActivity.startTime();
							clickBuyMoney(6, 60);
						}
					}else if(touchFlag == 26){
						((TiledSprite) chargeExitButton).setCurrentTileIndex(0);
						if(chargeExitButton.contains(touchX, touchY)){
							chargeDialogExit();
						}
					}
				}else if(isMenuPaused){
					if(isMenuSavePaused){
						if(touchFlag == 40){
							menuYesButton.setCurrentTileIndex(0);
							if(menuYesButton.contains(touchX, touchY)){
								yesRecoverData(menuSaveRecoverHintFrame, saveFrame);
							}
						}else if(touchFlag == 41){
							menuNoButton.setCurrentTileIndex(0);
							if(menuNoButton.contains(touchX, touchY)){
								noRecoverData(menuSaveRecoverHintFrame, saveFrame);
							}
						}else if(touchFlag == 42){
							saveBar1.setCurrentTileIndex(0);
							if(saveBar1.contains(touchX, touchY)){
								clickWhichBar = 1;
								// The same slot bars serve save and load; isLoadData was set by
								// the menu button that opened the page.
								if(isLoadData){
									clickLoadDataButton();
								}else{
									clickSaveData(saveBar1,true);
								}
							}
						}else if(touchFlag == 43){
							saveBar2.setCurrentTileIndex(0);
							if(saveBar2.contains(touchX, touchY)){
								clickWhichBar = 2;
								if(isLoadData){
									clickLoadDataButton();
								}else{
									clickSaveData(saveBar2,true);
								}
							}
						}else if(touchFlag == 44){
							saveBar3.setCurrentTileIndex(0);
							if(saveBar3.contains(touchX, touchY)){
								clickWhichBar = 3;
								if(isLoadData){
									clickLoadDataButton();
								}else{
									clickSaveData(saveBar3,true);
								}
							}
						}else if(touchFlag == 45){
							frameExit.setCurrentTileIndex(0);
							if(frameExit.contains(touchX, touchY)){
								menuSaveFrameExit();
							}
						}
					}else{
						if(touchFlag == 30){
							menuContinueButton.setCurrentTileIndex(0);
							if(menuContinueButton.contains(touchX, touchY)){
								menuResumeGame();
							}
						}else if(touchFlag == 31){
							menuSaveButton.setCurrentTileIndex(0);
							if(menuSaveButton.contains(touchX, touchY)){
								isLoadData = false;
								menuSavePage(isLoadData);
							}
						}else if(touchFlag == 32){
							menuLoadButton.setCurrentTileIndex(0);
							if(menuLoadButton.contains(touchX, touchY)){
								isLoadData = true;
								menuSavePage(isLoadData);
							}
						}else if(touchFlag == 33){
							menuExitButton.setCurrentTileIndex(0);
							if(menuExitButton.contains(touchX, touchY)){
								changeScene(1);
							}
						}
					}
				}else if(winOrLose != 0){
					// Win panel: once it has slid in, a tap starts the flip to the next big level
					// early and cancels the 5 s timer, so showGirl runs only once.
					if(winOrLose == 1){
						if(isWinOrLoseCanClick){
							if(!isGirlShowing){
								if(showGirlTimer != null){
									scene.unregisterUpdateHandler(showGirlTimer);
									showGirlTimer = null;
								}
								showGirl();
							}
						}
					}else if(winOrLose == 2){
						// The first tap after the lose panel settles replaces it with the revive
						// question (isMeinvMode) or the upload question. Both methods clear
						// isWinOrLoseCanClick, so this runs only once.
						if(isWinOrLoseCanClick){
							if(Const.isMeinvMode){
								reviveHintFrame();
							}else{
								upLoadScoreHintFrame();
							}
						}
						if(touchFlag == 8){
							yesSprite.setCurrentTileIndex(0);
							if(yesSprite.contains(touchX, touchY)){
								// whichPage says which question the panel is asking: 1 revive, 2
								// save before leaving, 3 overwrite a slot, 4 upload the score.
								if(whichPage == 1){
									clickReliveYesButton();
								}else if(whichPage == 2){
									savePageFrame();
								}else if(whichPage == 3){
									yesRecoverData(frameBg2Sprite,saveFrame);
								}else if(whichPage == 4){
									// The upload starts only when CheckUtil.checkNet returns true.
									if(CheckUtil.checkNet(mainActivity, mainActivity.uiHandler, true)){
										upLoadingScore();
									}
								}
							}
						}else if(touchFlag == 9){
							noSprite.setCurrentTileIndex(0);
							if(noSprite.contains(touchX, touchY)){
								// Refusing to revive leads to the save offer; refusing to save or
								// to upload leaves for the next scene.
								if(whichPage == 1){
									saveHintFrame();
								}else if(whichPage == 2){
									changeScene(1);
								}else if(whichPage == 3){
									noRecoverData(frameBg2Sprite,saveFrame);
								}else if(whichPage == 4){
									changeScene(1);
								}
							}
						}else if(touchFlag == 10){
								saveBar1.setCurrentTileIndex(0);
								if(saveBar1.contains(touchX, touchY)){
									clickWhichBar = 1;
									clickSaveData(saveBar1,false);
								}
						}else if(touchFlag == 11){
								saveBar2.setCurrentTileIndex(0);
								if(saveBar2.contains(touchX, touchY)){
									clickWhichBar = 2;
									clickSaveData(saveBar2,false);
								}
						}else if(touchFlag == 12){
							saveBar3.setCurrentTileIndex(0);
							if(saveBar3.contains(touchX, touchY)){
								clickWhichBar = 3;
								clickSaveData(saveBar3,false);
							}
						}else if(touchFlag == 13){
							frameExit.setCurrentTileIndex(0);
							if(frameExit.contains(touchX, touchY)){
									// Tag 1 means leave the scene (save page, or after a
									// successful upload). upLoadResult sets tag -1 after a failed
									// upload, and that tag means retry.
									if(frameExit.getTag() == 1){
										changeScene(1);
									}else{
										reuploadScore();
									}
							}
						}
					}
				}
			}else{
				if(touchFlag == 1){
					if(soundButton.contains(touchX, touchY)){
						// The icon's tile index and Const.isSoundOn are flipped together. Music
						// pauses when sound turns off and restarts when it turns on.
						if(soundButton.getCurrentTileIndex() == 0){
							soundButton.setCurrentTileIndex(1);
						}else{
							soundButton.setCurrentTileIndex(0);
						}
						if(Const.isSoundOn){
							mainActivity.pauseBgMusic();
							Const.isSoundOn = false;
						}else{
							Const.isSoundOn = true;
							mainActivity.playBgMusic();
						}
					}
				}else if(touchFlag == 2){
						pauseButton.setCurrentTileIndex(0);
						if(pauseButton.contains(touchX, touchY)){
							// Pausing also silences the low-time warning. resumeGame does not
							// restart it, but the next countdown tick at 10 s or less does.
							pauseItemsScaleOut();
							mainActivity.pauseBgMusic();
							pauseWarnTimeSound();
						}
				}else if(touchFlag == 3){
						menuButton.setCurrentTileIndex(0);
						if(menuButton.contains(touchX, touchY)){
							menuItemsScaleOut();
						}
				}else if(touchFlag == 4){
						shopButton.setCurrentTileIndex(0);
						if(shopButton.contains(touchX, touchY)){
							clickBuyProps();
						}
				}else if(touchFlag == 5){
						dirButton.setCurrentTileIndex(0);
						if(dirButton.contains(touchX, touchY)){
							clickDirButton();
						}
				}else if(touchFlag == 6){
						refreshButton.setCurrentTileIndex(0);
						if(refreshButton.contains(touchX, touchY)){
							clickRefreshButton();
						}
				}else if(touchFlag == 7){
						bombButton.setCurrentTileIndex(0);
						if(bombButton.contains(touchX, touchY)){
							clickBombButton();
						}
				}else if(touchFlag == 100){
					// The release must land on the sprite of the same tile that was pressed.
					if(items[prePoint.x][prePoint.y].iconSprite != null){
						if(items[prePoint.x][prePoint.y].iconSprite.contains(touchX, touchY)){
							// If one tile is already chosen, a linkable second tile clears both,
							// and an unlinkable different tile replaces the first choice. Tapping
							// the chosen tile again keeps it selected, because link returns false
							// for equal points.
							if (selected.size() == 1) {
								// 连完了,则进行消除值
								if (link(selected.get(0), prePoint, false)) {
									selected.add(prePoint);
									clearItems();
								}else{
									if (!selected.get(0).equals(prePoint)) {
										// 否则去掉上一个
										stopSelectedScaleAction(items[selected.get(0).x][selected.get(0).y].iconSprite);
										selected.clear();
										// 改为选中当前砖块
										selected.add(prePoint);
										startSelectedScaleAction(items[prePoint.x][prePoint.y].iconSprite);
									}
								}
							}else{
								// 选中当前砖块
								selected.add(prePoint);
								startSelectedScaleAction(items[prePoint.x][prePoint.y].iconSprite);
							}
						}
					}
				}
			}
			// Reset after every release so a later release can't act on an old press.
			touchFlag = 0;
		}
		// Every event is reported as consumed.
		return true;
	}

	/**
	 * Scratch lists reused by link for the empty cells reachable from each endpoint.
	 */
	ArrayList<Point> p1Expand = new ArrayList<Point>();

	ArrayList<Point> p2Expand = new ArrayList<Point>();

	/**
	 * Defers mainActivity.startPay by 0.1 s with a DelayModifier. When an overlay is up, the
	 * modifier goes on that child scene, because a modal child stops the parent scene's updates
	 * and a modifier on the parent would not run.
	 */
	private void clickBuyMoney(final int waresid, final int price) {
		if(scene != null && scene.hasChildScene()){
			scene.getChildScene().registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
				@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) { }
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					GameUI.this.mainActivity.startPay(waresid, price);
				}
			}));
		}else{
			mainActivity.getEngine().getScene().registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
				@Override public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) { }
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					GameUI.this.mainActivity.startPay(waresid, price);
				}
			}));
		}
	}

	/**
	 * Pulses the chosen tile between scale 1.0 and 0.825, 0.3 s each way, looping forever (-1)
	 * until stopSelectedScaleAction.
	 */
	private void startSelectedScaleAction(Sprite selectedSprite) {
		selectedSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.3f, 1.0f, 0.825f), 
																					 new ScaleModifier(0.3f, 0.825f, 1.0f)), -1));
	}

	/**
	 * Null-safe, since the chosen cell may have lost its sprite. Scale is reset to 1 because
	 * clearing the modifier can stop it mid-pulse.
	 */
	private void stopSelectedScaleAction(Sprite selectedSprite) {
		if(selectedSprite != null) {
			selectedSprite.clearEntityModifiers();
			selectedSprite.setScale(1.0f);
		}
	}

	/**
	 * Ticks once a second while the round is undecided, counting curTime down to 0. From 10 s left
	 * the looping warning sound starts; above 10 s, or at 0, it is paused. The guard flag keeps
	 * repeated calls from doing anything more.
	 */
	private TimerHandler createTimer(){
		timer = new TimerHandler(1.0f, true, new ITimerCallback() {
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				if (winOrLose == 0) {
					if(curTime > 0){
						curTime--;
						if(curTime <= 10)//10秒时
							playWarnTime();
						else
							pauseWarnTimeSound();
					}else
						pauseWarnTimeSound();
						
				}
			}
		});
		return timer;
	}

	/**
	 * Pauses the warning only if this class started it.
	 */
	private void pauseWarnTimeSound(){
		if(isWarnTimePlaying){
			isWarnTimePlaying = false;
			mainActivity.pauseWarnTimeSound();
		}
	}

	/**
	 * Starts the looping warning once; later ticks at 10 s or less do nothing more.
	 */
	private void playWarnTime(){
		if(!isWarnTimePlaying){
			isWarnTimePlaying = true; 
			mainActivity.warnTimeSound.setLooping(true);
			mainActivity.playWarnTimeSound();
		}
	}

	/**
	 * 能否连接p1 p2
	 * @param p1 p2 连接位置
	 * @param isClearHelp 是否将两点标记为正在消除
	 */
	public boolean link(Point p1, Point p2, boolean isClearHelp){
		// Equal points never link, so tapping one tile twice keeps it selected.
		if(p1.equals(p2)) return false;//两次点到同一个地方
		// On every other call path starts empty. It is left empty on false, and on true it holds
		// the route that drawSD reads.
		path.clear();
		// Only tiles with equal flags can link.
		if(items[p1.x][p1.y].flag != items[p2.x][p2.y].flag){
			return false;
		}
		// 1.直连
		if(linkDirect(p1, p2)){
			path.add(p1);
			path.add(p2);
			if(isClearHelp){
				items[p1.x][p1.y].isClearing = true;
				items[p2.x][p2.y].isClearing = true;
			}
			return true;
		}
		// The one-turn corners are (p1.x, p2.y) and (p2.x, p1.y). A corner must be empty because
		// linkDirect checks only the cells strictly between its ends. Example: p1 = (2,3), p2 =
		// (5,7); corner (2,7) needs cells (2,4) to (2,7) empty and cells (3,7) and (4,7) empty.
		Point px = new Point(p1.x, p2.y);
		// 2.拐一  当前项的x或者y，拐到点项的y或者x
		if(items[p1.x][p2.y].flag == 0){
			if(linkDirect(p1, px) && linkDirect(px, p2)){
				path.add(p1);
				path.add(px);
				path.add(p2);
				if(isClearHelp){
					items[p1.x][p1.y].isClearing = true;
					items[p2.x][p2.y].isClearing = true;
				}
				return true;
			}
		}
		Point py = new Point(p2.x, p1.y);
		if(items[p2.x][p1.y].flag == 0){
			if(linkDirect(p1, py) && linkDirect(py, p2)){
				path.add(p1);
				path.add(py);
				path.add(p2);
				if(isClearHelp){
					items[p1.x][p1.y].isClearing = true;
					items[p2.x][p2.y].isClearing = true;
				}
				return true;
			}
		}
		// 3.拐两下 
		// 3.1 沿着X方向拐两下，x相同
		expandX(p1, p1Expand);
		expandX(p2, p2Expand);
		// Two turns, first varying x: expandX has listed the empty cells each endpoint reaches by
		// changing x only, in both directions, out to the border ring. A pair with equal x whose
		// straight segment along y is clear gives the route p1, a, b, p2.
		for(int i = 0; i < p1Expand.size(); i++){
			for(int j = 0; j < p2Expand.size(); j++){
				if(p1Expand.get(i).x == p2Expand.get(j).x){
					if(linkDirect(p1Expand.get(i), p2Expand.get(j))){
						path.add(p1);
						path.add(p1Expand.get(i));
						path.add(p2Expand.get(j));
						path.add(p2);
						if(isClearHelp){
							items[p1.x][p1.y].isClearing = true;
							items[p2.x][p2.y].isClearing = true;
						}
						return true;
					}
				}
			}
		}
		// 3.2 沿着Y方向拐两下，y相同
		expandY(p1, p1Expand);
		expandY(p2, p2Expand);
		// Same search with the axes swapped: cells reached by changing y, paired on equal y and
		// joined along x. If this finds nothing either, no route with at most two turns exists.
		for(Point exp1 : p1Expand){
			for(Point exp2 : p2Expand){
				if((exp1.y == exp2.y) && linkDirect(exp1, exp2)){
					path.add(p1);
					path.add(exp1);
					path.add(exp2);
					path.add(p2);
					if(isClearHelp){
						items[p1.x][p1.y].isClearing = true;
						items[p2.x][p2.y].isClearing = true;
					}
					return true;
				}
			}
		}
		return false;	
	}

	/**
	 * True when both points share x or y and every cell strictly between them is empty. The
	 * endpoints themselves are not checked, and neighbours (no cell between) always link. Points
	 * that share neither coordinate give false.
	 */
	public boolean linkDirect(Point p1, Point p2){
		if(p1.x == p2.x){
			int minY = Math.min(p1.y, p2.y);
			int maxY = Math.max(p1.y, p2.y);
			boolean canLink = true;
			for(int i = minY + 1; i < maxY; i++){
				if(items[p1.x][i].flag != 0){
					canLink = false;
					break;
				}
			}
			if(canLink){
				return true;
			}
		}
		if(p1.y == p2.y){
			int minX = Math.min(p1.x, p2.x);
			int maxX = Math.max(p1.x, p2.x);
			boolean canLink = true;
			for(int i = minX + 1; i < maxX; i++){
				if(items[i][p1.y].flag != 0){
					canLink = false;
					break;
				}
			}
			if(canLink){
				return true;
			}
		}
		return false;
	}

	/**
	 * 沿着x向扩散
	 * @param p
	 * @param expand
	 */
	public void expandX(Point p, ArrayList<Point> expand){
		// Walks away from p along x in each direction, collecting empty cells and stopping at the
		// first occupied one. Indices 0 and ROWS-1 are the empty border, so a walk can end on it.
		// Cells with larger x come first in the list.
		int i;
		expand.clear();
		for(i = p.x + 1; i < Const.ROWS; i++){
			if(items[i][p.y].flag == 0){
				expand.add(new Point(i, p.y));
			} else{
				break;
			}
		}
		for(i = p.x - 1; i >= 0; i--){
			if(items[i][p.y].flag == 0){
				expand.add(new Point(i, p.y));
			} else{
				break;
			}
		}
	}

	/**
	 * 沿着y向扩散
	 * @param p
	 * @param expand
	 */
	public void expandY(Point p, ArrayList<Point> expand){
		// The same walk along y, bounded by 0 and COLUMNS - 1.
		int i;
		expand.clear();
		for(i = p.y + 1; i < Const.COLUMNS; i++){
			if(items[p.x][i].flag == 0){
				expand.add(new Point(p.x, i));
			} else{
				break;
			}
		}
		for(i = p.y - 1; i >= 0; i--){
			if(items[p.x][i].flag == 0){
				expand.add(new Point(p.x, i));
			} else{
				break;
			}
		}
	}

	/**
	 * Plays one lightning piece at a screen point, once, at 100 ms per frame, then removes and
	 * disposes of it on the update thread. isRotate turns it 90 degrees for segments that run
	 * along x.
	 */
	private void addLine(Point p, TiledTextureRegion region, boolean isRotate) {
		final AnimatedSprite line = new AnimatedSprite(p.x, p.y, region, mainActivity.getVertexBufferObjectManager());
		if(isRotate) {
			line.setRotation(90);
		}
		layer.attachChild(line);
		line.animate(100, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
			}
			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,int pRemainingLoopCount, int pInitialLoopCount) {
				System.out.println("onAnimationLoopFinished time = " + System.currentTimeMillis());
			}
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
			}
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				detachSprite(pAnimatedSprite);
			}
			
		});
	}

	/**
	 * Draws the corner piece at p2, between legs p1-p2 and p2-p3. The ends are first ordered so
	 * that p1.y <= p3.y, leaving two cases for each orientation of the first leg. If p1-p2 shares
	 * x, sd_zj[3] or sd_zj[1] is chosen by whether p3 has a smaller x than p2. Otherwise sd_zj[2]
	 * or sd_zj[0] is chosen by whether p1 has a smaller x than p2.
	 */
	private void addZJ(Point p1, Point p2, Point p3) {
		if(p1.y > p3.y){//使p1的y不大于p3的y
			Point tmp = p1;
			p1 = p3;
			p3 = tmp;
		}
		
		Point p = Utils.indexToScreen(p2.x, p2.y);
		final AnimatedSprite line;
		if(p1.x == p2.x) {//纵向
			if(p2.x > p3.x){
				line = new AnimatedSprite(p.x, p.y, sd_zj[3], mainActivity.getVertexBufferObjectManager());
			}else{
				line = new AnimatedSprite(p.x, p.y, sd_zj[1], mainActivity.getVertexBufferObjectManager());
			}			
		} else {//横向
			if(p2.x > p1.x){
				line = new AnimatedSprite(p.x, p.y, sd_zj[2], mainActivity.getVertexBufferObjectManager());
			}else{
				line = new AnimatedSprite(p.x, p.y, sd_zj[0], mainActivity.getVertexBufferObjectManager());
			}		
		}	
		layer.attachChild(line);
		line.animate(100, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
			}
			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,int pRemainingLoopCount, int pInitialLoopCount) {
			}
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
			}
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
				detachSprite(pAnimatedSprite);
			}		
		});
	}

	/**
	 * 创建连接线
	 */
	private void drawSD(){
		// 直连
		if(path.size() == 2){
			// Draws the route that link left in path. On each straight leg, sd_h[0] sits on the
			// end with the smaller index, sd_h[2] on the larger, and sd_h[1] on each cell between.
			// A leg that ends at a corner skips that end cap, and addZJ draws the corner instead.
			Point p1 = path.get(0);
			Point p2 = path.get(1);
			// Example: a straight route between (3,2) and (3,5) puts caps at y 2 and 5 and middle
			// pieces at y 3 and 4, unrotated because x is shared.
			if(p1.x == p2.x) { // y正方向
				if(p1.y < p2.y) {
					addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[0], false);
					addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[2], false);
					for(int i = p1.y + 1; i < p2.y; i++) {
						addLine(Utils.indexToScreen(p1.x, i), sd_h[1], false);
					}
				} else {
					addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[0], false);
					addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[2], false);
					for(int i = p2.y + 1; i < p1.y; i++) {
						addLine(Utils.indexToScreen(p2.x, i), sd_h[1], false);
					}
				}
			} else { // x正方向
				if(p1.x < p2.x) {
					addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[0], true);
					addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[2], true);
					for(int i = p1.x + 1; i < p2.x; i++) {
						addLine(Utils.indexToScreen(i, p1.y), sd_h[1], true);
					}
				} else {
					addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[0], true);
					addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[2], true);
					for(int i = p2.x + 1; i < p1.x; i++) {
						addLine(Utils.indexToScreen(i, p2.y), sd_h[1], true);
					}
				}
			}
		}
		// 拐一
		else if(path.size() == 3){
			// One turn: the first leg has its cap at path[0] and none at the corner, the second
			// leg has its cap at path[2], and the corner piece goes on path[1].
			Point p1 = path.get(0);
			Point p2 = path.get(1);
			addLineP2IsZJ(p1, p2);
			p1 = path.get(1);
			p2 = path.get(2);
			addLineP1IsZJ(p1, p2);
			addZJ(path.get(0), path.get(1), path.get(2));
			
		} 
		// 拐二
		else if(path.size() == 4){
			// Two turns: the end legs are drawn as above, the middle leg between the two corners
			// gets only middle pieces, and each corner gets its own piece.
			Point p1 = path.get(0);
			Point p2 = path.get(1);
			addLineP2IsZJ(p1, p2);
			p1 = path.get(2);
			p2 = path.get(3);
			addLineP1IsZJ(p1, p2);
			p1 = path.get(1);
			p2 = path.get(2);
			if(p1.x == p2.x) { // y正方向
				if(p1.y < p2.y) {
					for(int i = p1.y + 1; i < p2.y; i++) {
						addLine(Utils.indexToScreen(p1.x, i), sd_h[1], false);
					}
				} else {
					for(int i = p2.y + 1; i < p1.y; i++) {
						addLine(Utils.indexToScreen(p2.x, i), sd_h[1], false);
					}
				}
			} else { // x正方向
				if(p1.x < p2.x) {
					for(int i = p1.x + 1; i < p2.x; i++) {
						addLine(Utils.indexToScreen(i, p1.y), sd_h[1], true);
					}
				} else {
					for(int i = p2.x + 1; i < p1.x; i++) {
						addLine(Utils.indexToScreen(i, p2.y), sd_h[1], true);
					}
				}
			}
			addZJ(path.get(0), path.get(1), path.get(2));
			addZJ(path.get(1), path.get(2), path.get(3));
		}
		// path is consumed here, so the next link call starts from an empty list.
		path.clear();
		mainActivity.playFlashSound();
	}

	/**
	 * Leg from a corner p1 to an end p2: a cap only at p2 (sd_h[2] when p2 has the larger index,
	 * sd_h[0] otherwise), plus middle pieces.
	 */
	private void addLineP1IsZJ(Point p1, Point p2) {
		if(p1.x == p2.x) { // y正方向
			if(p1.y < p2.y) {
				addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[2], false);
				for(int i = p1.y + 1; i < p2.y; i++) {
					addLine(Utils.indexToScreen(p1.x, i), sd_h[1], false);
				}
			} else {
				addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[0], false);
				for(int i = p2.y + 1; i < p1.y; i++) {
					addLine(Utils.indexToScreen(p2.x, i), sd_h[1], false);
				}
			}
		} else { // x正方向
			if(p1.x < p2.x) {
				addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[2], true);
				for(int i = p1.x + 1; i < p2.x; i++) {
					addLine(Utils.indexToScreen(i, p1.y), sd_h[1], true);
				}
			} else {
				addLine(Utils.indexToScreen(p2.x, p2.y), sd_h[0], true);
				for(int i = p2.x + 1; i < p1.x; i++) {
					addLine(Utils.indexToScreen(i, p2.y), sd_h[1], true);
				}
			}
		}
	}

	/**
	 * Leg from an end p1 to a corner p2: a cap only at p1 (sd_h[0] when p1 has the smaller index,
	 * sd_h[2] otherwise), plus middle pieces.
	 */
	private void addLineP2IsZJ(Point p1, Point p2) {
		if(p1.x == p2.x) { // y正方向
			if(p1.y < p2.y) {
				addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[0], false);
				for(int i = p1.y + 1; i < p2.y; i++) {
					addLine(Utils.indexToScreen(p1.x, i), sd_h[1], false);
				}
			} else {
				addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[2], false);
				for(int i = p2.y + 1; i < p1.y; i++) {
					addLine(Utils.indexToScreen(p2.x, i), sd_h[1], false);
				}
			}
		} else { // x正方向
			if(p1.x < p2.x) {
				addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[0], true);
				for(int i = p1.x + 1; i < p2.x; i++) {
					addLine(Utils.indexToScreen(i, p1.y), sd_h[1], true);
				}
			} else {
				addLine(Utils.indexToScreen(p1.x, p1.y), sd_h[2], true);
				for(int i = p2.x + 1; i < p1.x; i++) {
					addLine(Utils.indexToScreen(i, p2.y), sd_h[1], true);
				}
			}
		}
	}

	/**
	 * Requires selected to hold the two points of a found route and path to hold that route, and
	 * drawSD must run before the cells are cleared. Each tile is marked, stops pulsing and
	 * explodes; the score label floats up from the second tile, and toScore grows by ADD_SCORE.
	 */
	private void clearItems(){
		drawSD();
		for(int i = 0; i < selected.size(); i++){
			items[selected.get(i).x][selected.get(i).y].isClearing = true;
			stopSelectedScaleAction(items[selected.get(i).x][selected.get(i).y].iconSprite);
			itemExp_1(selected.get(i).x, selected.get(i).y);
		}
		Point pp = Utils.indexToScreen(selected.get(1).x, selected.get(1).y);
		add100Text(pp.x + 30, pp.y + 30);
		selected.clear();
		toScore = StringUtil.changeMoneyString(StringUtil.getMoneyInt(toScore) + StringUtil.getMoneyInt(Const.ADD_SCORE));
		// ADD_SCORE goes back to 100 after each pair; clickDirButton sets 150 just before its own
		// clear, and add100Text above has already shown that value.
		Const.ADD_SCORE = StringUtil.changeMoneyString(100);
		// isMeinvMode adds one second per pair, capped at 120, and restarts the bar from the new
		// value: 118 becomes 119, 119 becomes 120, and 120 stays 120.
		if(Const.isMeinvMode){
			if((curTime+1) < 120)
				curTime++;
			else
				curTime = 120;
			timeBarAddScaleModifier();
		}
	}

	/**
	 * Cell data is cleared at once, so board logic treats the cell as empty while the 6-frame, 720
	 * ms explosion plays over it. The checks below run when the explosion ends.
	 */
	private void itemExp_1(final int i, final int j){
		detachItems(i, j);
		Point pp = Utils.indexToScreen(i, j);
		final AnimatedSprite itemExp = new AnimatedSprite(pp.x + 30 - exp_1.getWidth() / 2.0f, pp.y, exp_1, mainActivity.getVertexBufferObjectManager());
		layer.attachChild(itemExp);
		
		itemExp.animate(120, false, new AnimatedSprite.IAnimationListener() {
			@Override
			public void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount) {
			}
			@Override
			public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount) {			
			}
			@Override
			public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex) {
			}
			@Override
			public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {			
				detachSprite(pAnimatedSprite);						
				// Both tiles of a pair reach this. On the last small level in isMeinvMode, the
				// first sets winOrLose to 1 and shows the win panel. The second then finds
				// isBigLevelWin false and isSmallLevelWin true, and nextSmallLevel does nothing
				// because curLevel already equals maxLevel.
				if(Const.isMeinvMode && isBigLevelWin()){//美女模式大关卡赢
					pauseWarnTimeSound();
					createWinFrame();
					mainActivity.playWinSound();
				}else if(isSmallLevelWin())//升关
					nextSmallLevel();
				else if (die(false)){
					change();
					for(int i = 0; i < selected.size(); i++){
						stopSelectedScaleAction(items[selected.get(i).x][selected.get(i).y].iconSprite);
					}
					initItemSprite(scene);
				}
			}});		
	}

	/**
	 * Detaches and disposes of a finished effect sprite on the update thread while holding the
	 * engine lock, so the scene graph changes between frames.
	 */
	private void detachSprite(final Sprite sprite) {
		mainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Engine.EngineLock engineLock = mainActivity.getEngine().getEngineLock();
				engineLock.lock();		
				sprite.clearEntityModifiers();		
				sprite.detachSelf();
				sprite.dispose();
				engineLock.unlock();
			}						
		});
	}

	/**
	 * Empties a cell and parks its sprite in detachSprite, hidden and not updated. The sprite
	 * stays attached until detachAllItems runs as the next board falls in.
	 */
	private void detachItems(int i, int j){
		items[i][j].flag = 0;
		items[i][j].props = 0;
		items[i][j].isClearing = false;
		if(items[i][j].iconSprite != null) {
			detachSprite[i][j] = items[i][j].iconSprite;
			items[i][j].iconSprite = null;
			detachSprite[i][j].clearEntityModifiers();
			detachSprite[i][j].setVisible(false);
			detachSprite[i][j].setIgnoreUpdate(true);
		}
	}

  //大关卡的最大小关卡数
  private int maxLevel;

  /**
   * 时间条动画
   */
  private void timeBarAddScaleModifier(){
    // Shrinks the bar, anchored at its left edge, from curTime / full time down to 0 over curTime
    // seconds. With a full time of 120 s and 60 s left, it starts at half width and reaches 0
    // after 60 s. Reaching 0 ends the round; calling this again replaces the running modifier.
    timeBarSprite.clearEntityModifiers();
    timeBarSprite.setScaleCenter(0, 0.5f);
    timeBarSprite.registerEntityModifier
    (new ScaleModifier(curTime, curTime*1.0f/(Const.isMeinvMode?120:360), 0, 1, 1,new IEntityModifierListener() {
      @Override
      public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
      }
      @Override
      public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
        // On time-out, the tiles shrink away and the lose panel for the current mode slides in.
        allItemsScaleOut();
        if(Const.isMeinvMode){
          pauseWarnTimeSound();
          createLoseFrame();
          mainActivity.playLoseSound();
        }else{//竞技模式
          pauseWarnTimeSound();
          createRaceLoseFrame();
          mainActivity.playLoseSound();
        }
      }
    }));
  }

  /**
   * 分数变化的文字移动，透明变化动画
   * @param x
   * @param y
   */
  private void add100Text(float x,float y){
    // The label is centred on (x, y), rises 100 pixels over 2 s while fading to alpha 0.4 in the
    // second half, and is then removed.
    Text text100 = new Text(x, y, mFont, "+"+StringUtil.getMoneyInt(Const.ADD_SCORE), mainActivity.getVertexBufferObjectManager());
    text100.setPosition(text100.getX()-text100.getWidth()/2, text100.getY()-text100.getHeight()/2);
    layer.attachChild(text100);
    
    text100.registerEntityModifier
    (new ParallelEntityModifier(new IEntityModifierListener() {
      @Override
      public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
      }
      @Override
      public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
        detachText100(pItem);
      }
    }, new MoveModifier(2, text100.getX(), text100.getX(), text100.getY(), text100.getY()-100),
    new SequenceEntityModifier(new DelayModifier(1), new AlphaModifier(1, 1, 0.4f))
          ));
  }

  /**
   * The same deferred removal as detachSprite, for any entity.
   */
  private void detachText100(final IEntity pItem){
    mainActivity.runOnUpdateThread(new Runnable() {
      @Override
      public void run() {
        Engine.EngineLock engineLock = mainActivity.getEngine().getEngineLock();
        engineLock.lock();
        pItem.clearEntityModifiers();
        pItem.detachSelf();
        pItem.dispose();
        engineLock.unlock();
      }
    });
  }

  /**创建游戏暂停时的界面*/
  private void createPauseView(){
    // Built once and reused. The panel starts off-screen at x = 480 and slides to 0 in 0.3 s, and
    // it is shown only when no other child scene is set.
    if(pauseScene == null)  
    {  
      pauseScene=new CameraScene(mainActivity.camera); 
      //游戏暂停时的界面背景，图标和文字
      frameBg1Sprite = new Sprite(480f, 90f, frameBg1Region,mainActivity.getVertexBufferObjectManager());
      Sprite frame = new Sprite(24f, 177f, frame_1, vbm);
      Text pauseText = new Text(117, 172, blueFont, "游戏暂停", mainActivity.getVertexBufferObjectManager());
      frame.attachChild(pauseText);
      pauseText.setPosition(frame.getWidth()/2-pauseText.getWidth()/2,frame.getHeight()/2-pauseText.getHeight()/2);
      frameBg1Sprite.attachChild(frame);
      
      pauseScene.attachChild(frameBg1Sprite);
      pauseScene.setBackgroundEnabled(false); 
      pauseScene.setOnSceneTouchListener(this);//暂停界面的触摸交给本类处理
    }
    if(!scene.hasChildScene()){
      pauseGame(pauseScene);
      frameBg1Sprite.clearEntityModifiers();
      frameBg1Sprite.registerEntityModifier(new MoveModifier(0.3f, 480, 0, frameBg1Sprite.getY(), frameBg1Sprite.getY()));
    }
  }

  /**暂停按钮点击物品消失动画*/
  private void pauseItemsScaleOut(){
    // isGamePaused is set at once, so taps go to the pause branch during the 0.2 s shrink. The
    // pause view opens afterwards through a delay modifier on soundButton.
    isGamePaused = true;
    allItemsScaleOut();
    if(soundButton!=null){
      soundButton.clearEntityModifiers();
      //游戏暂停时的界面
      soundButton.registerEntityModifier(new DelayModifier(0.2f, new IEntityModifierListener() {
        @Override
        public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
        }
        @Override
        public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
          createPauseView();
        }
      }));
    }
  }

  /**
   * 所有物品缩小消失的动画
   */
  private void allItemsScaleOut(){
    // Scales every live tile to 0 over 0.2 s, replacing any selection pulse.
    for (int i = 1; i < Const.ROWS-1; i++) {
      for (int j = 1; j < Const.COLUMNS-1; j++) {
        if(items[i][j].iconSprite!=null&&items[i][j].flag>0){
          items[i][j].iconSprite.clearEntityModifiers();
          items[i][j].iconSprite.registerEntityModifier(new ScaleModifier(0.2f, 1, 0));
        }
      }
    }
  }

  /**所有物品放大出现的动画*/
  private void itemsScaleIn(){
    // Grows every live tile from 0 back to 1 over 0.2 s.
    for (int i = 1; i < Const.ROWS-1; i++) {
      for (int j = 1; j < Const.COLUMNS-1; j++) {
        if(items[i][j].iconSprite!=null&&items[i][j].flag>0){
          items[i][j].iconSprite.clearEntityModifiers();
          items[i][j].iconSprite.registerEntityModifier(new ScaleModifier(0.2f, 0, 1));
        }
      }
    }
  }

  /**暂停页面出现后游戏场景暂停，同时用户不能操作游戏*/
  private void pauseGame(CameraScene pauseScene){
    // Sets the overlay as a child scene with modal update and touch but not modal draw (the three
    // flags are draw, update, touch). The board keeps drawing underneath, but its modifiers and
    // the countdown stop and only the overlay gets touches.
    if(mainActivity.getEngine().isRunning()){
      if(!scene.hasChildScene()&&pauseScene!=null){
        scene.setChildScene(pauseScene,false,true,true);
      }
    }
  }

  /**继续游戏：暂停界面移出，物品放大出现*/
  private void resumeGame(){
    // Slides the pause panel out to the left; only after that does it remove the child scene,
    // clear isGamePaused and grow the tiles back.
    if(scene.hasChildScene()&&frameBg1Sprite!=null){
      frameBg1Sprite.clearEntityModifiers();
      frameBg1Sprite.registerEntityModifier
        (new MoveModifier(0.3f, 0, -frameBg1Sprite.getWidth(), frameBg1Sprite.getY(), frameBg1Sprite.getY(),new IEntityModifierListener() {
          @Override
          public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
          }
          @Override
          public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
            resumeEngine();
            isGamePaused = false;
            itemsScaleIn();
          }
        }));
    }
  }

  /**移除暂停子场景，游戏继续运行*/
  private void resumeEngine(){
    if(mainActivity.getEngine().isRunning()){
      if(scene.hasChildScene()){
        scene.clearChildScene();
      }
    }
  }

  /**
   * The board counts as cleared when no live tile remains; empty cells, exploding cells and flag
   * 15 blocks are all ignored.
   */
  private boolean isSmallLevelWin(){
    for (int i = 1; i < Const.ROWS-1; i++) {
      for (int j = 1; j < Const.COLUMNS-1; j++) {
        if(items[i][j].flag>0&&!items[i][j].isClearing&&items[i][j].flag!=15)return false;
      }
    }
    return true;
  }

  /**
   * True once, on the last small level: it sets winOrLose to 1, so later calls return false.
   */
  private boolean isBigLevelWin(){
    if(curLevel==maxLevel){
      if(winOrLose==0){
        if(isSmallLevelWin()){
          winOrLose = 1;
          return true;
        }
      }
    }
    return false;
  }

  //判断是否死了
  private boolean die(boolean isClearHelp){
    //扫描全局
    for (int x = 1; x < Const.ROWS-1; x++) {
      // Returns false as soon as a live tile can link to a later tile with the same flag, scanning
      // pairs in row-major order (the rest of the same x, then later x values). Returns true when
      // no pair links. With isClearHelp set, link marks the found pair as clearing and leaves its
      // route in path for the caller.
      for (int y = 1; y < Const.COLUMNS-1; y++) {
        // Empty cells, exploding cells and blocks never start a pair; targets with another flag
        // fail the equality test.
        if(items[x][y].isClearing||items[x][y].flag==0||items[x][y].flag==15)continue;
        for (int i = x; i < Const.ROWS-1; i++) {
          if(i==x){
            for (int j = y+1; j < Const.COLUMNS-1; j++) {
              if(items[i][j].isClearing)continue;
              if(items[x][y].flag==items[i][j].flag){
                if(link(new Point(x, y), new Point(i, j), isClearHelp))
                  return false;
              }
            }
          }else{
            for (int j = 1; j < Const.COLUMNS-1; j++) {
              if(items[i][j].isClearing)continue;
              if(items[x][y].flag==items[i][j].flag){
                if(link(new Point(x, y), new Point(i, j), isClearHelp))
                  return false;
              }
            }
          }
        }
      }
    }
    return true;
    
  }

  /**
   * Taps within 350 ms of the last accepted one are ignored. die(true) finds the first linkable
   * pair, marks it and leaves its route in path; the pair's ends become the selection and are
   * cleared for 150 points. dirCount2 is spent before dirCount1.
   */
  private void clickDirButton(){
    if(System.currentTimeMillis()-preDirClickTime>350){
      preDirClickTime = System.currentTimeMillis();
      if(StringUtil.getMoneyInt(dirCount1)+StringUtil.getMoneyInt(dirCount2)>0){
        if(isCanUseProps){
          if(!die(true)){
            items[path.get(0).x][path.get(0).y].isClearing = true;
            items[path.get(path.size()-1).x][path.get(path.size()-1).y].isClearing = true;
            for (int i = 0; i < selected.size(); i++) {
              stopSelectedScaleAction(items[selected.get(i).x][selected.get(i).y].iconSprite);
            }
            selected.clear();
            selected.add(path.get(0));
            selected.add(path.get(path.size()-1));
            Const.ADD_SCORE = StringUtil.changeMoneyString(150);
            clearItems();
          }
          if(StringUtil.getMoneyInt(dirCount2)>0){
            dirCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(dirCount2)-1);
          }else{
            dirCount1 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(dirCount1)-1);
          }
          dirCountText.setText(""+(StringUtil.getMoneyInt(dirCount1)+StringUtil.getMoneyInt(dirCount2)));
          setTextPosition(dirCountText, dirButton);
        }
      }
    }
  }

  /**
   * Spends one refresh (refreshCount2 first). It stops the pulse on chosen tiles before change
   * swaps the Items, clears the selection, reshuffles, and moves the sprites to their new cells.
   */
  private void clickRefreshButton(){
    if(StringUtil.getMoneyInt(refreshCount1)+StringUtil.getMoneyInt(refreshCount2)>0&&isCanUseProps){
      if(StringUtil.getMoneyInt(refreshCount2)>0){
        refreshCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(refreshCount2)-1);
      }else{
        refreshCount1 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(refreshCount1)-1);
      }
      refreshCountText.setText(""+(StringUtil.getMoneyInt(refreshCount1)+StringUtil.getMoneyInt(refreshCount2)));
      setTextPosition(refreshCountText, refreshButton);
      
      //刷新后数组中已是不同的对象，先取消选中状态下的动画
      for (int i = 0; i < selected.size(); i++) {
        stopSelectedScaleAction(items[selected.get(i).x][selected.get(i).y].iconSprite);
      }
      selected.clear();
      change();
      initItemSprite(scene);
    }
  }

  /**
   * Spends one bomb (bombCount2 first) and explodes every flag 15 block that still has a sprite;
   * isBombSound limits the sound to one play per use.
   */
  private void clickBombButton(){
    if(StringUtil.getMoneyInt(bombCount1)+StringUtil.getMoneyInt(bombCount2)>0&&isCanUseProps){
      if(StringUtil.getMoneyInt(bombCount2)>0){
        bombCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(bombCount2)-1);
      }else{
        bombCount1 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(bombCount1)-1);
      }
      bombCountText.setText(""+(StringUtil.getMoneyInt(bombCount1)+StringUtil.getMoneyInt(bombCount2)));
      setTextPosition(bombCountText, bombButton);
      isBombSound = false;
      for (int i = 1; i < Const.ROWS-1; i++) {
        for (int j = 1; j < Const.COLUMNS-1; j++) {
          if(items[i][j].flag==15&&items[i][j].iconSprite!=null){
            blockExp(i, j);
            if(!isBombSound){
              isBombSound = true;
              mainActivity.playBaozaSound();
            }
          }
        }
      }
    }
  }

  /**
   * The block's sprite hides at once, but its cell keeps flag 15 until the explosion ends. The
   * 5-frame explosion plays backwards from frame 4 to 0 at 120 ms each (600 ms), and then
   * detachItems empties the cell.
   */
  private void blockExp(final int x,final int y){
    items[x][y].iconSprite.setVisible(false);
    Point p = Utils.indexToScreen(x, y);
    AnimatedSprite blockExp = new AnimatedSprite(p.x+30-exp_2.getWidth()/2, p.y+30-exp_2.getHeight()/2, exp_2, mainActivity.getVertexBufferObjectManager());
    layer.attachChild(blockExp);
    blockExp.animate(new long[]{120,120,120,120,120}, new int[]{4,3,2,1,0}, false, new IAnimationListener() {
      @Override
      public void onAnimationStarted(AnimatedSprite pAnimatedSprite,int pInitialLoopCount) {
      }
      @Override
      public void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite,int pRemainingLoopCount, int pInitialLoopCount) {
      }
      @Override
      public void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite,int pOldFrameIndex, int pNewFrameIndex) {
      }
      @Override
      public void onAnimationFinished(AnimatedSprite pAnimatedSprite) {
        detachItems(x, y);
        detachSprite(pAnimatedSprite);
      }
    });
  }

  /**游戏耗时的时间字符串*/
  private String getTimeString(){
    // Formats the elapsed part of a 120 s round as 00:MM:SS. curTime 45 gives t = 75 and
    // "00:01:15"; curTime 110 gives t = 10 and "00:00:10".
    String temp = "00:";
    int t = 120-curTime;
    if(t>=60){
      int minutes = t/60;
      temp = temp+(minutes<10?"0"+minutes:""+minutes)+":";
      int seconds = t%60;
      temp = temp+(seconds<10?"0"+seconds:""+seconds);
    }else{
      temp = temp+"00:"+(t<10?"0"+t:""+t);
    }
    return temp;
  }

  /**按剩余时间和大关卡计算奖励金币，并累加到金币总数*/
  private String getGiftMoneyString(){
    // The reward is curTime times a rate, rounded half up. Big levels 1-10 use 1.0 + 0.1 per level
    // above 1; later levels use 2.0 + 0.1 per level above 11. Big level 3 with 50 s left: 50 * 1.2
    // + 0.5 = 60.5, so 60. Big level 12 with 37 s: 37 * 2.1 + 0.5 = 78.2, so 78. Each call also
    // adds the reward to Const.EN_MONEY.
    float rate;
    if(bigLevel<=10){
      rate = 1.0f;
      rate += (bigLevel-1)*0.1f;
    }else{
      rate = 2.0f;
      rate += (bigLevel-11)*0.1f;
    }
    int money = (int)(curTime*rate+0.5f);
    Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)+money);
    return "+"+money;
  }

  /**创建通关界面*/
  private void createWinFrame(){
    // Pressed prop buttons are reset so they don't stay on their pressed tile under the panel.
    if(dirButton!=null&&dirButton.getCurrentTileIndex()==1){
      dirButton.setCurrentTileIndex(0);
    }
    if(refreshButton!=null&&refreshButton.getCurrentTileIndex()==1){
      refreshButton.setCurrentTileIndex(0);
    }
    if(bombButton!=null&&bombButton.getCurrentTileIndex()==1){
      bombButton.setCurrentTileIndex(0);
    }
    isWinOrLoseCanClick = false;
    // Built once, with tags 900 (time) and 901 (reward). The texts are refreshed below on each
    // win, so the reward is computed and credited once per win.
    if(winFrame==null){
      winFrame = new Sprite(480, 90, frameBg1Region, mainActivity.getVertexBufferObjectManager());
      Sprite frame1 = new Sprite(24, 177, frame_1, mainActivity.getVertexBufferObjectManager());
      winFrame.attachChild(frame1);
      Text winText = new Text(0, 0, blueFont, "游戏通关！", mainActivity.getVertexBufferObjectManager());
      winText.setPosition(frame1.getX()+frame1.getWidth()/2-winText.getWidth()/2, frame1.getY()+35);
      winFrame.attachChild(winText);
      Text winText1 = new Text(0, 0, blueFont, "游戏耗时："+getTimeString(), 30, vbm);
      winText1.setTag(900);
      winText1.setScale(0.7f);
      winText1.setPosition(frame1.getX()+20, frame1.getY()+90);
      winFrame.attachChild(winText1);
      Sprite iconS = new Sprite(winText1.getX()+winText1.getWidth()+6, winText1.getY()+4, winMoneyIconRegion, vbm);
      winFrame.attachChild(iconS);
      //奖励文字在下面统一设置，避免重复累加金币
      Text text1 = new Text(0, 0, blueFont, "+", 20, vbm);
      text1.setScale(0.7f);
      text1.setTag(901);
      text1.setPosition(iconS.getX()+iconS.getWidth()+2, winText1.getY());
      winFrame.attachChild(text1);
      layer.attachChild(winFrame);
    }
    Text timeText = (Text)winFrame.getChildByTag(900);
    timeText.setText("游戏耗时："+getTimeString());
    Text giftText = (Text)winFrame.getChildByTag(901);
    giftText.setText(getGiftMoneyString());
    // The panel draws above the tiles: its z-index is one above top's, and the layer is re-sorted.
    if(top!=null){
      winFrame.setZIndex(top.getZIndex()+1);
      layer.sortChildren();
    }
    winFrame.setPosition(480, winFrame.getY());
    winFrame.setVisible(true);
    winFrame.setIgnoreUpdate(false);
    winFrame.registerEntityModifier
    (new MoveModifier(0.3f, 480, 0, winFrame.getY(), winFrame.getY(),new IEntityModifierListener() {
      @Override
      public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
      }
      @Override
      public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
        isWinOrLoseCanClick = true;
      }
    }));
    // After 5 s the flip to the next big level starts by itself; a tap can start it earlier.
    showGirlTimer = new TimerHandler(5, new ITimerCallback() {
      @Override
      public void onTimePassed(TimerHandler pTimerHandler) {
        showGirl();
        scene.unregisterUpdateHandler(pTimerHandler);
      }
    });
    scene.registerUpdateHandler(showGirlTimer);
    // Clearing the bar's modifier keeps its finish listener from showing the lose panel after a
    // win.
    if(timeBarSprite!=null){
      timeBarSprite.clearEntityModifiers();
    }
    LevelUI.saveCurLevelInfo(mainActivity, bigLevel);
  }

	/**
	 * Adds one price row to chargeFrame at height barY: a bar centred at x 240, a money icon, the
	 * label, and a buy button at x 318, all centred on the bar vertically. flag 1..6 chooses which
	 * chargeBuyButton field holds the button, and that number is the option the touch handler pays
	 * for.
	 */
	private void createChargeBarFrame(float barY, String text, int flag) {
		chargeFrame.attachChild(new Sprite(240 - chargeBarRegion.getWidth() / 2, barY,
				chargeBarRegion, vbm));

		Sprite moneyIcon = new Sprite(69, barY + chargeBarRegion.getHeight()
				/ 2 - moneyIconRegion.getHeight() / 2, moneyIconRegion, vbm);
		chargeFrame.attachChild(moneyIcon);

		Text t = new Text(138, 0, purpleFont, text, vbm);
		t.setPosition(t.getX(),
				barY + chargeBarRegion.getHeight() / 2 - t.getHeight() / 2);
		chargeFrame.attachChild(t);

		if (flag == 1) {
			chargeBuyButton1 = new TiledSprite(318, barY
					+ chargeBarRegion.getHeight() / 2 - buyButtonRegoin.getHeight()
					/ 2, buyButtonRegoin, vbm);
			chargeFrame.attachChild(chargeBuyButton1);
		} else if (flag == 2) {
			chargeBuyButton2 = new TiledSprite(318, barY
					+ chargeBarRegion.getHeight() / 2 - buyButtonRegoin.getHeight()
					/ 2, buyButtonRegoin, vbm);
			chargeFrame.attachChild(chargeBuyButton2);
		} else if (flag == 3) {
			chargeBuyButton3 = new TiledSprite(318, barY
					+ chargeBarRegion.getHeight() / 2 - buyButtonRegoin.getHeight()
					/ 2, buyButtonRegoin, vbm);
			chargeFrame.attachChild(chargeBuyButton3);
		} else if (flag == 4) {
			chargeBuyButton4 = new TiledSprite(318, barY
					+ chargeBarRegion.getHeight() / 2 - buyButtonRegoin.getHeight()
					/ 2, buyButtonRegoin, vbm);
			chargeFrame.attachChild(chargeBuyButton4);
		} else if (flag == 5) {
			chargeBuyButton5 = new TiledSprite(318, barY
					+ chargeBarRegion.getHeight() / 2 - buyButtonRegoin.getHeight()
					/ 2, buyButtonRegoin, vbm);
			chargeFrame.attachChild(chargeBuyButton5);
		} else if (flag == 6) {
			chargeBuyButton6 = new TiledSprite(318, barY
					+ chargeBarRegion.getHeight() / 2 - buyButtonRegoin.getHeight()
					/ 2, buyButtonRegoin, vbm);
			chargeFrame.attachChild(chargeBuyButton6);
		}
	}

	/**
	 * Moves the three bubble emitters (tags 161-163 from addBg) to the spots for background 1..5;
	 * case 1 repeats the starting spots from addBg. Other values leave them where they are.
	 */
	private void resetBubblePosition(int whichFrame) {
		switch (whichFrame) {
		case 1:
			SpriteParticleSystem sps1_1 = (SpriteParticleSystem) layer
					.getChildByTag(161);
			((PointParticleEmitter) (sps1_1.getParticleEmitter())).setCenter(
					30f, 420f);
			SpriteParticleSystem sps1_2 = (SpriteParticleSystem) layer
					.getChildByTag(162);
			((PointParticleEmitter) (sps1_2.getParticleEmitter())).setCenter(
					258f, 725f);
			SpriteParticleSystem sps1_3 = (SpriteParticleSystem) layer
					.getChildByTag(163);
			((PointParticleEmitter) (sps1_3.getParticleEmitter())).setCenter(
					420f, 563f);
			break;
		case 2:
			SpriteParticleSystem sps2_1 = (SpriteParticleSystem) layer
					.getChildByTag(161);
			((PointParticleEmitter) (sps2_1.getParticleEmitter())).setCenter(
					24f, 567f);
			SpriteParticleSystem sps2_2 = (SpriteParticleSystem) layer
					.getChildByTag(162);
			((PointParticleEmitter) (sps2_2.getParticleEmitter())).setCenter(
					274f, 755f);
			SpriteParticleSystem sps2_3 = (SpriteParticleSystem) layer
					.getChildByTag(163);
			((PointParticleEmitter) (sps2_3.getParticleEmitter())).setCenter(
					447f, 624f);
			break;
		case 3:
			SpriteParticleSystem sps3_1 = (SpriteParticleSystem) layer
					.getChildByTag(161);
			((PointParticleEmitter) (sps3_1.getParticleEmitter())).setCenter(
					283f, 531f);
			SpriteParticleSystem sps3_2 = (SpriteParticleSystem) layer
					.getChildByTag(162);
			((PointParticleEmitter) (sps3_2.getParticleEmitter())).setCenter(
					64f, 732f);
			SpriteParticleSystem sps3_3 = (SpriteParticleSystem) layer
					.getChildByTag(163);
			((PointParticleEmitter) (sps3_3.getParticleEmitter())).setCenter(
					444f, 639f);
			break;
		case 4:
			SpriteParticleSystem sps4_1 = (SpriteParticleSystem) layer
					.getChildByTag(161);
			((PointParticleEmitter) (sps4_1.getParticleEmitter())).setCenter(
					72f, 552f);
			SpriteParticleSystem sps4_2 = (SpriteParticleSystem) layer
					.getChildByTag(162);
			((PointParticleEmitter) (sps4_2.getParticleEmitter())).setCenter(
					258f, 638f);
			SpriteParticleSystem sps4_3 = (SpriteParticleSystem) layer
					.getChildByTag(163);
			((PointParticleEmitter) (sps4_3.getParticleEmitter())).setCenter(
					435f, 450f);
			break;
		case 5:
			SpriteParticleSystem sps5_1 = (SpriteParticleSystem) layer
					.getChildByTag(161);
			((PointParticleEmitter) (sps5_1.getParticleEmitter())).setCenter(
					88f, 491f);
			SpriteParticleSystem sps5_2 = (SpriteParticleSystem) layer
					.getChildByTag(162);
			((PointParticleEmitter) (sps5_2.getParticleEmitter())).setCenter(
					306f, 677f);
			SpriteParticleSystem sps5_3 = (SpriteParticleSystem) layer
					.getChildByTag(163);
			((PointParticleEmitter) (sps5_3.getParticleEmitter())).setCenter(
					438f, 546f);
			break;
		}
	}

	/**
	 * If every unlocked big level has been played, this leaves for the level scene. Otherwise it
	 * flips the layer about its Y axis: 0 to 90 degrees while shrinking to 0.9, the backgrounds
	 * are swapped while the layer is edge-on, then 270 to 360 degrees back to full size, and
	 * finally the next big level loads.
	 */
	private void showGirl() {
		if (levelIndex == openLevels.size()) {
			changeScene(1);
		} else {
			if (!isGirlShowing) {
				isWinOrLoseCanClick = false;
				// whichGirlFrame cycles 1..5; from its start value of 2, the first flip uses 3.
				whichGirlFrame++;
				if (whichGirlFrame > 5) {
					whichGirlFrame = 1;
				}
				indexFlag++;
				layer.registerEntityModifier(new SequenceEntityModifier(
						new ParallelEntityModifier(new RotationModifier(1, 0,
								90), new ScaleModifier(1, 1, 0.9f)),
						new ParallelEntityModifier(
								new IEntityModifier.IEntityModifierListener() {
									@Override
									public void onModifierStarted(
											IModifier<IEntity> arg0,
											IEntity arg1) {
										winFrame.setVisible(false);
										winFrame.setIgnoreUpdate(true);
										// Even indexFlag shows bgS1 and odd shows bgS, so each
										// flip shows the other background.
										if (indexFlag % 2 == 0) {
											bgS1.setVisible(true);
											bgS1.setIgnoreUpdate(false);
											bgS.setVisible(false);
											bgS.setIgnoreUpdate(true);
										} else {
											bgS.setVisible(true);
											bgS.setIgnoreUpdate(false);
											bgS1.setVisible(false);
											bgS1.setIgnoreUpdate(true);
										}
										resetBubblePosition(whichGirlFrame);
										// Remaining blocks are removed before the next board
										// arrives.
										for (int i = 1; i < Const.ROWS - 1; ++i) {
											for (int j = 1; j < Const.COLUMNS - 1; ++j) {
												if (items[i][j].flag == 15) {
													if (items[i][j].iconSprite != null)
														detachItems(i, j);
												}
											}
										}
									}

									@Override
									public void onModifierFinished(
											IModifier<IEntity> arg0, IEntity arg1) {
										// The next background image goes into the atlas of the
										// background now hidden, then the next big level starts.
										isWinOrLoseCanClick = false;
										loadNextP();
										initNextBigLevel();
									}
								}, new RotationModifier(1, 270, 360),
								new ScaleModifier(1, 0.9f, 1))));
			}
			// Set even when a flip is already running, so a second tap does not start another.
			isGirlShowing = true;
		}
	}

	/**
	 * Replaces the image source of the hidden background's atlas with
	 * true-menuui<whichGirlFrame>_bg.jpg: texture12 (bgS1) when indexFlag is odd, texture11 (bgS)
	 * when it is even.
	 */
	private void loadNextP() {
		if (indexFlag % 2 != 0) {
			texture12.clearTextureAtlasSources();
			bg1Region = MyBitmapTextureAtlasTextureRegionFactory
					.myCreateFromAsset(texture12, mainActivity,
							"true-menuui" + whichGirlFrame + "_bg.jpg", 0, 0);
		} else {
			texture11.clearTextureAtlasSources();
			bgRegion = MyBitmapTextureAtlasTextureRegionFactory
					.myCreateFromAsset(texture11, mainActivity, "true-menuui"
							+ whichGirlFrame + "_bg.jpg", 0, 0);
		}
	}

	/**
	 * Advances to openLevels[levelIndex] and restarts at small level 1 with a fresh 120 s.
	 * timeBarAddScaleModifier must follow the curTime reset so the bar starts full. The new board
	 * is parsed, built and dropped in like the earlier ones.
	 */
	private void initNextBigLevel() {
		if (levelIndex < openLevels.size()) {
			bigLevel = openLevels.get(levelIndex);
			++levelIndex;
			curLevel = 1;
			winOrLose = 0;
			isWinOrLoseCanClick = false;
			isGirlShowing = false;
			curTime = 120;
			timeBarAddScaleModifier();

			loadLevels();
			initCurLevel(false);
			itemsComingIn();
			if (Const.isMeinvMode) {
				setLevelText();
			}
			Const.T_BIG_LEVEL = bigLevel;
			// The totals are republished before the tracking call for the new big level.
			Const.PROPS_COUNT = StringUtil.getMoneyInt(dirCount1)
					+ StringUtil.getMoneyInt(dirCount2) + "|"
					+ (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2))
					+ "|"
					+ (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2));
			mainActivity
					.traceUrl("http://game-stats.example/android/gameUpdate/card_record.htm?"
							+ StringUtil.getEncryptParams());
		}
	}

	/**
	 * Drops the charge page on the update thread; createChargePageItems builds a new one next time
	 * it is needed.
	 */
	private void releaseChargeFrame() {
		if (chargeFrame != null) {
			mainActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					chargeFrame.setIgnoreUpdate(true);
					chargeFrame.detachChildren();
					chargeFrame = null;
				}
			});
		}
	}

	/**
	 * isMeinvMode time-out panel. frameBg2Sprite is shared by the lose message and by the revive,
	 * save, overwrite and upload questions, which find its text and frame by tags 10 and 11.
	 */
	private void createLoseFrame() {
		winOrLose = 2;
		isWinOrLoseCanClick = false;
		if (frameBg2Sprite == null) {
			frameBg2Sprite = new Sprite(480, 90, frameBg1Region,
					mainActivity.getVertexBufferObjectManager());

			Sprite frame = new Sprite(24, 177, frame_1,
					mainActivity.getVertexBufferObjectManager());

			frameBg2Sprite.attachChild(frame);

			Text t = new Text(0, 0, blueFont, "游戏失败！", 50,
					mainActivity.getVertexBufferObjectManager());
			t.setPosition(frame.getX() + frame.getWidth() / 2 - t.getWidth()
					/ 2, frame.getY() + frame.getHeight() / 2 - t.getHeight()
					/ 2);
			t.setTag(10);
			frame.setTag(11);

			frameBg2Sprite.attachChild(t);

			layer.attachChild(frameBg2Sprite);
		} else {
			// Reused after a revive: the lose message comes back, and the revive question's yes/no
			// pair goes, since reviveHintFrame attaches a new pair.
			Text t = (Text) frameBg2Sprite.getChildByTag(10);
			Sprite frame = (Sprite) frameBg2Sprite.getChildByTag(11);
			t.setText("游戏失败！");
			t.setScale(1);
			t.setPosition(frame.getX() + frame.getWidth() / 2 - t.getWidth()
					/ 2, frame.getY() + frame.getHeight() / 2 - t.getHeight()
					/ 2);
			detachMySelf(yesSprite);
			yesSprite = null;
			detachMySelf(noSprite);
			noSprite = null;
		}
		if (top != null) {
			frameBg2Sprite.setZIndex(top.getZIndex() + 1);
			layer.sortChildren();
		}
		// After a loss the charge page is rebuilt, and createChargePageItems takes its winOrLose
		// == 2 branch.
		releaseChargeFrame();

		// Starts off-screen at x 480; taps on it are accepted only after the 0.3 s slide ends.
		frameBg2Sprite.setPosition(480, frameBg2Sprite.getY());
		frameBg2Sprite.setVisible(true);
		frameBg2Sprite.setIgnoreUpdate(false);
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 480, 0,
				frameBg2Sprite.getY(), frameBg2Sprite.getY(),
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> arg0,
							IEntity arg1) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> arg0,
							IEntity arg1) {
						isWinOrLoseCanClick = true;
					}
				}));
	}

	/**
	 * Menu version of the overwrite question, built once on menuScene with its own yes/no buttons
	 * (codes 40 and 41). The save page slides out to the left while this slides in from the right.
	 */
	private void createMenuSaveRecoverHintPage() {
		if (menuSaveRecoverHintFrame == null) {
			menuSaveRecoverHintFrame = new Sprite(480, 90, frameBg1Region,
					mainActivity.getVertexBufferObjectManager());

			Sprite frame = new Sprite(24, 177, frame_1,
					mainActivity.getVertexBufferObjectManager());

			menuSaveRecoverHintFrame.attachChild(frame);

			Text t = new Text(0, 0, blueFont, "确定覆盖当前保存记录？",
					mainActivity.getVertexBufferObjectManager());
			t.setScale(0.7f);
			t.setPosition(frame.getX() + frame.getWidth() / 2 - t.getWidth()
					/ 2, frame.getY() + frame.getHeight() / 2 - t.getHeight()
					/ 2 - 15);

			menuSaveRecoverHintFrame.attachChild(t);

			menuYesButton = new TiledSprite(frame.getX() + 54, frame.getY()
					+ frame.getHeight() - 40, yesRegion,
					mainActivity.getVertexBufferObjectManager());
			menuNoButton = new TiledSprite(frame.getX() + frame.getWidth()
					- noRegion.getWidth() - 40, frame.getY()
					+ frame.getHeight() - 40, noRegion,
					mainActivity.getVertexBufferObjectManager());
			menuSaveRecoverHintFrame.attachChild(menuYesButton);
			menuSaveRecoverHintFrame.attachChild(menuNoButton);

			menuScene.attachChild(menuSaveRecoverHintFrame);
		}

		menuSaveRecoverHintFrame.setPosition(480, menuSaveRecoverHintFrame.getY());
		menuSaveRecoverHintFrame.setVisible(true);
		menuSaveRecoverHintFrame.setIgnoreUpdate(false);
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -saveFrame
				.getWidth(), saveFrame.getY(), saveFrame.getY()));
		menuSaveRecoverHintFrame.clearEntityModifiers();
		menuSaveRecoverHintFrame
				.registerEntityModifier(new MoveModifier(
						0.3f,
						480,
						0,
						menuSaveRecoverHintFrame.getY(),
						menuSaveRecoverHintFrame.getY()));
	}

	/**
	 * Slides the lose panel out to the left and, while it is off-screen, changes its text to the
	 * revive offer and adds yes/no buttons; then it slides back in from the right. whichPage 1
	 * makes yes call clickReliveYesButton. If the round is lost again, createLoseFrame removes
	 * these buttons.
	 */
	private void reviveHintFrame() {
		isWinOrLoseCanClick = false;
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new SequenceEntityModifier(
				new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(),
						frameBg2Sprite.getY(), frameBg2Sprite.getY(),
						new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(
									IModifier<IEntity> arg0, IEntity arg1) {
							}

							@Override
							public void onModifierFinished(
									IModifier<IEntity> arg0, IEntity arg1) {
								Text t = (Text) frameBg2Sprite
										.getChildByTag(10);
								t.setText("挑战超时，是否需要补时继续本关，系统\n还会赠送您游戏道具，让您轻松闯关，资\n费2000金币。");
								t.setScale(0.6f);
								t.setLeading(6);
								Sprite f = ((Sprite) frameBg2Sprite
										.getChildByTag(11));
								t.setPosition(f.getX() + f.getWidth() / 2
										- t.getWidth() / 2 + 5, f.getY() + 5);

								yesSprite = new TiledSprite(f.getX() + 50, f
										.getY() + f.getHeight() - 40, yesRegion,
										mainActivity
												.getVertexBufferObjectManager());
								noSprite = new TiledSprite(f.getX()
										+ f.getWidth() - noRegion.getWidth()
										- 40, f.getY() + f.getHeight() - 40,
										noRegion,
										mainActivity
												.getVertexBufferObjectManager());
								frameBg2Sprite.attachChild(yesSprite);
								frameBg2Sprite.attachChild(noSprite);
								whichPage = 1;
							}
						}), new MoveModifier(0.3f, 480, 0, frameBg2Sprite
						.getY(), frameBg2Sprite.getY())));
	}

	/************************************************************************************************
	 * 保存页面相关
	 * *********************************************************************************************/

	//保存提示框出现
	private void saveHintFrame() {
		// The same out, change, in slide, this time asking whether to save; whichPage becomes 2.
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(
				new SequenceEntityModifier(
						new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(), frameBg2Sprite.getY(), frameBg2Sprite.getY(), new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								Text text2=(Text) frameBg2Sprite.getChildByTag(10);
								text2.setText("是否需要保存当前游戏？");
								text2.setScale(0.7f);
								Sprite frame1=(Sprite) frameBg2Sprite.getChildByTag(11);
								text2.setPosition(frame1.getX()+frame1.getWidth()/2-text2.getWidth()/2,frame1.getY()+frame1.getHeight()/2-25);
								whichPage=2;
							}
						}),
						new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY())
						)
				);
	}

	/**保存页面**/
	private void savePageFrame() {
		// Save page for the lose flow. It is built once (tag 666), attached to the layer if no
		// child with its tag is there, drawn above the tiles, and swapped in for the question
		// panel with opposite slides.
		if(saveFrame==null){
			createSavePageItems();
			saveFrame.setTag(666);
		}
		if(layer.getChildByTag(saveFrame.getTag())==null) {
			layer.attachChild(saveFrame);
		}
			
		if (top != null) {
			saveFrame.setZIndex(top.getZIndex() + 1);
			layer.sortChildren();
		}
		
		saveFrame.setPosition(480, saveFrame.getY());
		saveFrame.setVisible(true);
		saveFrame.setIgnoreUpdate(false);
		//提示框移出
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(), frameBg2Sprite.getY(), frameBg2Sprite.getY()));
		//保存页面移入
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, saveFrame.getY(), saveFrame.getY()));
	}

	//创建保存页面元素
	private void createSavePageItems() {
		// Save page children in order: frame2 (index 0), the title text (index 1, which
		// menuSavePage rewrites), the three slot bars tagged 1..3, and frameExit tagged 1. Each
		// bar's first child is its label from createBarText.
		if(saveFrame==null){
			saveFrame=new Sprite(480,90, frameBg1Region, mainActivity.getVertexBufferObjectManager());	
			
			Sprite frame2=new Sprite(36, 146, frame2Region, mainActivity.getVertexBufferObjectManager());
			saveFrame.attachChild(frame2);
			Text saveText=new Text(0, 0, blueFont, "保存游戏", 20, mainActivity.getVertexBufferObjectManager());
			saveText.setPosition(frame2.getX()+frame2.getWidth()/2-saveText.getWidth()/2, frame2.getY()+35);
			saveFrame.attachChild(saveText);
			
			saveBar1=new TiledSprite(frame2.getX()+frame2.getWidth()/2-frameBarRegion.getWidth()/2, frame2.getY()+100, frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar1.setTag(1);
			saveBar2=new TiledSprite(frame2.getX()+frame2.getWidth()/2-frameBarRegion.getWidth()/2, frame2.getY()+205, frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar2.setTag(2);
			saveBar3=new TiledSprite(frame2.getX()+frame2.getWidth()/2-frameBarRegion.getWidth()/2, frame2.getY()+310, frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar3.setTag(3);
			
			saveFrame.attachChild(saveBar1);
			saveFrame.attachChild(saveBar2);
			saveFrame.attachChild(saveBar3);
					
			Text text=createBarText("file_1","is_save_data");
			text.setPosition(saveBar1.getWidth()/2-text.getWidth()/2, saveBar1.getHeight()/2-text.getHeight()/2);
			saveBar1.attachChild(text);
			text=createBarText("file_2","is_save_data");
			text.setPosition(saveBar2.getWidth()/2-text.getWidth()/2, saveBar2.getHeight()/2-text.getHeight()/2);
			saveBar2.attachChild(text);
			text=createBarText("file_3","is_save_data");
			text.setPosition(saveBar3.getWidth()/2-text.getWidth()/2, saveBar3.getHeight()/2-text.getHeight()/2);
			saveBar3.attachChild(text);
			
			frameExit=new TiledSprite(frame2.getX()+frame2.getWidth()-frameExitRegion.getWidth()-6, frame2.getY()-6, frameExitRegion, mainActivity.getVertexBufferObjectManager());
			saveFrame.attachChild(frameExit);
			frameExit.setTag(1);
		}
	}

	//根据保存的记录创建存档条上的text
	private Text createBarText(String fileName,String key){
		// An empty stored label means the slot is empty, and 无记录 is shown. A stored label is shown
		// as it is and the text gets tag 1, which clickSaveData and clickLoadDataButton read as
		// "slot in use". The capacity is 80 characters.
		SharedPreferences sp= SPUtil.getSP(mainActivity, fileName);
		String s=SPUtil.getString(sp, key);
		Text text = null;
		if("".equals(s)){
			text=new Text(0, 0, blueFont, "无记录", 80, mainActivity.getVertexBufferObjectManager());
		}else{
			text=new Text(0,0, blueFont, s, 80, mainActivity.getVertexBufferObjectManager());
			text.setTag(1);
		}
		text.setScale(0.8f);
		return text;
	}

	//点击存档条：已有记录时弹出覆盖提示，否则直接保存
	private void clickSaveData(final TiledSprite saveBar,boolean isInMenuSavePage) {
		// A used slot (label tag 1) first asks whether to overwrite, on the menu page or on the
		// lose panel; an empty slot saves at once. The bar's tag is the slot number.
		if(saveBar!=null){
			Text text=(Text) saveBar.getChildByIndex(0);
			final int whichFile=saveBar.getTag();
			if(text.getTag()==1){
				if(isInMenuSavePage){
					createMenuSaveRecoverHintPage();
				}else{
					recoverHintFrame();
				}
			}else{
				saveDataAndsetText(text, whichFile);
			}
		}
	}

	/**
	 * Saves into file_<slot> and shows 保存成功, centred on the label's old centre px, for 1 s; then
	 * it shows the new stored label, centred on px again. Tag 1 marks the slot as used.
	 */
	private void saveDataAndsetText(Text text,final int whichFile){
		final float px = text.getX()+text.getWidth()/2;
		text.setText("保存成功");
		text.setPosition(px - text.getWidth()/2, text.getY());
		
		if(whichFile==1){
			saveLevelData("file_1");
			text.clearEntityModifiers();
			text.registerEntityModifier(new DelayModifier(1,new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					((Text)pItem).setText(SPUtil.getString(SPUtil.getSP(mainActivity, "file_1"), "is_save_data"));
					((Text)pItem).setPosition(px - ((Text)pItem).getWidth()/2, pItem.getY());
				}
			}));
		}else if(whichFile==2){
			saveLevelData("file_2");
			text.clearEntityModifiers();
			text.registerEntityModifier(new DelayModifier(1,new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					((Text)pItem).setText(SPUtil.getString(SPUtil.getSP(mainActivity, "file_2"), "is_save_data"));
					((Text)pItem).setPosition(px - ((Text)pItem).getWidth()/2, pItem.getY());
				}
			}));
		}else{
			saveLevelData("file_3");
			text.clearEntityModifiers();
			text.registerEntityModifier(new DelayModifier(1,new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					((Text)pItem).setText(SPUtil.getString(SPUtil.getSP(mainActivity, "file_3"), "is_save_data"));
					((Text)pItem).setPosition(px - ((Text)pItem).getWidth()/2, pItem.getY());
				}
			}));
		}		
		text.setTag(1);
	}

	/** 保存数据 */
	private void saveLevelData(String fileName){
		// Builds the slot label from 关卡<big>-<small>, the date and the time. Time.month is
		// 0-based, so month 8 prints "09" and month 10 prints 11; day, hour and minute get a
		// leading zero below 10.
		Time t=new Time();
		t.setToNow();
		StringBuilder sb=new StringBuilder();
		sb.append("关卡").append(bigLevel).append("-").append(curLevel).append("   ")
			.append(t.year).append(".").append(t.month<9?"0"+(t.month+1):(t.month+1)).append(".")
			.append(t.monthDay<10? "0"+t.monthDay:t.monthDay).append("   ")
			.append(t.hour<10?"0"+t.hour:t.hour).append(":").append(t.minute<10?"0"+t.minute:t.minute);
		String s=sb.toString();
		SharedPreferences sp= SPUtil.getSP(mainActivity, fileName);
		SharedPreferences.Editor edit = sp.edit();
		// clear removes every earlier key, so no cells from a larger earlier board are left
		// behind.
		edit.clear();
		
		SPUtil.saveString(edit, "is_save_data", s);
		SPUtil.saveInt(edit, "bigLevel", bigLevel);
		SPUtil.saveInt(edit, "curLevel", curLevel);
		SPUtil.saveInt(edit, "score", StringUtil.getMoneyInt(toScore));// 总分
		// Saving after a loss stores what a revive would give: 2 more dir, 1 more refresh and a
		// full 120 s.
		if(winOrLose==0){
			SPUtil.saveInt(edit, "dirCount1",StringUtil.getMoneyInt(dirCount1));
			SPUtil.saveInt(edit, "refreshCount1", StringUtil.getMoneyInt(refreshCount1));
			SPUtil.saveInt(edit, "curTime", curTime);
		}else{
			SPUtil.saveInt(edit, "dirCount1", StringUtil.getMoneyInt(dirCount1)+2);
			SPUtil.saveInt(edit, "refreshCount1", StringUtil.getMoneyInt(refreshCount1)+1);
			SPUtil.saveInt(edit, "curTime", 120);
		}		
		SPUtil.saveInt(edit, "bombCount1", StringUtil.getMoneyInt(bombCount1));//炸弹道具
		SPUtil.saveInt(edit, "rows", Const.ROWS);
		SPUtil.saveInt(edit, "cols", Const.COLUMNS);
		// Each interior cell is stored as "flag:props" under the key items[i][j].
		for(int i=1;i<Const.ROWS-1;i++){
			for(int j=1;j<Const.COLUMNS-1;j++){
				SPUtil.saveString(edit, "items["+i+"]["+j+"]", items[i][j].flag+":"+items[i][j].props);
			}
		}
		SPUtil.commit(edit);
	}

	//加载存档保存的游戏数据
	private void loadHistoryData(String fileName){
		// Reads a slot back into the fields and the current items grid. The grid must already have
		// the saved size: loadHistoryLevelComingInInfo loads the saved level first, so
		// initCurLevel sizes the grid from that level's layout.
		SharedPreferences sp= SPUtil.getSP(mainActivity, fileName);
		bigLevel=SPUtil.getInt(sp, "bigLevel");
		curLevel=SPUtil.getInt(sp, "curLevel");
		toScore=StringUtil.changeMoneyString(SPUtil.getInt(sp, "score"));
		dirCount1=StringUtil.changeMoneyString(SPUtil.getInt(sp, "dirCount1"));
		refreshCount1=StringUtil.changeMoneyString(SPUtil.getInt(sp, "refreshCount1"));
		bombCount1=StringUtil.changeMoneyString(SPUtil.getInt(sp, "bombCount1"));
		curTime=SPUtil.getInt(sp, "curTime");
		
		Const.ROWS=SPUtil.getInt(sp, "rows");
		Const.COLUMNS=SPUtil.getInt(sp, "cols");
		for(int i=1;i<Const.ROWS-1;i++){
			for(int j=1;j<Const.COLUMNS-1;j++){
				String temp=SPUtil.getString(sp, "items["+i+"]["+j+"]");
				// Splits "flag:props" at the colon; "7:0" gives flag 7 and props 0.
				items[i][j].flag=Integer.parseInt(temp.substring(0, temp.indexOf(":")));
				items[i][j].props=Integer.parseInt(temp.substring(temp.indexOf(":")+1));
			}
		}
	}

	//覆盖存档确认提示
	private void recoverHintFrame() {
		// Overwrite question in the lose flow. It rewrites the shared panel's text, centred on its
		// old centre, and swaps the panel in for the save page; whichPage becomes 3.
		whichPage=3;
		frameBg2Sprite.clearEntityModifiers();
		final Text text=(Text) frameBg2Sprite.getChildByTag(10);
		float px=text.getX()+text.getWidth()/2;
		text.setText("确定覆盖当前保存记录？");
		text.setScale(0.7f);
		text.setPosition(px-text.getWidth()/2, text.getY());
		
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 0,  -saveFrame.getWidth(), saveFrame.getY(), saveFrame.getY()));
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY()));
	}

	//取消覆盖存档
	private void noRecoverData(final Sprite frameBg2Sprite,final Sprite saveFrame) {
		// The question slides out to the right and the save page returns from the left. Both the
		// menu and lose flows use this, each passing its own panel.
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f,0,480,frameBg2Sprite.getY(), frameBg2Sprite.getY()));
		
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f,-saveFrame.getWidth(),0,saveFrame.getY(), saveFrame.getY()));
	}

	//确定覆盖存档
	private void yesRecoverData(final Sprite frameBg2Sprite,final Sprite saveFrame) {
		
		// Same slides; once the page is back, the slot in clickWhichBar is saved and its label is
		// updated.
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f,0,480,frameBg2Sprite.getY(), frameBg2Sprite.getY()));			
		
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, -saveFrame.getWidth(), 0, saveFrame.getY(), saveFrame.getY(), new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				Text text;
				if(clickWhichBar==1){
					text=(Text)saveBar1.getChildByIndex(0);
				}else if(clickWhichBar==2){
					text=(Text)saveBar2.getChildByIndex(0);
				}else{
					text=(Text)saveBar3.getChildByIndex(0);
				}
				saveDataAndsetText(text,clickWhichBar);
			}
		}));
	}

	/**
	 * Writes the big and small numbers with two digits each: big 3 and small 12 give 关卡 03-12.
	 */
	private void setLevelText() {
		if(levelText!=null){
			levelText.setText(
				new StringBuilder("关卡 ").append(bigLevel<10?"0"+bigLevel:bigLevel).append("-")
				.append(curLevel<10?"0"+curLevel:curLevel).toString()
			);
		}
	}

	//下一个小关卡
	private void nextSmallLevel() {	
		// isMeinvMode steps to the next small level until maxLevel. Competitive mode draws another
		// random layout while any remain; with none left, the board stays empty until the time bar
		// ends the round.
		if(Const.isMeinvMode){
			if(curLevel<maxLevel){
				curLevel++;
				setLevelText();
				initCurLevel(false);
				itemsComingIn();
			}
		}else{
			if(levels.size()>0){
				randomCurLevel();
				initCurLevel(false);
				itemsComingIn();
			}
		}
	}

	//从levels中随机取出一个level
	private void randomCurLevel(){
		// Picks a 1-based index into the remaining layouts; with 4 left, curLevel is 1..4. Nothing
		// changes when the list is empty.
		if(levels.size()>0){
			int size=levels.size();
			Random random=new Random();
			curLevel=random.nextInt(size)+1;
		}
	}

	//竞技结束页面出现
	private void createRaceLoseFrame() {
		// End panel for competitive mode, built once with its inner frame tagged 222. The upload
		// question is built off-screen as the slide starts, so the first tap after the panel
		// settles can slide the question in.
		winOrLose=2;
		isWinOrLoseCanClick=false;
		if(raceLoseFrame==null){
			raceLoseFrame = new Sprite(480, 90, frameBg1Region, mainActivity.getVertexBufferObjectManager());
			Sprite frame=new Sprite(24, 177, frame_1, mainActivity.getVertexBufferObjectManager());
			frame.setTag(222);
			raceLoseFrame.attachChild(frame);
			Text raceOverText=new Text(117, 172, blueFont , "竞技结束", mainActivity.getVertexBufferObjectManager());
			raceOverText.setTag(111);
			frame.attachChild(raceOverText);
			raceOverText.setPosition(frame.getWidth()/2- raceOverText.getWidth()/2, frame.getHeight()/2- raceOverText.getHeight()/2);
			layer.attachChild(raceLoseFrame);
		}
		raceLoseFrame.clearEntityModifiers();
		raceLoseFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, raceLoseFrame.getY(), raceLoseFrame.getY(),new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				createUploadFrame();
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,IEntity pItem) {
				isWinOrLoseCanClick=true;
			}
		}));
	}

	//竞技结束页面移出，上传分数提示框移入
	private void upLoadScoreHintFrame() {
		isWinOrLoseCanClick=false;
		raceLoseFrame.clearEntityModifiers();
		raceLoseFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -raceLoseFrame.getWidth(), raceLoseFrame.getY(), raceLoseFrame.getY()));
		
		//提示框出现
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY()));
	}

	private void reuploadScore() { // slide out, then show the upload prompt again
		// Used by frameExit with tag -1. The failed-upload panel leaves to the right, is reset to
		// the upload question while off-screen, and comes back from the left.
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new SequenceEntityModifier(new MoveModifier(0.3f, 0, 480, frameBg2Sprite.getY(), frameBg2Sprite.getY(),
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						createUploadFrame();
					}
				}), new MoveModifier(0.3f, -frameBg2Sprite.getWidth(), 0, frameBg2Sprite.getY(), frameBg2Sprite.getY())));

	}

	private void createUploadFrame() {
		// The first call builds the shared panel (text tag 10, frame tag 11) with yes/no buttons.
		// Later calls reset the text to the upload question, show yes/no again and hide the
		// frameExit left by a failed upload. Either way, yes/no now answer page 4.
		if (frameBg2Sprite == null) {
			frameBg2Sprite = new Sprite(480, 90, frameBg1Region, mainActivity.getVertexBufferObjectManager());
			Sprite frame1 = new Sprite(24, 177, frame_1, mainActivity.getVertexBufferObjectManager());
			frameBg2Sprite.attachChild(frame1);
			Text promptText = new Text(0, 0, blueFont, "是否上传积分？", 50, mainActivity.getVertexBufferObjectManager());
			promptText.setScale(.7f);
			promptText.setPosition(frame1.getX() + frame1.getWidth() / 2 - promptText.getWidth() / 2,
					frame1.getY() + frame1.getHeight() / 2 - promptText.getHeight() / 2 - 15);
			promptText.setTag(10);
			frame1.setTag(11);
			frameBg2Sprite.attachChild(promptText);
			yesSprite = new TiledSprite(frame1.getX() + 50, frame1.getY() + frame1.getHeight() - 40, this.yesRegion,
					mainActivity.getVertexBufferObjectManager());
			noSprite = new TiledSprite(frame1.getX() + frame1.getWidth() - noRegion.getWidth() - 40, frame1.getY() + frame1.getHeight() - 40,
					this.noRegion, mainActivity.getVertexBufferObjectManager());
			frameBg2Sprite.attachChild(yesSprite);
			frameBg2Sprite.attachChild(noSprite);

			layer.attachChild(frameBg2Sprite);
			whichPage = 4;
		} else {
			Sprite frame1 = (Sprite) frameBg2Sprite.getChildByTag(11);
			Text promptText = (Text) frameBg2Sprite.getChildByTag(10);
			promptText.setText("是否上传积分？");
			promptText.setScale(.7f);
			promptText.setPosition(frame1.getX() + frame1.getWidth() / 2 - promptText.getWidth() / 2,
					frame1.getY() + frame1.getHeight() / 2 - promptText.getHeight() / 2 - 15);
			yesSprite.setVisible(true);
			noSprite.setVisible(true);
			whichPage = 4;
			if (frameExit != null) {
				frameExit.setVisible(false);
			}
		}
	}

	/**
	 * The network call runs off the engine thread. upLoadResult is called from this background
	 * thread and hands the scene changes to the update thread.
	 */
	private void uploadScoreThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (CheckUtil.checkNet(mainActivity, mainActivity.uiHandler, true)) {
						boolean result = false;
						long time1 = System.currentTimeMillis();
						long time2;
						// The totals are refreshed before the score request.
						Const.PROPS_COUNT = StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2) + "|"
								+ (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)) + "|"
								+ (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2));
						String constUrl = "http://scores.example/android/gameScore/upload.htm?";
						String tParam = StringUtil.getEncryptParams(StringUtil.getMoneyInt(toScore));
						String urlWithParams = constUrl + tParam;
						String response = HttpDownloader.downString(urlWithParams);
						// If BB.isRight(response) is true, the response is parsed as an int, and
						// -1 counts as failure. A response that parseInt rejects lands in the
						// catch below.
						if (BB.isRight(response)) {
							int responseInt = Integer.parseInt(response);
							time2 = System.currentTimeMillis();
							// Sleeps the remainder, so the uploading text shows at least 2 s.
							if (time2 - time1 < 2000) {
								Thread.sleep(2000 - (time2 - time1));
							}
							if (responseInt != -1) {
								result = true;
							}
							upLoadResult(result);
						} else {
							BB.handleSign(response, mainActivity);
						}
					} else {
						// Having no network counts as a failed upload.
						upLoadResult(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On any exception, message 5 goes to the UI handler and the upload is
					// reported as failed.
					mainActivity.uiHandler.sendEmptyMessage(5);
					upLoadResult(false);
				}
			}
		}).start();
	}

	/**
	 * The panel leaves to the left. While it is off-screen, its text becomes 正在上传, re-centred, and
	 * yes/no are hidden. The upload thread starts only when the panel is back in place.
	 */
	private void upLoadingScore() {
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new SequenceEntityModifier(new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(), frameBg2Sprite.getY(),
				frameBg2Sprite.getY(), new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						Text text = (Text) frameBg2Sprite.getChildByTag(10);
						float textMidX = text.getX() + text.getWidth() / 2;
						text.setText("正在上传");
						Sprite frame1 = (Sprite) frameBg2Sprite.getChildByTag(11);
						text.setPosition(textMidX - text.getWidth() / 2, frame1.getY() + frame1.getHeight() / 2 - text.getHeight() / 2);
						yesSprite.setVisible(false);
						noSprite.setVisible(false);
					}
				}), new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY(), new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				uploadScoreThread();
			}
		})));
		Text text = (Text) frameBg2Sprite.getChildByTag(10);
		text.clearEntityModifiers();
		// Animated dots: every 0.5 s the text steps through 0, 1, 2 and 3 dots, padded with spaces
		// to the same seven characters, looping until upLoadResult clears the modifier.
		text.registerEntityModifier(new LoopEntityModifier(
				new SequenceEntityModifier(new DelayModifier(.5f, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						((Text) pItem).setText("正在上传   ");
					}
				}), new DelayModifier(.5f, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						((Text) pItem).setText("正在上传.  ");
					}
				}), new DelayModifier(.5f, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						((Text) pItem).setText("正在上传.. ");
					}
				}), new DelayModifier(.5f, new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						((Text) pItem).setText("正在上传...");
					}
				})), -1));
	}

	/**
	 * On failure, the panel goes out and comes back with the failure message and an exit button
	 * tagged -1, so the next exit tap retries through reuploadScore. On success, the race-over
	 * frame is hidden, a success frame, message and new exit button tagged 1 are added to
	 * raceLoseFrame, the question panel leaves, and raceLoseFrame slides in.
	 */
	private void upLoadResult(final boolean isSuccess) {
		// Called from the upload thread; the scene is changed on the engine's update thread.
		mainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				frameBg2Sprite.clearEntityModifiers();
				if (!isSuccess) {
					frameBg2Sprite.registerEntityModifier(new SequenceEntityModifier(new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(), frameBg2Sprite.getY(),
							frameBg2Sprite.getY(), new IEntityModifier.IEntityModifierListener() {
								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
								}

								@Override
								public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
									Sprite frame = (Sprite) frameBg2Sprite.getChildByTag(11);
									Text promptText = (Text) frameBg2Sprite.getChildByTag(10);
									promptText.clearEntityModifiers();
									promptText.setText("上传失败，请检查您的网络。");
									promptText.setScale(.8f);
									promptText.setPosition(frame.getX() + frame.getWidth() / 2 - promptText.getWidth() / 2, promptText.getY());
									if (frameExit == null) {
										frameExit = new TiledSprite(frame.getX() + frame.getWidth() - frameExitRegion.getWidth() - 6, frame.getY() - 6,
												frameExitRegion, mainActivity.getVertexBufferObjectManager());
										frameBg2Sprite.attachChild(frameExit);
									} else {
										frameExit.setVisible(true);
									}
									frameExit.setTag(-1);
								}
							}), new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY())));
				} else {
					ScoreListActivity.cleanGetGiftTime(mainActivity);
			
					raceLoseFrame.clearEntityModifiers();
					frameBg2Sprite.clearEntityModifiers();
					Sprite raceOverFrame = (Sprite) raceLoseFrame.getChildByTag(222);
					raceOverFrame.setVisible(false);
					raceOverFrame.setIgnoreUpdate(true);
					Text text1 = (Text) frameBg2Sprite.getChildByTag(10);
					text1.clearEntityModifiers();
					Sprite frame = new Sprite(24, 177, frame_1, mainActivity.getVertexBufferObjectManager());
					raceLoseFrame.attachChild(frame);
					Text text = new Text(0, 0, blueFont, "上传成功，请关注积分榜排名。", mainActivity.getVertexBufferObjectManager());
					text.setPosition(frame.getX() + frame.getWidth() / 2 - text.getWidth() / 2, frame.getY() + frame.getHeight() / 2 - text.getHeight() / 2);
					text.setScale(.8f);
					raceLoseFrame.attachChild(text);
					frameExit = new TiledSprite(frame.getX() + frame.getWidth() - frameExitRegion.getWidth() - 6, frame.getY() - 6, frameExitRegion,
							mainActivity.getVertexBufferObjectManager());
					raceLoseFrame.attachChild(frameExit);
					frameExit.setTag(1);

					frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(), frameBg2Sprite.getY(), frameBg2Sprite.getY()));
					raceLoseFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, raceLoseFrame.getY(), raceLoseFrame.getY()));
				}
			}
		});
	}

	/**
	 * Silences the warning, shrinks the tiles (0.2 s), and opens the shop 0.3 s later through a
	 * delay modifier on pauseButton.
	 */
	private void clickBuyProps() {
		pauseWarnTimeSound();
		allItemsScaleOut();
		if (pauseButton != null) {
			pauseButton.clearEntityModifiers();
			pauseButton.registerEntityModifier(new DelayModifier(0.3f, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					buyProps();
				}
			}));
		}
	}

	/**
	 * Shop panel on its own CameraScene, built once. It has the balance, a charge button (code
	 * 14), three product bars (15-17) for dir, refresh and bomb whose text prices match
	 * showBuyDialog's checks, and buyExit (code 18).
	 */
	private void buyProps() {
		isPropsPaused = true;
		if (propsScene == null) {
			propsScene = new CameraScene(mainActivity.camera);

			buyFrame = new Sprite(480, 90, frameBg1Region, mainActivity.getVertexBufferObjectManager());
			Sprite frame2 = new Sprite(36, 146, frame2Region, mainActivity.getVertexBufferObjectManager());
			buyFrame.attachChild(frame2);
			Text buyText = new Text(0, 0, blueFont, "购买道具", mainActivity.getVertexBufferObjectManager());
			buyText.setPosition(frame2.getX() + frame2.getWidth() / 2 - buyText.getWidth() / 2, frame2.getY() + 34);
			buyFrame.attachChild(buyText);

			moneyText = new Text(31, 80, redFont, "金币：" + StringUtil.getMoneyInt(Const.EN_MONEY), 15, vbm);
			frame2.attachChild(moneyText);
			chargeButton = new TiledSprite(frame2.getWidth() - chargeRegion.getWidth() - 30, 60, chargeRegion, vbm);
			frame2.attachChild(chargeButton);

			saveBar4 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth() / 2, frame2.getY() + 100,
					frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar5 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth() / 2, frame2.getY() + 205,
					frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar6 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth() / 2, frame2.getY() + 310,
					frameBarRegion, mainActivity.getVertexBufferObjectManager());
			buyFrame.attachChild(saveBar4);
			buyFrame.attachChild(saveBar5);
			buyFrame.attachChild(saveBar6);
			saveBar4.attachChild(new Sprite(6, saveBar4.getHeight() / 2 - dirIconRegion.getHeight() / 2, dirIconRegion, vbm));
			saveBar5.attachChild(new Sprite(6, saveBar5.getHeight() / 2 - refreshIconRegion.getHeight() / 2, refreshIconRegion, vbm));
			saveBar6.attachChild(new Sprite(6, saveBar6.getHeight() / 2 - bombIconRegion.getHeight() / 2, bombIconRegion, vbm));

			Text dirText = new Text(0, 0, blueFont, "指北针，可以帮您消除1对图片，\n并额外加50分，1000金币1个。", vbm);
			dirText.setScale(.65f);
			dirText.setPosition(6, saveBar4.getHeight() / 2 - dirText.getHeight() / 2);
			saveBar4.attachChild(dirText);
			Text refreshText = new Text(0, 0, blueFont, "刷新卡，重新排列关卡图片位\n置，通关利器，1500金币1个。", vbm);
			refreshText.setScale(.65f);
			refreshText.setPosition(6, saveBar5.getHeight() / 2 - refreshText.getHeight() / 2);
			saveBar5.attachChild(refreshText);
			Text bombText = new Text(0, 0, blueFont, "炸弹，清除关卡所有障碍石头，\n随身必备神器，1500金币1个。", vbm);
			bombText.setScale(.65f);
			bombText.setPosition(6, saveBar6.getHeight() / 2 - bombText.getHeight() / 2);
			saveBar6.attachChild(bombText);
			buyExit = new TiledSprite(frame2.getX() + frame2.getWidth() - frameExitRegion.getWidth() - 6, frame2.getY() - 6, frameExitRegion,
					mainActivity.getVertexBufferObjectManager());
			buyFrame.attachChild(buyExit);
			propsScene.attachChild(buyFrame);
			propsScene.setBackgroundEnabled(false);
			propsScene.setOnSceneTouchListener(this);
		}
		// The shop opens only when no other overlay is up.
		if (!scene.hasChildScene()) {
			pauseGame(propsScene);
			buyFrame.clearEntityModifiers();
			buyFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, buyFrame.getY(), buyFrame.getY()));
		}
	}

	/**
	 * 0 while playing. The countdown, the touch handler, saveLevelData and createChargePageItems
	 * all branch on this value.
	 */
	public int winOrLose;// 1,胜利,2失败

	/**
	 * 点击道具，弹出购买确认窗口
	 * 
	 * @param props 要购买的道具类型
	 */
	private void showBuyDialog(final int props) {
		// Runs on the UI thread. The dialog is reused, but its layout is set again on each show,
		// so the views are looked up again. Prop 1 keeps the layout's own title and text; props 2
		// and 3 replace them.
		buyCount = 1;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = new MyDialog(mainActivity, R.style.Dialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// The key listener consumes only the search key; other keys, back
							// included, keep their default handling.
							return keyCode == KeyEvent.KEYCODE_SEARCH;
						}
					});
				}
				dialog.show();
				dialog.setContentView(R.layout.buy_dialog);
				plusButton = (ImageButton) dialog.findViewById(R.id.plus);
				buyButton = (ImageButton) dialog.findViewById(R.id.buy);
				exitButton = (ImageButton) dialog.findViewById(R.id.ib1);
				iconIV = (ImageView) dialog.findViewById(R.id.iv1);
				titleTV = (TextView) dialog.findViewById(R.id.tv1);
				descTV = (TextView) dialog.findViewById(R.id.tv2);
				countEditText = (EditText) dialog.findViewById(R.id.tv4);
				if (props == 2) {// 刷新卡
					titleTV.setText("刷新卡");
					iconIV.setBackgroundResource(R.drawable.refresh_icon);
					descTV.setText("重新排列图牌位置，让您更\n易找到相同的图片。");
				} else if (props == 3) {// 炸弹
					titleTV.setText("炸弹");
					iconIV.setBackgroundResource(R.drawable.bomb_icon);
					descTV.setText("清除关卡所有障碍石头，随\n身必备神器。");
				}
				plusButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						buyCount++;
						countEditText.setText(buyCount + "");
					}
				});
				buyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						// Non-numeric text and counts of 0 or less do nothing.
						final int count = parseBuyCount();
						if (count <= 0) {
							return;
						}
						if (props == 1) {
							// The cost is compared as a long, so a large count cannot wrap the
							// product in this test.
							if (StringUtil.getMoneyInt(Const.EN_MONEY) >= (long) count * 1000) {
								dialog.dismiss();
								// T_spend_money ends as the amount spent. With 5000 coins and 2
								// dir, it is set to 5000, the balance drops to 3000, and it
								// becomes 5000 - 3000 = 2000.
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)
								        - (count * 1000));
								setMoneyText();
								// Bought props go to the *2 counts, which saveGameDataInfo
								// persists.
								dirCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(dirCount2)
								        + count);
								setTextString(dirCountText,
								        "" + (StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2)));
								setTextPosition(dirCountText, dirButton);
								toastHint("购买成功！");
								Const.T_spend_money = Const.T_spend_money - StringUtil.getMoneyInt(Const.EN_MONEY);
								// The tracking codes differ from the dialog's numbering: dir is 1,
								// bomb 2 and refresh 3.
								traceProps(1, count);
							} else {
								toastHint("金币不够，请充值！");
							}
						} else if (props == 2) {// 刷新卡
							if (StringUtil.getMoneyInt(Const.EN_MONEY) >= (long) count * 1500) {
								dialog.dismiss();
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)
								        - (count * 1500));
								setMoneyText();
								refreshCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(refreshCount2)
								        + count);
								setTextString(refreshCountText,
								        "" + (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)));
								setTextPosition(refreshCountText, refreshButton);
								toastHint("购买成功！");
								Const.T_spend_money = Const.T_spend_money - StringUtil.getMoneyInt(Const.EN_MONEY);
								traceProps(3, count);
							} else {
								toastHint("金币不够，请充值！");
							}
						} else if (props == 3) {// 炸弹
							if (StringUtil.getMoneyInt(Const.EN_MONEY) >= (long) count * 1500) {
								dialog.dismiss();
								Const.T_spend_money = StringUtil.getMoneyInt(Const.EN_MONEY);
								Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)
								        - (count * 1500));
								setMoneyText();
								bombCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(bombCount2)
								        + count);
								setTextString(bombCountText,
								        "" + (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2)));
								setTextPosition(bombCountText, bombButton);
								toastHint("购买成功！");
								Const.T_spend_money = Const.T_spend_money - StringUtil.getMoneyInt(Const.EN_MONEY);
								traceProps(2, count);
							} else {
								toastHint("金币不够，请充值！");
							}
						}
					}
				});
				exitButton.setOnClickListener(new View.OnClickListener() {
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
	 * 读取购买数量，无法识别时返回-1
	 */
	private int parseBuyCount() {
		// Returns -1 for empty or non-numeric text, which the buy handler treats as no purchase.
		try {
			return Integer.parseInt(countEditText.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 跟踪玩家的钱消费在道具上了
	 */
	private void traceProps(int props, int count) {
		// Stores the type and count in Const before the tracking call.
		Const.T_PROPS_TYPE = props;
		Const.T_PROPS_COUNT = count;
		mainActivity.traceUrl("http://pay.example/android/gameUpdate/pay_record.htm?" + StringUtil.getEncryptParams());
	}

	/**
	 * 显示金币
	 */
	private void setMoneyText() {
		// moneyText exists only after the shop has been built.
		if (moneyText != null) {
			moneyText.setText("金币：" + StringUtil.getMoneyInt(Const.EN_MONEY));
		}
	}

	/**
	 * 弹出提示
	 */
	private void toastHint(final String hintStr) {
		// Toasts are posted to the UI thread because callers may run on the engine thread.
		mainActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mainActivity, hintStr, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 退出购买界面框
	 */
	private void buyFrameExit() {
		// Slides the shop out to the left, detaching any charge page as the slide starts. When it
		// is done, the child scene is removed, isPropsPaused is cleared and the tiles grow back.
		if (scene.hasChildScene() && buyFrame != null) {
			buyFrame.clearEntityModifiers();
			buyFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -buyFrame.getWidth(), buyFrame.getY(), buyFrame
			        .getY(), new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
					spriteDetachSelfFromParent(chargeFrame);
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					resumeEngine();
					isPropsPaused = false;
					itemsScaleIn();
				}
			}));
		}
	}

	/***************************************************************** 充值相关操作 */
	private void showChargeDialog(final IEntity propsScene) {
		// The parent can be the props scene, the menu scene or the layer (revive without enough
		// money). Tag 888 keeps the page from being attached twice, and the balance text (tag 59)
		// is handed to mainActivity.moneyText.
		isChargePaused = true;
		createChargePageItems();
		chargeFrame.setTag(888);
		if (propsScene.getChildByTag(888) == null) propsScene.attachChild(chargeFrame);
		mainActivity.moneyText = (Text) chargeFrame.getChildByTag(59);
		chargeFrame.setVisible(true);
		chargeFrame.setIgnoreUpdate(false);
	}

	private void createChargePageItems() {
		// Both branches put charge_bg at the top of texture3 and frame_bg just below it; only the
		// non-lose branch clears texture3 first and uses the library factory for the background.
		// The page itself is built once, with six price rows 91 pixels apart starting at y 178.
		if (winOrLose == 2) {
			chargeBgRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity,
			        "charge_bg.png", 0, 0);
			chargeBarRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity,
			        "frame_bg.png", 0, (int) chargeBgRegion.getHeight());
		}
		else {
			texture3.clearTextureAtlasSources();
			chargeBgRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(texture3, mainActivity,
			        "charge_bg.png", 0, 0);
			chargeBarRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity,
			        "frame_bg.png", 0, (int) chargeBgRegion.getHeight());
		}
		if (chargeFrame == null) {
			chargeFrame = new Sprite(0, 0, chargeBgRegion, vbm);
			Sprite buySprite = new Sprite(240 - buyMoneyRegion.getWidth() / 2, 100, buyMoneyRegion, vbm);
			chargeFrame.attachChild(buySprite);
			chargeExitButton = new TiledSprite(419, 53, frameExitRegion, vbm);
			chargeFrame.attachChild(chargeExitButton);

			Text text = new Text(59, 156, purpleFont, "当前金币：" + StringUtil.getMoneyInt(Const.EN_MONEY), 18, vbm);
			text.setTag(59);
			chargeFrame.attachChild(text);

			createChargeBarFrame(178, "10000金币      ￥1元", 1);
			createChargeBarFrame(269, "22000金币      ￥2元", 2);
			createChargeBarFrame(360, "36000金币      ￥3元", 3);
			createChargeBarFrame(451, "52000金币      ￥4元", 4);
			createChargeBarFrame(542, "70000金币      ￥5元", 5);
			createChargeBarFrame(633, "200000金币   ￥10元", 6);
		}
	}

	/**
	 * Closing the charge page ends the props pause only if the page was opened from the menu or
	 * the lose panel; if it was opened from the shop, the shop stays. When opened from the menu,
	 * the load-fee dialog comes back.
	 */
	private void chargeDialogExit() {
		isChargePaused = false;
		if (isMenuPaused || winOrLose == 2) isPropsPaused = false;
		if (chargeFrame != null) {
			chargeFrame.setVisible(false);
			chargeFrame.setIgnoreUpdate(true);
		}
		if (isMenuPaused) {
			showLoadDataFeeHintDialog(false);
		}
		setMoneyText();
	}

	/**
	 * The same shrink-then-open pattern as clickBuyProps, opening the menu instead.
	 */
	public void menuItemsScaleOut() {
		pauseWarnTimeSound();
		allItemsScaleOut();
		if (pauseButton != null) {
			pauseButton.clearEntityModifiers();
			pauseButton.registerEntityModifier(new DelayModifier(0.3f, new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				}

				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					showMenuDialog();// 动画完成时，自动弹出菜单
				}
			}));
		}
	}

	/**
	 * Menu on its own CameraScene, built once. menuFrame is a black layer faded to 50%, and
	 * menuAllItems is a transparent 480 by 800 holder so menuSavePage can slide all buttons
	 * together. Save and load exist only in isMeinvMode; competitive mode moves continue and exit
	 * to y 250 and 445.
	 */
	private void showMenuDialog() {
		isMenuPaused = true;
		if(menuScene == null){
			menuScene = new CameraScene(mainActivity.camera);
			menuAllItems = new Rectangle(0, 0, 480, 800, vbm);
			// Alpha blending is set so the alpha values set here and by the fade modifiers take
			// effect.
			menuAllItems.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			menuAllItems.setAlpha(0);
			menuFrame = new Rectangle(0, 0, 480, 800, vbm);
			menuFrame.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			menuFrame.setColor(0, 0, 0);
			menuFrame.setAlpha(0.5f);
			menuScene.attachChild(menuFrame);
			
			menuContinueButton = new TiledSprite(240-menuBarRegion.getWidth()/2, 192, menuBarRegion, vbm);
			Text continueGameText = new Text(0, 0, mFont1, "继续游戏", vbm);
			continueGameText.setPosition(menuContinueButton.getWidth()/2 - continueGameText.getWidth()/2, 
					menuContinueButton.getHeight()/2 - continueGameText.getHeight()/2);
			menuContinueButton.attachChild(continueGameText);
			menuAllItems.attachChild(menuContinueButton);
			menuContinueButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			continueGameText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			menuExitButton = new TiledSprite(240-menuBarRegion.getWidth()/2, 552, menuBarRegion, vbm);
			Text exitText = new Text(0, 0, mFont1, "退出游戏", vbm);
			exitText.setPosition(menuExitButton.getWidth()/2 - exitText.getWidth()/2, 
					menuExitButton.getHeight()/2 - exitText.getHeight()/2);
			menuExitButton.attachChild(exitText);
			menuAllItems.attachChild(menuExitButton);
			menuExitButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			exitText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			
			if (Const.isMeinvMode) {
				menuSaveButton = new TiledSprite(240-menuBarRegion.getWidth()/2, 312, menuBarRegion, vbm);
				Text saveText = new Text(0, 0, mFont1, "保存游戏", vbm);
				saveText.setPosition(menuSaveButton.getWidth()/2 - saveText.getWidth()/2, 
						menuSaveButton.getHeight()/2 - saveText.getHeight()/2);
				menuSaveButton.attachChild(saveText);
				menuAllItems.attachChild(menuSaveButton);
				menuSaveButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				saveText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				
				menuLoadButton = new TiledSprite(240-menuBarRegion.getWidth()/2, 432, menuBarRegion, vbm);
				Text loadText = new Text(0, 0, mFont1, "读取记录", vbm);
				loadText.setPosition(menuLoadButton.getWidth()/2 - loadText.getWidth()/2, 
						menuLoadButton.getHeight()/2 - loadText.getHeight()/2);
				menuLoadButton.attachChild(loadText);
				menuAllItems.attachChild(menuLoadButton);
				menuLoadButton.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
				loadText.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			}else{
				menuContinueButton.setPosition(menuContinueButton.getX(), 250);
				menuExitButton.setPosition(menuExitButton.getX(), 445);
			}
			
			menuScene.attachChild(menuAllItems);
			menuScene.setBackgroundEnabled(false);
			menuScene.setOnSceneTouchListener(this);
		}
		if (!scene.hasChildScene()) {
			// Positions are reset because menuSavePage and loadDataPageOut slide these off-screen.
			menuFrame.setPosition(0, 0);
			menuAllItems.setPosition(0, 0);
			pauseGame(menuScene);
			menuFrame.clearEntityModifiers();
			menuFrame.registerEntityModifier(new AlphaModifier(Const.MENU_MODIFIER_TIME, 0, 0.5f));
			if (menuContinueButton != null) {
				menuContinueButton.clearEntityModifiers();
				menuContinueButton.registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
				menuContinueButton.getChildByIndex(0).registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
			}
			if (menuSaveButton != null) {
				menuSaveButton.clearEntityModifiers();
				menuSaveButton.registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
				menuSaveButton.getChildByIndex(0).registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
			}
			if (menuLoadButton != null) {
				menuLoadButton.clearEntityModifiers();
				menuLoadButton.registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
				menuLoadButton.getChildByIndex(0).registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
			}
			if (menuExitButton != null) {
				menuExitButton.clearEntityModifiers();
				menuExitButton.registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
				menuExitButton.getChildByIndex(0).registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
			}
		}
	}

	/**
	 * Detaches the save and charge pages from the menu and fades out the buttons and the dim
	 * layer. After one more MENU_MODIFIER_TIME it removes the menu scene and grows the tiles back.
	 */
	private void menuResumeGame() {
		if (scene.hasChildScene() && menuScene != null) {
			spriteDetachSelfFromParent(saveFrame);
			spriteDetachSelfFromParent(chargeFrame);
			if (menuContinueButton != null) {
				menuContinueButton.clearEntityModifiers();
				menuContinueButton.registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
				menuContinueButton.getChildByIndex(0).registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
			}
			if (menuSaveButton != null) {
				menuSaveButton.clearEntityModifiers();
				menuSaveButton.registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
				menuSaveButton.getChildByIndex(0).registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
			}
			if (menuLoadButton != null) {
				menuLoadButton.clearEntityModifiers();
				menuLoadButton.registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
				menuLoadButton.getChildByIndex(0).registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
			}
			if (menuExitButton != null) {
				menuExitButton.clearEntityModifiers();
				menuExitButton.registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
				menuExitButton.getChildByIndex(0).registerEntityModifier(new FadeOutModifier(Const.MENU_MODIFIER_TIME));
			}
			menuFrame.clearEntityModifiers();
			menuFrame.registerEntityModifier(new SequenceEntityModifier(
					new AlphaModifier(Const.MENU_MODIFIER_TIME, 0.5f, 0), new DelayModifier(Const.MENU_MODIFIER_TIME, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
						}
						@Override
						public void onModifierFinished(IModifier<IEntity> pModifier,
								IEntity pItem) {
							resumeEngine();
							isMenuPaused = false;
							itemsScaleIn();
						}
			})));
		}
	}

	/**
	 * Builds the save page if needed (tag 777 when built here) and moves it under menuScene,
	 * detaching it from its previous parent first. Child 1 is the title, switched between 读取记录 and
	 * 保存游戏.
	 */
	private void menuSavePage(final boolean isLoadData) {
		isMenuSavePaused = true;
		if (saveFrame == null) {
			createSavePageItems();
			saveFrame.setTag(777);
		}
		if (menuScene.getChildByTag(saveFrame.getTag()) == null) {
			spriteDetachSelfFromParent(saveFrame);
			menuScene.attachChild(saveFrame);
		}
		if (isLoadData) {
			((Text)saveFrame.getChildByIndex(1)).setText("读取记录");
		}else{
			((Text)saveFrame.getChildByIndex(1)).setText("保存游戏");
		}
		saveFrame.setPosition(480, saveFrame.getY());
		saveFrame.setVisible(true);
		saveFrame.setIgnoreUpdate(false);
		menuAllItems.clearEntityModifiers();
		menuAllItems.registerEntityModifier(new MoveModifier(0.3f, 0, -menuAllItems.getWidth(), menuAllItems.getY(), menuAllItems.getY()));
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, saveFrame.getY(), saveFrame.getY()));
	}

	/**
	 * The save page slides out to the right and the buttons return from the left. When the buttons
	 * arrive, the page is hidden and isMenuSavePaused is cleared.
	 */
	private void menuSaveFrameExit() {
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 0, 480, saveFrame.getY(), saveFrame.getY()));
		menuAllItems.clearEntityModifiers();
		menuAllItems.registerEntityModifier(new MoveModifier(0.3f, -menuAllItems.getWidth(), 0, menuAllItems.getY(), menuAllItems.getY(), 
				new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				saveFrame.setVisible(false);
				saveFrame.setIgnoreUpdate(true);
				isMenuSavePaused = false;
			}
		}));
	}

	/**
	 * Unlike detachSprite, this does not dispose of the entity, so it can be attached again later.
	 */
	private void spriteDetachSelfFromParent(final IEntity sprite){
		if (sprite != null && sprite.hasParent()) {
			mainActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					Engine.EngineLock engineLock = mainActivity.getEngine().getEngineLock();
					engineLock.lock();
					sprite.clearEntityModifiers();
			        sprite.detachSelf();
			        engineLock.unlock();
				}
			});
		}
	}

	//读取历史记录
	private void loadHistoryDataToItems() {
		// Slot numbers other than 1..3 load nothing.
		if (clickWhichBar == 1) {
			loadHistoryData("file_1");
		}else if (clickWhichBar == 2) {
			loadHistoryData("file_2");
		}else if (clickWhichBar == 3) {
			loadHistoryData("file_3");
		}
	}

	private void clickLoadDataButton(){
		// Only a slot whose label has tag 1 can be loaded, and the paid-load question comes first.
		if (clickWhichBar == 1) {
			Text text1 = (Text)saveBar1.getChildByIndex(0);
			if (text1.getTag() == 1) {
				showLoadDataFeeHintDialog(false);
			}else{
				toastHint("无记录，不能读取！");
			}
		}else if (clickWhichBar == 2) {
			Text text1 = (Text)saveBar2.getChildByIndex(0);
			if (text1.getTag() == 1) {
				showLoadDataFeeHintDialog(false);
			}else{
				toastHint("无记录，不能读取！");
			}
		}else if (clickWhichBar == 3) {
			Text text1 = (Text)saveBar3.getChildByIndex(0);
			if (text1.getTag() == 1) {
				showLoadDataFeeHintDialog(false);
			}else{
				toastHint("无记录，不能读取！");
			}
		}
	}

	private void setTextString(Text text, String str){
		text.setText(str);
	}

	/**
	 * The dim layer and the save page slide out to the left; the game reloads once the page has
	 * left.
	 */
	private void loadDataPageOut() {
		menuFrame.clearEntityModifiers();
		menuFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -menuFrame.getWidth(), menuFrame.getY(), menuFrame.getY()));
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -saveFrame.getWidth(), saveFrame.getY(), saveFrame.getY(), new IEntityModifier.IEntityModifierListener() {
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier,
					IEntity pItem) {
				loadDataLogicReset();
			}
		}));
	}

	/**
	 * Closes the menu scene before loading, so the new board runs unpaused.
	 */
	private void loadDataLogicReset() {
		isMenuSavePaused = false;
		if (scene.hasChildScene() && menuScene != null) {
			spriteDetachSelfFromParent(saveFrame);
			resumeEngine();
			isMenuPaused = false;
		}
		
		loadHistoryLevelComingInInfo();
	}

	private void loadHistoryLevelComingInInfo() {
		// 先取存档的关卡，按它的关卡数据和棋盘大小读取
		SharedPreferences sp = SPUtil.getSP(mainActivity, "file_" + clickWhichBar);
		// bigLevel and curLevel are read before loadLevels and initCurLevel, which choose the
		// level file and the board size from them; initCurLevel(true) then reads the rest of the
		// slot.
		bigLevel = SPUtil.getInt(sp, "bigLevel");
		curLevel = SPUtil.getInt(sp, "curLevel");
		loadLevels();
		initCurLevel(true);
		itemsComingIn();
		// The counters, level label and time bar are refreshed from the loaded values, and the bar
		// restarts from the saved curTime.
		setTextString(dirCountText, ""+(StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2)));
		setTextPosition(dirCountText, dirButton);
		setTextString(refreshCountText, ""+(StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)));
		setTextPosition(refreshCountText, refreshButton);
		setTextString(bombCountText, ""+(StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2)));
		setTextPosition(bombCountText, bombButton);
		setLevelText();
		timeBarAddScaleModifier();
	}

	/**
	 * One dialog serves two uses. Load (isRelive false): yes pays LOAD_HISTORY_MONEY and starts
	 * loadDataPageOut; with too little money the text turns into the recharge question, and
	 * isHintPage false makes the next yes open the charge page on menuScene. Revive (isRelive
	 * true): the text is the recharge question, and yes opens the charge page on the layer. Clicks
	 * arrive on the UI thread, so scene work is posted to the update thread.
	 */
	private void showLoadDataFeeHintDialog(final boolean isRelive){
		if (!isRelive) {
			isHintPage = true;
		}
		mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (dialog1 == null) {
					dialog1 = new MyDialog(mainActivity, R.style.Dialog);
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							return keyCode == KeyEvent.KEYCODE_SEARCH;
						}
					});
				}
				dialog1.show();
				dialog1.setContentView(R.layout.load_history_dialog);
				yesButton = (ImageButton)dialog1.findViewById(R.id.yes);
				noButton = (ImageButton)dialog1.findViewById(R.id.no);
				tvHint = (TextView) dialog1.findViewById(R.id.tv_hint);
				if (isRelive) {
					tvHint.setText("\n   金币不足，是否充值？   ");
				}
				yesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						if (!isRelive) {
							if (isHintPage) {
								if (StringUtil.getMoneyInt(Const.EN_MONEY) >= StringUtil.getMoneyInt(Const.LOAD_HISTORY_MONEY)) {
									Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY) - StringUtil.getMoneyInt(Const.LOAD_HISTORY_MONEY));
									dialog1.dismiss();
									mainActivity.runOnUpdateThread(new Runnable() {
										@Override
										public void run() {
											loadDataPageOut();
										}
									});
								}else{
									isHintPage = false;
									tvHint.setText("\n   金币不足，是否充值？   ");
								}
							}else{
								dialog1.dismiss();
								isPropsPaused = true;
								mainActivity.runOnUpdateThread(new Runnable() {
									@Override
									public void run() {
										showChargeDialog(menuScene);
									}
								});
							}
						}else{
							dialog1.dismiss();
							isPropsPaused = true;
							mainActivity.runOnUpdateThread(new Runnable() {
								@Override
								public void run() {
									showChargeDialog(layer);
								}
							});
						}
					}
				});
				noButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						dialog1.dismiss();
						if (!isRelive) {
							tvHint.setText("读取本记录需要2000金币购买，\n是否读取？");
						}
					}
				});
			}
		});
	}

	/**
	 * A revive costs RELIVE_MONEY; without enough money, the recharge question appears instead.
	 */
	private void clickReliveYesButton() {
		if (StringUtil.getMoneyInt(Const.EN_MONEY) >= StringUtil.getMoneyInt(Const.RELIVE_MONEY)) {
			Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY) - StringUtil.getMoneyInt(Const.RELIVE_MONEY));
			reliveFrameOut();
		}else{
			showLoadDataFeeHintDialog(true);
		}
	}

	/**
	 * Region of buy_text, placed in loadResources and shown near the top of the charge page.
	 */
	private ITextureRegion buyMoneyRegion;// 购买金钱

	/**
	 * Tile images for flags 1..15, indexed by flag - 1.
	 */
	private ITextureRegion[] iconsRegion;// 图标图片

	/**
	 * Black dimming rectangle behind the menu buttons; loadDataPageOut slides it away together
	 * with the save page.
	 */
	private Rectangle menuFrame; // 暂停时候的菜单

	/**
	 * The lose panel slides out, detaching any charge page as the slide starts; the board is
	 * restored only after the panel is gone.
	 */
	private void reliveFrameOut() {
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 0,
				-frameBg2Sprite.getWidth(), frameBg2Sprite.getY(),
				frameBg2Sprite.getY(), new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						spriteDetachSelfFromParent(chargeFrame);
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						frameBg2Sprite.setVisible(false);
						frameBg2Sprite.setIgnoreUpdate(true);

						reliveInfoReset(); // 此时才复原
					}
				}));
	}

	// 复活之后复原信息
	private void reliveInfoReset() {

		// A revive gives back the tiles, a full 120 s, 2 dir and 1 refresh as session counts.
		// winOrLose is set to 0 last, so the countdown and taps resume.
		itemsScaleIn();

		curTime = 120;
		timeBarAddScaleModifier();

		dirCount1 = StringUtil.changeMoneyString(StringUtil
				.getMoneyInt(dirCount1) + 2);
		refreshCount1 = StringUtil.changeMoneyString(StringUtil
				.getMoneyInt(refreshCount1) + 1);

		setTextString(
				dirCountText,
				StringUtil.getMoneyInt(dirCount1)
						+ StringUtil.getMoneyInt(dirCount2) + "");
		setTextPosition(dirCountText, dirButton);

		setTextString(
				refreshCountText,
				StringUtil.getMoneyInt(refreshCount1)
						+ StringUtil.getMoneyInt(refreshCount2) + "");
		setTextPosition(refreshCountText, refreshButton);

		winOrLose = 0;
	}

	/**
	 * Null-safe detach without dispose.
	 */
	private void detachMySelf(IEntity sprite) {
		if (sprite != null) {
			sprite.detachSelf();
		}
	}

	/**
	 * Runs on the update thread so nothing is drawn while resources go. It unloads the fonts and
	 * atlases made in loadResources, detaches sprites, clears the scenes and engine handlers, and
	 * drops references.
	 */
	@Override
	public void releaseRes() {
		// let engine run to free texture
		mainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				if (pauseScene != null) {
					pauseScene.detachChildren();
				}
				if (propsScene != null) {
					propsScene.detachChildren();
				}
				if (menuScene != null) {
					menuScene.detachChildren();
				}

				bg1 = null;
				topRegion = null;
				bottomRegion = null;

				timeBarRegion = null;

				iconsRegion = null;
				timeDRegion = null;

				chargeBgRegion = null;
				moneyIconRegion = null;
				buyMoneyRegion = null;
				winMoneyIconRegion = null;
				chargeBarRegion = null;

				frameBg1Region = null;
				frame_1 = null;
				frame2Region = null;

				bombIconRegion = null;
				refreshIconRegion = null;
				dirIconRegion = null;

				chargeRegion = null;
				buyButtonRegoin = null;

				menuBarRegion = null;
				pauseRegion = null;
				soundRegion = null;
				menuRegion = null;

				shopRegion = null;
				dirRegion = null;
				refreshRegion = null;
				bombRegion = null;
				frameExitRegion = null;

				sd_h = null;
				sd_zj = null;
				exp_1 = null;
				exp_2 = null;

				yesRegion = null;
				noRegion = null;
				frameBarRegion = null;

				mFont.unload();
				mFont = null;
				blueFont.unload();
				blueFont = null;
				whiteFont.unload();
				whiteFont = null;
				redFont.unload();
				redFont = null;
				purpleFont.unload();
				purpleFont = null;

				mFont1.unload();
				mFont1 = null;

				layer = null;

				detachMySelf(bottom);
				detachMySelf(pauseButton);
				pauseButton = null;

				detachMySelf(soundButton);
				soundButton = null;

				detachMySelf(menuButton);
				menuButton = null;

				detachMySelf(shopButton);
				shopButton = null;

				detachMySelf(dirButton);
				dirButton = null;

				detachMySelf(refreshButton);
				refreshButton = null;

				detachMySelf(bombButton);
				bombButton = null;

				detachMySelf(yesSprite);
				yesSprite = null;

				detachMySelf(noSprite);
				noSprite = null;

				detachMySelf(saveBar1);
				saveBar1 = null;

				detachMySelf(saveBar2);
				saveBar2 = null;

				detachMySelf(saveBar3);
				saveBar3 = null;

				detachMySelf(saveBar4);
				saveBar4 = null;

				detachMySelf(saveBar5);
				saveBar5 = null;

				detachMySelf(saveBar6);
				saveBar6 = null;

				detachMySelf(frameExit);
				frameExit = null;

				detachMySelf(timeBarSprite);
				timeBarSprite = null;

				detachMySelf(timeDSprite);
				timeDSprite = null;

				detachMySelf(frameBg1Sprite);
				frameBg1Sprite = null;

				detachMySelf(frameBg2Sprite);
				frameBg2Sprite = null;

				detachMySelf(winFrame);
				winFrame = null;

				detachMySelf(raceLoseFrame);
				raceLoseFrame = null;

				detachMySelf(top);
				top = null;

				detachMySelf(saveFrame);
				saveFrame = null;

				detachMySelf(buyFrame);
				buyFrame = null;

				detachMySelf(chargeFrame);
				chargeFrame = null;

				detachMySelf(buyExit);
				buyExit = null;

				detachMySelf(chargeButton);
				chargeButton = null;

				detachMySelf(scoreText);
				scoreText = null;

				detachMySelf(levelText);
				levelText = null;
				detachMySelf(dirCountText);
				dirCountText = null;

				detachMySelf(refreshCountText);
				refreshCountText = null;

				detachMySelf(bombCountText);
				bombCountText = null;

				detachMySelf(moneyText);
				moneyText = null;

				timer = null;

				items = null;
				detachSprite = null;

				selected.clear();
				selected = null;
				path.clear();
				path = null;
				prePoint = null;
				dialog = null;

				detachMySelf(chargeExitButton);
				chargeExitButton = null;

				detachMySelf(chargeBuyButton1);
				chargeBuyButton1 = null;

				detachMySelf(chargeBuyButton2);
				chargeBuyButton2 = null;

				detachMySelf(chargeBuyButton3);
				chargeBuyButton3 = null;

				detachMySelf(chargeBuyButton4);
				chargeBuyButton4 = null;

				detachMySelf(chargeBuyButton5);
				chargeBuyButton5 = null;

				detachMySelf(chargeBuyButton6);
				chargeBuyButton6 = null;

				detachMySelf(menuFrame);
				menuFrame = null;

				detachMySelf(menuAllItems);
				menuAllItems = null;

				detachMySelf(menuContinueButton);
				menuContinueButton = null;

				detachMySelf(menuSaveButton);
				menuSaveButton = null;

				detachMySelf(menuLoadButton);
				menuLoadButton = null;

				detachMySelf(menuExitButton);
				menuExitButton = null;

				detachMySelf(menuYesButton);
				menuYesButton = null;

				detachMySelf(menuNoButton);
				menuNoButton = null;

				detachMySelf(menuSaveRecoverHintFrame);
				menuSaveRecoverHintFrame = null;

				levels.clear();
				levels = null;
				levelInfo = null;

				bgTexture.clearTextureAtlasSources();
				bgTexture.unload();
				bgTexture = null;
				iconTexture.clearTextureAtlasSources();
				iconTexture.unload();
				iconTexture = null;
				texture1.clearTextureAtlasSources();
				texture1.unload();
				texture1 = null;
				texture11.clearTextureAtlasSources();
				texture11.unload();
				texture11 = null;
				texture12.clearTextureAtlasSources();
				texture12.unload();
				texture12 = null;
				texture2.clearTextureAtlasSources();
				texture2.unload();
				texture2 = null;
				texture3.clearTextureAtlasSources();
				texture3.unload();
				texture3 = null;
				frame2Texture.clearTextureAtlasSources();
				frame2Texture.unload();
				frame2Texture = null;

				scene.detachChildren();
				scene.clearTouchAreas();
				scene.clearUpdateHandlers();
				scene = null;
				if (pauseScene != null) {
					pauseScene.clearUpdateHandlers();
				}
				pauseScene = null;

				if (propsScene != null) {
					propsScene.clearUpdateHandlers();
				}
				propsScene = null;

				if (menuScene != null) {
					menuScene.clearUpdateHandlers();
				}
				menuScene = null;

				mainActivity.getEngine().clearUpdateHandlers();
				mainActivity.getEngine().clearDrawHandlers();
				System.gc();
			}
		});
	}

	// 切换场景
	private void changeScene(final int flag) {
		// The switch is scheduled through a 0.1 s DelayModifier. When an overlay is up, the
		// modifier goes on the child scene, because the modal child stops the parent's updates.
		// createAndSetScene runs when the modifier starts, on the next update.
		if (scene.hasChildScene()) {
			scene.getChildScene().registerEntityModifier(
					new DelayModifier(0.1F, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							createAndSetScene(flag);
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}
					}));
		} else {
			scene.registerEntityModifier(new DelayModifier(0.1F,
					new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							createAndSetScene(flag);
						}

						@Override
						public void onModifierFinished(
								IModifier<IEntity> pModifier, IEntity pItem) {

						}
					}));
		}
	}

	private void createAndSetScene(final int flag) {
		mainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				Scene s = null;
				// Only flag 1 builds a scene: the level scene in isMeinvMode and the menu1 scene
				// otherwise. Every call in this class passes 1.
				if (flag == 1) {
					if (Const.isMeinvMode) {
						s = mainActivity.createLevelScene();
					} else {
						s = mainActivity.createMenu1Scene();
					}
				}
				mainActivity.getEngine().setScene(s);
				// Money and purchased props are saved every time this screen is left.
				saveGameDataInfo();

				// This UI's resources are released 3 s later by a modifier on the new scene, which
				// is the scene that keeps updating.
				mainActivity
						.getEngine()
						.getScene()
						.registerEntityModifier(
								new DelayModifier(3F,
										new IEntityModifier.IEntityModifierListener() {
											@Override
											public void onModifierStarted(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
											}

											@Override
											public void onModifierFinished(
													IModifier<IEntity> pModifier,
													IEntity pItem) {
												releaseRes();
											}
										}));
			}
		});
	}

}
