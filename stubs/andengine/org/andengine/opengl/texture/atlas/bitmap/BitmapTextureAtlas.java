// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

/**
 * Keeps the sources placed into it (each must lie inside the atlas) and a loaded flag; load()
 * only marks it loaded, as nothing is uploaded.
 */
public class BitmapTextureAtlas {
	private final int mWidth, mHeight;
	private final List<IBitmapTextureAtlasSource> mTextureAtlasSources = new ArrayList<IBitmapTextureAtlasSource>();
	private boolean mLoadedToHardware;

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
		mTextureAtlasSources.add(pSource);
	}

	public List<IBitmapTextureAtlasSource> getTextureAtlasSources() { return mTextureAtlasSources; }

	public void clearTextureAtlasSources() {
		mTextureAtlasSources.clear();
	}

	public void load() { mLoadedToHardware = true; }
	public void unload() { mLoadedToHardware = false; }
	public boolean isLoadedToHardware() { return mLoadedToHardware; }
}
