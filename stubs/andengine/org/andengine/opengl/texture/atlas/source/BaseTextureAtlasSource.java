// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.atlas.source;

/** Where a source sits in its atlas and how big it is. */
public abstract class BaseTextureAtlasSource {
	protected int mTextureX, mTextureY;
	protected final int mTextureWidth, mTextureHeight;

	public BaseTextureAtlasSource(final int pTextureX, final int pTextureY, final int pTextureWidth, final int pTextureHeight) {
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTextureWidth = pTextureWidth;
		mTextureHeight = pTextureHeight;
	}

	public int getTextureX() { return mTextureX; }
	public int getTextureY() { return mTextureY; }
	public void setTextureX(final int pTextureX) { mTextureX = pTextureX; }
	public void setTextureY(final int pTextureY) { mTextureY = pTextureY; }
	public int getTextureWidth() { return mTextureWidth; }
	public int getTextureHeight() { return mTextureHeight; }
}
