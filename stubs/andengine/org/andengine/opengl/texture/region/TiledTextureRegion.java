// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

/**
 * A region cut into pTileColumns x pTileRows equal tiles. Width and height are those of one tile;
 * the texture position is the region's top-left corner (that of tile 0).
 */
public class TiledTextureRegion implements ITextureRegion {
	private final float mTextureX, mTextureY, mTileWidth, mTileHeight;
	private final int mTileCount;

	public TiledTextureRegion(final BitmapTextureAtlas pTexture, final float pTextureX, final float pTextureY, final float pWidth, final float pHeight,
			final int pTileColumns, final int pTileRows) {
		mTextureX = pTextureX;
		mTextureY = pTextureY;
		mTileWidth = pWidth / pTileColumns;
		mTileHeight = pHeight / pTileRows;
		mTileCount = pTileColumns * pTileRows;
	}

	public int getTileCount() { return mTileCount; }
	@Override public float getTextureX() { return mTextureX; }
	@Override public float getTextureY() { return mTextureY; }
	@Override public float getWidth() { return mTileWidth; }
	@Override public float getHeight() { return mTileHeight; }
}
