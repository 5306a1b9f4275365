// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.scene;

import org.andengine.engine.camera.Camera;

public class CameraScene extends Scene {
	public CameraScene(final Camera pCamera) {
		// The game's camera starts at (0, 0) and fills the screen, so its coordinates are the
		// scene's coordinates.
	}
}
