// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.Bitmap;

/** A bitmap placed into an atlas; onLoadBitmap gives its pixels (the stand-in never draws them). */
public interface IBitmapTextureAtlasSource {
	int getTextureX();
	int getTextureY();
	void setTextureX(int pTextureX);
	void setTextureY(int pTextureY);
	int getTextureWidth();
	int getTextureHeight();

	IBitmapTextureAtlasSource deepCopy();

	Bitmap onLoadBitmap(Bitmap.Config pBitmapConfig);
}
