// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
	/** Progress 0..1 (may overshoot) after pSecondsElapsed of pDuration. */
	float getPercentage(float pSecondsElapsed, float pDuration);
}
