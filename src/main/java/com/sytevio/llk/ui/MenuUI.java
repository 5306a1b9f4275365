/*
 * Shows the menu screen: a background image and a two-frame play button with two stars that circle
 * its edges, and switches to the next scene when the button is tapped. The expected order is
 * loadResources, which packs all three images into one atlas, then initScene, which builds the
 * sprites and registers this object as the scene's touch listener. A completed tap goes through
 * changeScene and createAndSetScene to the update thread, which installs the activity's next scene
 * and, three seconds later, calls releaseRes to detach and unload everything this screen created.
 */
package com.sytevio.llk.ui;

import android.opengl.GLES20;

import com.sytevio.hfllk.MainActivity;
import com.sytevio.llk.bean.MyBitmapTextureAtlasTextureRegionFactory;
import com.sytevio.llk.bean.TransparentBitmapTextureAtlasSource;
import com.sytevio.llk.util.Const;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.modifier.ParallelEntityModifier;
import org.andengine.entity.modifier.RotationModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseLinear;

public class MenuUI extends UI implements IOnSceneTouchListener {

	private Sprite bg;

	private TiledSprite playSprite;
	private Sprite star1Sprite;
	private Sprite star2Sprite;
	/**
	 * 0 while idle, 1 from a press that began on the play button until the next release, so a
	 * release acts only when its press started on the button.
	 */
	private int touchFlag;
	private VertexBufferObjectManager vbm;
	private ITextureRegion starRegion;

	private final float starTime = 1.5f;
	
	public MenuUI(MainActivity mainActivity) {
		super();
		this.mainActivity = mainActivity;
		vbm = this.mainActivity.getVertexBufferObjectManager();
		RuleUI.clearIsJJ(mainActivity);
	}

	@Override
	public void loadResources() {
		bgTexture = new BitmapTextureAtlas(mainActivity.getTextureManager(), 512, 1024, Const.TEXTURE_OPTIONS);
		bgTexture.clearTextureAtlasSources();
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		BitmapTextureAtlasTextureRegionFactory.createFromSource(bgTexture, new TransparentBitmapTextureAtlasSource(bgTexture.getWidth(),bgTexture.getHeight()), 0, 0);
		// The background sits at the atlas origin and its size places the rest: the two-tile
		// button (2 columns, 1 row) directly below it and the star directly to its right, so the
		// background must be loaded first.
		bgTextrueRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(bgTexture, mainActivity, "menuui_girl.jpg", 0, 0);
		backTextureRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateTiledFromAsset(bgTexture, mainActivity, "menuui_button1.png", 0, (int) bgTextrueRegion.getHeight(), 2, 1);
		starRegion = MyBitmapTextureAtlasTextureRegionFactory.myCreateFromAsset(bgTexture, mainActivity, "menuui_star.png", (int) bgTextrueRegion.getWidth(), 0);
		bgTexture.load();
	}

	@Override
	public void initScene(Scene scene) {
		this.scene = scene;
		bg = new Sprite(0, 0, bgTextrueRegion, vbm);
		scene.attachChild(bg);

		// x is 240 minus half the button width, so the button is centred on x = 240, with its top
		// at y = 638.
		playSprite = new TiledSprite(240 - backTextureRegion.getWidth() / 2, 638, backTextureRegion, vbm);
		scene.attachChild(playSprite);

		// The stars are children of the button, so their coordinates are relative to it: star1
		// near the top-left corner, star2 near the bottom-right, each 14 pixels in from its side.
		star1Sprite = new Sprite(14, -2, starRegion, vbm);
		playSprite.attachChild(star1Sprite);
		star2Sprite = new Sprite(playSprite.getWidth() - starRegion.getWidth() - 14, playSprite.getHeight() - starRegion.getHeight() + 2, starRegion, vbm);
		playSprite.attachChild(star2Sprite);

		float x1 = star1Sprite.getX(), x2 = star2Sprite.getX();
		
		star1Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		star2Sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			// Each half of the loop turns the star once over 1.5 seconds while sliding it
			// sideways, fading from 0.1 to 1 over the first 0.2 seconds and, after a 1.3 second
			// delay, back to 0.1 over the last 0.2. Star1 runs along its own row from x1 to x2,
			// then along star2's row back to x1; a loop count of -1 repeats this without end.
			star1Sprite.registerEntityModifier(new LoopEntityModifier(
					new SequenceEntityModifier(new ParallelEntityModifier(
							new RotationModifier(starTime, 0, 360),
							new MoveModifier(starTime, x1, x2, star1Sprite.getY(), star1Sprite.getY(), EaseLinear.getInstance()),
							new AlphaModifier(0.2f, 0.1f, 1f),
							new SequenceEntityModifier(new DelayModifier(starTime - 0.2f), new AlphaModifier(0.2f, 1f, 0.1f))),
							new ParallelEntityModifier(
									new RotationModifier(starTime, 0, 360),
									new MoveModifier(starTime, x2, x1, star2Sprite.getY(), star2Sprite.getY(), EaseLinear.getInstance()),
									new AlphaModifier(0.2f, 0.1f, 1f),
									new SequenceEntityModifier(new DelayModifier(starTime - 0.2f), new AlphaModifier(0.2f, 1f, 0.1f)))), -1));
			// Swapped so star2 mirrors star1: it runs along its own row towards star1's x and
			// returns along star1's row, so the two stars travel opposite edges at once.
			x1 = star2Sprite.getX();
			x2 = star1Sprite.getX();
			star2Sprite.registerEntityModifier(new LoopEntityModifier(
					new SequenceEntityModifier(new ParallelEntityModifier(
							new RotationModifier(starTime, 0, 360),
							new MoveModifier(starTime, x1, x2, star2Sprite.getY(), star2Sprite.getY(), EaseLinear.getInstance()),
							new AlphaModifier(0.2f, 0.1f, 1f),
							new SequenceEntityModifier(new DelayModifier(starTime - 0.2f), new AlphaModifier(0.2f, 1f, 0.1f))),
							new ParallelEntityModifier(
									new RotationModifier(starTime, 0, 360),
									new MoveModifier(starTime, x2, x1, star1Sprite.getY(), star1Sprite.getY(), EaseLinear.getInstance()),
									new AlphaModifier(0.2f, 0.1f, 1f),
									new SequenceEntityModifier(new DelayModifier(starTime - 0.2f), new AlphaModifier(0.2f, 1f, 0.1f)))), -1));

		
		// Registered last because onSceneTouchEvent dereferences playSprite.
		scene.setOnSceneTouchListener(this);
	}

