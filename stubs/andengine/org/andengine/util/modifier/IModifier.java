// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.util.modifier;

public interface IModifier<T> {
	/** Advances by up to pSecondsElapsed and returns the seconds actually used. */
	float onUpdate(float pSecondsElapsed, T pItem);

	void reset();

	boolean isFinished();
}
