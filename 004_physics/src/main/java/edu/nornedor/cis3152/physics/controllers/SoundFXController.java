/*
 * Holds the game's sound effects in a static instance that initialize builds from an asset
 * directory; getInstance returns null until then. Each play method first rereads the volume from
 * SaveManager, then plays or loops its effect and sets the volume on the instance id that call
 * returned. The ids kept in fields let setVolume adjust sounds already playing, and let isPlaying
 * and stopBrake refer to them. The saved music-on flag also mutes these effects, so turning music
 * off silences them.
 */
package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.utils.Array;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.audio.SoundEffect;

public class SoundFXController {
    /** A utility class that initializes and provides hooks for the sounds in our game */

    /**
     * The singleton instance of this sound controller
     */
    private static SoundFXController theController = null;


    /**
     * Each field holds one effect per game event and is fixed at construction. The seven NPC
     * effects can also be reached by index through npcSfx.
     */
    private final SoundEffect pickupSfx;
    private final SoundEffect checkoutSfx;
    private final SoundEffect speedBoostSfx;
    private final SoundEffect loseGameSfx;
    private final SoundEffect cartCrashSfx;
    private final SoundEffect brakeSfx;
    private final SoundEffect npcSfx1;
    private final SoundEffect npcSfx2;
    private final SoundEffect npcSfx3;
    private final SoundEffect npcSfx4;
    private final SoundEffect npcSfx5;
    private final SoundEffect npcSfx6;
    private final SoundEffect npcSfx7;
    /**
     * Holds npcSfx1 through npcSfx7 in that order, so index 0 in playNPC plays npcSfx1 and index 6
     * plays npcSfx7.
     */
    private Array<SoundEffect> npcSfx;


    public static void setSoundFXController(SoundFXController controller) {
        theController = controller;
    }

    public static SoundFXController getInstance() {
        return theController;
    }

    public enum SFX {
        NONE,
        PICKUP,
        CHECKOUT,
        SPEEDBOOST,
        CARTCRASH
    }

    /**
     * Parameters for granular control of (dynamic) audio elements.
     */
    private float volume = 1f;
    /**
     * These are the instance ids that setVolume, isPlaying and stopBrake act on. Each starts at 0
     * and is replaced when its play method stores a new id.
     */
    private long pickupId = 0;
    private long checkoutId = 0;
    private long speedBoostId = 0;
    private long cartCrashId = 0;
    private long npc1Id = 0;
    private long npc2Id = 0;
    private long npc3Id = 0;
    private long npc4Id = 0;
    private long npc5Id = 0;
    private long npc6Id = 0;
    private long npc7Id = 0;
    private long brakeId = 0;


    /**
     * The constructor is private, so instances come only from initialize. updateVolume runs last
     * so the first sounds already use the saved setting.
     */
    private SoundFXController(SoundEffect pickupSfx,
                              SoundEffect checkoutSfx,
                              SoundEffect speedBoostSfx,
                              SoundEffect loseGameSfx,
                              SoundEffect cartCrashSfx,
                              SoundEffect npcSfx1,
                              SoundEffect npcSfx2,
                              SoundEffect npcSfx3,
                              SoundEffect npcSfx4,
                              SoundEffect npcSfx5,
                              SoundEffect npcSfx6,
                              SoundEffect npcSfx7,
                              SoundEffect brakeSfx) {
        this.pickupSfx = pickupSfx;
        this.checkoutSfx = checkoutSfx;
        this.speedBoostSfx = speedBoostSfx;
        this.loseGameSfx = loseGameSfx;
        this.cartCrashSfx = cartCrashSfx;
        this.brakeSfx = brakeSfx;
        this.npcSfx1 = npcSfx1;
        this.npcSfx2 = npcSfx2;
        this.npcSfx3 = npcSfx3;
        this.npcSfx4 = npcSfx4;
        this.npcSfx5 = npcSfx5;
        this.npcSfx6 = npcSfx6;
        this.npcSfx7 = npcSfx7;
        this.npcSfx = new Array<>();
        this.npcSfx.add(npcSfx1);
        this.npcSfx.add(npcSfx2);
        this.npcSfx.add(npcSfx3);
        this.npcSfx.add(npcSfx4);
        this.npcSfx.add(npcSfx5);
        this.npcSfx.add(npcSfx6);
        this.npcSfx.add(npcSfx7);
        updateVolume();
    }

    /**
     * Uses the saved SFX volume when music is on and 0 otherwise. For example, music on with 0.6
     * saved gives 0.6, and music off gives 0 whatever is saved.
     */
    public void updateVolume() {
        if (SaveManager.getInstance().isMusicOn()) {
            setVolume(SaveManager.getInstance().getSFXVolume());
        } else {
            setVolume(0f);
        }
    }



