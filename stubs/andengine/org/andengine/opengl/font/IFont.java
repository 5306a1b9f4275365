// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.font;

public interface IFont {
	float getLineHeight();
}
