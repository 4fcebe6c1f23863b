/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * A libGDX Music with a title.
 */
package games.spooky.gdx.sfx;

import com.badlogic.gdx.audio.Music;

public interface SfxMusic extends Music {
    /** The name given to the music */
    String getTitle();
}
