package com.sytevio.llk.ui;

import android.graphics.Point;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.bean.LevelInfo;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;
import java.util.ArrayList;
import java.util.List;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements IOnSceneTouchListener {
	public int winOrLose;

	private List<LevelInfo> levels;
	private LevelInfo levelInfo;

	private Font mFont;
	private Font blueFont;
	private Font whiteFont;// 刷新次数数字
	private Font redFont;
	private Font purpleFont;

	private CameraScene pauseScene;
	private CameraScene propsScene;
	private CameraScene menuScene;
	private TiledTextureRegion pauseRegion;// 暂停按钮
	private TiledTextureRegion shopRegion;// 商店按钮
	private TiledTextureRegion menuRegion;// 主菜单操作按钮;
	private TiledTextureRegion dirRegion;// 方向按钮;
	private TiledTextureRegion refreshRegion;// 刷新按钮;
	private TiledTextureRegion frameExitRegion;// 退出窗口按钮;
	private TiledTextureRegion bombRegion;// 炸弹按钮;
	private TiledTextureRegion soundRegion; // 音量
	private TiledTextureRegion yesRegion;// 左选窗口“确认”
	private TiledTextureRegion noRegion; // 右选窗口“取消”
	private TiledTextureRegion frameBarRegion;

	private ITextureRegion dirIconRegion;// 方向图标;
	private ITextureRegion refreshIconRegion;// 刷新图标;
	private ITextureRegion bombIconRegion;// 炸弹图标;
	private ITextureRegion frame2Region;
	private ITextureRegion frameBg1Region;// 第一关卡窗口背景;
	private ITextureRegion frame_1;
	private Sprite frameBg1Sprite;// 第一关卡背景;
	private Sprite frameBg2Sprite;// 复活窗口背景
	private TiledSprite frameExit;// 退出窗口按钮
	private TiledSprite yesSprite; // 确认框
	private TiledSprite noSprite;// 取消框

	private ITextureRegion timeDRegion;// 计时器图片背景
	private TiledTextureRegion[] sd_h;
	private TiledTextureRegion[] sd_zj;
	private TiledTextureRegion exp_1;
	private TiledTextureRegion exp_2;
	private Sprite timeDSprite;// 计时器图片背景
	private ITextureRegion bottomRegion;// 底边
	private ITextureRegion topRegion;
	private Sprite top;
	private Text levelText;// 关卡数字
	private Text moneyText;// 金钱数字
	private ITextureRegion buyMoneyRegion;// 购买金钱
	private ITextureRegion winMoneyIconRegion;// 获胜获得奖金

	private Text refreshCountText;// 刷新次数数字
	private Text bombCountText;// 炸弹次数数字

	private Text dirCountText;// 方向次数数字

	private Sprite winFrame;// 获胜窗口

	private Sprite raceLoseFrame;// 时间到获失败窗口

	private Text scoreText;// 分数数字

	private ITextureRegion timeBarRegion;// 计时条图片背景
	private Sprite timeBarSprite;// 计时条图片背景

	private BitmapTextureAtlas iconTexture;
	private ITextureRegion[] iconsRegion;// 图标图片

	private Rectangle layer;

	private TiledSprite soundButton;// 音量
	private TiledSprite pauseButton;// 暂停按钮
	private TiledSprite shopButton;// 商店按钮
	private TiledSprite menuButton;// 菜单按钮
	private TiledSprite dirButton;// 方向按钮
	private TiledSprite refreshButton;// 刷新按钮
	private TiledSprite bombButton;// 炸弹按钮

	private Sprite saveFrame;// 保存窗口背景
	private TiledSprite saveBar1;
	private TiledSprite saveBar2;
	private TiledSprite saveBar3;
	private TiledSprite saveBar4;
	private TiledSprite saveBar5;
	private TiledSprite saveBar6;

	private ITextureRegion chargeBgRegion;
	private ITextureRegion moneyIconRegion;
	private TiledTextureRegion buyButtonRegoin;
	private ITextureRegion chargeBarRegion;
	private TiledSprite chargeButton;// 充值按钮
	private TiledTextureRegion chargeRegion;
	private Sprite chargeFrame;

	private Sprite buyFrame;
	private TiledSprite buyExit;

	private Sprite bottom;
	private Item[][] items;

	// 在列表中被选中的两个点;

	private ArrayList<Point> selected;
	private Point prePoint;

	private ArrayList<Point> path;// 存放路径点

	private MyDialog dialog;

	private BitmapTextureAtlas texture1;
	private BitmapTextureAtlas texture11;
	private BitmapTextureAtlas texture12;
	private BitmapTextureAtlas texture2;
	private BitmapTextureAtlas texture3;
	private BitmapTextureAtlas frame2Texture;

	private ITextureRegion bg1;

	private TimerHandler timer;
	private int curTime;

	private Sprite[][] detachSprite;

	private Font mFont1;
	private Sprite chargeExitButton;
	private Sprite chargeBuyButton1;
	private Sprite chargeBuyButton2;
	private Sprite chargeBuyButton3;
	private Sprite chargeBuyButton4;
	private Sprite chargeBuyButton5;
	private Sprite chargeBuyButton6; // 购买按钮

	private Sprite menuSaveRecoverHintFrame; // 存档、读档提示框

	private TiledTextureRegion menuBarRegion; // 设置按钮、档、读
	private Rectangle menuFrame; // 暂停时候的菜单
	private Rectangle menuAllItems; // 暂停时候装载菜单的容器
	private TiledSprite menuContinueButton; // 继续游戏
	private TiledSprite menuSaveButton; // 游戏存档
	private TiledSprite menuLoadButton; // 游戏读档
	private TiledSprite menuExitButton; // 退出游戏
	private TiledSprite menuYesButton;// 确定按钮
	private TiledSprite menuNoButton; // 取消按钮

	private String dirCount1;// 索引为1：游戏币购买次数
	private String dirCount2;// 索引为2：充值币购买次数

	private String refreshCount1;// 索引为1：游戏币购买次数
	private String refreshCount2;// 索引为2：充值币购买次数

	/**
	 * Slides the revive frame off to the left over 0.3 s, keeping its Y fixed.
	 */
	private void reliveFrameOut() {
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 0,
				-frameBg2Sprite.getWidth(), frameBg2Sprite.getY(),
				frameBg2Sprite.getY(), new IEntityModifier.IEntityModifierListener() {

					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// The charge frame is removed as soon as the slide starts, not when it
						// ends.
						spriteDetachSelfFromParent(chargeFrame);
					}

					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier,
							IEntity pItem) {
						// Hidden and excluded from updates instead of detached, so the frame stays
						// available for the next revive.
						frameBg2Sprite.setVisible(false);
						frameBg2Sprite.setIgnoreUpdate(true);

						reliveInfoReset(); // 此时才复原
					}
				}));
	}

	// 复活之后复原信息
	private void reliveInfoReset() {

		// Restores the board and game state after a revive. It is only called once the revive
		// frame has finished sliding out.
		itemsScaleIn();

		// Refills the timer to 120 and restarts the time bar animation to match.
		curTime = 120;
		timeBarAddScaleModifier();

		// The revive bonus goes only into the game-coin pools, index 1: +2 directions and +1
		// refresh. The index-2 pools are left unchanged.
		dirCount1 = StringUtil.changeMoneyString(StringUtil
				.getMoneyInt(dirCount1) + 2);
		refreshCount1 = StringUtil.changeMoneyString(StringUtil
				.getMoneyInt(refreshCount1) + 1);

		// The label shows the sum of both pools. For example, dirCount1 "3" and dirCount2 "1"
		// become 5 + 1, so the label shows "6".
		setTextString(
				dirCountText,
				StringUtil.getMoneyInt(dirCount1)
						+ StringUtil.getMoneyInt(dirCount2) + "");
		// Re-position after every text change, because the string width can change with the number
		// of digits.
		setTextPosition(dirCountText, dirButton);

		setTextString(
				refreshCountText,
				StringUtil.getMoneyInt(refreshCount1)
						+ StringUtil.getMoneyInt(refreshCount2) + "");
		setTextPosition(refreshCountText, refreshButton);

		// Clears the win/lose state so the round counts as running again.
		winOrLose = 0;
	}

	/**
	 * Null-tolerant detach, since some sprites may never have been created.
	 */
	private void detachMySelf(IEntity sprite) {
		if (sprite != null) {
			sprite.detachSelf();
		}
	}

	@Override
	public void releaseRes() {
		// let engine run to free texture
		mainActivity.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				// Child scenes are checked for null because they are built only when first opened.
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

				// Fonts are unloaded and nulled. After this, no Text created from them may be
				// drawn.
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

				// Each entity is detached before its field is nulled, so the scene graph holds no
				// reference to it. bottom is detached but its field is kept.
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

				// Cleared before being dropped so any other holder of the list sees it empty.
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

				// Atlas sources are cleared before unload so the bitmaps they reference can be
				// collected.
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

				// The base scene is emptied of children, touch areas and update handlers before it
				// is dropped.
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

				// Removes every engine-level handler, including any registered by other code, not
				// only this UI's timer.
				mainActivity.getEngine().clearUpdateHandlers();
				mainActivity.getEngine().clearDrawHandlers();
				System.gc();
			}
		});
	}

	// 切换场景
	private void changeScene(final int flag) {
		// When a child scene is shown, the delay is attached to that child scene instead of the
		// base scene.
		if (scene.hasChildScene()) {
			scene.getChildScene().registerEntityModifier(
					new DelayModifier(0.1F, new IEntityModifier.IEntityModifierListener() {
						@Override
						public void onModifierStarted(IModifier<IEntity> pModifier,
								IEntity pItem) {
							// The switch is started from onModifierStarted, on the modifier's
							// first update, not when the 0.1 s delay ends.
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
				// Only flag 1 selects a scene. Which one depends on Const.isMeinvMode.
				if (flag == 1) {
					if (Const.isMeinvMode) {
						s = mainActivity.createLevelScene();
					} else {
						s = mainActivity.createMenu1Scene();
					}
				}
				// The new scene is set before the data is saved and resources are released.
				// releaseRes() nulls the old scene, so it must not run while that scene is still
				// current.
				mainActivity.getEngine().setScene(s);
				saveGameDataInfo();

				// The delay is registered on the new scene because the old one is no longer
				// updated. Old resources are freed only after the new scene has run for 3 seconds.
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
