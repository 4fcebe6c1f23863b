package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;

/**
 * Turns clicks on the minimap into camera targets. A click on the minimap moves the camera to the
 * clicked point, torch or player; R, taking damage or a reset return the camera to the player.
 */
public class MinimapInputHandler extends InputAdapter {
    /** The minimap that is clicked */
    private final Minimap minimap;
    /** The level loader holding the player */
    private final LevelLoader levelLoader;
    /** Where the camera goes when it does not follow the player (camera units) */
    private final Vector2 cameraTargetPosition = new Vector2();
    /** Whether the camera follows the player */
    public boolean isFollowingPlayer = true;

    public MinimapInputHandler(Minimap minimap, LevelLoader levelLoader) {
        this.minimap = minimap;
        this.levelLoader = levelLoader;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // With no minimap the click is not consumed, so an input multiplexer can pass it on.
        if (minimap == null) {
            return false;
        }
        // Only a click the minimap handles is consumed.
        if (minimap.handleMinimapClick(screenX, screenY, cameraTargetPosition, levelLoader.getPlayer(), button)) {
            // The follow state is copied from the minimap rather than set here.
            isFollowingPlayer = minimap.isFollowingPlayer();
            return true;
        }
        return false;
    }

    /** Returns whether the camera follows the player */
    public boolean isFollowingPlayer() {
        return isFollowingPlayer;
    }

    /** Returns the camera target, which callers may change */
    public Vector2 getCameraTargetPosition() {
        // This is the live vector, not a copy. Changes by a caller change the target the minimap
        // writes into.
        return cameraTargetPosition;
    }

    /** R returns the camera to the player */
    public void update(float dt) {
        // isKeyJustPressed is true for one frame only, so this must run every frame or a press of
        // R can be missed.
        if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
            isFollowingPlayer = true;
        }
    }

    /** Follows the player again */
    public void reset() {
        isFollowingPlayer = true;
    }

    /** The camera snaps back to the player when the player is hurt */
    public void playerTookDamage() {
        isFollowingPlayer = true;
    }
}
