// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/**
 * Tells its listener when it starts (on its first update) and when it finishes. A finished
 * modifier does nothing until reset(); an entity drops its finished modifiers.
 */
public abstract class EntityModifier implements IEntityModifier {
	private final IEntityModifierListener mListener;
	private boolean mStarted, mFinished;

	protected EntityModifier(final IEntityModifierListener pListener) {
		mListener = pListener;
	}

	@Override
	public final float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (mFinished) {
			return 0;
		}
		if (!mStarted) {
			mStarted = true;
			if (mListener != null) {
				mListener.onModifierStarted(this, pItem);
			}
		}
		final float secondsUsed = onManagedUpdate(pSecondsElapsed, pItem);
		if (mFinished && mListener != null) {
			mListener.onModifierFinished(this, pItem);
		}
		return secondsUsed;
	}

	/** Advances the modifier, calling finish() when it is done; returns the seconds used. */
	protected abstract float onManagedUpdate(float pSecondsElapsed, IEntity pItem);

	protected abstract void onManagedReset();

	protected final void finish() {
		mFinished = true;
	}

	@Override
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void reset() {
		mStarted = false;
		mFinished = false;
		onManagedReset();
	}
}
