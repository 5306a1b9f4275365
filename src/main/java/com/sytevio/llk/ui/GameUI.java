package com.sytevio.llk.ui;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytevio.hfllk.MainActivity;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.bean.LevelInfo;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;
import com.sytevio.llk.util.Utils;
import com.sytevio.llk.util.XMLParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseBounceOut;

public class GameUI extends UI implements IOnSceneTouchListener {
	//背景
	private int bgStartX = -30;
	private int bgStartY = 0;
	
	
	//物品
	private int countX = 14;//x轴item个数
	private int countY = 9;//y轴item个数
	private float itemWH;//item的宽高
	TimerHandler t;
	private TimerHandler timer;
	//分数
	private String toScore,curScore;
	private int scoreStep=11;
	

	private int curLevel = 1, bigLevel = 1;
	private int indexFlag = 1;
	private int countTime = 0;
	private LevelInfo levelInfo;
	/**
	 * 玩家关卡解锁情况
	 */
	private List<Integer> openLevels;
	public int winOrLose;
	private List<LevelInfo> levels;
	private int maxLevel;
	
	//包裹层
	private Rectangle menuAllItems;
	private Rectangle layer;
	private Rectangle menuFrame;

	private String bombCount1,bombCount2,dirCount1,dirCount2,refreshCount1,refreshCount2;
	
	
	//道具操作
	public boolean isMenuPaused, isGamePaused,isMenuSavePaused,isPropsPaused, isChargePaused;
	public boolean isCanUseProps;
	public boolean isLoadData,isDetached;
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
	private int touchFlag,whichPage,whichGirlFrame,clickWhichBar;
	private boolean isWinOrLoseCanClick,isWarnTimePlaying=false;
	private float touchX, touchY;
	private boolean isGirlShowing,isHintPage;
	private long preDirClickTime;
	/**配合uiSharedPreferences存档正在游戏数据*/
	private int curTime;
	
	private ITextureRegion  timeDRegion, timeBarRegion,
			frame_1,frame2Region,bombIconRegion,dirIconRegion,
			bgRegion, topRegion, bottomRegion, moneyIconRegion,
			chargeBgRegion, chargeBarRegion, winMoneyIconRegion,
			bg1Region,frameBg1Region,bg1,refreshIconRegion;
			
	private TiledTextureRegion[] sd_h, sd_zj;
	// player and menu
	private Sprite timeDSprite, timeBarSprite,
			winFrame, chargeFrame, buyFrame, saveFrame, raceLoseFrame,
			chargeBuyButton1, chargeBuyButton2, chargeBuyButton3,
			chargeBuyButton4, chargeBuyButton5, chargeBuyButton6,
			chargeExitButton,menuSaveRecoverHintFrame,frameBg1Sprite,frameBg2Sprite;

	private ITextureRegion[] iconsRegion;
	
	// -----------------bomb
	private TiledSprite bombButton,chargeButton,dirButton,refreshButton;
	private Sprite bgS,bgS1,bottom,top;
	private Text bombCountText,dirCountText,refreshCountText;
	
	 //items
	private Item[][] items ;
	
	private ArrayList<Point> selected, path;
	private Point prePoint;

	// detach
	private Sprite[][] detachSprite;

	// Android views
	private MyDialog dialog, dialog1;
	private ImageButton buyButton, exitButton, noButton, plusButton, yesButton;
	private ImageView iconIV;
	private TextView descTV, titleTV, tvHint;
	
	private int preRows,preCols;
	private Font mFont,mFont1,purpleFont,redFont,blueFont,whiteFont;

	private int levelIndex;

	ArrayList<Point> p1Expand,p2Expand;
	private VertexBufferObjectManager vbm;
	
	private int buyCount;
	private ITextureRegion buyMoneyRegion;
	private TiledTextureRegion buyButtonRegoin;
	private TiledSprite buyExit;
	private EditText countEditText;
	private boolean isBombSound;

