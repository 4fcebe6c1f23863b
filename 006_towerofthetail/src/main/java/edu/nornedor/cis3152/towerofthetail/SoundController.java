/*
 * Plays the game's music and sound effects from loaded assets and applies the mute and volume
 * settings to them. Three looping level tracks and a menu track are loaded once; one level track
 * is current at a time, and the menu and level tracks stop each other. One-shot effects play at a
 * base volume scaled by sfxVol. Looping effects are tracked by instance id, with -1 meaning none
 * is playing. The update methods are meant to be called repeatedly: each starts, re-volumes or
 * stops its loop from a distance or a fall speed.
 */
package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundController {

	private final Assets assets;
	private boolean muted = false;
	private boolean musicMuted = false;
	private float masterVolume = 1f;
	private float musicVolume = 1f;
	private float sfxVolume = 1f;

	/**
	 * -1 means no instance of that loop is playing. Every stop path resets the id to -1 so that
	 * the next start or update begins a new loop.
	 */
	private long runningSoundId = -1;
	private long fallingSoundId = -1;
	private long firebugSoundId = -1;
	private long dustbunnySoundId = -1;
	private long spiderSoundId = -1;
	private long slimeSnailSoundId = -1;
	private long batSoundId = -1;
	/**
	 * This is the current level track. It starts as the lobby track and setSoundtrackForLevel
	 * replaces it.
	 */
	private Music soundtrack;
	private Music mainMenuSoundtrack;

	private Music lobbySoundtrack;
	private Music greenhouseSoundtrack;
	private Music librarySoundtrack;

	public SoundController(Assets assets) {
		this.assets = assets;

		lobbySoundtrack = assets.get(Assets.Audio.LOBBY_SOUNDTRACK);
		lobbySoundtrack.setLooping(true);
		lobbySoundtrack.setVolume(0.8f);

		greenhouseSoundtrack = assets.get(Assets.Audio.GREENHOUSE_SOUNDTRACK);
		greenhouseSoundtrack.setLooping(true);
		greenhouseSoundtrack.setVolume(0.8f);

		librarySoundtrack = assets.get(Assets.Audio.LIBRARY_SOUNDTRACK);
		librarySoundtrack.setLooping(true);
		librarySoundtrack.setVolume(0.8f);

		soundtrack = lobbySoundtrack;

		mainMenuSoundtrack = assets.get(Assets.Audio.MAIN_MENU_SOUNDTRACK);
		mainMenuSoundtrack.setLooping(true);
		mainMenuSoundtrack.setVolume(0.8f);
	}

	public void setSoundtrackForLevel(int levelNum) {
		// Levels up to 3 use the lobby track, 4 to 6 the greenhouse track, and higher levels the
		// library track. For example, level 5 gives the greenhouse track, and level 0 or below
		// gives the lobby track.
		Music target = levelNum <= 3 ? lobbySoundtrack
				: levelNum <= 6 ? greenhouseSoundtrack
						: librarySoundtrack;
		if (target == soundtrack)
			return;
		// The play state is captured before stopping, so a switch made while the old track was
		// silent leaves the new one stopped.
		boolean wasPlaying = soundtrack.isPlaying();
		soundtrack.stop();
		soundtrack = target;
		// The new track takes the current volume settings before it can start playing.
		applyMusicVolume();
		if (wasPlaying)
			soundtrack.play();
	}

	public void toggleMute() {
		// muted is the same flag sfxVol checks, so this also silences effects. The volumes set
		// here ignore masterVolume and musicVolume until applyMusicVolume runs again.
		muted = !muted;
		soundtrack.setVolume(muted ? 0f : 1f);
		mainMenuSoundtrack.setVolume(muted ? 0f : 0.8f);
	}

	public void setMasterMuted(boolean masterMuted) {
		// Sets both the effect flag and the music flag at once.
		this.muted = masterMuted;
		this.musicMuted = masterMuted;
		applyMusicVolume();
	}

	public void setMusicMuted(boolean mute) {
		this.musicMuted = mute;
		applyMusicVolume();
	}

	public void setSfxMuted(boolean mute) {
		// Only effects are affected; music keeps its current volume.
		this.muted = mute;
	}

	public void setMasterVolume(float volume) {
		this.masterVolume = volume;
		applyMusicVolume();
	}

	public void setMusicVolume(float volume) {
		this.musicVolume = volume;
		applyMusicVolume();
	}

	public void setSfxVolume(float volume) {
		this.sfxVolume = volume;
	}

	/**
	 * With base 0.4, sfxVolume 0.5 and masterVolume 0.5, the result is 0.1. When muted, it is 0.
	 */
	private float sfxVol(float base) {
		return muted ? 0f : base * sfxVolume * masterVolume;
	}

	private void applyMusicVolume() {
		// Both tracks get the same volume, including the 0.8 factor used in the constructor. For
		// example, musicVolume 0.5 and masterVolume 1 give 0.4.
		float vol = musicMuted ? 0f : musicVolume * masterVolume * 0.8f;
		soundtrack.setVolume(vol);
		mainMenuSoundtrack.setVolume(vol);
	}

	public void startMusic() {
		// Stopping the menu track first keeps the menu track and the level track from playing
		// together.
		mainMenuSoundtrack.stop();
		soundtrack.setVolume(musicMuted ? 0f : musicVolume * masterVolume * 0.8f);
		if (!soundtrack.isPlaying())
			soundtrack.play();
	}

	public void stopMusic() {
		soundtrack.stop();
	}

	public void pauseMusic() {
		// Playback continues; only the factor drops from 0.8 to 0.25, giving 0.25 at full
		// settings. startMusic restores the 0.8 factor.
		soundtrack.setVolume(musicMuted ? 0f : musicVolume * masterVolume * 0.25f);
	}

	public void startMainMenuMusic() {
		soundtrack.stop();
		mainMenuSoundtrack.setVolume(musicMuted ? 0f : musicVolume * masterVolume * 0.8f);
		if (!mainMenuSoundtrack.isPlaying())
			mainMenuSoundtrack.play();
	}

	public void stopMainMenuMusic() {
		mainMenuSoundtrack.stop();
	}

	public void stopAllLoopingSounds() {
		stopRunning();

		// Each id is reset so the update methods start a fresh loop once their source is back in
		// range.
		if (firebugSoundId != -1) {
			assets.get(Assets.Audio.FIREBUG).stop(firebugSoundId);
			firebugSoundId = -1;
		}
		if (dustbunnySoundId != -1) {
			assets.get(Assets.Audio.DUSTBUNNY).stop(dustbunnySoundId);
			dustbunnySoundId = -1;
		}
		if (spiderSoundId != -1) {
			assets.get(Assets.Audio.SPIDER).stop(spiderSoundId);
			spiderSoundId = -1;
		}
		if (slimeSnailSoundId != -1) {
			assets.get(Assets.Audio.SLIME_SNAIL).stop(slimeSnailSoundId);
			slimeSnailSoundId = -1;
		}

		if (batSoundId != -1) {
			assets.get(Assets.Audio.BAT).stop(batSoundId);
			batSoundId = -1;
		}
		if (fallingSoundId != -1) {
			assets.get(Assets.Audio.FALLING).stop(fallingSoundId);
			fallingSoundId = -1;
		}
	}

	public void startRunning() {
		// While muted, no loop starts and the id stays -1, so calling this again after unmuting
		// starts the loop.
		if (runningSoundId == -1)
			runningSoundId = muted ? -1
					: assets.get(Assets.Audio.RUNNING).loop(sfxVol(1f));
	}

	public void stopRunning() {
		if (runningSoundId != -1) {
			assets.get(Assets.Audio.RUNNING).stop(runningSoundId);
			runningSoundId = -1;
		}
	}

	public void playTrinketPickup() {
		assets.get(Assets.Audio.TRINKET_PICKUP).play(sfxVol(1f));
	}

	public void playPowerupPickup() {
		assets.get(Assets.Audio.POWERUP_PICKUP).play(sfxVol(0.7f));
	}

	public void playDamage() {
		assets.get(Assets.Audio.HURT).play(sfxVol(0.2f));
	}

	public void playJump() {
		assets.get(Assets.Audio.JUMP).play(sfxVol(0.4f));
	}

	public void onPlayerLand() {
		// The thud plays only if a falling loop was active, meaning the fall got faster than
		// FALL_START_VY. Shorter drops land silently.
		if (fallingSoundId != -1) {
			assets.get(Assets.Audio.FALLING).stop(fallingSoundId);
			fallingSoundId = -1;
			assets.get(Assets.Audio.THUD).play(sfxVol(1f));
		}
	}

	public void playHeal() {
		assets.get(Assets.Audio.HEAL).play(sfxVol(0.3f));
	}

	public void playExit() {
		assets.get(Assets.Audio.EXIT).play(sfxVol(1f));
	}

	public void playDash() {
		assets.get(Assets.Audio.DASH).play(sfxVol(1f));
	}

	public void playMerge() {
		assets.get(Assets.Audio.MERGE).play(sfxVol(1f));
	}

	public void playBiggening() {
		assets.get(Assets.Audio.BIGGENING).play(sfxVol(1f));
	}

	public void playSmallening() {
		assets.get(Assets.Audio.SMALLENING).play(sfxVol(1f));
	}

	/**
	 * vy is negative downward. The falling sound starts below -3 and reaches full volume at -12.
	 */
	private static final float FALL_START_VY = -3f;
	private static final float FALL_FULL_VY = -12f;

	private static final float FALLING_MAX_VOLUME = 0.8f;

	public void updateFirebugSound(float nearestDist) {
		Sound firebug = assets.get(Assets.Audio.FIREBUG);
		if (nearestDist >= FIREBUG_MAX_DIST) {
			if (firebugSoundId != -1) {
				firebug.stop(firebugSoundId);
				firebugSoundId = -1;
			}
			return;
		}
		// The falloff is quadratic. A distance of 6 with a range of 12 gives t = 0.5 and a base
		// volume of 0.25; at the range limit the volume reaches 0. When muted, the volume is 0 but
		// the loop still starts and runs silently.
		float t = 1f - (nearestDist / FIREBUG_MAX_DIST);
		float volume = sfxVol(t * t * FIREBUG_MAX_VOLUME);
		if (firebugSoundId == -1) {
			firebugSoundId = firebug.loop(volume);
		} else {
			// The existing instance is adjusted on each call, so its volume follows the distance
			// without restarting the loop.
			firebug.setVolume(firebugSoundId, volume);
		}
	}

	private static final float FIREBUG_MAX_DIST = 12f;
	private static final float FIREBUG_MAX_VOLUME = 1.0f;

	public void updateDustbunnySound(float nearestDist) {
		Sound dustbunny = assets.get(Assets.Audio.DUSTBUNNY);
		if (nearestDist >= DUSTBUNNY_MAX_DIST) {
			if (dustbunnySoundId != -1) {
				dustbunny.stop(dustbunnySoundId);
				dustbunnySoundId = -1;
			}
			return;
		}
		float t = 1f - (nearestDist / DUSTBUNNY_MAX_DIST);
		float volume = sfxVol(t * t * DUSTBUNNY_MAX_VOLUME);
		if (dustbunnySoundId == -1) {
			dustbunnySoundId = dustbunny.loop(volume);
		} else {
			dustbunny.setVolume(dustbunnySoundId, volume);
		}
	}

	private static final float DUSTBUNNY_MAX_DIST = 12f;
	private static final float DUSTBUNNY_MAX_VOLUME = 1.0f;

	public void updateSpiderSound(float nearestDist) {
		Sound spider = assets.get(Assets.Audio.SPIDER);
		if (nearestDist >= SPIDER_MAX_DIST) {
			if (spiderSoundId != -1) {
				spider.stop(spiderSoundId);
				spiderSoundId = -1;
			}
			return;
		}
		float t = 1f - (nearestDist / SPIDER_MAX_DIST);
		float volume = sfxVol(t * t * SPIDER_MAX_VOLUME);
		if (spiderSoundId == -1) {
			spiderSoundId = spider.loop(volume);
		} else {
			spider.setVolume(spiderSoundId, volume);
		}
	}

	private static final float SPIDER_MAX_DIST = 12f;
	private static final float SPIDER_MAX_VOLUME = 1.0f;

	public void updateSlimeSnailSound(float nearestDist) {
		Sound slimeSnail = assets.get(Assets.Audio.SLIME_SNAIL);
		if (nearestDist >= SLIME_SNAIL_MAX_DIST) {
			if (slimeSnailSoundId != -1) {
				slimeSnail.stop(slimeSnailSoundId);
				slimeSnailSoundId = -1;
			}
			return;
		}
		// The slime snail has a shorter range and a lower volume: a distance of 4 out of 8 gives
		// 0.5² × 0.2 = 0.05.
		float t = 1f - (nearestDist / SLIME_SNAIL_MAX_DIST);
		float volume = sfxVol(t * t * SLIME_SNAIL_MAX_VOLUME);
		if (slimeSnailSoundId == -1) {
			slimeSnailSoundId = slimeSnail.loop(volume);
		} else {
			slimeSnail.setVolume(slimeSnailSoundId, volume);
		}
	}

	private static final float SLIME_SNAIL_MAX_DIST = 8f;
	private static final float SLIME_SNAIL_MAX_VOLUME = 0.2f;

	public void updateBatSound(float nearestDist) {
		Sound bat = assets.get(Assets.Audio.BAT);
		if (nearestDist >= BAT_MAX_DIST) {
			if (batSoundId != -1) {
				bat.stop(batSoundId);
				batSoundId = -1;
			}
			return;
		}
		float t = 1f - (nearestDist / BAT_MAX_DIST);
		float volume = sfxVol(t * t * BAT_MAX_VOLUME);
		if (batSoundId == -1) {
			batSoundId = bat.loop(volume);
		} else {
			bat.setVolume(batSoundId, volume);
		}
	}

	private static final float BAT_MAX_DIST = 12f;
	private static final float BAT_MAX_VOLUME = 1.0f;

	public void updateFalling(float vy, boolean grounded) {
		Sound falling = assets.get(Assets.Audio.FALLING);
		// The loop stops when the player is grounded or not falling faster than the threshold; any
		// vy of -3 or above, including rising, counts.
		if (grounded || vy >= FALL_START_VY) {
			if (fallingSoundId != -1) {
				falling.stop(fallingSoundId);
				fallingSoundId = -1;
			}
			return;
		}
		// The ramp is linear. At vy -7.5, t = (-7.5 + 3) / (-12 + 3) = 0.5, giving a base of 0.4.
		// At vy -20, t is clamped to 1, giving 0.8.
		float t = Math.min(1f, (vy - FALL_START_VY) / (FALL_FULL_VY - FALL_START_VY));
		float volume = sfxVol(t * FALLING_MAX_VOLUME);
		if (fallingSoundId == -1) {
			fallingSoundId = falling.loop(volume);
		} else {
			falling.setVolume(fallingSoundId, volume);
		}
	}

	public void playAutoEquipFail() {
		assets.get(Assets.Audio.AUTOEQUIP_FAIL).play(sfxVol(0.2f));
	}
}
