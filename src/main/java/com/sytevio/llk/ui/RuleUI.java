/*
 * Runs the arena entry menu on a game-engine scene: a background, three tiled buttons (enter
 * arena, prizes, score list) and a rules text, plus a paid re-entry dialog and a coin purchase
 * overlay. loadResources must run before initScene, since initScene builds sprites from the
 * regions and fonts it creates. releaseRes frees everything on the update thread three seconds
 * after the game scene replaces this one. touchFlag, isChargePaused and isHintPage hold the touch
 * and dialog state. A daily "already played" flag in the game_data_info preferences decides
 * whether entering the arena is free or costs coins.
 */
package com.sytevio.llk.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sytevio.hfllk.MainActivity;
import com.sytevio.hfllk.PrizeListActivity;
import com.sytevio.hfllk.R;
import com.sytevio.hfllk.ScoreListActivity;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.MyDialog;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.util.CheckUtil;
import com.sytevio.llk.util.Const;
import com.sytevio.llk.util.SPUtil;
import com.sytevio.llk.util.StringUtil;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;

/**
 * 描述：游戏规则界面
 *
 */
public class RuleUI extends UI implements IOnSceneTouchListener {

    /**
     * Shared vertex buffer manager from the activity, passed to every sprite and text this screen
     * creates.
     */
    private VertexBufferObjectManager vbm;
    private Sprite bg;

    private TiledSprite playSprite;
    private TiledSprite scoreSprite;
    private TiledSprite giftSprite;
    /**
     * Code of the button pressed on the last ACTION_DOWN, or 0 when none: 1 play, 3 score, 6 gift,
     * 20 to 25 buy buttons 1 to 6, 26 purchase overlay exit. The action-up branch acts on this
     * code and then clears it.
     */
    private int touchFlag;
    /**
     * True while the coin purchase overlay is shown; onSceneTouchEvent then checks only the
     * overlay buttons and ignores the three menu buttons.
     */
    private boolean isChargePaused;

    //充值界面
    private Sprite chargeFrame;
    /**
     * The overlay's exit and six buy buttons start null and are only created by
     * createChargePageItems, which is why the touch handler null-checks them.
     */
    private TiledSprite chargeExitButton;
    private TiledSprite chargeBuyButton1;
    private TiledSprite chargeBuyButton2;
    private TiledSprite chargeBuyButton3;
    private TiledSprite chargeBuyButton4;
    private TiledSprite chargeBuyButton5;
    private TiledSprite chargeBuyButton6;

    /**
     * Second 512x1024 atlas that holds only the purchase overlay's regions; the background and
     * menu buttons go into bgTexture.
     */
    private BitmapTextureAtlas texture3;
    private ITextureRegion chargeBgRegion;
    private ITextureRegion chargeBarRegion;
    private ITextureRegion buyMoneyRegion;
    private ITextureRegion moneyIconRegion;
    /**
     * Two-tile strip: tile 0 is the normal look and tile 1 the pressed look, the same convention
     * used for backTextureRegion and frameExitRegion.
     */
    private TiledTextureRegion buyButtonRegoin;

    private Font mFont;
    private Font font1;
    private Font purpleFont;

    private TiledTextureRegion frameExitRegion;
    private ImageButton yesButton;
    private ImageButton noButton;
    private MyDialog dialog1;
    private TextView tvHint;
    /**
     * Dialog step flag: true on the first confirm of the re-entry prompt, false after the prompt
     * has switched to the "not enough coins" text, so the next confirm opens the purchase overlay.
     */
    private boolean isHintPage;
    /**
     * Resets the daily arena flag in the constructor if a new day has passed, so clickJJMS sees
     * the current day's state.
     */
    public RuleUI(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        vbm = mainActivity.getVertexBufferObjectManager();
        clearIsJJ(mainActivity);
    }

