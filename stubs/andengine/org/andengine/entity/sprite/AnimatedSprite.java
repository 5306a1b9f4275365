// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Steps through frames (tile indices) as update time passes: each frame is shown for its duration;
 * after the last one the animation either starts over (looping) or stops on it and reports
 * onAnimationFinished.
 */
public class AnimatedSprite extends TiledSprite {
	private long[] mFrameDurations;
	private int[] mFrames;
	private boolean mLoop;
	private IAnimationListener mListener;
	private boolean mAnimationRunning, mAnimationStarted;
	private int mFramePosition;
	private float mFrameSecondsElapsed;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	/** Every tile in order, each for pFrameDurationEach milliseconds. */
	public void animate(final long pFrameDurationEach, final boolean pLoop, final IAnimationListener pAnimationListener) {
		final long[] durations = new long[getTileCount()];
		final int[] frames = new int[durations.length];
		for (int i = 0; i < durations.length; i++) {
			durations[i] = pFrameDurationEach;
			frames[i] = i;
		}
		animate(durations, frames, pLoop, pAnimationListener);
	}

	/** The given tile indices, each for its duration in milliseconds. */
	public void animate(final long[] pFrameDurations, final int[] pFrames, final boolean pLoop, final IAnimationListener pAnimationListener) {
		if (pFrameDurations.length != pFrames.length || pFrames.length == 0) {
			throw new IllegalArgumentException("pFrameDurations and pFrames must have the same, non-zero length");
		}
		mFrameDurations = pFrameDurations.clone();
		mFrames = pFrames.clone();
		mLoop = pLoop;
		mListener = pAnimationListener;
		mFramePosition = 0;
		mFrameSecondsElapsed = 0;
		mAnimationStarted = false;
		mAnimationRunning = true;
		setCurrentTileIndex(mFrames[0]);
	}

	@Override
	protected void onManagedUpdate(final float pSecondsElapsed) {
		if (mAnimationRunning) {
			updateAnimation(pSecondsElapsed);
		}
		super.onManagedUpdate(pSecondsElapsed);
	}

	private void updateAnimation(final float pSecondsElapsed) {
		final int loopCount = mLoop ? -1 : 0;
		if (!mAnimationStarted) {
			mAnimationStarted = true;
			if (mListener != null) {
				mListener.onAnimationStarted(this, loopCount);
			}
		}
		mFrameSecondsElapsed += pSecondsElapsed;
		int framesStepped = 0;
		while (mFrameSecondsElapsed >= mFrameDurations[mFramePosition] / 1000f) {
			mFrameSecondsElapsed -= mFrameDurations[mFramePosition] / 1000f;
			final int oldPosition = mFramePosition;
			if (mFramePosition < mFrames.length - 1) {
				mFramePosition++;
			} else if (mLoop) {
				if (mListener != null) {
					mListener.onAnimationLoopFinished(this, loopCount, loopCount);
				}
				mFramePosition = 0;
			} else {
				mAnimationRunning = false;
				if (mListener != null) {
					mListener.onAnimationFinished(this);
				}
				return;
			}
			setCurrentTileIndex(mFrames[mFramePosition]);
			if (mListener != null) {
				mListener.onAnimationFrameChanged(this, oldPosition, mFramePosition);
			}
			if (++framesStepped > mFrames.length) {
				mFrameSecondsElapsed = 0; // a whole loop in one update (zero durations): go on next update
				return;
			}
		}
	}

	public interface IAnimationListener {
		void onAnimationStarted(AnimatedSprite pAnimatedSprite, int pInitialLoopCount);

		void onAnimationFrameChanged(AnimatedSprite pAnimatedSprite, int pOldFrameIndex, int pNewFrameIndex);

		void onAnimationLoopFinished(AnimatedSprite pAnimatedSprite, int pRemainingLoopCount, int pInitialLoopCount);

		void onAnimationFinished(AnimatedSprite pAnimatedSprite);
	}
}
