// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.util.modifier.ease;

/** Overshoots the target a little, then settles: p' = q^2 ((s + 1) q + s) + 1 with q = p - 1. */
public class EaseBackOut implements IEaseFunction {
	private static final float OVERSHOOT = 1.70158f;
	private static final EaseBackOut INSTANCE = new EaseBackOut();

	private EaseBackOut() {
	}

	public static EaseBackOut getInstance() { return INSTANCE; }

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		final float q = pSecondsElapsed / pDuration - 1;
		return q * q * ((OVERSHOOT + 1) * q + OVERSHOOT) + 1;
	}
}
