// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;

/** Scale from pFromScale to pToScale between pFromTime and pToTime seconds of a particle's life. */
public class ScaleParticleModifier<T extends IEntity> implements IParticleModifier<T> {
	private final float mFromTime, mToTime, mFromScale, mToScale;

	public ScaleParticleModifier(final float pFromTime, final float pToTime, final float pFromScale, final float pToScale) {
		mFromTime = pFromTime;
		mToTime = pToTime;
		mFromScale = pFromScale;
		mToScale = pToScale;
	}
}
