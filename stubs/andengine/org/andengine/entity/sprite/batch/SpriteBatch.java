// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.sprite.batch;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** Counts the regions drawn into the batch against its capacity; submit() starts a new batch. */
public class SpriteBatch extends Entity {
	private final int mCapacity;
	private int mIndex;

	public SpriteBatch(final BitmapTextureAtlas pTexture, final int pCapacity, final VertexBufferObjectManager pVertexBufferObjectManager) {
		mCapacity = pCapacity;
	}

	public void draw(final ITextureRegion pTextureRegion, final float pX, final float pY, final float pWidth, final float pHeight, final float pRotation,
			final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		if (mIndex >= mCapacity) {
			throw new IllegalStateException("This SpriteBatch has reached its capacity of " + mCapacity);
		}
		mIndex++;
	}

	public void submit() {
		mIndex = 0;
	}
}
