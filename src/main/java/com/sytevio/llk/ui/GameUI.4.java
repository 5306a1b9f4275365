package com.sytevio.llk.ui;

import android.graphics.Point;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.Utils;
import java.util.ArrayList;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;

/**
 * Touch handler for the game screen that routes each touch to the top dialog, the toolbar or the
 * tile board in a press-then-release pattern.
 */
public class GameUI extends UI implements IOnSceneTouchListener 
{
	private float touchX;
	private float touchY;
	private Point prePoint;
	private Item[][] items;
	/**
	 * The press records which control was hit and the release acts only on that same code: 1-7
	 * toolbar, 8-13 lose dialog, 14-18 props shop, 20-26 charge dialog, 30-33 menu, 40-45 menu
	 * save page, 100 a board tile, 0 nothing pressed.
	 */
	private int touchFlag;
	private CameraScene propsScene;
	private TiledSprite dirButton,refreshButton,bombButton,shopButton,
			pauseButton,menuButton,soundButton;
	private TiledSprite chargeButton;
	private Sprite chargeExitButton,chargeBuyButton1,chargeBuyButton2
				,chargeBuyButton3,chargeBuyButton4,chargeBuyButton5,chargeBuyButton6;
	private TiledSprite yesSprite,noSprite,saveBar1,saveBar2,saveBar3,saveBar4
				,saveBar5,saveBar6,frameExit,buyExit,menuYesButton,menuNoButton;
	private TiledSprite menuContinueButton,menuSaveButton,menuLoadButton,menuExitButton;
	private Sprite frameBg2Sprite,saveFrame,menuSaveRecoverHintFrame;
	private int clickWhichBar;
	public boolean isGamePaused,isChargePaused,isPropsPaused,isCanUseProps,isMenuPaused
					,isMenuSavePaused,isLoadData;
	private int whichPage;
	public int winOrLose;
	private boolean isGirlShowing,isWinOrLoseCanClick;
	TimerHandler t;
	/**当前选中的砖块坐标**/
	private ArrayList<Point> selected;
	
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) 
	{
		touchX = pSceneTouchEvent.getX();
		touchY = pSceneTouchEvent.getY();
		if (pSceneTouchEvent.isActionDown()) 
		{
			// The release branch omits !isCanUseProps, so when only that holds, the press matches
			// no sub-branch, touchFlag stays 0, and the release falls to the toolbar branch and
			// does nothing; board and toolbar ignore touches until props are usable.
			if(isGamePaused || isPropsPaused || isMenuPaused
					|| !isCanUseProps || winOrLose != 0){
				// Checked before isMenuPaused and winOrLose, so when several overlays are up the
				// props shop wins; isGamePaused alone records no press, because any release
				// resumes.
				if(isPropsPaused){
					if(isChargePaused){
						// The buy buttons also need mainActivity.isEnd() before they accept a
						// press; the exit button does not.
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
						// Unlike the other dialogs these menu buttons are not checked for
						// visibility, so they take presses whenever the main menu page is up.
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
				// The sound button shows no pressed tile; its tile index instead mirrors the on or
				// off state toggled on release.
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
					// Reached only when no toolbar button was hit, so toolbar areas never select a
					// tile underneath.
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
				// Any release while only the game is paused resumes it, wherever the finger lands.
				if(isGamePaused){
					resumeGame();
					mainActivity.playBgMusic();
				}else if(isPropsPaused){
					// Each release first restores tile 0 so the button never stays drawn as
					// pressed, then acts only if the finger is still inside it.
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
							// The amount is ten times the button number, so button 3 calls
							// clickBuyMoney(3, 30).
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
								// isLoadData, set by the menu Save or Load button, decides whether
								// a save bar loads or writes a slot.
								if(isLoadData){
									clickLoadDataButton();
								}else{
									// true marks a save started from the in-game menu; the
									// lose-state save page passes false.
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
					if(winOrLose == 1){
						if(isWinOrLoseCanClick){
							if(!isGirlShowing){
								// The timer is unregistered and dropped before showGirl, so a
								// later tap never unregisters it twice.
								if(t != null){
									scene.unregisterUpdateHandler(t);
									t = null;
								}
								showGirl();
							}
						}
					}else if(winOrLose == 2){
						// In the lose state a release opens the revive or upload frame when clicks
						// are allowed, and the touchFlag handling below still runs in the same
						// release.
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
								// whichPage selects what the shared yes and no buttons do: 1
								// revive, 2 save prompt, 3 recover data, 4 score upload.
								if(whichPage == 1){
									clickReliveYesButton();
								}else if(whichPage == 2){
									savePageFrame();
								}else if(whichPage == 3){
									yesRecoverData(frameBg2Sprite,saveFrame);
								}else if(whichPage == 4){
									if(CheckUtil.checkNet(mainActivity, mainActivity.uiHandler, true)){
										upLoadingScore();
									}
								}
							}
						}else if(touchFlag == 9){
							noSprite.setCurrentTileIndex(0);
							if(noSprite.contains(touchX, touchY)){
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
									// Tag 1 on frameExit means leave for scene 1; any other tag
									// retries the score upload.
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
						if(soundButton.getCurrentTileIndex() == 0){
							soundButton.setCurrentTileIndex(1);
						}else{
							soundButton.setCurrentTileIndex(0);
						}
						// Const.isSoundOn is global, so this switch also affects other scenes.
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
					// prePoint comes from the press, so the release must land on that same tile's
					// icon; lifting elsewhere cancels the selection step.
					if(items[prePoint.x][prePoint.y].iconSprite != null){
						if(items[prePoint.x][prePoint.y].iconSprite.contains(touchX, touchY)){
							// With one tile already selected, a linkable second tile is appended
							// and both are cleared; a non-linkable different tile replaces the
							// selection; tapping the same tile again keeps it selected.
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
			// Cleared after every release so a later release without a matching press does
			// nothing.
			touchFlag = 0;
		}
		// Every touch is consumed, so nothing behind this scene receives it.
		return true;
	}

}
