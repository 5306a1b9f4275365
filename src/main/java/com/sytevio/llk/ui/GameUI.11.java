package com.sytevio.llk.ui;

import android.content.DialogInterface;
import android.opengl.GLES20;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import com.sytevio.hfllk.R;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;

import org.andengine.engine.Engine;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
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
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements IOnSceneTouchListener{

	private VertexBufferObjectManager vbm;
	private CameraScene menuScene;
	private Rectangle menuAllItems;
	private Rectangle menuFrame;
	public boolean isMenuPaused;
	public boolean isMenuSavePaused;
	private TiledSprite menuContinueButton;
	private TiledSprite menuSaveButton;
	private TiledSprite menuExitButton;
	private TiledSprite menuLoadButton;
	private int clickWhichBar;//点击哪个存档
	private TiledTextureRegion menuBarRegion;
	private Sprite saveFrame;
	private Sprite chargeFrame;
	private TiledSprite saveBar1;
	private TiledSprite saveBar2;
	private TiledSprite saveBar3; 
	private MyDialog dialog1;
	public boolean isPropsPaused;
	private boolean isHintPage;
	private ImageButton yesButton;
	private ImageButton noButton;
	private TextView tvHint;
	private Font mFont1;
	private Rectangle layer;
	private TiledSprite dirButton;
	private String dirCount1;
	private String dirCount2;
	private Text dirCountText;
	private TiledSprite refreshButton;
	private String refreshCount1;
	private String refreshCount2;
	private Text refreshCountText;
	private TiledSprite bombButton;
	private String bombCount1;
	private String bombCount2;
	private Text bombCountText;
	
	
	private void showMenuDialog() {
		isMenuPaused = true;
		// The menu is built once and reused. The save and load bars exist only in Meinv mode, so
		// those fields stay null otherwise.
		if(menuScene == null){
			menuScene = new CameraScene(mainActivity.camera);
			menuAllItems = new Rectangle(0, 0, 480, 800, vbm);
			menuAllItems.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// The container stays fully transparent; only its child bars show.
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
			
			
			// Bars are 120 apart (192, 312, 432, 552). Without save and load, the two remaining
			// bars move to 250 and 445.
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
		// Fades in only when no child scene is open, so a second call does not pause again or
		// restart the animations.
		if (!scene.hasChildScene()) {
			menuFrame.setPosition(0, 0);
			menuAllItems.setPosition(0, 0);
			pauseGame(menuScene);
			menuFrame.clearEntityModifiers();
			menuFrame.registerEntityModifier(new AlphaModifier(Const.MENU_MODIFIER_TIME, 0, 0.5f));
			if (menuContinueButton != null) {
				menuContinueButton.clearEntityModifiers();
				menuContinueButton.registerEntityModifier(new FadeInModifier(Const.MENU_MODIFIER_TIME));
				// Child 0 is the label. It gets the same fade so the text and the bar change
				// together.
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
			// The engine resumes only after the 0.5→0 fade plus an equal delay, that is 2 ×
			// MENU_MODIFIER_TIME after the call.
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
	
	private void menuSavePage(final boolean isLoadData) {
		isMenuSavePaused = true;
		if (saveFrame == null) {
			createSavePageItems();
			saveFrame.setTag(777);
		}
		// Tag 777 tells whether saveFrame is already a child of menuScene. If it is not, it is
		// first detached from any other parent and then attached here.
		if (menuScene.getChildByTag(saveFrame.getTag()) == null) {
			spriteDetachSelfFromParent(saveFrame);
			menuScene.attachChild(saveFrame);
		}
		// Child 1 of saveFrame is the page title. The same page serves both loading and saving.
		if (isLoadData) {
			((Text)saveFrame.getChildByIndex(1)).setText("读取记录");
		}else{
			((Text)saveFrame.getChildByIndex(1)).setText("保存游戏");
		}
		saveFrame.setPosition(480, saveFrame.getY());
		saveFrame.setVisible(true);
		saveFrame.setIgnoreUpdate(false);
		menuAllItems.clearEntityModifiers();
		// Both slides take 0.3s: the menu moves left by its full width while the save page moves
		// in from x=480 to 0.
		menuAllItems.registerEntityModifier(new MoveModifier(0.3f, 0, -menuAllItems.getWidth(), menuAllItems.getY(), menuAllItems.getY()));
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, saveFrame.getY(), saveFrame.getY()));
	}
	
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
				// The page is hidden and stops updating only after the slide back ends.
				// isMenuSavePaused stays true until then.
				saveFrame.setVisible(false);
				saveFrame.setIgnoreUpdate(true);
				isMenuSavePaused = false;
			}
		}));
	}
	
	private void spriteDetachSelfFromParent(final IEntity sprite){
		if (sprite != null && sprite.hasParent()) {
			// Detaching runs on the update thread under the engine lock, so the entity is never
			// removed while the scene graph is being updated or drawn. A null or parentless entity
			// is ignored.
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
		// Slots 1 to 3 map to file_1 to file_3. Any other value loads nothing.
		if (clickWhichBar == 1) {
			loadHistoryData("file_1");
		}else if (clickWhichBar == 2) {
			loadHistoryData("file_2");
		}else if (clickWhichBar == 3) {
			loadHistoryData("file_3");
		}
	}
	
	private void clickLoadDataButton(){
		if (clickWhichBar == 1) {
			Text text1 = (Text)saveBar1.getChildByIndex(0);
			// A tag of 1 on the bar's first Text marks a slot that holds a record.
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

	private void loadDataPageOut() {
		menuFrame.clearEntityModifiers();
		menuFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -menuFrame.getWidth(), menuFrame.getY(), menuFrame.getY()));
		saveFrame.clearEntityModifiers();
		// The level is rebuilt only after the save page has slid off, via loadDataLogicReset.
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
	private void loadDataLogicReset() {
		isMenuSavePaused = false;
		// The level data is reloaded even when no menu is open, because the call below sits
		// outside this check.
		if (scene.hasChildScene() && menuScene != null) {
			spriteDetachSelfFromParent(saveFrame);
			resumeEngine();
			isMenuPaused = false;
		}
		
		loadHistoryLevelComingInInfo();
	}
	private void loadHistoryLevelComingInInfo() {
		loadLevels();
		initCurLevel(true);
		itemsComingIn();
		// Each shown count is the sum of its two stored values. For example, 3 and 2 show "5".
		setTextString(dirCountText, ""+(StringUtil.getMoneyInt(dirCount1) + StringUtil.getMoneyInt(dirCount2)));
		setTextPosition(dirCountText, dirButton);
		setTextString(refreshCountText, ""+(StringUtil.getMoneyInt(refreshCount1) + StringUtil.getMoneyInt(refreshCount2)));
		setTextPosition(refreshCountText, refreshButton);
		setTextString(bombCountText, ""+(StringUtil.getMoneyInt(bombCount1) + StringUtil.getMoneyInt(bombCount2)));
		setTextPosition(bombCountText, bombButton);
		setLevelText();
		timeBarAddScaleModifier();
	}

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
							// Only the search key is consumed; every other key gets the dialog's
							// default handling.
							return keyCode == KeyEvent.KEYCODE_SEARCH;
						}
					});
				}
				dialog1.show();
				// The content is set after show(), and the views are looked up again each time,
				// because the dialog object is reused across calls.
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
						// isRelive is captured per show, and the listeners are set again on each
						// show, so the reused dialog always acts for the latest call.
						if (!isRelive) {
							// Two-step flow: while isHintPage is true, yes tries to pay; if the
							// balance is short, the dialog turns into a recharge prompt and the
							// next yes opens the charge dialog.
							if (isHintPage) {
								// The balance may equal the cost. For example, a balance of 2500
								// and a cost of 2000 leave "500" stored back in Const.EN_MONEY.
								if (StringUtil.getMoneyInt(Const.EN_MONEY) >= StringUtil.getMoneyInt(Const.LOAD_HISTORY_MONEY)) {
									Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY) - StringUtil.getMoneyInt(Const.LOAD_HISTORY_MONEY));
									dialog1.dismiss();
									loadDataPageOut();
								}else{
									isHintPage = false;
									tvHint.setText("\n   金币不足，是否充值？   ");
								}
							}else{
								dialog1.dismiss();
								isPropsPaused = true;
								// The charge dialog covers menuScene when loading and covers layer
								// when reviving.
								showChargeDialog(menuScene);
							}
						}else{
							dialog1.dismiss();
							isPropsPaused = true;
							showChargeDialog(layer);
						}
					}
				});
				noButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainActivity.playClickSound();
						dialog1.dismiss();
						if (!isRelive) {
							// Restores the fee prompt so the next show does not keep the recharge
							// text.
							tvHint.setText("读取本记录需要2000金币购买，\n是否读取？");
						}
					}
				});
			}
		});
	}

	private void clickReliveYesButton() {
		if (StringUtil.getMoneyInt(Const.EN_MONEY) >= StringUtil.getMoneyInt(Const.RELIVE_MONEY)) {
			Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY) - StringUtil.getMoneyInt(Const.RELIVE_MONEY));
			reliveFrameOut();
		}else{
			// When the balance is short, the dialog opens in revive mode, where yes goes straight
			// to charging.
			showLoadDataFeeHintDialog(true);
		}
	}
}