	private void detachMySelf(Sprite sprite) {
		if (sprite != null) {
			sprite.detachSelf();
		}
	}

	@Override
	public void releaseRes() {
		// The work is posted to the update thread so entities are detached and the atlas unloaded
		// between frames; apart from bg, every sprite is dereferenced without a null check, so
		// this must follow initScene.
		mainActivity.runOnUpdateThread(new Runnable() {

			@Override
			public void run() {
				detachMySelf(bg);
				playSprite.detachSelf();
				playSprite = null;
				star1Sprite.detachSelf();
				star1Sprite = null;
				star2Sprite.detachSelf();
				star2Sprite = null;

				bgTextrueRegion = null;
				backTextureRegion = null;
				starRegion = null;

				bgTexture.clearTextureAtlasSources();
				bgTexture.unload();
				bgTexture = null;

				scene.detachChildren();
				scene.clearTouchAreas();
				scene.clearUpdateHandlers();
				scene = null;
				mainActivity.getEngine().clearUpdateHandlers();
				mainActivity.getEngine().clearDrawHandlers();
				System.gc();

				System.out.println("========Menu UI=====release method be called ========= ");
			}
		});
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		float x = pSceneTouchEvent.getX();
		float y = pSceneTouchEvent.getY();
		if (pSceneTouchEvent.isActionDown()) {
			if (touchFlag == 0 && playSprite.contains(x, y)) {
				playSprite.setCurrentTileIndex(1);
				touchFlag = 1;
				mainActivity.playClickSound();
			}
		} else if (pSceneTouchEvent.isActionUp()) {
			// A tracked press always restores tile 0, but only a release inside the button changes
			// scene; pressing, sliding off and releasing just resets the button.
			if (touchFlag == 1) {
				playSprite.setCurrentTileIndex(0);
				if(playSprite.contains(x, y)) {
					changeScene();
				}
			}
			touchFlag = 0;
		}
		return true;
	}
	
	private void changeScene() {
		// The listener acts in onModifierStarted, which runs when the modifier begins on a scene
		// update, so the switch happens on the next update rather than after the 0.1 second delay.
		scene.registerEntityModifier(new DelayModifier(0.1f, new IEntityModifier.IEntityModifierListener() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
				createAndSetScene();
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				
			}
		}));
	}
	
	private void createAndSetScene() {
		mainActivity.runOnUpdateThread(new Runnable() {
			
			@Override
			public void run() {
				mainActivity.getEngine().setScene(mainActivity.createMenu1Scene());
				// The 3 second delay is registered on the new scene, so this screen's sprites and
				// atlas are released only after it has left the display.
				mainActivity.getEngine().getScene().registerEntityModifier(new DelayModifier(3, new IEntityModifier.IEntityModifierListener() {
					
					@Override
					public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
						
					}
					
					@Override
					public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
						releaseRes();
					}
				}));
			}
		});
	}
	
}
