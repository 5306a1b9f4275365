// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
	void onTimePassed(TimerHandler pTimerHandler);
}
