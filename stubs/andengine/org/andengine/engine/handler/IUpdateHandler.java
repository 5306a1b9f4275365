// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
