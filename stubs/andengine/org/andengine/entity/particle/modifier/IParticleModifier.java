// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.particle.modifier;

import org.andengine.entity.IEntity;
import org.andengine.entity.particle.initializer.IParticleInitializer;

/** Changes applied to particles over their life; the stand-in only keeps them. */
public interface IParticleModifier<T extends IEntity> extends IParticleInitializer<T> {
}