    /**
     * Each effect is looked up by its asset key, and the result replaces the static instance, so a
     * second call discards the earlier controller.
     */
    public static void initialize(AssetDirectory assets) {
        SoundEffect pickupSfx = assets.getEntry("pickupSfx", SoundEffect.class);
        SoundEffect checkoutSfx = assets.getEntry("checkoutSfx", SoundEffect.class);
        SoundEffect speedBoostSfx = assets.getEntry("speedBoostSfx", SoundEffect.class);
        SoundEffect loseGameSfx = assets.getEntry("loseGameSfx", SoundEffect.class);
        SoundEffect cartCrashSfx = assets.getEntry("cartCrashSfx", SoundEffect.class);
        SoundEffect npcSfx1 = assets.getEntry("npcSfx1", SoundEffect.class);
        SoundEffect npcSfx2 = assets.getEntry("npcSfx2", SoundEffect.class);
        SoundEffect npcSfx3 = assets.getEntry("npcSfx3", SoundEffect.class);
        SoundEffect npcSfx4 = assets.getEntry("npcSfx4", SoundEffect.class);
        SoundEffect npcSfx5 = assets.getEntry("npcSfx5", SoundEffect.class);
        SoundEffect npcSfx6 = assets.getEntry("npcSfx6", SoundEffect.class);
        SoundEffect npcSfx7 = assets.getEntry("npcSfx7", SoundEffect.class);
        SoundEffect brakeSfx = assets.getEntry("brakeSfx", SoundEffect.class);
        setSoundFXController(new SoundFXController(pickupSfx, checkoutSfx, speedBoostSfx, loseGameSfx, cartCrashSfx, npcSfx1, npcSfx2, npcSfx3, npcSfx4, npcSfx5, npcSfx6, npcSfx7, brakeSfx));
    }

    public void playPickup() {
        updateVolume();
        // The returned id identifies this one playback, so the volume set next applies to this
        // sound and not to other copies still playing.
        this.pickupId = pickupSfx.play();
        pickupSfx.setVolume(pickupId, volume);
    }

    public void playCheckout() {
        updateVolume();
        this.checkoutId = checkoutSfx.play();
        checkoutSfx.setVolume(checkoutId, volume);
    }

    public void playSpeedBoost() {
        updateVolume();
        speedBoostId = speedBoostSfx.play();
        // Speed boost plays at a tenth of the base volume, so 0.8 becomes 0.08; setVolume applies
        // the same factor.
        speedBoostSfx.setVolume(speedBoostId, volume * 0.1f);
    }

    public void playBrake() {
        updateVolume();
        // A loop starts only when the last brake loop is not playing, so calling this every frame
        // while braking keeps a single loop instead of stacking new ones.
        if (!brakeSfx.isPlaying(brakeId)) {
            brakeId = brakeSfx.loop();
            brakeSfx.setVolume(brakeId, volume);
        }
    }

    public void stopBrake() {
        // Stops only the loop whose id playBrake stored.
        brakeSfx.stop(brakeId);
    }

    public void playLoseGame() {
        updateVolume();
        // The id stays local, so a later volume change does not reach this sound and isPlaying
        // does not report it.
        long loseGameId = loseGameSfx.play();
        loseGameSfx.setVolume(loseGameId, volume);
    }

    public void playCartCrash() {
        updateVolume();
        cartCrashId = cartCrashSfx.play();
        cartCrashSfx.setVolume(cartCrashId, volume);
    }

    public void playNPC(int index) {
        updateVolume();
        // Indexes outside 0 to 6 play nothing and raise no error.
        if (index >= 0 && index < npcSfx.size) {
            SoundEffect sfx = npcSfx.get(index);
            long id = sfx.play();
            sfx.setVolume(id, volume);
        }
    }

    /**
     * Set the base volume of the sound effects that we play (non-ui ones)
     *
     * @param volume a volume level (0-1)
     */
    private void setVolume(float volume) {
        // Stores the level for later play calls and also adjusts the instances tracked by the id
        // fields, so a settings change is heard on sounds already playing.
        this.volume = volume;
        pickupSfx.setVolume(this.pickupId, volume);
        checkoutSfx.setVolume(this.checkoutId, volume);
        speedBoostSfx.setVolume(this.speedBoostId, volume * 0.1f);
        cartCrashSfx.setVolume(this.cartCrashId, volume);
        npcSfx1.setVolume(this.npc1Id, volume);
        npcSfx2.setVolume(this.npc2Id, volume);
        npcSfx3.setVolume(this.npc3Id, volume);
        npcSfx4.setVolume(this.npc4Id, volume);
        npcSfx5.setVolume(this.npc5Id, volume);
        npcSfx6.setVolume(this.npc6Id, volume);
        npcSfx7.setVolume(this.npc7Id, volume);
        brakeSfx.setVolume(this.brakeId, volume);
    }

    public boolean isPlaying() {
        // Checks eleven effects; the brake loop and the lose-game sound are not included.
        return pickupSfx.isPlaying(pickupId) || checkoutSfx.isPlaying(checkoutId) || speedBoostSfx.isPlaying(speedBoostId) || cartCrashSfx.isPlaying(cartCrashId)
                || npcSfx1.isPlaying(npc1Id) || npcSfx2.isPlaying(npc2Id) || npcSfx3.isPlaying(npc3Id) || npcSfx4.isPlaying(npc4Id)
                || npcSfx5.isPlaying(npc5Id) || npcSfx6.isPlaying(npc6Id) || npcSfx7.isPlaying(npc7Id);
    }

}
