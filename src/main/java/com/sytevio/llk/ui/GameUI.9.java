package com.sytevio.llk.ui;

import com.sytevio.hfllk.ScoreListActivity;
import com.sytevio.llk.downloader.HttpDownloader;
import com.sytevio.llk.util.BB;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements IOnSceneTouchListener {

	private TiledSprite pauseButton;
	private CameraScene propsScene;
	private int whichPage;
	private TiledSprite buyExit;
	private Text moneyText;
	private TiledSprite frameExit;
	private TiledSprite chargeButton;
	private TiledSprite saveBar4;
	private TiledSprite saveBar5;
	private TiledSprite saveBar6;
	private ITextureRegion frame2Region;
	private ITextureRegion dirIconRegion;
	private ITextureRegion refreshIconRegion;
	private ITextureRegion bombIconRegion;
	private TiledTextureRegion chargeRegion;
	private TiledTextureRegion frameBarRegion;
	private VertexBufferObjectManager vbm;
	public boolean isPropsPaused;

	private ITextureRegion frameBg1Region;
	private Sprite frameBg2Sprite;
	private Sprite buyFrame;
	private Font blueFont;
	private Font redFont;
	private ITextureRegion frame_1;
	private TiledTextureRegion frameExitRegion;
	private String dirCount1;
	private String dirCount2;
	private String refreshCount1;
	private String refreshCount2;
	private String bombCount1;
	private String bombCount2;

	private Rectangle layer;

	private Sprite raceLoseFrame;

	private TiledSprite yesSprite;
	private TiledSprite noSprite;

	private String toScore;
	private TiledTextureRegion yesRegion;
	private TiledTextureRegion noRegion;

	private void reuploadScore() { // slide out, then show the upload prompt again
		frameBg2Sprite.clearEntityModifiers();
		// The prompt text is reset in the listener while the frame is off screen at x 480. The
		// second move brings it back in from the left edge.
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
		if (frameBg2Sprite == null) {
			// This is built once and reused. It starts at x 480, the same off-screen x the
			// slide-ins start from.
			frameBg2Sprite = new Sprite(480, 90, frameBg1Region, mainActivity.getVertexBufferObjectManager());
			Sprite frame1 = new Sprite(24, 177, frame_1, mainActivity.getVertexBufferObjectManager());
			frameBg2Sprite.attachChild(frame1);
			String temp = "是否上传积分？";
			Text winText = new Text(0, 0, blueFont, temp, 50, mainActivity.getVertexBufferObjectManager());
			winText.setScale(.7f);
			winText.setPosition(frame1.getX() + frame1.getWidth() / 2 - winText.getWidth() / 2,
					frame1.getY() + frame1.getHeight() / 2 - winText.getHeight() / 2 - 15);
			// Tags 10 and 11 are how the upload, failure and re-upload steps find the text and
			// inner frame. Changing them breaks every getChildByTag lookup below.
			winText.setTag(10);
			frame1.setTag(11);
			frameBg2Sprite.attachChild(winText);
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
			Text winText = (Text) frameBg2Sprite.getChildByTag(10);
			winText.setText("是否上传积分？");
			winText.setScale(.7f);
			winText.setPosition(frame1.getX() + frame1.getWidth() / 2 - winText.getWidth() / 2,
					frame1.getY() + frame1.getHeight() / 2 - winText.getHeight() / 2 - 15);
			yesSprite.setVisible(true);
			noSprite.setVisible(true);
			whichPage = 4;
			// Hides the exit button a failed upload left visible.
			if (frameExit != null) {
				frameExit.setVisible(false);
			}
		}
	}

	/**
	 * The network call runs off the engine thread. upLoadResult is called from this background
	 * thread.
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
						// Java adds left to right, so the two direction counts are summed as
						// numbers before the first "|" is appended. The other two pairs need their
						// parentheses to avoid string concatenation. If getMoneyInt yields 2 and
						// 3, 1 and 0, 0 and 4, the value is "5|1|4".
						Const.PROPS_COUNT = StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2) + "|"
								+ (StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)) + "|"
								+ (StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2));
						String constUrl = "http://scores.example/android/gameScore/upload.htm?";
						String tParam = StringUtil.getEncryptParams(StringUtil.getMoneyInt(toScore));
						String urlWithParams = constUrl + tParam;
						String response = HttpDownloader.downString(urlWithParams);
						if (BB.isRight(response)) {
							// A non-numeric response throws here. The catch below then sends
							// message 5 and shows the failure frame.
							int responseInt = Integer.parseInt(response);
							time2 = System.currentTimeMillis();
							// This sleeps a full 2000 ms, not the remainder. A 500 ms request
							// shows the uploading text for about 2.5 s before the result.
							if (time2 - time1 < 2000) {
								Thread.sleep(2000);
							}
							// Any reply other than -1 counts as success.
							if (responseInt != -1) {
								result = true;
							}
							upLoadResult(result);
						} else {
							// This branch never calls upLoadResult, so the uploading frame and its
							// looping text stay as they are.
							BB.handleSign(response, mainActivity);
						}
					} else {
						upLoadResult(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mainActivity.uiHandler.sendEmptyMessage(5);
					upLoadResult(false);
				}
			}
		}).start();
	}

	/**
	 * Slide out left, swap to the uploading text while off screen, then slide in from the right.
	 * The upload thread starts only after the slide-in finishes, so upLoadResult, which clears
	 * this sprite's modifiers, cannot cut the move short.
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
						// Keeps the text centred on its old midpoint when the new string has a
						// different width.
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
		// This loops forever (-1) in four 0.5 s steps, a 2 s cycle. The trailing spaces keep each
		// string the same length. upLoadResult stops it by clearing the text's modifiers.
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

	private void upLoadResult(final boolean isSuccess) {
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
							Text tWinText = (Text) frameBg2Sprite.getChildByTag(10);
							tWinText.clearEntityModifiers();
							tWinText.setText("上传失败，请检查您的网络。");
							tWinText.setScale(.8f);
							tWinText.setPosition(frame.getX() + frame.getWidth() / 2 - tWinText.getWidth() / 2, tWinText.getY());
							if (frameExit == null) {
								// On failure, the exit button is created once and later only made
								// visible again.
								frameExit = new TiledSprite(frame.getX() + frame.getWidth() - frameExitRegion.getWidth() - 6, frame.getY() - 6,
										frameExitRegion, mainActivity.getVertexBufferObjectManager());
								frameBg2Sprite.attachChild(frameExit);
							} else {
								frameExit.setVisible(true);
							}
							// The tag marks this exit button as the failure case. The success path
							// sets 1 on its own button.
							frameExit.setTag(-1);
						}
					}), new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY())));
		} else {
			// On success the message goes onto raceLoseFrame, not frameBg2Sprite. A new frame,
			// text and exit button are attached on every call. frameExit is repointed, and any
			// earlier exit button stays attached to frameBg2Sprite.
			ScoreListActivity.cleanGetGiftTime(mainActivity);
			
			raceLoseFrame.clearEntityModifiers();
			frameBg2Sprite.clearEntityModifiers();
			Sprite frameo = (Sprite) raceLoseFrame.getChildByTag(222);
			frameo.setVisible(false);
			// The hidden child also stops receiving updates.
			frameo.setIgnoreUpdate(true);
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

			// Both moves run at once: the upload frame leaves to the left while raceLoseFrame
			// enters from the right.
			frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(), frameBg2Sprite.getY(), frameBg2Sprite.getY()));
			raceLoseFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, raceLoseFrame.getY(), raceLoseFrame.getY()));
		}
	}

	/**
	 * buyProps runs only after a 0.3 s delay on pauseButton. If pauseButton is null, the props
	 * scene never opens.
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
	 * The scene is built once and reused. isPropsPaused is set even when the scene is not pushed.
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

			// The text holds at most 15 characters, so later updates to this label must fit.
			moneyText = new Text(31, 80, redFont, "金币：" + StringUtil.getMoneyInt(Const.EN_MONEY), 15, vbm);
			frame2.attachChild(moneyText);
			chargeButton = new TiledSprite(frame2.getWidth() - chargeRegion.getWidth() - 30, 60, chargeRegion, vbm);
			frame2.attachChild(chargeButton);

			// The three bars are centred and spaced 105 px apart, at 100, 205 and 310 below
			// frame2's top.
			saveBar4 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth() / 2, frame2.getY() + 100,
					frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar5 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth() / 2, frame2.getY() + 205,
					frameBarRegion, mainActivity.getVertexBufferObjectManager());
			saveBar6 = new TiledSprite(frame2.getX() + frame2.getWidth() / 2 - frameBarRegion.getWidth() / 2, frame2.getY() + 310,
					frameBarRegion, mainActivity.getVertexBufferObjectManager());
			buyFrame.attachChild(saveBar4);
			buyFrame.attachChild(saveBar5);
			buyFrame.attachChild(saveBar6);
			Sprite dir = new Sprite(6, saveBar4.getHeight() / 2 - dirIconRegion.getHeight() / 2, dirIconRegion, vbm);
			saveBar4.attachChild(dir);
			Sprite dir1 = new Sprite(6, saveBar5.getHeight() / 2 - refreshIconRegion.getHeight() / 2, refreshIconRegion, vbm);
			saveBar5.attachChild(dir1);
			Sprite dir2 = new Sprite(6, saveBar6.getHeight() / 2 - bombIconRegion.getHeight() / 2, bombIconRegion, vbm);
			saveBar6.attachChild(dir2);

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
		// The scene is pushed only when none is open, so repeated clicks do not stack scenes or
		// restart the slide.
		if (!scene.hasChildScene()) {
			pauseGame(propsScene);
			buyFrame.clearEntityModifiers();
			buyFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, buyFrame.getY(), buyFrame.getY()));
		}
	}

}
