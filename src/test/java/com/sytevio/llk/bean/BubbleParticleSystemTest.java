package com.sytevio.llk.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.andengine.entity.particle.SpriteParticleSystem;
import org.junit.Test;

/**
 * J23. controlBubble reads the wall clock (System.currentTimeMillis, which Robolectric does not shadow
 * in the app's classes) against the cycle start preTime; the test moves time by moving preTime back.
 * Both random ranges are single values, so the gaps are 10 s and 10 s + 5 s.
 */
public class BubbleParticleSystemTest {

	private final BubbleParticleSystem bubble = new BubbleParticleSystem(24, 567, 0, 1, 3, 10000, 10000, 5000, 5000, 0.05f, 0.6f, null, null);
	private final SpriteParticleSystem system = bubble.getParticleSystem();

	private void goBack(long millis) throws Exception {
		Field f = BubbleParticleSystem.class.getDeclaredField("preTime");
		f.setAccessible(true);
		f.setLong(bubble, f.getLong(bubble) - millis);
	}

	@Test
	public void spawningGoesOffAfterFirstGapAndOnAfterSecondThenRepeatsAndReleaseHides() throws Exception {
		bubble.controlBubble();
		assertTrue(system.isParticlesSpawnEnabled());
		goBack(9000);
		bubble.controlBubble();
		assertTrue(system.isParticlesSpawnEnabled());
		goBack(1000);
		bubble.controlBubble();
		assertFalse("off after the first gap", system.isParticlesSpawnEnabled());
		goBack(4000);
		bubble.controlBubble();
		assertFalse(system.isParticlesSpawnEnabled());
		goBack(1000);
		bubble.controlBubble();
		assertTrue("on again after the second gap", system.isParticlesSpawnEnabled());

		// the next call starts a new cycle from now
		bubble.controlBubble();
		bubble.controlBubble();
		assertTrue(system.isParticlesSpawnEnabled());
		goBack(10000);
		bubble.controlBubble();
		assertFalse(system.isParticlesSpawnEnabled());

		goBack(5000);
		bubble.controlBubble();
		bubble.releaseParticleSystem();
		assertFalse(system.isParticlesSpawnEnabled());
		assertFalse(system.isVisible());
	}
}
