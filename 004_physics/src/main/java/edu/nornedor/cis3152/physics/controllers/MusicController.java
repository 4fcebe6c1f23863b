/*
 * Plays one looping background track at a time, chosen from menu, game and freezer music, through
 * a single global instance that initialize creates. The fields current and instanceId together
 * identify the sound instance that is playing. Each play method therefore calls stopCurrent before
 * starting its own loop and recording the new id. Volumes come from SaveManager settings and are
 * clamped to the range 0 to 1.
 */
package edu.nornedor.cis3152.physics.controllers;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.audio.SoundEffect;

public class MusicController {
    /**
     * Stays null until initialize or setMusicController runs, and getInstance returns it
     * unchanged.
     */
    private static MusicController theController = null;


    public static void setMusicController(MusicController controller) {
        theController = controller;
    }

    public static MusicController getInstance() {
        return theController;
    }

    // Enum for all the songs in the game
    public enum Track {NONE, MENU, GAME, FREEZER}

    // Internal
    private final SoundEffect menuMusic;
    private final SoundEffect gameMusic;
    private final SoundEffect freezerMusic;

    // Current track
    private Track current = Track.NONE;
    /**
     * Holds the id returned by loop(). It only refers to a live instance while current is not
     * NONE.
     */
    private long instanceId = 0;

    // Volumes
    private float menuVolume = 1f;
    private float gameVolume = 1f;

    // Constructor
    public MusicController(SoundEffect menuMusic, SoundEffect gameMusic, SoundEffect freezerMusic) {
        this.menuMusic = menuMusic;
        this.gameMusic = gameMusic;
        this.freezerMusic = freezerMusic;
        updateVolume();
    }

    /**
     * When music is switched off in the saved settings, both volumes drop to 0 instead of playback
     * stopping.
     */
    public void updateVolume(){
        if(SaveManager.getInstance().isMusicOn())
            setOverallVolume(SaveManager.getInstance().getMusicVolume());
        else
            setOverallVolume(0f);
    }

    public static void initialize(AssetDirectory assets) {
        SoundEffect menuMusic = assets.getEntry("menuMusic", SoundEffect.class);
        SoundEffect gameMusic = assets.getEntry("bgmusic", SoundEffect.class);
        SoundEffect freezerMusic = assets.getEntry("freezerMusic", SoundEffect.class);
        setMusicController(new MusicController(menuMusic, gameMusic, freezerMusic));
    }

    public void playMenu() {
        // Asking for the track that is already playing returns early, so the loop does not restart
        // from the beginning.
        if (current == Track.MENU) return;
        updateVolume();

        stopCurrent();

        instanceId = menuMusic.loop();
        menuMusic.setVolume(instanceId, menuVolume);
        current = Track.MENU;
    }

    public void playGame() {
        if (current == Track.GAME) return;
        updateVolume();
        stopCurrent();

        instanceId = gameMusic.loop();
        gameMusic.setVolume(instanceId, gameVolume);
        current = Track.GAME;
    }

    public void playFreezer(){
        if (current == Track.FREEZER) return;
        updateVolume();
        stopCurrent();

        instanceId = freezerMusic.loop();
        // The freezer track is started at the game volume.
        freezerMusic.setVolume(instanceId, gameVolume);
        current = Track.FREEZER;
    }

    public void stopCurrent() {
        switch (current) {
            case MENU -> menuMusic.stop(instanceId);
            case GAME -> gameMusic.stop(instanceId);
            case FREEZER -> freezerMusic.stop(instanceId);
        }
        // Resetting current to NONE keeps a later request for the same track from being skipped by
        // the early return.
        current = Track.NONE;
    }

    private void setOverallVolume(float vol) {
        setMenuVolume(vol);
        setGameVolume(vol);
    }

    private void setMenuVolume(float vol) {
        // The value is clamped, so 1.5 becomes 1 and -0.2 becomes 0. The playing instance is
        // changed only if the menu track is current.
        menuVolume = Math.max(0f, Math.min(1f, vol));
        if (current == Track.MENU) {
            menuMusic.setVolume(instanceId, menuVolume);
        }
    }

    private void setGameVolume(float vol) {
        gameVolume = Math.max(0f, Math.min(1f, vol));
        if (current == Track.GAME) {
            gameMusic.setVolume(instanceId, gameVolume);
        }
    }

}
