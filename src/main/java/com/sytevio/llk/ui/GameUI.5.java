package com.sytevio.llk.ui;
import android.graphics.Point;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;
import com.sytevio.llk.util.Utils;
import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements IOnSceneTouchListener
{
	private int curTime;
	private TimerHandler timer;
	

	// 当前选中的图标位置
	private ArrayList<Point> selected;
	
	private Rectangle layer;
	
	// 所有图元
	private Sprite[][] detachSprite;
	private Item[][] items;
	
	// 连线
	private TiledTextureRegion[] sd_h;
	private TiledTextureRegion[] sd_zj;
	private ArrayList<Point> path;
	
	// 爆炸
	private TiledTextureRegion exp_1;// 1号爆炸效果
	
	public int winOrLose;
	
	private boolean isWarnTimePlaying;	
	
	/**
	 * Reused scratch lists. Each expandX or expandY call clears and refills them, so their
	 * contents are valid only inside one link call.
	 */
	ArrayList<Point> p1Expand = new ArrayList<Point>();
	ArrayList<Point> p2Expand = new ArrayList<Point>();
	
	private String toScore;
	
	/**
	 * Payment starts 0.1 s later from a modifier on the child scene if one exists, otherwise on
	 * the engine's scene. The modifier only advances while that entity is updated.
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
	
	private void startSelectedScaleAction(Sprite selectedSprite) {
		// Pulses 1.0 to 0.825 and back, 0.6 s per cycle. A loop count of -1 repeats it until the
		// modifiers are cleared.
		selectedSprite.registerEntityModifier(new LoopEntityModifier(new SequenceEntityModifier(new ScaleModifier(0.3f, 1.0f, 0.825f), 
																					 new ScaleModifier(0.3f, 0.825f, 1.0f)), -1));
	}
	
	private void stopSelectedScaleAction(Sprite selectedSprite) {
		if(selectedSprite != null) {
			selectedSprite.clearEntityModifiers();
			// Clearing the modifiers can leave the icon mid-pulse, so the scale is reset.
			selectedSprite.setScale(1.0f);
		}
	}
	
	private TimerHandler createTimer(){
		// Fires every second and counts down only while winOrLose is 0. At 10 seconds or less, the
		// warning sound starts.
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
	
	private void pauseWarnTimeSound(){
		// The flag makes each start or pause reach mainActivity once per change, not once per
		// tick.
		if(isWarnTimePlaying){
			isWarnTimePlaying = false;
			mainActivity.pauseWarnTimeSound();
		}
	}
	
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
		if(p1.equals(p2)) return false;//两次点到同一个地方
		// path is cleared first, so after a failed call it is empty and drawSD draws nothing.
		path.clear();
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
	 * Only the cells strictly between p1 and p2 are checked. Neighbouring cells therefore always
	 * link, and points sharing neither x nor y never do.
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
		int i;
		expand.clear();
		// Each scan stops at the first cell with a nonzero flag and never leaves the array. A path
		// can only run through empty cells inside items.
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
	
	private void addLine(Point p, TiledTextureRegion region, boolean isRotate) {
		final AnimatedSprite line = new AnimatedSprite(p.x, p.y, region, mainActivity.getVertexBufferObjectManager());
		if(isRotate) {
			line.setRotation(90);
		}
		layer.attachChild(line);
		// 100 ms per frame and no loop. The sprite is removed once the last frame is shown.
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
	
	private void addZJ(Point p1, Point p2, Point p3) {
		// After the swap, the choice of corner piece depends only on which side of p2 the two
		// neighbours lie, not on their order along the path.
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
			Point p1 = path.get(0);
			Point p2 = path.get(1);
			if(p1.x == p2.x) { // y正方向
				if(p1.y < p2.y) {
					// Straight segments use sd_h[0] on the lower-index end, sd_h[2] on the
					// higher-index end and sd_h[1] for each cell between. Segments that change x
					// are rotated 90 degrees.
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
			Point p1 = path.get(0);
			Point p2 = path.get(1);
			// The shared corner gets neither end cap here; addZJ draws it with a corner piece.
			addLineP2IsZJ(p1, p2);
			p1 = path.get(1);
			p2 = path.get(2);
			addLineP1IsZJ(p1, p2);
			addZJ(path.get(0), path.get(1), path.get(2));
			
		} 
		// 拐二
		else if(path.size() == 4){
			Point p1 = path.get(0);
			Point p2 = path.get(1);
			addLineP2IsZJ(p1, p2);
			p1 = path.get(2);
			p2 = path.get(3);
			addLineP1IsZJ(p1, p2);
			p1 = path.get(1);
			p2 = path.get(2);
			// The middle segment of a two-turn path has corners at both ends, so only the cells
			// between them are drawn.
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
		path.clear();
		mainActivity.playFlashSound();
	}
	
	/**
	 * Draws the end cap at p2 and the cells between. p1 is left for a corner piece.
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
	 * Draws the end cap at p1 and the cells between. p2 is left for a corner piece.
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
	 * Expects exactly two selected points, because get(1) places the score text at the second
	 * cell.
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
		// ADD_SCORE is reset to 100 after it is added, so any larger value applies to this one
		// match only.
		toScore = StringUtil.changeMoneyString(StringUtil.getMoneyInt(toScore) + StringUtil.getMoneyInt(Const.ADD_SCORE));
		Const.ADD_SCORE = StringUtil.changeMoneyString(100);
		if(Const.isMeinvMode){
			// In this mode each match adds one second, capped at 120. For example, 119 becomes
			// 120, and 120 stays 120.
			if((curTime+1) < 120)
				curTime++;
			else
				curTime = 120;
			timeBarAddScaleModifier();
		}
	}
	
	private void itemExp_1(final int i, final int j){
		// The cell is emptied before the explosion plays, so the win and dead-board checks below
		// see it as already removed.
		detachItems(i, j);
		Point pp = Utils.indexToScreen(i, j);
		// The +30 is used as the cell centre. An explosion 80 wide at pp.x = 100 starts at x = 90.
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
				// Runs once for each of the two exploded cells. When die(false) holds, the board
				// is changed and every icon sprite is rebuilt.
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
	 * Detaching and disposing is deferred to the update thread under the engine lock, so the
	 * scene's child list is not changed while it is being updated.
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
	
	private void detachItems(int i, int j){
		items[i][j].flag = 0;
		items[i][j].props = 0;
		items[i][j].isClearing = false;
		if(items[i][j].iconSprite != null) {
			// The icon is hidden and stops updating but stays attached; it is kept in detachSprite
			// rather than disposed here.
			detachSprite[i][j] = items[i][j].iconSprite;
			items[i][j].iconSprite = null;
			detachSprite[i][j].clearEntityModifiers();
			detachSprite[i][j].setVisible(false);
			detachSprite[i][j].setIgnoreUpdate(true);
		}
	}
}
