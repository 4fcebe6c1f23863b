/*
 * Keeps named animations and plays one at a time against a clock that restarts whenever the
 * current animation changes. Callers register animations with add, select one with play, advance
 * the clock with update each frame, then draw getFrame.
 */
package edu.nornedor.cis3152.pirat;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Map;

public class AnimationController {

    private float stateTime = 0f;
    private final Map<String, Animation<TextureRegion>> animations = new HashMap<>();
    public TextureRegion[][] animationGrid;

    private String current = "idle";

    public void add(String stateName, float duration, Array<? extends TextureRegion> frames, Animation.PlayMode mode) {
        Animation<TextureRegion> anim = new Animation<>(duration, frames, mode);
        animations.put(stateName, anim);
    }

    public void play(String state) {
        // Repeating the current name keeps the clock running, so calling play every frame does not
        // restart the animation.
        if (!state.equals(current)) {
            current = state;
            stateTime = 0f;
        }
    }

    /**
     * Checks if the given animation has finished at the given time.
     * Only animations in NORMAL play mode can finish.
     */
    public boolean isFinished(String state, float delta) {

        // The state must have been added first.
        Animation<TextureRegion> a = animations.get(state);
        if (a.getPlayMode() != Animation.PlayMode.NORMAL) {
            return false;
        }
        // The argument is read as time since that animation started, not this controller's clock.
        return a.isAnimationFinished(delta);
    }

    public TextureRegion getFrame() {
        Animation<TextureRegion> a = animations.get(current);
        // A LOOP animation wraps around, while a NORMAL one holds its last frame once the clock
        // passes its end.
        boolean loop = a.getPlayMode() == Animation.PlayMode.LOOP;
        return a.getKeyFrame(stateTime, loop);
    }

    public void update(float delta) {
        stateTime += delta;
    }

    public float getStateTime() {
        return stateTime;
    }

    public String getCurrent() { return current; }
}
