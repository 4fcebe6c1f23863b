package edu.nornedor.cis3152.goneastray;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

/**
 * AudioController - Singleton class to handle all game audio
 * 
 * This class manages loading, playing, pausing, and stopping all game audio.
 */

public class AudioController implements Disposable {
	/** Singleton instance */
	private static AudioController instance;

	/* * * * * * * * * * * * * * * * * * * * *
	 *  Sound Variables					     *
	 * * * * * * * * * * * * * * * * * * * * */
	/** Main menu background music */
	private Music menuMusic;

	/** In-game level music */
	private Music gameMusic;

	private Music gameMusic2;

	/**
	 * Shared volume for menuMusic, gameMusic and gameMusic2; setMusicVolume pushes it onto all
	 * three.
	 */
	private float musicVol = 0.09f;

	/** Currently playing track identifier */
	private String currentTrack;

	/** Exit sound effect */
	private Sound exitSound;

	/** Sound effects volume */
	private float soundVolume = 0.2f;

	/**
	 * Applied only to creepySpace, which also ignores setMusicVolume and setSoundVolume.
	 */
	private float creepyVolume = 0.6f;

	/** Mute flag */
	private boolean muted = false;

	/**
	 * One-shot flag: when true, the next stopAllMusic call skips stopping tracks and clears it, so
	 * a playing track keeps running.
	 */
	private boolean reset = false;

	private Sound jumpSound;

	private Music russianIntro;

	private Music creepySpace;

	private Sound laserSound;

	/**
	 * Private constructor for singleton
	 */
	private AudioController() {
		// Music must be loaded before sounds only by convention; both need the audio backend, so
		// the first getInstance call must come after the libGDX application has started.
		loadMusic();
		loadSounds();
	}

	/**
	 * Get singleton instance
	 * 
	 * @return the singleton instance
	 */
	public static AudioController getInstance() {
		// Lazy creation with no locking; callers are expected to reach this from the render thread
		// only.
		if (instance == null) {
			instance = new AudioController();
		}
		return instance;
	}

	/**
	 * Load all music tracks from the internal files
	 */
	private void loadMusic() {
		// Load music from assets
		menuMusic = Gdx.audio.newMusic(
				Gdx.files.internal("music/Gone Astray Menu Music - 3_6_25, 1.29 AM.mp3"));

		gameMusic = Gdx.audio.newMusic(Gdx.files.internal("music/LvLMusic.wav"));

		gameMusic2 = Gdx.audio.newMusic(Gdx.files.internal("music/secondworldtrack.wav"));

		russianIntro = Gdx.audio.newMusic(Gdx.files.internal("music/EnglishIntro.wav"));
		creepySpace = Gdx.audio.newMusic(Gdx.files.internal("music/creepyspace.wav"));

		// Loop the menu and level tracks
		menuMusic.setLooping(true);

		gameMusic.setLooping(true);

		gameMusic2.setLooping(true);
	}

	/**
	 * Load all sound effects from the internal files
	 */
	private void loadSounds() {
		exitSound = Gdx.audio.newSound(Gdx.files.internal("music/exitsound.wav"));
		jumpSound = Gdx.audio.newSound(Gdx.files.internal("music/laika_jump.wav"));
		laserSound = Gdx.audio.newSound(Gdx.files.internal("music/lasershock.wav"));
		
	}
	
	/**
     * Play Russian intro music
     */
    public void playRussianIntro() {
        // The intro uses the sound effects volume, not musicVol, and is not looped.
        if (russianIntro != null && !muted) {
            russianIntro.setVolume(soundVolume);
            russianIntro.play();
        }
    }
    
    /**
     * Play creepy space ambience
     */
    public void playCreepySpace() {
        if (creepySpace != null && !muted) {
            creepySpace.setVolume(creepyVolume);
            creepySpace.play();
        }
    }
    
    /**
     * Stop creepy space ambience
     */
    public void stopCreepySpace() {
        // stopAllMusic never stops creepySpace, so this is the only way to end it.
        if (creepySpace != null && creepySpace.isPlaying()) {
            creepySpace.stop();
        }
    }
    
    /**
     * Play jump sound effect
     */
    public void playJumpSound() {
        if (jumpSound != null && !muted) {
            jumpSound.play(soundVolume);
        }
    }
    
    /**
     * Play laser sound effect
     */
    public void playLaserSound() {
        if (laserSound != null && !muted) {
            laserSound.play(soundVolume);
        }
    }

	/**
	 * Play the exit sound effect
	 */
	public void playExitSound() {
		if (exitSound != null && !muted) {
			exitSound.play(soundVolume);
		}
	}

	/**
	 * Play menu or main screen music
	 */
	public void playMenuMusic() {
		// Skipped while muted, so currentTrack stays unchanged and a later call after unmuting
		// will start the menu track.
		if (!"menu".equals(currentTrack) && !muted) {
			stopAllMusic();
			menuMusic.setVolume(musicVol);
			menuMusic.play();
			currentTrack = "menu";
		}
	}

