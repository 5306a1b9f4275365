// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Changes nothing; just takes its time (useful for its listener and in sequences). */
public class DelayModifier extends DurationEntityModifier {
	public DelayModifier(final float pDuration) {
		this(pDuration, null);
	}

	public DelayModifier(final float pDuration, final IEntityModifierListener pListener) {
		super(pDuration, pListener, null);
	}

	@Override
	protected void onSetValues(final IEntity pItem, final float pPercentage) {
	}
}
