package edu.nornedor.cis3152.towerofthetail.models;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import edu.nornedor.cis3152.towerofthetail.Constants;

/**
 * Data object for a non-player character (NPC).
 * Contains the modeled data and logical states for an NPC's position,
 * animation state, interaction state, and display dimensions.
 */
public class NPC {
    /** String identifier for the animation type, matching sprite sheets */
    public final String type;

    /** Animation definition constants for the NPC */
    public final Constants.NPCDef def;

    /** The dialogue texts to be shown when the NPC is interacted with */
    public final String[] dialogues;

    /** Index of the current dialogue to be shown */
    public int dialogueIndex = 0;

    /** The NPC's spawn position in the world */
    public Vector2 spawnPos;

    /** The Box2D body representing the NPC's sensor/collision footprint */
    public Body body;

    /** The cumulative animation time used for sprite frame selection */
    public float stateTime = 0f;

    /** Whether the player is currently within interaction range */
    public boolean isInteractable = false;

    /** The original width of the NPC's bounding box (for collision) */
    public final float width;

    /** The original height of the NPC's bounding box (for collision) */
    public final float height;

    /** Whether this NPC unlocks the inventory menu */
    public final boolean unlocksInventory;

    /**
     * Creates a new NPC data representation.
     *
     * @param type      The string ID for the animation track.
     * @param def       The NPC definition, including its width and height.
     * @param dialogues The array of strings for dialogue.
     * @param x         Starting X position.
     * @param y         Starting Y position.
     * @param unlocksInventory Whether this NPC unlocks the inventory menu.
     */
    public NPC(String type, Constants.NPCDef def, String[] dialogues, float x, float y, boolean unlocksInventory) {
        this.type = type;
        this.def = def;
        this.dialogues = dialogues;
        // Dialogues are kept by reference; the spawn position is a fresh Vector2 made from x and
        // y.
        this.spawnPos = new Vector2(x, y);

        // Collision size is copied from def once, so later changes to def do not resize this NPC.
        this.width = def.width;
        this.height = def.height;
        this.unlocksInventory = unlocksInventory;
    }

    /**
     * Gets the current dialogue text based on the current dialogue index.
     * An index past the end is clamped to the last dialogue; with no
     * dialogues (or a null entry) an empty string is returned.
     *
     * @return The current dialogue string, or empty string if none is available
     */
    public String getDialogue() {
        if (dialogues == null || dialogues.length == 0) {
            return "";
        }
        // Clamping means advancing dialogueIndex past the end repeats the last line instead of
        // throwing.
        int idx = Math.min(dialogueIndex, dialogues.length - 1);
        return dialogues[idx] != null ? dialogues[idx] : "";
    }
}
