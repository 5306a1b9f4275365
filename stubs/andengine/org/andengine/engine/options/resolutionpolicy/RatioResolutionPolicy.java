// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		// The stand-in's view fills its parent; touches are scaled to the camera instead.
	}
}
