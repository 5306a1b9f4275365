package com.sytevio.llk.ui;

import android.content.SharedPreferences;
import android.text.format.Time;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.bean.LevelInfo;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;
import java.util.List;
import java.util.Random;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements IOnSceneTouchListener{
	public int winOrLose;
	
	private int whichPage;//当前弹框页面
	private Sprite top;
	private Rectangle layer;
	private TiledSprite frameExit;
	
	private String toScore;//分数
	private String dirCount1;
	private String refreshCount1;
	private String bombCount1;//炸弹道具个数
	private int curTime;//当前倒计时时间
	
	private Sprite raceLoseFrame;
	private ITextureRegion frame_1;
	private ITextureRegion frame2Region;
	private ITextureRegion frameBg1Region;
	private Sprite frameBg2Sprite;
	private int bigLevel = 1;
	private TiledTextureRegion frameBarRegion;
	private TiledTextureRegion frameExitRegion;
	private TiledSprite saveBar1;
	private TiledSprite saveBar2;
	private TiledSprite saveBar3;
	private Sprite saveFrame;
	private int clickWhichBar;
	private Font blueFont;
	private boolean isWinOrLoseCanClick;//输赢窗口是否可点击
	private Text levelText;
	private List<LevelInfo> levels;
	private int maxLevel;
	private int curLevel = 1;
	private Item[][] items;
	/************************************************************************************************
	 * 保存页面相关
	 * *********************************************************************************************/

	//保存提示框出现
	private void saveHintFrame() {
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(
				new SequenceEntityModifier(
						new MoveModifier(0.3f, 0, -frameBg2Sprite.getWidth(), frameBg2Sprite.getY(), frameBg2Sprite.getY(), new IEntityModifier.IEntityModifierListener() {
							@Override
							public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
							@Override
							public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
								// The prompt text is changed only after the frame has slid off to
								// the left. The second move then brings it back in from x=480 with
								// the new text.
								Text text2=(Text) frameBg2Sprite.getChildByTag(10);
								text2.setText("是否需要保存当前游戏？");
								text2.setScale(0.7f);
								Sprite frame1=(Sprite) frameBg2Sprite.getChildByTag(11);
								text2.setPosition(frame1.getX()+frame1.getWidth()/2-text2.getWidth()/2,frame1.getY()+frame1.getHeight()/2-25);
								// whichPage is set only when the first move ends, so during the
								// slide-out it still holds the previous page.
								whichPage=2;
							}
						}),
						new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY())
						)
				);
	}
	
	/**保存页面**/
	private void savePageFrame() {
		if(saveFrame==null){
			createSavePageItems();
			// Tag 666 lets the next call find out whether the frame is already attached to layer,
			// so it is never attached twice.
			saveFrame.setTag(666);
		}
		if(layer.getChildByTag(saveFrame.getTag())==null) {
			layer.attachChild(saveFrame);
		}
			
		if (top != null) {
			saveFrame.setZIndex(top.getZIndex() + 1);
			// A new z-index has no effect until the children are sorted again. This keeps the save
			// frame drawn above top.
			layer.sortChildren();
		}
		
		// Each time, the frame is put back off-screen at x=480 before it slides in, since the last
		// exit may have left it elsewhere.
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
		if(saveFrame==null){
			saveFrame=new Sprite(480,90, frameBg1Region, mainActivity.getVertexBufferObjectManager());	
			
			Sprite frame2=new Sprite(36, 146, frame2Region, mainActivity.getVertexBufferObjectManager());
			saveFrame.attachChild(frame2);
			Text saveText=new Text(0, 0, blueFont, "保存游戏", 20, mainActivity.getVertexBufferObjectManager());
			saveText.setPosition(frame2.getX()+frame2.getWidth()/2-saveText.getWidth()/2, frame2.getY()+35);
			saveFrame.attachChild(saveText);
			
			// The three bars share one centre line and are 105 units apart: 100, 205 and 310 below
			// frame2's top.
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
		}
	}
	
	//根据保存的记录创建存档条上的text
	private Text createBarText(String fileName,String key){
		SharedPreferences sp= SPUtil.getSP(mainActivity, fileName);
		String s=SPUtil.getString(sp, key);
		Text text = null;
		if("".equals(s)){
			text=new Text(0, 0, blueFont, "无记录", 80, mainActivity.getVertexBufferObjectManager());
		}else{
			text=new Text(0,0, blueFont, s, 80, mainActivity.getVertexBufferObjectManager());
			// Only bars with a stored record get tag 1. clickSaveData relies on this tag to choose
			// between confirming and saving.
			text.setTag(1);
		}
		text.setScale(0.8f);
		return text;
	}
	
	//点击存档条：已有记录时弹出覆盖提示，否则直接保存
	private void clickSaveData(final TiledSprite saveBar,boolean isInMenuSavePage) {
		if(saveBar!=null){
			Text text=(Text) saveBar.getChildByIndex(0);
			final int whichFile=saveBar.getTag();
			// A tag of 1 marks a bar whose text shows a saved record. Clicking such a bar asks
			// before overwriting, and any other bar saves at once.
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
	
	private void saveDataAndsetText(Text text,final int whichFile){
		// The centre is taken before the text changes, so the new string stays centred on the same
		// point whatever its width.
		final float px = text.getX()+text.getWidth()/2;
		text.setText("保存成功");
		text.setPosition(px - text.getWidth()/2, text.getY());
		
		if(whichFile==1){
			saveLevelData("file_1");
			// Clearing first stops an earlier pending delay from overwriting this label. After one
			// second the label shows the record just stored.
			text.clearEntityModifiers();
			text.registerEntityModifier(new DelayModifier(1,new IEntityModifier.IEntityModifierListener() {
				@Override
				public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {}
				@Override
				public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
					((Text)pItem).setText(SPUtil.getString(SPUtil.getSP(mainActivity, "file_1"), "is_save_data"));
					((Text)pItem).setPosition(px - ((Text)pItem).getWidth()/2, ((Text)pItem).getY());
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
					((Text)pItem).setPosition(px - ((Text)pItem).getWidth()/2, ((Text)pItem).getY());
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
					((Text)pItem).setPosition(px - ((Text)pItem).getWidth()/2, ((Text)pItem).getY());
				}
			}));
		}		
		// The bar is tagged as holding a record, so the next click on it asks for confirmation.
		text.setTag(1);
	}
	
	/** 保存数据 */
	private void saveLevelData(String fileName){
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
		// This wipes every key in the file first, so nothing from an older save is left in the
		// slot.
		edit.clear();
		
		SPUtil.saveString(edit, "is_save_data", s);
		SPUtil.saveInt(edit, "bigLevel", bigLevel);
		SPUtil.saveInt(edit, "curLevel", curLevel);
		SPUtil.saveInt(edit, "score", StringUtil.getMoneyInt(toScore));// 总分
		// When winOrLose is nonzero, the slot stores dirCount1 plus 2, refreshCount1 plus 1, and a
		// timer of 120. Loading that slot resumes with those values, not the live ones.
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
		// Only the inner cells are written, rows 1 to ROWS-2 and columns 1 to COLUMNS-2, so the
		// outer ring of the grid is never stored. Each value is "flag:props", for example "5:0".
		for(int i=1;i<Const.ROWS-1;i++){
			for(int j=1;j<Const.COLUMNS-1;j++){
				SPUtil.saveString(edit, "items["+i+"]["+j+"]", items[i][j].flag+":"+items[i][j].props);
			}
		}
		SPUtil.commit(edit);
	}
	
	//加载存档保存的游戏数据
	private void loadHistoryData(String fileName){
		SharedPreferences sp= SPUtil.getSP(mainActivity, fileName);
		bigLevel=SPUtil.getInt(sp, "bigLevel");
		curLevel=SPUtil.getInt(sp, "curLevel");
		toScore=StringUtil.changeMoneyString(SPUtil.getInt(sp, "score"));
		dirCount1=StringUtil.changeMoneyString(SPUtil.getInt(sp, "dirCount1"));
		refreshCount1=StringUtil.changeMoneyString(SPUtil.getInt(sp, "refreshCount1"));
		bombCount1=StringUtil.changeMoneyString(SPUtil.getInt(sp, "bombCount1"));
		curTime=SPUtil.getInt(sp, "curTime");
		
		// Rows and columns must be read before the loop, because they set its bounds. The grid
		// must be restored at the same size it was saved with.
		Const.ROWS=SPUtil.getInt(sp, "rows");
		Const.COLUMNS=SPUtil.getInt(sp, "cols");
		for(int i=1;i<Const.ROWS-1;i++){
			for(int j=1;j<Const.COLUMNS-1;j++){
				String temp=SPUtil.getString(sp, "items["+i+"]["+j+"]");
				// Each value is split at the first ':', so this parses the "flag:props" form
				// written by saveLevelData.
				items[i][j].flag=Integer.parseInt(temp.substring(0, temp.indexOf(":")));
				items[i][j].props=Integer.parseInt(temp.substring(temp.indexOf(":")+1));
			}
		}
	}
	
	//覆盖存档确认提示
	private void recoverHintFrame() {
		whichPage=3;
		frameBg2Sprite.clearEntityModifiers();
		final Text text=(Text) frameBg2Sprite.getChildByTag(10);
		float px=text.getX()+text.getWidth()/2;
		text.setText("确定覆盖当前保存记录？");
		text.setScale(0.7f);
		text.setPosition(px-text.getWidth()/2, text.getY());
		
		saveFrame.clearEntityModifiers();
		// The save frame and the prompt swap places: the save frame leaves to the left while the
		// prompt enters from the right.
		saveFrame.registerEntityModifier(new MoveModifier(0.3f, 0,  -saveFrame.getWidth(), saveFrame.getY(), saveFrame.getY()));
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY()));
	}
	
	//取消覆盖存档
	private void noRecoverData(final Sprite frameBg2Sprite,final Sprite saveFrame) {
		frameBg2Sprite.clearEntityModifiers();
		// This reverses recoverHintFrame. The prompt leaves to the right, and the save frame
		// returns from the left.
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f,0,480,frameBg2Sprite.getY(), frameBg2Sprite.getY()));
		
		saveFrame.clearEntityModifiers();
		saveFrame.registerEntityModifier(new MoveModifier(0.3f,-saveFrame.getWidth(),0,saveFrame.getY(), saveFrame.getY()));
	}
		
	//确定覆盖存档
	private void yesRecoverData(final Sprite frameBg2Sprite,final Sprite saveFrame) {
		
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
		if(Const.isMeinvMode){
			// In isMeinvMode the level goes up by one and stops at maxLevel. Past that point,
			// nothing happens.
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
		if(levels.size()>0){
			int size=levels.size();
			Random random=new Random();
			// The result is a 1-based index from 1 to levels.size(). The same level can be picked
			// twice in a row.
			curLevel=random.nextInt(size)+1;
		}
	}
	
	//竞技结束页面出现
	private void createRaceLoseFrame() {
		winOrLose=2;
		// Clicks stay off until the slide-in finishes. The frame is built and attached only once,
		// and later calls only replay the slide.
		isWinOrLoseCanClick=false;
		if(raceLoseFrame==null){
			raceLoseFrame = new Sprite(480, 90, frameBg1Region, mainActivity.getVertexBufferObjectManager());
			Sprite frame=new Sprite(24, 177, frame_1, mainActivity.getVertexBufferObjectManager());
			frame.setTag(222);
			raceLoseFrame.attachChild(frame);
			Text pauseText=new Text(117, 172, blueFont , "竞技结束", mainActivity.getVertexBufferObjectManager());
			pauseText.setTag(111);
			frame.attachChild(pauseText);
			pauseText.setPosition(frame.getWidth()/2- pauseText.getWidth()/2, frame.getHeight()/2- pauseText.getHeight()/2);
			layer.attachChild(raceLoseFrame);
		}
		raceLoseFrame.clearEntityModifiers();
		raceLoseFrame.registerEntityModifier(new MoveModifier(0.3f, 480, 0, raceLoseFrame.getY(), raceLoseFrame.getY(),new IEntityModifier.IEntityModifierListener(){
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,IEntity pItem) {
				// createUploadFrame runs when the slide starts, not when it ends.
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
		// Clicks are turned off as the frame leaves. This method does not turn them back on.
		isWinOrLoseCanClick=false;
		raceLoseFrame.clearEntityModifiers();
		raceLoseFrame.registerEntityModifier(new MoveModifier(0.3f, 0, -raceLoseFrame.getWidth(), raceLoseFrame.getY(), raceLoseFrame.getY()));
		
		//提示框出现
		frameBg2Sprite.clearEntityModifiers();
		frameBg2Sprite.registerEntityModifier(new MoveModifier(0.3f, 480, 0, frameBg2Sprite.getY(), frameBg2Sprite.getY()));
	}
	
}
