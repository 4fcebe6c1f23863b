package edu.nornedor.cis3152.physics.ui;

import com.badlogic.gdx.math.Interpolation;

/**
 * Easing helpers for the overlay animations.
 */
public class Tween {

    /**
     * Linear interpolation from start to end.
     *
     * @param start the value at t = 0
     * @param end   the value at t = 1
     * @param t     the progress (not clamped)
     * @return the interpolated value
     */
    public static float lerp(float start, float end, float t) {
        // t is not clamped, so values outside [0, 1] extrapolate. For example, lerp(0, 10, 2) is
        // 20.
        return start + (end - start) * t;
    }

    /**
     * Cubic ease-out from one value to another: fast at first, slowing to a stop at t = 1.
     *
     * @param from the value at t = 0
     * @param to   the value at t = 1
     * @param t    the progress in [0, 1]
     * @return the eased value
     */
    public static float cubicOut(float from, float to, float t) {
        // At t = 0.5 the value is 1 - 0.5^3 = 0.875 of the way from from to to.
        return Interpolation.pow3Out.apply(from, to, t);
    }
}
