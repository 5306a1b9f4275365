// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.atlas.bitmap;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/** Checks that each source placed into it lies inside the atlas; nothing is uploaded. */
public class BitmapTextureAtlas {
	private final int mWidth, mHeight;

	public BitmapTextureAtlas(final TextureManager pTextureManager, final int pWidth, final int pHeight, final TextureOptions pTextureOptions) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }

	public void addTextureAtlasSource(final IBitmapTextureAtlasSource pSource, final int pTextureX, final int pTextureY) {
		if (pTextureX < 0 || pTextureY < 0 || pTextureX + pSource.getTextureWidth() > mWidth || pTextureY + pSource.getTextureHeight() > mHeight) {
			throw new IllegalArgumentException("Supplied " + pSource + " at (" + pTextureX + ", " + pTextureY + ") exceeds the bounds of this "
					+ mWidth + "x" + mHeight + " atlas");
		}
		pSource.setTextureX(pTextureX);
		pSource.setTextureY(pTextureY);
	}

	public void clearTextureAtlasSources() { }

	public void load() { }
	public void unload() { }
}
