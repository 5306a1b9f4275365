// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.audio;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAudioManager<T extends BaseAudioEntity> {
	private final List<T> mAudioEntities = new ArrayList<T>();

	public synchronized void add(final T pAudioEntity) {
		mAudioEntities.add(pAudioEntity);
	}

	public synchronized void releaseAll() {
		for (final T audioEntity : mAudioEntities) {
			audioEntity.release();
		}
		mAudioEntities.clear();
	}
}
