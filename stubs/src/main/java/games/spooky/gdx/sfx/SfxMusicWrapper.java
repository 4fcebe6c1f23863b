/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * Wraps a libGDX Music with a title and a duration, delegating everything.
 */
package games.spooky.gdx.sfx;

import com.badlogic.gdx.audio.Music;

public class SfxMusicWrapper implements SfxMusic {
    private final Music music;
    private final String title;
    private final float duration;

    public SfxMusicWrapper(Music music, String title, float duration) {
        this.music = music;
        this.title = title;
        this.duration = duration;
    }

    @Override public String getTitle() { return title; }
    @Override public void play() { music.play(); }
    @Override public void pause() { music.pause(); }
    @Override public void stop() { music.stop(); }
    @Override public boolean isPlaying() { return music.isPlaying(); }
    @Override public void setLooping(boolean looping) { music.setLooping(looping); }
    @Override public boolean isLooping() { return music.isLooping(); }
    @Override public void setVolume(float volume) { music.setVolume(volume); }
    @Override public float getVolume() { return music.getVolume(); }
    @Override public void setPan(float pan, float volume) { music.setPan(pan, volume); }
    @Override public void setPosition(float position) { music.setPosition(position); }
    @Override public float getPosition() { return music.getPosition(); }
    @Override public void dispose() { music.dispose(); }
    @Override public void setOnCompletionListener(OnCompletionListener listener) {
        music.setOnCompletionListener(listener == null ? null : m -> listener.onCompletion(this));
    }
}
