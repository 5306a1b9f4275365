// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.audio;

/** Play state of a music or sound; no sound is made. A released entity may not be used again. */
public abstract class BaseAudioEntity {
	private boolean mPlaying, mReleased;

	public void play() {
		assertNotReleased();
		mPlaying = true;
	}

	public void pause() {
		assertNotReleased();
		mPlaying = false;
	}

	public void stop() {
		assertNotReleased();
		mPlaying = false;
	}

	public void release() {
		mPlaying = false;
		mReleased = true;
	}

	public boolean isPlaying() { return mPlaying; }
	public boolean isReleased() { return mReleased; }

	public void setLooping(final boolean pLooping) {
		assertNotReleased();
	}

	private void assertNotReleased() {
		if (mReleased) {
			throw new IllegalStateException(getClass().getSimpleName() + " already released");
		}
	}
}
