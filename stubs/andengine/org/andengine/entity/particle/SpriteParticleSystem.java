// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.particle;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.particle.emitter.PointParticleEmitter;
import org.andengine.entity.particle.initializer.IParticleInitializer;
import org.andengine.entity.particle.modifier.IParticleModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** An entity that keeps its emitter, rates, initializers, modifiers and spawn switch; it spawns no sprites. */
public class SpriteParticleSystem extends Entity {
	private final PointParticleEmitter mParticleEmitter;
	private final float mRateMinimum, mRateMaximum;
	private final int mParticlesMaximum;
	private final ITextureRegion mTextureRegion;
	private final List<IParticleInitializer<Sprite>> mParticleInitializers = new ArrayList<IParticleInitializer<Sprite>>();
	private final List<IParticleModifier<Sprite>> mParticleModifiers = new ArrayList<IParticleModifier<Sprite>>();
	/**
	 * Nothing reads this flag here, while in AndEngine false stops new particles from being
	 * emitted.
	 */
	private boolean mParticlesSpawnEnabled = true;

	/**
	 * Only keeps its arguments, while AndEngine also spawns sprites from the region at a rate
	 * between the two rates.
	 */
	public SpriteParticleSystem(final PointParticleEmitter pParticleEmitter, final float pRateMinimum, final float pRateMaximum, final int pParticlesMaximum,
			final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		mParticleEmitter = pParticleEmitter;
		mRateMinimum = pRateMinimum;
		mRateMaximum = pRateMaximum;
		mParticlesMaximum = pParticlesMaximum;
		mTextureRegion = pTextureRegion;
	}

	public PointParticleEmitter getParticleEmitter() { return mParticleEmitter; }

	public void addParticleInitializer(final IParticleInitializer<Sprite> pParticleInitializer) {
		mParticleInitializers.add(pParticleInitializer);
	}

	public void addParticleModifier(final IParticleModifier<Sprite> pParticleModifier) {
		mParticleModifiers.add(pParticleModifier);
	}

	public boolean isParticlesSpawnEnabled() { return mParticlesSpawnEnabled; }
	public void setParticlesSpawnEnabled(final boolean pParticlesSpawnEnabled) { mParticlesSpawnEnabled = pParticlesSpawnEnabled; }
}
