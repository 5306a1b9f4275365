// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.audio.music;

import org.andengine.audio.BaseAudioManager;

public class MusicManager extends BaseAudioManager<Music> {
}