	/**
	 * 玩家点开游戏或者重新开始游戏（进入大关卡选择界面）
	 */
	public GameUI(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		bigLevel=Const.CUR_BIG_LEVEL;
		Const.T_BIG_LEVEL=bigLevel;
		p1Expand = new ArrayList<Point>();
		p2Expand = new ArrayList<Point>();
		initLevels();
		// Zero never equals a padded size of at least 2, so the first initCurLevel always
		// allocates items.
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
		SharedPreferences sp = SPUtil.getSP(mainActivity, "game_data_info");
		SharedPreferences.Editor editor = sp.edit();
		// The string counters are stored as ints and written in a single commit.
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
		// A failure is only printed. levels then stays null because it was cleared above, and
		// maxLevel keeps its earlier value.
		try {
			if (levels != null) {
				levels.clear();
				levels = null;
			}
			// In this mode each big level has its own file, so bigLevel 3 reads lvl/level_3.xml.
			// Otherwise all levels come from one shared file.
			if (Const.isMeinvMode) {
				levels = XMLParser.parseXML(mainActivity.getAssets().open(
						"lvl/level_" + bigLevel + ".xml"));
			} else {
				levels = XMLParser.parseXML(mainActivity.getAssets().open(
						"lvl/level_all.xml"));
			}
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
		
		isWarnTimePlaying=false;
		isCanUseProps = false;
		isDetached = false;
		levelInfo = levels.get(curLevel - 1);// 关卡信息

		// transData must run before ROWS and COLUMNS are reassigned below, because its loops walk
		// the previous level's grid.
		if (items != null) {// 转换数据准备初始化items和sprite
			transData();
		}
		// The old size is kept so the drop-in animation can tell whether detachSprite has to be
		// reallocated for a new grid size.
		preRows = Const.ROWS;
		preCols = Const.COLUMNS;
		// Every level grid is padded with an empty one-cell ring, so an 8x12 level gives ROWS 10
		// and COLUMNS 14. The items array is rebuilt only when this padded size changes. Otherwise
		// the existing Item objects are reused after transData has reset them.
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
			Utils.StringInfo2Items(items, levelInfo.getRowsInfo());
		} else {
			loadHistoryDataToItems();
		}
		initItemSprite(scene);//创建新sprite
		

		// In the normal mode each loaded level is taken out of the list, so levels shrinks and the
		// same curLevel index picks a different entry next time.
		if (!Const.isMeinvMode) {
			this.levels.remove(levelInfo);// ********移除已加载的普通关卡
		}
	}

	/**
	 * 将items转换成detachSprite用于消除，数据为空
	 */
	private void transData() {
		// Only the inner cells are visited, since the border ring holds no icons. Each icon is
		// moved to detachSprite, hidden and frozen, so a new sprite can take its cell while the
		// old one waits for detachAllItems.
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
		if (detachSprite != null) {
			Engine.EngineLock engineLock = mainActivity.getEngine().getEngineLock();
			engineLock.lock();
			// The removal is queued on the update thread, so sprites are not detached and disposed
			// in the middle of a frame. The loop bounds read ROWS and COLUMNS when the runnable
			// runs.
			mainActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 1; i < Const.ROWS - 1; i++) {
						for (int j = 1; j < Const.COLUMNS - 1; j++) {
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
		float delayTime;
		// detachSprite is null only before the first level has finished dropping in, so that first
		// entry waits 1.5 s instead of 0.1 s.
		if(detachSprite==null){//第一次进入游戏时需等待一段时间
			delayTime=1.5f;
		}else{
			delayTime=0.1f;
		}
		for (int i = 1; i < Const.ROWS - 1; i++) {
			for (int j = 1; j < Const.COLUMNS - 1; j++) {
				if (items[i][j].flag > 0 && items[i][j].iconSprite != null) {
					items[i][j].iconSprite.clearEntityModifiers();
					float tempY = items[i][j].iconSprite.getY();
					// Each icon falls from 800 px above its cell over 1 s with a bounce, after the
					// delay.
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
													// Only the first finishing sprite gets here while
													// isCanUseProps is still false. The array is
													// replaced only when the grid size changed;
													// otherwise the old one is kept, with its entries
													// already nulled by detachAllItems.
													if (!isCanUseProps
															&& (preRows != Const.ROWS
																	|| preCols != Const.COLUMNS)) {
														detachSprite = null;
														detachSprite = new Sprite[Const.ROWS][Const.COLUMNS];
													}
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
		if (Const.isMeinvMode) {
			openLevels = new ArrayList<Integer>();
			SharedPreferences sp = SPUtil.getSP(mainActivity, "level_data");
			// The keys are zero-based but the stored levels are one-based. For example, level_3
			// holding 1 or 2 adds 4. Any other value leaves that level out.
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
	
}
