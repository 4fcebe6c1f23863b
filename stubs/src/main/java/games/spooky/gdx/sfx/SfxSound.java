/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * A libGDX Sound with a title.
 */
package games.spooky.gdx.sfx;

import com.badlogic.gdx.audio.Sound;

public interface SfxSound extends Sound {
    /** The name given to the sound */
    String getTitle();

    /** Clip length in seconds (infinite when unknown) */
    float getDuration();
}
