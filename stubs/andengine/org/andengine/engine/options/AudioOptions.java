// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.engine.options;

public class AudioOptions {
	private boolean mNeedsMusic, mNeedsSound;

	public boolean needsMusic() { return mNeedsMusic; }
	public boolean needsSound() { return mNeedsSound; }

	public AudioOptions setNeedsMusic(final boolean pNeedsMusic) {
		mNeedsMusic = pNeedsMusic;
		return this;
	}

	public AudioOptions setNeedsSound(final boolean pNeedsSound) {
		mNeedsSound = pNeedsSound;
		return this;
	}
}
