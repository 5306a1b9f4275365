// Stand-in for AndEngine (not served here): only the members this project calls; no rendering.
package org.andengine.audio.sound;

import org.andengine.audio.BaseAudioManager;

public class SoundManager extends BaseAudioManager<Sound> {
}
