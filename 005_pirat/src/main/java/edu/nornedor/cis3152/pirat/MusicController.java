/*
 * Plays one looping music track at a time and fades it in linearly from silence to a target volume
 * over 7.5 seconds. The track and track-type fields are static, so all instances share the playing
 * track while each keeps its own volume and fade state; update must be called every frame for the
 * fade to advance.
 */
package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.audio.Music;

public class MusicController {
    private static Music currentMusic;
    private static String currentTrackType = "";
    /**
     * Starts at 0, so a track faded in before setVolume is called stays silent.
     */
    private float targetVolume = 0f;
    private float fadeDuration = 7.5f;
    private float fadeTimer = 0f;
    private boolean fadingIn = false;

    public void playWithFadeIn(Music newMusic) {
        // Compares references, so requesting the track already playing leaves it and its fade
        // untouched.
        if (newMusic != currentMusic) {
            if (currentMusic != null) {
                currentMusic.stop();
            }
            currentMusic = newMusic;
            currentMusic.setVolume(0f); // start at 0 volume
            currentMusic.setLooping(true);
            currentMusic.play();
            fadeTimer = 0f;
            fadingIn = true;
        }
    }

    public void update(float delta) {
        if (fadingIn && currentMusic != null) {
            fadeTimer += delta;
            // With targetVolume 0.8, after 3 seconds progress is 3 / 7.5 = 0.4 and the volume
            // 0.32; from 7.5 seconds on it holds at 0.8.
            float progress = Math.min(fadeTimer / fadeDuration, 1f);
            currentMusic.setVolume(progress * targetVolume);
            if (progress >= 1f) {
                fadingIn = false;
            }
        }
    }

    public void setVolume(float volume) {
        // Clamps into 0..1, e.g. 1.5 becomes 1; during a fade only the target changes and the next
        // update applies it.
        targetVolume = Math.max(0f, Math.min(1f, volume));
        if (currentMusic != null && !fadingIn) {
            currentMusic.setVolume(targetVolume);
        }
    }
    
    /**
     * Muting also ends any fade so update cannot raise the volume again; unmuting jumps straight
     * to the target volume.
     */
    public void setMute(boolean mute) {
    	if (mute) {
    		currentMusic.setVolume(0f);
    		fadingIn = false;
    	} else {
    		currentMusic.setVolume(targetVolume);
    	}
    }

    public float getVolume() {
        return targetVolume;
    }

    /**
     * Static, clearing the shared track so the next playWithFadeIn starts any track anew.
     */
    public static void dispose() {
        if (currentMusic != null) {
            currentMusic.dispose();
            currentMusic = null;
        }
    }

    public void pause() {
        if (currentMusic != null && currentMusic.isPlaying()) {
            currentMusic.pause();
        }
    }

    public void resume() {
        if (currentMusic != null && !currentMusic.isPlaying()) {
            currentMusic.play();
        }
    }

    public void stop() {
        if (currentMusic != null) {
            currentMusic.stop();
        }
    }

    public boolean isPlaying() {
        return currentMusic != null && currentMusic.isPlaying();
    }
    
    public String getCurrentMusicName() {
    	return	currentMusic.toString();
    }
}
