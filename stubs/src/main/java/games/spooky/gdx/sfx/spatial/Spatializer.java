/*
 * Stand-in for the unserved gdx-sfx library, written from the games' calls.
 * Turns a sound position into a volume and a pan for the listener.
 */
package games.spooky.gdx.sfx.spatial;

public interface Spatializer<T> {
    /** Writes {volume factor in [0,1], pan in [-1,1]} for a sound at position into out */
    void spatialize(T position, float[] out);
}
