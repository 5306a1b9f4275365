// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.entity.particle.initializer;

import org.andengine.entity.IEntity;

/** Settings given to each new particle; the stand-in only keeps them. */
public interface IParticleInitializer<T extends IEntity> {
}
