// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.opengl.vbo;

/** Owns no buffers: nothing is rendered. */
public class VertexBufferObjectManager {
}
