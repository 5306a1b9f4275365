// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;

/** Only the size matters for measuring text; typeface and colour would only matter when drawing. */
public final class FontFactory {
	private FontFactory() {
	}

	public static Font create(final FontManager pFontManager, final TextureManager pTextureManager, final int pTextureWidth, final int pTextureHeight,
			final TextureOptions pTextureOptions, final Typeface pTypeface, final float pSize) {
		return new Font(pSize);
	}

	public static Font create(final FontManager pFontManager, final TextureManager pTextureManager, final int pTextureWidth, final int pTextureHeight,
			final TextureOptions pTextureOptions, final Typeface pTypeface, final float pSize, final int pColor) {
		return new Font(pSize);
	}
}
