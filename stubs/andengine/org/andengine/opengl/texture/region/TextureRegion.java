// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/** A rectangle of an atlas, in atlas pixels. */
public class TextureRegion implements ITextureRegion {
	private final float mTextureX, mTextureY, mWidth, mHeight;

	public TextureRegion(final BitmapTextureAtlas pTexture, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight) {
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	@Override public float getTextureX() { return mTextureX; }
	@Override public float getTextureY() { return mTextureY; }
	@Override public float getWidth() { return mWidth; }
	@Override public float getHeight() { return mHeight; }
}
