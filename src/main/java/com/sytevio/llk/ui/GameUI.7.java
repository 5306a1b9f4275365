package com.sytevio.llk.ui;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;
import java.util.List;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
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
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements IOnSceneTouchListener {

	public int winOrLose;
	private boolean isWinOrLoseCanClick;

	// 1: revive hint page
	private int whichPage;

	private Sprite bgS, bgS1;
	private boolean isGirlShowing;
	private int whichGirlFrame, curTime;
	private Rectangle layer;
	private Item[][] items;
	private List<Integer> openLevels;
	private int levelIndex;

	private ITextureRegion frame_1, frameBg1Region, moneyIconRegion,
			chargeBarRegion;
	private ITextureRegion bgRegion, bg1Region;
	private BitmapTextureAtlas texture11, texture12;
	private TiledTextureRegion buyButtonRegoin, yesRegion, noRegion;

	private String dirCount1, dirCount2, refreshCount1, refreshCount2,
			bombCount1, bombCount2;

	private Sprite top;

	private Sprite menuSaveRecoverHintFrame;
	private TiledSprite menuYesButton, menuNoButton;
	private Font blueFont;
	private Font purpleFont;

	private Sprite winFrame, saveFrame, frameBg2Sprite;
	private CameraScene menuScene;

	// buy frame
	private Sprite chargeFrame, chargeBuyButton1, chargeBuyButton2,
			chargeBuyButton3, chargeBuyButton4, chargeBuyButton5,
			chargeBuyButton6;

	private TiledSprite yesSprite, noSprite;

	private int indexFlag = 1;

	private VertexBufferObjectManager vbm;

	/**
	 * Builds one purchase row on chargeFrame: a bar centred on x=240, with icon, label and buy
	 * button each centred vertically on the bar as barY + barHeight/2 - ownHeight/2. For example,
	 * a 60px bar and a 40px icon put the icon at barY + 10.
	 */
	private void createChargeBarFrame(float barY, String text, int flag) {
		Sprite s = new Sprite(240 - chargeBarRegion.getWidth() / 2, barY,
				chargeBarRegion, vbm);
		chargeFrame.attachChild(s);

		Sprite moneyIcon = new Sprite(69, barY + chargeBarRegion.getHeight()
				/ 2 - moneyIconRegion.getHeight() / 2, moneyIconRegion, vbm);
		chargeFrame.attachChild(moneyIcon);

		Text t = new Text(138, 0, purpleFont, text, vbm);
		t.setPosition(t.getX(),
				barY + chargeBarRegion.getHeight() / 2 - t.getHeight() / 2);
		chargeFrame.attachChild(t);

		// flag picks which of the six buy-button fields this row fills. Any other value attaches
		// no button and leaves every field unchanged.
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

	private int curLevel = 1, bigLevel = 1;

	/**
	 * Moves the three bubble emitters (layer children tagged 161, 162, 163) to fit background
	 * frames 1 to 5. Any other frame number changes nothing. A missing tag makes getChildByTag
	 * return null and the cast call fails.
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

	private void showGirl() {
		// Every open level has been played, so leave this scene instead of starting a transition.
		if (levelIndex == openLevels.size()) {
			changeScene(1);
		} else {
			if (!isGirlShowing) {
				isWinOrLoseCanClick = false;
				// Cycles 1..5, the same range resetBubblePosition and the background asset names
				// accept. For example, 5 wraps to 1.
				whichGirlFrame++;
				if (whichGirlFrame > 5) {
					whichGirlFrame = 1;
				}
				// The parity of indexFlag picks which of bgS and bgS1 is shown. Bumping it here
				// makes the two alternate on each transition.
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
										// Runs between the two turn halves, so the backgrounds,
										// bubbles and items change while the layer is
										// mid-rotation.
										winFrame.setVisible(false);
										winFrame.setIgnoreUpdate(true);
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
										// The loop skips the outer ring of the grid and visits
										// only indices 1..ROWS-2 and 1..COLUMNS-2.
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
										isWinOrLoseCanClick = false;
										loadNextP();
										initNextBigLevel();
									}
								}, new RotationModifier(1, 270, 360),
								new ScaleModifier(1, 0.9f, 1))));
			}
			// Set even when a transition is already running, so repeated calls start no second one
			// until initNextBigLevel clears it.
			isGirlShowing = true;
		}
	}

	private void loadNextP() {
		// Odd parity reloads texture12 and even parity reloads texture11. The atlas that was just
		// chosen as visible in onModifierStarted is left alone.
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

	private void initNextBigLevel() {
		// Does nothing once levelIndex has run past the open level list.
		if (levelIndex < openLevels.size()) {
			bigLevel = openLevels.get(levelIndex);
			++levelIndex;
			curLevel = 1;
			winOrLose = 0;
			isWinOrLoseCanClick = false;
			isGirlShowing = false;
			// Each big level restarts the timer at 120.
			curTime = 120;
			timeBarAddScaleModifier();

			loadLevels();
			initCurLevel(false);
			itemsComingIn();
			if (Const.isMeinvMode) {
				setLevelText();
			}
			Const.T_BIG_LEVEL = bigLevel;
			// The first two counts add as ints before "|" turns the expression into a string. The
			// later pairs need their parentheses. For example, with counts 2 and 3 the result
			// starts "5|". Without the parentheses, 1 and 2 would become "12" rather than 3.
			Const.PROPS_COUNT = StringUtil.getMoneyInt(dirCount1)
					+ StringUtil.getMoneyInt(dirCount2) + "|"
					+ (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2))
					+ "|"
					+ (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2));
			// T_BIG_LEVEL and PROPS_COUNT are assigned just before this stats request is built.
			mainActivity
					.traceUrl("http://game-stats.example/android/gameUpdate/card_record.htm?"
							+ StringUtil.getEncryptParams());
		}
	}

	private void releaseChargeFrame() {
		if (chargeFrame != null) {
			// The detach is deferred to the update thread so that it does not happen during a
			// scene update. chargeFrame stays non-null until the runnable runs.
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

	private void createLoseFrame() {
		// 2 marks a loss. Clicks stay off until the slide-in ends.
		winOrLose = 2;
		isWinOrLoseCanClick = false;
		// Built once and reused. Tags 10 (text) and 11 (frame) are looked up later by
		// reviveHintFrame.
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
		}
		if (top != null) {
			// A z-index change only takes effect after sortChildren, so the frame is drawn above
			// top.
			frameBg2Sprite.setZIndex(top.getZIndex() + 1);
			layer.sortChildren();
		}
		releaseChargeFrame();

		// Starts at x=480, just off the right edge, and slides to 0 in 0.3s. Every call restarts
		// from there, even if the frame is already shown.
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
	 * The hint frame is built once on menuScene. Each call slides saveFrame out to the left by its
	 * own width while the hint slides in from x=480, both in 0.3s.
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
	 * Slides the lose frame out to the left. Once it is off screen, its text is rewritten and
	 * yes/no buttons are added. It then slides back in from x=480. Clicks are switched off here
	 * and are not switched back on by this method.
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
								// 1 marks the revive hint page for touch handling.
								whichPage = 1;
							}
						}), new MoveModifier(0.3f, 480, 0, frameBg2Sprite
						.getY(), frameBg2Sprite.getY())));
	}

}
