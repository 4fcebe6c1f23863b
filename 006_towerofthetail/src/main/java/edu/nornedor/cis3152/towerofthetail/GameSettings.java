/*
 * Reads and writes the player's settings, two accessibility toggles and nine key bindings, in one
 * libGDX Preferences store that getPrefs fetches again on every call. Each getter returns the
 * stored value or, if none, a fixed default, such as the A, D and W keys for moving and jumping.
 * Each setter writes one value and flushes right away, so a change is saved to storage as soon as
 * it is made. Every method goes through Gdx.app, so none may be called before the libGDX
 * application has started.
 */
package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;

/**
 * Persists user settings (colorblind mode, left-hand layout, key bindings)
 * to libGDX's Preferences store so they survive app restarts.
 */
public class GameSettings {

    /**
     * Name of the store; changing it opens a different store, and settings saved under the old
     * name are no longer read.
     */
    private static final String PREFS_NAME = "TowerOfTheTailSettings";
    private static final String KEY_COLORBLIND = "colorblindMode";
    private static final String KEY_LEFTHAND = "leftHandMode";
    private static final String KEY_MOVE_LEFT = "keyMoveLeft";
    private static final String KEY_MOVE_RIGHT = "keyMoveRight";
    private static final String KEY_JUMP = "keyJump";
    private static final String KEY_DASH = "keyDash";
    private static final String KEY_INVENTORY = "keyInventory";
    private static final String KEY_AUTO_PICKUP = "keyAutoPickup";
    private static final String KEY_ROTATE = "keyRotate";
    private static final String KEY_MERGE = "keyMerge";
    private static final String KEY_UNMERGE = "keyUnmerge";

    private static Preferences getPrefs() {
        return Gdx.app.getPreferences(PREFS_NAME);
    }

    public static boolean isColorblindMode() {
        return getPrefs().getBoolean(KEY_COLORBLIND, false);
    }

    public static void setColorblindMode(boolean enabled) {
        Preferences prefs = getPrefs();
        prefs.putBoolean(KEY_COLORBLIND, enabled);
        prefs.flush();
    }

    public static boolean isLeftHandMode() {
        return getPrefs().getBoolean(KEY_LEFTHAND, false);
    }

    public static void setLeftHandMode(boolean enabled) {
        Preferences prefs = getPrefs();
        prefs.putBoolean(KEY_LEFTHAND, enabled);
        prefs.flush();
    }

    // ── Keys Getters ──
    public static int getMoveLeft() { return getPrefs().getInteger(KEY_MOVE_LEFT, Keys.A); }
    public static int getMoveRight() { return getPrefs().getInteger(KEY_MOVE_RIGHT, Keys.D); }
    public static int getJump() { return getPrefs().getInteger(KEY_JUMP, Keys.W); }
    public static int getDash() { return getPrefs().getInteger(KEY_DASH, Keys.SHIFT_LEFT); }
    public static int getInventory() { return getPrefs().getInteger(KEY_INVENTORY, Keys.TAB); }
    public static int getAutoPickup() { return getPrefs().getInteger(KEY_AUTO_PICKUP, Keys.E); }
    public static int getRotate() { return getPrefs().getInteger(KEY_ROTATE, Keys.R); }
    public static int getMerge() { return getPrefs().getInteger(KEY_MERGE, Keys.C); }
    public static int getUnmerge() { return getPrefs().getInteger(KEY_UNMERGE, Keys.U); }

    // ── Keys Setters ──
    public static void setMoveLeft(int k) { saveInt(KEY_MOVE_LEFT, k); }
    public static void setMoveRight(int k) { saveInt(KEY_MOVE_RIGHT, k); }
    public static void setJump(int k) { saveInt(KEY_JUMP, k); }
    public static void setDash(int k) { saveInt(KEY_DASH, k); }
    public static void setInventory(int k) { saveInt(KEY_INVENTORY, k); }
    public static void setAutoPickup(int k) { saveInt(KEY_AUTO_PICKUP, k); }
    public static void setRotate(int k) { saveInt(KEY_ROTATE, k); }
    public static void setMerge(int k) { saveInt(KEY_MERGE, k); }
    public static void setUnmerge(int k) { saveInt(KEY_UNMERGE, k); }

    /**
     * Flushes after every single write, so a batch of key changes causes one write to storage per
     * key.
     */
    private static void saveInt(String key, int value) {
        Preferences prefs = getPrefs();
        prefs.putInteger(key, value);
        prefs.flush();
    }
}