    @Override
    public void loadResources() {
        // Both atlases are 512x1024, so every region packed below must fit inside that area or
        // loading will fail.
        bgTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(), 512, 1024, Const.TEXTURE_OPTIONS);
        texture3 = new BitmapTextureAtlas(mainActivity.getTextureManager(), 512, 1024, Const.TEXTURE_OPTIONS);
        // A transparent source filling the whole atlas is placed at (0,0) first, so any unused
        // atlas space stays transparent rather than holding leftover texture memory.
        bgTexture.clearTextureAtlasSources();
        texture3.clearTextureAtlasSources();

        BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        BitmapTextureAtlasTextureRegionFactory.createFromSource(bgTexture, new TransparentBitmapTextureAtlasSource(bgTexture
                .getWidth(), bgTexture.getHeight()), 0, 0);
        BitmapTextureAtlasTextureRegionFactory.createFromSource(texture3, new TransparentBitmapTextureAtlasSource(texture3
                .getWidth(), texture3.getHeight()), 0, 0);
        // Regions in bgTexture are stacked vertically: the background at y 0, the button strip
        // right under the background's height, and the exit button strip under that, each y taken
        // from the previous region's texture Y plus its height.
        bgTextrueRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgTexture, mainActivity, "true-menuui3_bg.jpg", 0, 0);
        backTextureRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateTiledFromAsset(bgTexture, mainActivity, "menuui1_button.png",
                0, (int) bgTextrueRegion.getHeight(), 2, 1);
        frameExitRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateTiledFromAsset(bgTexture, mainActivity, "frame_exit.png",
                0, (int) (backTextureRegion.getTextureY() + backTextureRegion.getHeight()), 2, 1);
        // In texture3 the overlay background sits at the top and the bar below it. The title, coin
        // icon and buy button share the next row, each starting at the previous region's texture X
        // plus its width.
        chargeBgRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "charge_bg.png", 0, 0);
        chargeBarRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "frame_bg.png",
                0, (int) chargeBgRegion.getHeight());
        buyMoneyRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "buy_text.png",
                0, (int) (chargeBarRegion.getTextureY() + chargeBarRegion.getHeight()));
        moneyIconRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(texture3, mainActivity, "money_icon.png",
                (int) (buyMoneyRegion.getTextureX() + buyMoneyRegion.getWidth()), (int) (chargeBarRegion.getTextureY() + chargeBarRegion.getHeight()));
        buyButtonRegoin = MyBitmapTextureAtlasTextureRegionFactory.myCreateTiledFromAsset(texture3, mainActivity, "buy_button.png",
                (int) (moneyIconRegion.getTextureX() + moneyIconRegion.getWidth()), (int) (chargeBarRegion.getTextureY() + chargeBarRegion.getHeight()),
                2, 1);

        // Yellow 26-point font on a small 128x128 atlas; it is only used for the three short
        // button labels.
        mFont = FontFactory.create(mainActivity.getFontManager(),
                mainActivity.getTextureManager(), 128, 128, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 26f, Color.rgb(255, 255, 0));
        mFont.load();

        // White 20-point font for the multi-line rules text; purpleFont below is the 18-point font
        // for the purchase overlay.
        font1 = FontFactory.create(mainActivity.getFontManager(),
                mainActivity.getTextureManager(), 256, 256, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 20f, Color.rgb(255, 255, 255));
        font1.load();

        purpleFont = FontFactory.create(mainActivity.getFontManager(), mainActivity.getTextureManager(),
                256, 256, TextureOptions.BILINEAR,
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), 18, Color.rgb(152, 89, 133));
        purpleFont.load();

        // The atlases are loaded only after all regions are placed, so every region is uploaded
        // together in one load.
        bgTexture.load();
        texture3.load();
    }

    @Override
    public void initScene(Scene scene) {
        this.scene = scene;

        // Sprites attach in drawing order: background first, then bubbles, buttons and the rules
        // text on top.
        bg = new Sprite(0, 0, bgTextrueRegion, vbm);
        scene.attachChild(bg);

        scene.attachChild(mainActivity.addBubble(283, 531, 0, 1,3, 14, 1));
        scene.attachChild(mainActivity.addBubble( 64, 732, 0, 2, 4, 20, 2));
        scene.attachChild(mainActivity.addBubble( 444, 639, 0, 1,3, 17, 3));

        //进入竞技场
        playSprite = new TiledSprite(240 - backTextureRegion.getWidth() / 2, 432, backTextureRegion, vbm);
        Text text1 = new Text(0, 0, mFont, "进入竞技场", vbm);
        // Each label is a child of its button, so its position is relative to the button and
        // centers the label in the button's area.
        text1.setPosition(playSprite.getWidth() / 2 - text1.getWidth() / 2, playSprite.getHeight() / 2 - text1.getHeight() / 2);
        playSprite.attachChild(text1);
        scene.attachChild(playSprite);

        //积分榜
        scoreSprite = new TiledSprite(240 - backTextureRegion.getWidth() / 2, 632, backTextureRegion, vbm);
        Text text3 = new Text(0, 0, mFont, "积  分  榜", vbm);
        text3.setPosition(scoreSprite.getWidth() / 2 - text3.getWidth() / 2, scoreSprite.getHeight() / 2 - text3.getHeight() / 2);
        scoreSprite.attachChild(text3);
        scene.attachChild(scoreSprite);

        //奖品
        giftSprite = new TiledSprite(240 - backTextureRegion.getWidth() / 2, 532, backTextureRegion, vbm);
        Text text6 = new Text(0, 0, mFont, "奖      品", vbm);
        text6.setPosition(giftSprite.getWidth() / 2 - text6.getWidth() / 2, giftSprite.getHeight() / 2 - text6.getHeight() / 2);
        giftSprite.attachChild(text6);
        scene.attachChild(giftSprite);

        final Text hintText = new Text(94, 94, font1, "先生们、女士们，又到了每天开放竞技场\n" +
                "的时间了，在这里欢迎你们的到来。重复\n" +
                "公告一下游戏规则，游戏采用“连连看”消\n" +
                "除基本规则，每消除一对图片，加100分，\n" +
                "限时6分钟，积分最高者为胜，只要把积\n" +
                "分上传到积分榜，得出排名，就能获得丰\n" +
                "厚奖励。还等什么，让我们动起来！动起\n" +
                "来！！", vbm);
        // After construction the text's measured width is known, so it is re-centered horizontally
        // while keeping its y of 94.
        hintText.setPosition(240 - hintText.getWidth() / 2, hintText.getY());
        scene.attachChild(hintText);
        hintText.setLeading(15);
        hintText.setAlpha(0.7f);

        // Registers this object for every scene touch; onSceneTouchEvent then does its own
        // hit-testing against the sprites.
        scene.setOnSceneTouchListener(this);
    }

    /**
     * Detaches a sprite only when it is not null, so releasing works even if the sprite was never
     * created.
     */
    private void detachMySelf(Sprite mSprite) {
        if (mSprite != null) {
            mSprite.detachSelf();
        }
    }

    /**
     * Frees all sprites, fonts, atlases and the scene on the engine's update thread, so detaching
     * does not overlap an update pass. Afterwards most fields are null, so this object must
     * receive no further touches or calls.
     */
    @Override
    public void releaseRes() {
        // The overlay items are only built when the overlay was opened, so each one is
        // null-checked before it is detached.
        mainActivity.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                if(chargeFrame != null){
                    chargeFrame.detachSelf();
                }
                chargeFrame = null;

                if(chargeExitButton != null){
                    chargeExitButton.detachSelf();
                }
                chargeExitButton = null;

                if(chargeBuyButton1 != null){
                    chargeBuyButton1.detachSelf();
                }
                chargeBuyButton1 = null;

                if(chargeBuyButton2 != null){
                    chargeBuyButton2.detachSelf();
                }
                chargeBuyButton2 = null;

                if(chargeBuyButton3 != null){
                    chargeBuyButton3.detachSelf();
                }
                chargeBuyButton3 = null;

                if(chargeBuyButton4 != null){
                    chargeBuyButton4.detachSelf();
                }
                chargeBuyButton4 = null;

                if(chargeBuyButton5 != null){
                    chargeBuyButton5.detachSelf();
                }
                chargeBuyButton5 = null;

                if(chargeBuyButton6 != null){
                    chargeBuyButton6.detachSelf();
                }
                chargeBuyButton6 = null;

                // Regions are only dropped as references; their memory is freed below when their
                // atlas is unloaded.
                chargeBgRegion = null;
                chargeBarRegion = null;
                buyMoneyRegion = null;
                moneyIconRegion = null;
                buyButtonRegoin = null;
                purpleFont.unload();
                purpleFont = null;
                frameExitRegion = null;

                detachMySelf(bg);

                playSprite.detachSelf();
                playSprite = null;
                scoreSprite.detachSelf();
                scoreSprite = null;

                if(giftSprite != null){
                    giftSprite.detachSelf();
                }
                giftSprite = null;
                mFont.unload();
                mFont = null;

                font1.unload();
                font1 = null;

                // Atlases are unloaded only after every sprite that draws from them has been
                // detached above.
                bgTexture.clearTextureAtlasSources();
                bgTexture.unload();
                bgTexture = null;
                texture3.clearTextureAtlasSources();
                texture3.unload();
                texture3 = null;

                // The scene is emptied and its touch areas and handlers cleared, then the engine's
                // update and draw handlers are cleared too.
                scene.detachChildren();
                scene.clearTouchAreas();
                scene.clearUpdateHandlers();
                scene = null;
                mainActivity.getEngine().clearUpdateHandlers();
                mainActivity.getEngine().clearDrawHandlers();
                System.gc();
                System.out.println("========Rule UI=====release method be called ========= ");
            }
        });
    }

    /**
     * Handles a press in two phases. ACTION_DOWN shows the pressed tile of the touched button and
     * records it in touchFlag. ACTION_UP restores the normal tile and acts only if the finger is
     * still inside that same button. Always returns true, so the scene consumes every touch.
     */
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        float x = pSceneTouchEvent.getX();
        float y = pSceneTouchEvent.getY();

        if (pSceneTouchEvent.isActionDown()) {
            // A new press is taken only when no button is already pressed, so a second finger
            // cannot take over a pending press.
            if (touchFlag == 0) {
                if(isChargePaused){
                    // The first matching button in this chain wins; buy buttons count only when
                    // mainActivity.isEnd() returns true, while the exit button needs only to be
                    // visible and hit.
                    if(chargeBuyButton1 != null && chargeBuyButton1.isVisible() && chargeBuyButton1.contains(x, y) && mainActivity.isEnd()){
                        touchFlag = 20;
                        chargeBuyButton1.setCurrentTileIndex(1);
                        mainActivity.playClickSound();
                    }else if(chargeBuyButton2 != null && chargeBuyButton2.isVisible() && chargeBuyButton2.contains(x, y) && mainActivity.isEnd()){
                        touchFlag = 21;
                        chargeBuyButton2.setCurrentTileIndex(1);
                        mainActivity.playClickSound();
                    }else if(chargeBuyButton3 != null && chargeBuyButton3.isVisible() && chargeBuyButton3.contains(x, y) && mainActivity.isEnd()){
                        touchFlag = 22;
                        chargeBuyButton3.setCurrentTileIndex(1);
                        mainActivity.playClickSound();
                    }else if(chargeBuyButton4 != null && chargeBuyButton4.isVisible() && chargeBuyButton4.contains(x, y) && mainActivity.isEnd()){
                        touchFlag = 23;
                        chargeBuyButton4.setCurrentTileIndex(1);
                        mainActivity.playClickSound();
                    }else if(chargeBuyButton5 != null && chargeBuyButton5.isVisible() && chargeBuyButton5.contains(x, y) && mainActivity.isEnd()){
                        touchFlag = 24;
                        chargeBuyButton5.setCurrentTileIndex(1);
                        mainActivity.playClickSound();
                    }else if(chargeBuyButton6 != null && chargeBuyButton6.isVisible() && chargeBuyButton6.contains(x, y) && mainActivity.isEnd()){
                        touchFlag = 25;
                        chargeBuyButton6.setCurrentTileIndex(1);
                        mainActivity.playClickSound();
                    }else if(chargeExitButton != null && chargeExitButton.isVisible() && chargeExitButton.contains(x, y)){
                        touchFlag = 26;
                        chargeExitButton.setCurrentTileIndex(1);
                        mainActivity.playClickSound();
                    }
                }else{
                    // With the overlay closed, only the three menu buttons are checked, in the
                    // order play, score, prizes.
                    if (playSprite.contains(x, y)) {
                        playSprite.setCurrentTileIndex(1);
                        touchFlag = 1;
                        mainActivity.playClickSound();
                    }else if (scoreSprite.contains(x, y)) {
                        scoreSprite.setCurrentTileIndex(1);
                        touchFlag = 3;
                        mainActivity.playClickSound();
                    }else if(giftSprite != null && giftSprite.contains(x, y)){
                        giftSprite.setCurrentTileIndex(1);
                        touchFlag = 6;
                        mainActivity.playClickSound();
                    }
                }
            }
        } else if (pSceneTouchEvent.isActionUp()) {
            // Each branch first resets the tile to 0, so the button never stays in its pressed
            // look, even when the finger slid off before release.
            if (touchFlag == 1) {
                playSprite.setCurrentTileIndex(0);
                if (playSprite.contains(x, y)){
                    clickJJMS();
                }
            } else if (touchFlag == 3) {
                scoreSprite.setCurrentTileIndex(0);
                if (scoreSprite.contains(x, y)) {
                    // -100 and -500 are not scene numbers: changeScene maps them to the score list
                    // and prize list activities.
                    changeScene(-100);
                }
            } else if (touchFlag == 6) {
                giftSprite.setCurrentTileIndex(0);
                if (giftSprite.contains(x, y)) {
                    changeScene(-500);
                }
            } else if(touchFlag == 20){
                chargeBuyButton1.setCurrentTileIndex(0);
                if(chargeBuyButton1.contains(x, y)){
                    // Buy button n calls clickBuyMoney(n, n * 10): button 3 gives ware id 3 and
                    // price 30, button 6 gives 6 and 60.
                    mainActivity.startTime();
                    clickBuyMoney(1, 10);
                }
            } else if(touchFlag == 21){
                chargeBuyButton2.setCurrentTileIndex(0);
                if(chargeBuyButton2.contains(x, y)){
                    mainActivity.startTime();
                    clickBuyMoney(2, 20);
                }
            } else if(touchFlag == 22){
                chargeBuyButton3.setCurrentTileIndex(0);
                if(chargeBuyButton3.contains(x, y)){
                    mainActivity.startTime();
                    clickBuyMoney(3, 30);
                }
            } else if(touchFlag == 23){
                chargeBuyButton4.setCurrentTileIndex(0);
                if(chargeBuyButton4.contains(x, y)){
                    mainActivity.startTime();
                    clickBuyMoney(4, 40);
                }
            } else if(touchFlag == 24){
                chargeBuyButton5.setCurrentTileIndex(0);
                if(chargeBuyButton5.contains(x, y)){
                    mainActivity.startTime();
                    clickBuyMoney(5, 50);
                }
            } else if(touchFlag == 25){
                chargeBuyButton6.setCurrentTileIndex(0);
                if(chargeBuyButton6.contains(x, y)){
                    mainActivity.startTime();
                    clickBuyMoney(6, 60);
                }
            }else if(touchFlag == 26){
                chargeExitButton.setCurrentTileIndex(0);
                if(chargeExitButton.contains(x, y)){
                    chargeDialogExit();
                }
            }
            // Cleared on every release, including releases outside any button and move-free taps,
            // so the next ACTION_DOWN can start a new press.
            touchFlag = 0;
        }
        return true;
    }
    /** 充值界面退出 */
    private void chargeDialogExit(){
        isChargePaused = false;
        if(chargeFrame != null){
            chargeFrame.setVisible(false);
            chargeFrame.setIgnoreUpdate(true);
        }
        showLoadDataFeeHintDialog(true);
    }
    /** 购买金币 */
    private void clickBuyMoney(final int waresid,final int price){
        mainActivity.getEngine().getScene().registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {

            @Override
            public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
                mainActivity.startPay(waresid, price);
            }

            @Override
            public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

            }
        }));
    }

    // 进入竞技场
    private void clickJJMS() {
        if (CheckUtil.checkNet(mainActivity, mainActivity.uiHandler, true)) {
            boolean is_today_jj = SPUtil.getBoolean(SPUtil.getSP(mainActivity, "game_data_info"), "is_today_jj");
            if (is_today_jj) {
                showLoadDataFeeHintDialog(true);
            } else {
                // The flag is saved before the scene switch, so leaving the game early still
                // counts as today's entry.
                saveToadyJJMSTime(mainActivity);
                changeScene(1);
            }
        }
    }
    //记录今日已参加竞技
    private static void saveToadyJJMSTime(Context context) {
        SharedPreferences sp = SPUtil.getSP(context, "game_data_info");
        SharedPreferences.Editor edit = sp.edit();
        SPUtil.saveBoolean(edit, "is_today_jj", true);
        SPUtil.commit(edit);
    }

    /**
     * Shows the re-entry prompt on the UI thread. isHintPage is set before posting, so the first
     * confirm in the new dialog always starts at the price check step.
     */
    private void showLoadDataFeeHintDialog(final boolean isJJMS){
        isHintPage = true;
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and reused. The key listener returns true only for
                // the search key, which swallows that key; other keys get the dialog's default
                // handling.
                if (dialog1 == null) {
                    dialog1 = new MyDialog(mainActivity, R.style.Dialog);
                    dialog1.setCanceledOnTouchOutside(false);
                    dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return keyCode == KeyEvent.KEYCODE_SEARCH;
                        }
                    });
                }
                dialog1.show();
                // The content view is set again on each call, so the buttons and hint view are
                // looked up and their listeners bound again for the current isJJMS.
                dialog1.setContentView(R.layout.load_history_dialog);
                yesButton = (ImageButton) dialog1.findViewById(R.id.yes);
                noButton = (ImageButton) dialog1.findViewById(R.id.no);
                tvHint = (TextView) dialog1.findViewById(R.id.tv_hint);
                if(isJJMS){
                    tvHint.setText("您已经参加过竞技比赛，是否花50\n00金币再次参加竞技？");
                }
                yesButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.playClickSound();
                        if(isJJMS){
                            if(isHintPage){
                                // Coin amounts are kept as strings and converted with
                                // StringUtil.getMoneyInt. When the balance covers
                                // RECOMING_JJMS_MONEY, the cost is subtracted, the result is
                                // stored back as a string, and the game scene opens.
                                if(StringUtil.getMoneyInt(Const.EN_MONEY) >= StringUtil.getMoneyInt(Const.RECOMING_JJMS_MONEY)){
                                    Const.EN_MONEY = StringUtil.changeMoneyString(StringUtil.getMoneyInt(Const.EN_MONEY) - StringUtil.getMoneyInt(Const.RECOMING_JJMS_MONEY));
                                    dialog1.dismiss();
                                    changeScene(1);
                                }else{
                                    // Not enough coins: the same dialog stays open with new text,
                                    // and the next confirm takes the else branch below.
                                    isHintPage = false;
                                    tvHint.setText("\n   金币不足，是否充值？   ");
                                }
                            }else{
                                // Second confirm after the "not enough coins" text: closes the
                                // dialog and opens the coin purchase overlay on this screen's
                                // scene.
                                dialog1.dismiss();
                                showChargeDialog(scene);
                            }
                        }
                    }
                });
                noButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainActivity.playClickSound();
                        dialog1.dismiss();
                    }
                });
            }
        });
    }
    /** 显示充值界面 */
    private void showChargeDialog(IEntity propsScene){
        isChargePaused = true;
        createChargePageItems();
        chargeFrame.setTag(888);
        // Tag 888 marks the overlay, so opening it again after an exit does not attach it a second
        // time.
        if(propsScene.getChildByTag(888) == null){
            propsScene.attachChild(chargeFrame);
        }
        // Hands the balance text (tag 59) to mainActivity.moneyText, so the activity can update
        // the shown balance.
        mainActivity.moneyText = (Text) chargeFrame.getChildByTag(59);
        chargeFrame.setVisible(true);
        chargeFrame.setIgnoreUpdate(false);
    }

    /**
     * Builds the overlay only while chargeFrame is null, so all later calls reuse the same sprites
     * and buttons.
     */
    private void createChargePageItems(){
        if(chargeFrame == null){
            chargeFrame = new Sprite(0, 0, chargeBgRegion, vbm);

            Sprite titleFlag = new Sprite(240 - buyMoneyRegion.getWidth() / 2, 100, buyMoneyRegion, vbm);
            chargeFrame.attachChild(titleFlag);

            chargeExitButton = new TiledSprite(419, 53, frameExitRegion, vbm);
            chargeFrame.attachChild(chargeExitButton);

            // The text is created with room for 18 characters, which limits how long the balance
            // label can become when mainActivity.moneyText is updated later.
            Text curMoneyCount = new Text(59, 156, purpleFont, "当前金币：" + StringUtil.getMoneyInt(Const.EN_MONEY) , 18, vbm);
            curMoneyCount.setTag(59);
            chargeFrame.attachChild(curMoneyCount);

            // Six bars start at y 178 and are 91 apart; the last argument picks which
            // chargeBuyButton field the bar's button is stored in.
            createChargeBarFrame(178, "10000金币      ￥1元", 1);
            createChargeBarFrame(269, "22000金币      ￥2元", 2);
            createChargeBarFrame(360, "36000金币      ￥3元", 3);
            createChargeBarFrame(451, "52000金币      ￥4元", 4);
            createChargeBarFrame(542, "70000金币      ￥5元", 5);
            createChargeBarFrame(633, "200000金币   ￥10元", 6);
        }
    }

    /**
     * Adds one purchase row to chargeFrame: the bar centered at 240, the coin icon at x 69, the
     * label at x 138 and the buy button at x 318. Each item is centered vertically in the bar with
     * y + barHeight / 2 - itemHeight / 2.
     */
    private void createChargeBarFrame(float y, String textS, int flag){
        Sprite barFrame = new Sprite(240 - chargeBarRegion.getWidth() / 2, y, chargeBarRegion, vbm);
        chargeFrame.attachChild(barFrame);

        Sprite moneyFlag = new Sprite(69, y + (chargeBarRegion.getHeight() / 2) - (moneyIconRegion.getHeight() / 2), moneyIconRegion, vbm);
        chargeFrame.attachChild(moneyFlag);

        Text texts = new Text(138, 0, purpleFont, textS,vbm);
        // The text's height is only known after construction, so it is made first at y 0 and then
        // moved to the bar's vertical center.
        texts.setPosition(texts.getX(), y + (chargeBarRegion.getHeight() / 2) - (texts.getHeight() / 2));
        chargeFrame.attachChild(texts);

        if(flag == 1){
            chargeBuyButton1 = new TiledSprite(318, y + (chargeBarRegion.getHeight() / 2) - (buyButtonRegoin.getHeight() / 2), buyButtonRegoin, vbm);
            chargeFrame.attachChild(chargeBuyButton1);
        }else if(flag == 2){
            chargeBuyButton2 = new TiledSprite(318, y + (chargeBarRegion.getHeight() / 2) - (buyButtonRegoin.getHeight() / 2), buyButtonRegoin, vbm);
            chargeFrame.attachChild(chargeBuyButton2);
        }else if(flag == 3){
            chargeBuyButton3 = new TiledSprite(318, y + (chargeBarRegion.getHeight() / 2) - (buyButtonRegoin.getHeight() / 2), buyButtonRegoin, vbm);
            chargeFrame.attachChild(chargeBuyButton3);
        }else if(flag == 4){
            chargeBuyButton4 = new TiledSprite(318, y + (chargeBarRegion.getHeight() / 2) - (buyButtonRegoin.getHeight() / 2), buyButtonRegoin, vbm);
            chargeFrame.attachChild(chargeBuyButton4);
        }else if(flag == 5){
            chargeBuyButton5 = new TiledSprite(318, y + (chargeBarRegion.getHeight() / 2) - (buyButtonRegoin.getHeight() / 2), buyButtonRegoin, vbm);
            chargeFrame.attachChild(chargeBuyButton5);
        }else if(flag == 6){
            // Any flag other than 1 to 6 adds the bar, icon and label but no buy button.
            chargeBuyButton6 = new TiledSprite(318, y + (chargeBarRegion.getHeight() / 2) - (buyButtonRegoin.getHeight() / 2), buyButtonRegoin, vbm);
            chargeFrame.attachChild(chargeBuyButton6);
        }
    }

    /**
     * Flag 1 builds and switches to the game scene, -100 opens the score list activity and -500
     * opens the prize list. All run through a 0.1-second DelayModifier on this screen's scene.
     */
    private void changeScene(final int flag){
        // After a short delay, either switch to the game scene or open the score/prize page
        scene.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener(){
            @Override
            public void onModifierStarted(IModifier<IEntity> pModifier,
                                          IEntity pItem) {
                // The game scene switch starts when the modifier starts, while the activity
                // launches wait until the 0.1 seconds have passed.
                if(flag != -100 && flag != -500){
                    createAndSetScene(flag);
                }
            }
            @Override
            public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
                if(flag == -100){
                    // MainActivity.isInMyOtherPage is set before the new activity starts, so it is
                    // already true when that activity comes to the front.
                    MainActivity.isInMyOtherPage = true;
                    mainActivity.startActivity(new Intent(mainActivity, ScoreListActivity.class));
                }else if(flag == -500){
                    MainActivity.isInMyOtherPage = true;
                    mainActivity.startActivity(new Intent(mainActivity, PrizeListActivity.class));
                }
            }
        }));
    }

    /**
     * Switches scenes on the update thread: only flag 1 builds a scene, resetting
     * Const.CUR_BIG_LEVEL to 1 and clearing Const.isMeinvMode before
     * mainActivity.createGameScene().
     */
    private void createAndSetScene(final int flag){
        // Create the scene
        // After the scene was created, make it the current scene, run in UpdateThread
        mainActivity.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                Scene s =  null;
                if(flag == 1){
                    Const.CUR_BIG_LEVEL = 1;
                    Const.isMeinvMode = false;
                    s = mainActivity.createGameScene();
                }
                // Make it the current scene
                mainActivity.getEngine().setScene(s);
                //延时后释放本界面资源
                mainActivity.getEngine().getScene().registerEntityModifier(new DelayModifier(3, new IEntityModifier.IEntityModifierListener() {

                    @Override
                    public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
                        releaseRes();
                    }

                    @Override
                    public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {

                    }
                }));
            }
        });
    }



    /**
     * Clears the daily arena flag at most once a day, and only from hour 17 on. The stamp joins
     * year, month and day of month with no separators, and the reset runs only when it differs
     * from the stored stamp. Before 17:00 the previous flag stays, so entry stays paid until then.
     */
    public static void clearIsJJ(Context context) {
        SharedPreferences sp = SPUtil.getSP(context, "game_data_info");
        String time = SPUtil.getString(sp, "today_is_clear_is_jj");
        Time t = new Time();
        t.setToNow();
        String nowTime = t.year + "" + t.month + t.monthDay;
        // Both parts must hold: on a new day before hour 17 nothing changes, and the stamp is
        // written only together with the reset, so the reset happens once per stamp.
        if (!time.equals(nowTime) && t.hour >= 17) {
            SharedPreferences.Editor edit = sp.edit();
            SPUtil.saveBoolean(edit, "is_today_jj", false);
            SPUtil.saveString(edit, "today_is_clear_is_jj", nowTime);
            SPUtil.commit(edit);
        }
    }
}
