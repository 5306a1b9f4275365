// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
	float getTextureX();
	float getTextureY();
	float getWidth();
	float getHeight();
}
