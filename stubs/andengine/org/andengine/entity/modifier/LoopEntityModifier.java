// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

/** Runs its modifier pLoopCount times (-1: forever), resetting it between runs. */
public class LoopEntityModifier extends EntityModifier {
	private static final int LOOP_CONTINUOUS = -1;

	private final IEntityModifier mModifier;
	private final int mLoopCount;
	private int mLoopsDone;

	public LoopEntityModifier(final IEntityModifier pModifier, final int pLoopCount) {
		this(pModifier, pLoopCount, null);
	}

	public LoopEntityModifier(final IEntityModifier pModifier, final int pLoopCount, final IEntityModifierListener pListener) {
		super(pListener);
		mModifier = pModifier;
		mLoopCount = pLoopCount;
	}

	@Override
	protected float onManagedUpdate(final float pSecondsElapsed, final IEntity pItem) {
		float secondsLeft = pSecondsElapsed;
		while (true) {
			final float secondsUsed = mModifier.onUpdate(secondsLeft, pItem);
			secondsLeft -= secondsUsed;
			if (!mModifier.isFinished()) {
				break;
			}
			mLoopsDone++;
			if (mLoopCount != LOOP_CONTINUOUS && mLoopsDone >= mLoopCount) {
				finish();
				break;
			}
			mModifier.reset();
			if (secondsLeft <= 0 || secondsUsed <= 0) {
				break; // a zero-length run loops once per update
			}
		}
		return pSecondsElapsed - secondsLeft;
	}

	@Override
	protected void onManagedReset() {
		mLoopsDone = 0;
		mModifier.reset();
	}
}
