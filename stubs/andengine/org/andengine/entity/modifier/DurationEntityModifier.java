// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;
import org.andengine.util.modifier.ease.EaseLinear;
import org.andengine.util.modifier.ease.IEaseFunction;

/** Runs for a fixed time, setting the entity's values at the eased progress of each update. */
public abstract class DurationEntityModifier extends EntityModifier {
	private final float mDuration;
	private final IEaseFunction mEaseFunction;
	private float mSecondsElapsed;

	protected DurationEntityModifier(final float pDuration, final IEntityModifierListener pListener, final IEaseFunction pEaseFunction) {
		super(pListener);
		mDuration = pDuration;
		mEaseFunction = pEaseFunction != null ? pEaseFunction : EaseLinear.getInstance();
	}

	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		final float secondsLeft = mDuration - mSecondsElapsed;
		final float secondsUsed;
		if (pSecondsElapsed >= secondsLeft) {
			secondsUsed = Math.max(secondsLeft, 0);
			mSecondsElapsed = mDuration;
		} else {
			secondsUsed = pSecondsElapsed;
			mSecondsElapsed += pSecondsElapsed;
		}
		// First sets values at the first update's eased progress, while AndEngine also applies the
		// from-values when the modifier starts.
		onSetValues(pItem, mDuration > 0 ? mEaseFunction.getPercentage(mSecondsElapsed, mDuration) : 1);
		if (mSecondsElapsed >= mDuration) {
			finish();
		}
		return secondsUsed;
	}

	@Override
	protected void onManagedReset() {
		mSecondsElapsed = 0;
	}

	protected abstract void onSetValues(IEntity pItem, float pPercentage);

	protected static float interpolate(final float pFrom, final float pTo, final float pPercentage) {
		return pFrom + (pTo - pFrom) * pPercentage;
	}
}
