// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.atlas.bitmap.source;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.source.BaseTextureAtlasSource;

/** An image asset; its size is read from the file's header (decode bounds only). */
public class AssetBitmapTextureAtlasSource extends BaseTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final AssetManager mAssetManager;
	private final String mAssetPath;

	private AssetBitmapTextureAtlasSource(final AssetManager pAssetManager, final String pAssetPath, final int pTextureX, final int pTextureY,
			final int pWidth, final int pHeight) {
		super(pTextureX, pTextureY, pWidth, pHeight);
		mAssetManager = pAssetManager;
		mAssetPath = pAssetPath;
	}

	/** @throws IllegalArgumentException if the asset is missing or not an image */
	public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pAssetManager.open(pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			// AndEngine only logs a failed open and still builds the source; this stub throws here
			// instead, and below it also rejects a file whose size cannot be read.
			throw new IllegalArgumentException("Failed loading image asset: " + pAssetPath, e);
		}
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			throw new IllegalArgumentException("Not a readable image asset: " + pAssetPath);
		}
		return new AssetBitmapTextureAtlasSource(pAssetManager, pAssetPath, 0, 0, options.outWidth, options.outHeight);
	}

	@Override
	public AssetBitmapTextureAtlasSource deepCopy() {
		return new AssetBitmapTextureAtlasSource(mAssetManager, mAssetPath, mTextureX, mTextureY, mTextureWidth, mTextureHeight);
	}

	@Override
	public Bitmap onLoadBitmap(final Bitmap.Config pBitmapConfig) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = pBitmapConfig;
		try (InputStream in = mAssetManager.open(mAssetPath)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			// AndEngine logs this failure and returns null; this stub throws instead.
			throw new IllegalStateException("Failed loading image asset: " + mAssetPath, e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + mAssetPath + ")";
	}
}
