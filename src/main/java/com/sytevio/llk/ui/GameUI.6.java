package com.sytevio.llk.ui;
import android.graphics.Point;
import com.sytevio.llk.bean.Item;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.StringUtil;
import com.sytevio.llk.util.Utils;
import java.util.ArrayList;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier.IEntityModifierListener;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.CameraScene;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.AnimatedSprite.IAnimationListener;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

public class GameUI extends UI implements
    IOnSceneTouchListener{
  /**当前选中的物品坐标*/
  private ArrayList<Point> selected;
  /**连接路径上的点，首尾为可以消除的两个物品*/
  private ArrayList<Point> path;
  private TiledTextureRegion exp_2;
  private Item[][] items;
  //时间条
  private Sprite timeBarSprite;
  public boolean isGamePaused;
  //暂停界面
  private CameraScene pauseScene;
  private Text bombCountText,refreshCountText,dirCountText;
  private VertexBufferObjectManager vbm;
  
  private Rectangle layer;
  private Font blueFont,mFont;
  //当前小关卡数和大关卡数
  private int curLevel=1,bigLevel=1;
  private ITextureRegion frameBg1Region,frame_1;
  private Sprite frameBg1Sprite;
  //大关卡的最大小关卡数
  private int maxLevel;
  private String dirCount1,dirCount2,refreshCount1,refreshCount2,bombCount1,bombCount2;
  private long preDirClickTime;
  public int winOrLose;
  private TiledSprite dirButton,refreshButton,bombButton,soundButton;
  public boolean isCanUseProps;
  //是否可以点击输赢页面
  private boolean isWinOrLoseCanClick;
  private Sprite winFrame;
  private int curTime;
  //通关奖励金币的图标
  private ITextureRegion winMoneyIconRegion;
  private boolean isBombSound;
  private Sprite top;
  //爆破时的精灵数组
  private Sprite[][] detachSprite;
  TimerHandler t;
  
  /**
   * 时间条动画
   */
  private void timeBarAddScaleModifier(){
    // Any earlier countdown is dropped first; otherwise its finish callback would also fire and
    // show a second lose frame.
    timeBarSprite.clearEntityModifiers();
    // Scale centre x 0 pins the left edge, so the bar shrinks towards the left.
    timeBarSprite.setScaleCenter(0, 0.5f);
    timeBarSprite.registerEntityModifier
    (new ScaleModifier(curTime, curTime*1.0f/(Const.isMeinvMode?120:360), 0, 1, 1,new IEntityModifierListener() {
      @Override
      public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
      }
      @Override
      public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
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
    Text text100 = new Text(x, y, mFont, "+"+StringUtil.getMoneyInt(Const.ADD_SCORE), mainActivity.getVertexBufferObjectManager());
    // Text is placed by its top-left corner; shifting by half its size centres it on (x, y).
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
  private void detachText100(final IEntity pItem){
    // Removal is deferred to the update thread and done under the engine lock, so the text is not
    // detached while the scene is being updated or drawn.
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
    // Built once and reused on later pauses.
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
    // Only one child scene at a time; the pause view is not stacked over another one. It slides in
    // from x 480 to 0.
    if(!scene.hasChildScene()){
      pauseGame(pauseScene);
      frameBg1Sprite.clearEntityModifiers();
      frameBg1Sprite.registerEntityModifier(new MoveModifier(0.3f, 480, 0, frameBg1Sprite.getY(), frameBg1Sprite.getY()));
    }
  }
  /**暂停按钮点击物品消失动画*/
  private void pauseItemsScaleOut(){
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
    // Only inner cells are visited. flag > 0 marks an occupied cell.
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
    if(mainActivity.getEngine().isRunning()){
      if(!scene.hasChildScene()&&pauseScene!=null){
        // Modal update and touch are on but modal draw is off: the board stays visible but stops
        // updating, which freezes the time bar, and only the pause scene gets touches.
        scene.setChildScene(pauseScene,false,true,true);
      }
    }
  }
  
  /**继续游戏：暂停界面移出，物品放大出现*/
  private void resumeGame(){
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
  private boolean isSmallLevelWin(){
    for (int i = 1; i < Const.ROWS-1; i++) {
      for (int j = 1; j < Const.COLUMNS-1; j++) {
        // A small level is won when every inner cell is empty, already clearing, or flag 15. Flag
        // 15 cells are removed by the bomb and do not block a win.
        if(items[i][j].flag>0&&!items[i][j].isClearing&&items[i][j].flag!=15)return false;
      }
    }
    return true;
  }
  private boolean isBigLevelWin(){
    if(curLevel==maxLevel){
      // winOrLose is set to 1 here, so a big level win is reported only once.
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
      for (int y = 1; y < Const.COLUMNS-1; y++) {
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
  
  private void clickDirButton(){
    // Clicks less than 350 ms apart are ignored.
    if(System.currentTimeMillis()-preDirClickTime>350){
      preDirClickTime = System.currentTimeMillis();
      if(StringUtil.getMoneyInt(dirCount1)+StringUtil.getMoneyInt(dirCount2)>0){
        if(isCanUseProps){
          // path is read right after die(true) returns false, and its first and last points are
          // taken as the pair that was found.
          if(!die(true)){
            // Both ends are marked as clearing so scans for wins and for linkable pairs skip them
            // while they animate out.
            items[path.get(0).x][path.get(0).y].isClearing = true;
            items[path.get(path.size()-1).x][path.get(path.size()-1).y].isClearing = true;
            for (int i = 0; i < selected.size(); i++) {
              stopSelectedScaleAction(items[selected.get(i).x][selected.get(i).y].iconSprite);
            }
            selected.clear();
            selected.add(path.get(0));
            selected.add(path.get(path.size()-1));
            // This is the score for this clear, also shown by add100Text.
            Const.ADD_SCORE = StringUtil.changeMoneyString(150);
            clearItems();
          }
          // The second counter is used up before the first.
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
      change();
      initItemSprite(scene);
    }
  }
  private void clickBombButton(){
    if(StringUtil.getMoneyInt(bombCount1)+StringUtil.getMoneyInt(bombCount2)>0&&isCanUseProps){
      if(StringUtil.getMoneyInt(bombCount2)>0){
        bombCount2 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(bombCount2)-1);
      }else{
        bombCount1 = StringUtil.changeMoneyString(StringUtil.getMoneyInt(bombCount1)-1);
      }
      bombCountText.setText(""+(StringUtil.getMoneyInt(bombCount1)+StringUtil.getMoneyInt(bombCount2)));
      setTextPosition(bombCountText, bombButton);
      // The explosion sound plays once per bomb use, however many flag 15 cells explode.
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
  private void blockExp(final int x,final int y){
    items[x][y].iconSprite.setVisible(false);
    Point p = Utils.indexToScreen(x, y);
    // The explosion's centre is placed 30 px right of and below the cell's screen point.
    AnimatedSprite blockExp = new AnimatedSprite(p.x+30-exp_2.getWidth()/2, p.y+30-exp_2.getHeight()/2, exp_2, mainActivity.getVertexBufferObjectManager());
    layer.attachChild(blockExp);
    // Frames 4 down to 0 at 120 ms each, not looped: 600 ms in all. The cell is emptied only after
    // the animation ends.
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
    // Shows elapsed time as 120 - curTime in "00:MM:SS" form. For example, curTime 45 gives 75 s,
    // "00:01:15"; curTime 110 gives "00:00:10".
    String temp = "00:";
    int t = 120-curTime;
    if(t>=60){
      int t1 = t/60;
      temp = temp+(t1<10?"0"+t1:""+t1)+":";
      int t2 = t%60;
      temp = temp+(t2<10?"0"+t2:""+t2);
    }else{
      temp = temp+"00:"+(t<10?"0"+t:""+t);
    }
    return temp;
  }
  /**按剩余时间和大关卡计算奖励金币，并累加到金币总数*/
  private String getGiftMoneyString(){
    String temp = "+";
    float rate;
    // The rate grows by 0.1 per big level: level 1 gives 1.0, 10 gives 1.9, 11 gives 2.0. Example:
    // curTime 50 at level 3 gives 50*1.2 = 60 coins.
    if(bigLevel<=10){
      rate = 1.0f;
      rate += (bigLevel-1)*0.1f;
    }else{
      rate = 2.0f;
      rate += (bigLevel-11)*0.1f;
    }
    int money = (int)(curTime*rate+0.5f);
    // Each call adds to the coin total, so it must run once per win.
    Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY)+money);
    return temp+money;
  }
  /**创建通关界面*/
  private void createWinFrame(){
    if(dirButton!=null&&dirButton.getCurrentTileIndex()==1){
      dirButton.setCurrentTileIndex(0);
    }
    if(refreshButton!=null&&refreshButton.getCurrentTileIndex()==1){
      refreshButton.setCurrentTileIndex(0);
    }
    if(bombButton!=null&&bombButton.getCurrentTileIndex()==1){
      bombButton.setCurrentTileIndex(0);
    }
    // Clicks are ignored until the frame has finished sliding in.
    isWinOrLoseCanClick = false;
    if(winFrame==null){
      winFrame = new Sprite(480, 90, frameBg1Region, mainActivity.getVertexBufferObjectManager());
      Sprite frame1 = new Sprite(24, 177, frame_1, mainActivity.getVertexBufferObjectManager());
      winFrame.attachChild(frame1);
      Text winText = new Text(0, 0, blueFont, "游戏通关！", mainActivity.getVertexBufferObjectManager());
      winText.setPosition(frame1.getX()+frame1.getWidth()/2-winText.getWidth()/2, frame1.getY()+35);
      winFrame.attachChild(winText);
      Text winText1 = new Text(0, 0, blueFont, "游戏耗时："+getTimeString(), 30, vbm);
      // Tags 900 and 901 let later wins update the texts on the reused frame. The text capacity is
      // 30 characters.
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
    Text text9 = (Text)winFrame.getChildByTag(900);
    text9.setText("游戏耗时："+getTimeString());
    Text text91 = (Text)winFrame.getChildByTag(901);
    text91.setText(getGiftMoneyString());
    // The frame is raised above top and the layer is re-sorted so it draws on top.
    if(top!=null){
      winFrame.setZIndex(top.getZIndex()+1);
      layer.sortChildren();
    }
    // The frame is reused, so it is moved back off-screen before each slide-in.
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
    // showGirl runs once after 5 s; the handler then unregisters itself.
    t = new TimerHandler(5, new ITimerCallback() {
      @Override
      public void onTimePassed(TimerHandler pTimerHandler) {
        showGirl();
        scene.unregisterUpdateHandler(pTimerHandler);
      }
    });
    scene.registerUpdateHandler(t);
    // Stop the countdown so its finish callback cannot show a lose frame after this win.
    if(timeBarSprite!=null){
      timeBarSprite.clearEntityModifiers();
    }
    LevelUI.saveCurLevelInfo(mainActivity, bigLevel);
  }
}
