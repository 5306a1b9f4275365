// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * onCreate builds the engine from onCreateEngineOptions(), shows a view that passes touches to it,
 * then runs onCreateResources(), sets onCreateScene() on the engine, calls onGameCreated() and
 * starts the engine. onResume starts it again, onPause stops it.
 */
public abstract class SimpleBaseGameActivity extends Activity {
	protected Engine mEngine;

	public abstract EngineOptions onCreateEngineOptions();

	protected abstract void onCreateResources();

	protected abstract Scene onCreateScene();

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		mEngine = new Engine(onCreateEngineOptions());
		setContentView(new RenderView(this, mEngine));
		onCreateResources();
		mEngine.setScene(onCreateScene());
		onGameCreated();
		mEngine.start();
	}

	public synchronized void onGameCreated() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mEngine != null && !mEngine.isRunning()) {
			mEngine.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mEngine != null) {
			mEngine.stop();
		}
	}

	public Engine getEngine() { return mEngine; }
	public TextureManager getTextureManager() { return mEngine.getTextureManager(); }
	public FontManager getFontManager() { return mEngine.getFontManager(); }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mEngine.getVertexBufferObjectManager(); }

	public void runOnUpdateThread(final Runnable pRunnable) {
		mEngine.runOnUpdateThread(pRunnable);
	}

	/**
	 * The content view: turns touches in view pixels into camera coordinates (the camera stretched
	 * over the view; 1:1 while the view has no size yet) and hands them to the engine.
	 */
	private static class RenderView extends View {
		private final Engine mEngine;

		RenderView(final Context pContext, final Engine pEngine) {
			super(pContext);
			mEngine = pEngine;
		}

		@Override
		public boolean onTouchEvent(final MotionEvent pMotionEvent) {
			final Camera camera = mEngine.getCamera();
			final float scaleX = getWidth() > 0 ? camera.getWidth() / getWidth() : 1;
			final float scaleY = getHeight() > 0 ? camera.getHeight() / getHeight() : 1;
			mEngine.onTouchEvent(new TouchEvent(camera.getXMin() + pMotionEvent.getX() * scaleX, camera.getYMin() + pMotionEvent.getY() * scaleY,
					pMotionEvent.getActionMasked()));
			return true;
		}
	}
}
