// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.font;

/** Fonts keep their own loaded state; there are no glyph textures to manage. */
public class FontManager {
}
