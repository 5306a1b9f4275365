// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Runs the game on the main looper: while started, one frame every FRAME_MILLIS of the looper's
 * clock. A frame runs the runOnUpdateThread queue, the engine's update handlers and the scene
 * update, then a draw pass over the visible entities (nothing is rendered).
 */
public class Engine {
	/**
	 * In this stub, frames are posted to the main looper 16 ms apart, and both the update and the
	 * draw pass run on the main thread. AndEngine runs updates on an update thread of its own and
	 * draws on the GL thread.
	 */
	private static final long FRAME_MILLIS = 16;

	private final EngineOptions mEngineOptions;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final EngineLock mEngineLock = new EngineLock();
	private final GLState mGLState = new GLState();
	private final TextureManager mTextureManager = new TextureManager();
	private final FontManager mFontManager = new FontManager();
	private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
	private final MusicManager mMusicManager;
	private final SoundManager mSoundManager;
	private final List<IUpdateHandler> mUpdateHandlers = new CopyOnWriteArrayList<IUpdateHandler>();
	private final List<Runnable> mUpdateThreadRunnables = new ArrayList<Runnable>();

	private Scene mScene;
	private boolean mRunning;
	private long mLastTickMillis;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			onTickFrame();
		}
	};

	public Engine(final EngineOptions pEngineOptions) {
		mEngineOptions = pEngineOptions;
		mMusicManager = pEngineOptions.getAudioOptions().needsMusic() ? new MusicManager() : null;
		mSoundManager = pEngineOptions.getAudioOptions().needsSound() ? new SoundManager() : null;
	}

	public synchronized void start() {
		if (!mRunning) {
			mRunning = true;
			mLastTickMillis = SystemClock.uptimeMillis();
			mHandler.postDelayed(mFrame, FRAME_MILLIS);
		}
	}

	public synchronized void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mFrame);
	}

	public synchronized boolean isRunning() {
		return mRunning;
	}

	private void onTickFrame() {
		final long now = SystemClock.uptimeMillis();
		final float secondsElapsed = (now - mLastTickMillis) / 1000f;
		mLastTickMillis = now;
		mEngineLock.lock();
		try {
			onUpdate(secondsElapsed);
			onDrawFrame();
		} finally {
			mEngineLock.unlock();
		}
		synchronized (this) {
			if (mRunning) {
				mHandler.postDelayed(mFrame, FRAME_MILLIS);
			}
		}
	}

	private void onUpdate(final float pSecondsElapsed) {
		final List<Runnable> runnables;
		synchronized (mUpdateThreadRunnables) {
			runnables = new ArrayList<Runnable>(mUpdateThreadRunnables);
			mUpdateThreadRunnables.clear();
		}
		for (final Runnable runnable : runnables) {
			runnable.run();
		}
		for (final IUpdateHandler handler : mUpdateHandlers) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		final Scene scene = mScene;
		if (scene != null) {
			scene.onUpdate(pSecondsElapsed);
		}
	}

	private void onDrawFrame() {
		final Scene scene = mScene;
		if (scene != null) {
			scene.onDraw(mGLState, getCamera());
		}
	}

	/** Hands a touch in camera coordinates to the current scene. */
	public boolean onTouchEvent(final TouchEvent pTouchEvent) {
		final Scene scene = mScene;
		return scene != null && scene.onSceneTouchEvent(pTouchEvent);
	}

	/** Queues the runnable for the start of the next frame; callable from any thread. */
	public void runOnUpdateThread(final Runnable pRunnable) {
		synchronized (mUpdateThreadRunnables) {
			mUpdateThreadRunnables.add(pRunnable);
		}
	}

	public EngineLock getEngineLock() { return mEngineLock; }
	public Camera getCamera() { return mEngineOptions.getCamera(); }
	public Scene getScene() { return mScene; }
	public void setScene(final Scene pScene) { mScene = pScene; }
	public TextureManager getTextureManager() { return mTextureManager; }
	public FontManager getFontManager() { return mFontManager; }
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }

	public MusicManager getMusicManager() {
		if (mMusicManager == null) {
			throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
		}
		return mMusicManager;
	}

	public SoundManager getSoundManager() {
		if (mSoundManager == null) {
			throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
		}
		return mSoundManager;
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public void unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.remove(pUpdateHandler);
	}

	public void clearUpdateHandlers() {
		mUpdateHandlers.clear();
	}

	public void clearDrawHandlers() {
		// The project registers no draw handlers; the draw pass goes through the entities.
	}

	/** Held by the frame while it updates and draws. */
	public static class EngineLock extends ReentrantLock {
		private static final long serialVersionUID = 1L;
	}
}
