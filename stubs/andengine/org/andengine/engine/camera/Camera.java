// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.engine.camera;

public class Camera {
	private final float mXMin, mYMin, mWidth, mHeight;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mXMin = pX;
		mYMin = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getXMin() { return mXMin; }
	public float getYMin() { return mYMin; }
	public float getWidth() { return mWidth; }
	public float getHeight() { return mHeight; }

	public void setZClippingPlanes(final float pNearZClippingPlane, final float pFarZClippingPlane) {
		// Depth clipping only matters when drawing.
	}
}
