// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.util;

/** Matrix and scissor calls of the draw pass; nothing is rendered, so they change nothing. */
public class GLState {
	public void pushProjectionGLMatrix() {
	}

	public void popProjectionGLMatrix() {
	}

	public void enableScissorTest() {
	}

	public void disableScissorTest() {
	}

	public void translateModelViewGLMatrixf(final float pX, final float pY, final float pZ) {
	}

	public void rotateModelViewGLMatrixf(final float pAngle, final float pX, final float pY, final float pZ) {
	}
}
