package edu.nornedor.cis3152.pirat.entity_tile;

import com.badlogic.gdx.math.Vector2;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Represents a RopeTile, used to generate a RopeNode.
 * Note: Do not pass a string that has the tileIndex as the src field of a RopeTile,
 * when calling a constructor. This level-wide "hack" is already accounted for.
 */
public class RopeTile extends Entity {

    /** The beginning of the rope tile, used for infinite rope links. */
    protected Vector2 start;
    /** The ending of the rope tile, used for infinite rope links. */
    protected Vector2 end;
    /** Keeps track of how far off the beginning is from start, to maintain the orientation of the rope.  */
    protected Vector2 startOffset;
    /** Keeps track of how far off the ending is from end, to maintain the orientation of the rope.  */
    protected Vector2 endOffset;
    /** Keeps track if the start is stationary. */
    protected boolean startIsStationary;
    /** Keeps track if the end is stationary. */
    protected boolean endIsStationary;
    /** Keeps track of the entity, if the beginning is attached. */
    protected Entity startEntity;
    /** Keeps track of the id of the entity, if the beginning is attached.  */
    protected int startEntityId;
    /** Keeps track of the entity, if the end is attached.  */
    protected Entity endEntity;
    /** Keeps track of the id of the entity, if the end is attached.  */
    protected int endEntityId;


    /**
     * Represents a RopeTile
     * @param start         Starting x-y position (pixel), where the rope is anchored.
     * @param end           The ending x-y position (pixel).
     * @param startOffset   The offset of the beginning from start.
     * @param endOffset     The offset of the ending from end.
     * @param groupId       The global id used to group the tiles in the same group.
     * @param src           The image src used for gid in (groupId) tileset.
     */
    public RopeTile(Vector2 start, Vector2 end, Vector2 startOffset, Vector2 endOffset, int groupId, String src) {
        // The tile position is the start truncated to whole numbers, so (12.7, 4.2) gives x=12,
        // y=4; the exact start is kept in the start field.
        super((int)start.x, (int)start.y, groupId, src);

        // Variables belonging to RopeNode.
        this.start = Vector2.Zero;
        // These Zero values are replaced just below by the arguments, so they never survive
        // construction; the start and end fields then share the callers' vectors instead of
        // copying them.
        this.end = Vector2.Zero;
        this.startOffset = Vector2.Zero;
        this.endOffset = Vector2.Zero;
        this.startIsStationary = false;
        this.endIsStationary = false;
        this.startEntity = null;
        // An id of -1 marks an end as not attached to any entity.
        this.startEntityId = -1;
        this.endEntity = null;
        this.endEntityId = -1;


        this.start = start;
        this.end = end;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        // Ropes draw in the FOREGROUND order, above ground tiles.
        order = Order.FOREGROUND;
    }

    /**
     * Populates the fields of a ObstacleSprite based on the information in this
     * entity.
     * <p>
     * That way and we can delegate the responsibility of reading the JSON to this class. We call
     * create() to return a complete ObstacleSprite.
     *
     * @param directory     The asset directory to draw from
     * @param units         Unit conversion scale to and from Box2D and the JSON
     *
     * @return a completed ObstacleSprite populated from the JSON attributes
     */
    @Override
    public ObstacleSprite create(AssetDirectory directory, float units) {
        // Callers must handle a null result; the rope object is built elsewhere from the values
        // held here.
        return null;
    }

    // Getters for retrieving fields from RopeNode.

    /**
     * Getter for the start position of the rope.
     */
    public Vector2 getStart() {
        // Returns the stored vector itself, so changing it changes this tile.
        return start;
    }

    /**
     * Getter for the end position of the rope.
     */
    public Vector2 getEnd() {
        return end;
    }

    /**
     * Getter for the offset of the beginning from start.
     */
    public Vector2 getStartOffset() {
        return startOffset;
    }

    /**
     * Getter for the offset of the ending from end.
     */
    public Vector2 getEndOffset() {
        return endOffset;
    }

    /**
     * Getter for whether the start is stationary.
     */
    public boolean getStartIsStationary() {
        return startIsStationary;
    }

    /**
     * Getter for whether the end is stationary.
     */
    public boolean getEndIsStationary() {
        return endIsStationary;
    }

    /**
     * Getter for the entity the beginning is attached to.
     */
    public Entity getStartEntity() {
        return startEntity;
    }

    /**
     * Getter for the id of the entity the beginning is attached to.
     */
    public int getStartEntityId() {
        return startEntityId;
    }

    /**
     * Getter for the entity the end is attached to.
     */
    public Entity getEndEntity() {
        return endEntity;
    }

    /**
     * Getter for the id of the entity the end is attached to.
     */
    public int getEndEntityId() {
        return endEntityId;
    }

    // Setters for setting the fields from RopeNode.

    /**
     * Setter for the start position of the rope.
     */
    public void setStart(Vector2 start) {
        // The vector is stored as given, not copied, so later changes by the caller show through
        // here.
        this.start = start;
    }

    public void setEnd(Vector2 end) {
        this.end = end;
    }

    public void setStartOffset(Vector2 startOffset) {
        this.startOffset = startOffset;
    }

    public void setEndOffset(Vector2 endOffset) {
        this.endOffset = endOffset;
    }

    public void setStartIsStationary(boolean startIsStationary) {
        this.startIsStationary = startIsStationary;
    }

    public void setEndIsStationary(boolean endIsStationary) {
        this.endIsStationary = endIsStationary;
    }

    public void setStartEntity(Entity startEntity) {
        this.startEntity = startEntity;
    }

    public void setStartEntityId(int startEntityId) {
        this.startEntityId = startEntityId;
    }

    public void setEndEntity(Entity endEntity) {
        this.endEntity = endEntity;
    }

    public void setEndEntityId(int endEntityId) {
        this.endEntityId = endEntityId;
    }


    /**
     * Clones the current tile.
     *
     * @return          The copied entity.
     */
    @Override
    public Entity clone() {
        // The clone shares the same start, end and offset vectors as this tile, so mutating one
        // moves the other; the attachment fields are copied after construction because the
        // constructor resets them to null, -1 and false.
        RopeTile clone = new RopeTile(start, end, startOffset, endOffset, groupId, src);
        // The clone points at the same attached entities, not copies of them.
        clone.setStartEntity(startEntity);
        clone.setStartEntityId(startEntityId);
        clone.setStartIsStationary(startIsStationary);

        clone.setEndEntity(endEntity);
        clone.setEndEntityId(endEntityId);
        clone.setEndIsStationary(endIsStationary);
        return clone;
    }

}
