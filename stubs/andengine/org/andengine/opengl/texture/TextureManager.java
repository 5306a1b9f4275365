// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.texture;

/** Textures keep their own loaded state; there is no GPU memory to manage. */
public class TextureManager {
}