	/**
	 * Play game level music
	 */
	public void playGameMusic() {
		// Both level tracks share the "game" identifier, so if either is already current this call
		// starts nothing new.
		if (!"game".equals(currentTrack)) {
			stopAllMusic();
			gameMusic.setVolume(musicVol);
			gameMusic.play();
			currentTrack = "game";
		}

		// Unlike the menu, the level track is started even when muted and then paused, so resuming
		// later continues from its position.
		if (muted) {
			pauseGameMusic();
		}
	}

	public void playGame2Music() {
		// Returns early when gameMusic is current too, leaving the first level track playing
		// instead of this one.
		if (!"game".equals(currentTrack)) {
			stopAllMusic();
			gameMusic2.setVolume(musicVol);
			gameMusic2.play();
			currentTrack = "game";
		}

		if (muted) {
			pause2GameMusic();
		}
	}

	/**
	 * Pause the game music
	 */
	public void pauseGameMusic() {
		if ("game".equals(currentTrack) && gameMusic != null) {
			gameMusic.pause();
		}
	}

	/**
	 * Resume the game music
	 */
	public void resumeGameMusic() {
		if ("game".equals(currentTrack) && gameMusic != null) {
			gameMusic.play();
		}
	}

	public void pause2GameMusic() {
		if ("game".equals(currentTrack) && gameMusic2 != null) {
			gameMusic2.pause();
		}
	}

	public void resume2GameMusic() {
		if ("game".equals(currentTrack) && gameMusic2 != null) {
			gameMusic2.play();
		}

	}
	
	public void pauseRussianMusic() {
		// Guarded by the "game" track identifier although the intro itself never sets it.
		if ("game".equals(currentTrack) && russianIntro != null) {
			russianIntro.pause();
		}
	}

	public void resumeRussianMusic() {
		if ("game".equals(currentTrack) && russianIntro != null) {
			russianIntro.play();
		}
	}

	/**
	 * Stop all currently playing music
	 */
	public void stopAllMusic() {
		// The tracks are stopped, not paused, so the next play starts from the beginning.
		if (!reset) {
			if (menuMusic != null && menuMusic.isPlaying()) {
				menuMusic.stop();
			}
			if (gameMusic != null && gameMusic.isPlaying()) {
				gameMusic.stop();
			}
			if (gameMusic2 != null && gameMusic2.isPlaying()) {
				gameMusic2.stop();
			}
			 if (russianIntro != null && russianIntro.isPlaying()) {
				 russianIntro.stop();
			 }
		} else
			reset = false;
		// Cleared even on the reset path, so the next play call always restarts a track.
		currentTrack = null;
	}

	/**
	 * Set the mute state
	 * 
	 * @param value whether audio should be muted
	 */
	public void setMute(boolean value) {
		muted = value;
	}

	/**
	 * Reset the music
	 * 
	 * @param value whether to reset
	 */
	public void setReset(boolean value) {
		reset = value;
	}

	/**
	 * Set music volume
	 * 
	 * @param value The volume level (0.0 to 1.0)
	 */
	public void setMusicVolume(float value) {
		// Takes effect on tracks already playing; sound effects read soundVolume at each play call
		// instead.
		musicVol = value;
		if (menuMusic != null)
			menuMusic.setVolume(musicVol);
		if (gameMusic != null)
			gameMusic.setVolume(musicVol);
		if (gameMusic2 != null)
			gameMusic2.setVolume(musicVol);
	}

	/**
	 * Set sound effects volume
	 * 
	 * @param value The volume level (0.0 to 1.0)
	 */
	public void setSoundVolume(float value) {
		soundVolume = value;
	}

	/**
	 * Get current music volume
	 * 
	 * @return The volume level (0.0 to 1.0)
	 */
	public float getMusicVolume() {
		return musicVol;
	}

	/**
	 * Get current sound effects volume
	 * 
	 * @return The volume level (0.0 to 1.0)
	 */
	public float getSoundVolume() {
		return soundVolume;
	}

	/**
	 * Dispose of all audio resources
	 */
	public void dispose() {
		if (menuMusic != null) {
			menuMusic.dispose();
		}
		if (gameMusic != null) {
			gameMusic.dispose();
		}
		if (gameMusic2 != null) {
			gameMusic2.dispose();
		}
		if (exitSound != null) {
			exitSound.dispose();
		}
		if (jumpSound != null) {
            jumpSound.dispose();
        }
        if (russianIntro != null) {
            russianIntro.dispose();
        }
        if (creepySpace != null) {
            creepySpace.dispose();
        }
        if (laserSound != null) {
            laserSound.dispose();
        }
	}
}
