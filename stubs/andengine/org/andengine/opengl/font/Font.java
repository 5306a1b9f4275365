// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.font;

/** A font of one size; its line height is its size. Nothing is loaded. */
public class Font implements IFont {
	private final float mSize;

	Font(final float pSize) {
		mSize = pSize;
	}

	@Override
	public float getLineHeight() { return mSize; }

	public void load() { }
	public void unload() { }
}
