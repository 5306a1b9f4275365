/*
 * Draws text clipped by the GL scissor test to a vertical strip of the screen. Each draw saves the
 * projection matrix, enables scissoring, draws normally, then disables scissoring and restores the
 * matrix, so the clip does not reach entities drawn later.
 */
package com.sytevio.llk.bean;

import android.opengl.GLES20;

import com.sytevio.llk.util.Const;

import org.andengine.engine.camera.Camera;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * 裁剪
 * 
 */
public class MyText extends Text {
	private final int fromX = 108;

	public MyText(float pX, float pY, IFont pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pVertexBufferObjectManager);
	}

	@Override
	protected void onManagedDraw(GLState pGLState, Camera pCamera) {
		pGLState.pushProjectionGLMatrix();
		pGLState.enableScissorTest();
		// glScissor takes window pixels from the lower-left corner: the strip starts at x 108 and
		// is 304 wide and 800 high, all scaled by Const.SCALE_RATE. A rate of 1.5 gives x 162,
		// width 456 and height 1200.
		GLES20.glScissor((int) (fromX * Const.SCALE_RATE), 0, (int) (304 * Const.SCALE_RATE), (int) (800 * Const.SCALE_RATE));
		super.onManagedDraw(pGLState, pCamera);
		pGLState.disableScissorTest();
		pGLState.popProjectionGLMatrix();
	}
}
