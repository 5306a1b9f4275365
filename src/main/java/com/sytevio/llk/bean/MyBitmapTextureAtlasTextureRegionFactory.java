/*
 * Wraps AndEngine's asset texture-region factory so that any non-zero atlas coordinate moves one
 * pixel further along. Example: a region requested at x 0, y 64 is placed at x 0, y 65, while a
 * zero coordinate stays at the atlas edge.
 */
package com.sytevio.llk.bean;

import android.content.Context;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class MyBitmapTextureAtlasTextureRegionFactory extends BitmapTextureAtlasTextureRegionFactory{
	/**
	 * Pixels added to each non-zero coordinate; the shifted region still has to fit inside the
	 * atlas.
	 */
	private static final int padding = 1;
	public static TextureRegion myCreateFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY) {
		return BitmapTextureAtlasTextureRegionFactory.createFromAsset(pBitmapTextureAtlas, pContext, pAssetPath,
				pTextureX == 0 ? pTextureX : pTextureX + padding, pTextureY == 0 ? pTextureY : pTextureY + padding);
	}

	public static TiledTextureRegion myCreateTiledFromAsset(final BitmapTextureAtlas pBitmapTextureAtlas, final Context pContext, final String pAssetPath, final int pTextureX, final int pTextureY, final int pTileColumns, final int pTileRows) {
		// The same shift applies to the tiled region as a whole; tile columns and rows pass
		// through unchanged.
		return BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(pBitmapTextureAtlas, pContext, pAssetPath, 
				pTextureX == 0 ? pTextureX : pTextureX + padding, pTextureY == 0 ? pTextureY : pTextureY + padding, pTileColumns, pTileRows);
	}
}
