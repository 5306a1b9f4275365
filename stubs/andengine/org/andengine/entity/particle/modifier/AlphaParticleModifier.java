// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/** Alpha from pFromAlpha to pToAlpha between pFromTime and pToTime seconds of a particle's life. */
public class AlphaParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime, mToTime, mFromAlpha, mToAlpha;

	public AlphaParticleModifier(final float pFromTime, final float pToTime, final float pFromAlpha, final float pToAlpha) {
		mFromTime = pFromTime;
		mToTime = pToTime;
		mFromAlpha = pFromAlpha;
		mToAlpha = pToAlpha;
	}
}
