/*
 * Base class for toys: it starts each toy in SPAWN with a 75-unit attack distance, throwability
 * and a shadow, and keeps flags read by drawing and game code. Being thrown is not a stored flag
 * but the STUNNED state, so getThrown and setThrown read and write state. Subclasses such as
 * Square override getType, getVertices, getCurrentTexture and dispose.
 */
package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;

import java.util.List;

public class Toy extends GameObject {

    @Override
    public ObjectType getType(){
        return ObjectType.TOY;
    }

    private Texture texture;

    private boolean throwable = true;
    private boolean wasThrown;
    private float attackDist;
    private boolean highlighted;

    /**
     * Protected so subclasses can read it while drawing; Square skips its static body when this is
     * true.
     */
    protected boolean completed;

    private boolean hasShadow;
    private float bonus;
    private float buff;

    public Toy(float x, float y) {
        super(x, y);
        this.resetMoveTypeRandom();
        this.throwable = true;
        this.state = EnemyState.SPAWN;
        this.attackDist = 75;
        this.highlighted = false;
        this.hasShadow = true;
    }


    public boolean getThrowable() {
        return this.throwable;
    }

    public void setHasShadow(boolean hasShadow){
        this.hasShadow = hasShadow;
    }
    public boolean getHasShadow(){
        return this.hasShadow;
    }

    @Override
    public boolean getThrown() {
        // True exactly when the state is STUNNED.
        return this.getState() == EnemyState.STUNNED;
    }

    public void setThrown(boolean v) {
        // true stuns the toy; false ends a stun, sending the toy back to MOVE as the AI does.
        if (v) this.setState(EnemyState.STUNNED);
        else if (getThrown()) this.setState(EnemyState.MOVE);
    }

    @Override
    public float getAttackDist() {
        return this.attackDist;
    }

    public void setAttackDist(float v) {
        this.attackDist = v;
    }

    public boolean getHighlighted(){
        return this.highlighted;
    }

    public void setHighlighted(boolean b){
        this.highlighted = b;
    }

    // Method to return null, to be overridden by derived classes
    public List<Vector2> getVertices() {
        // A null result means there is no collision outline, and verticesToFloatArray must not be
        // given it.
        return null;
    }

    // Convert a list of Vector2 to a float array
    public static float[] verticesToFloatArray(List<Vector2> vertices) {
        // Interleaves coordinates, so (1, 2), (3, 4) becomes [1, 2, 3, 4]; an empty list gives an
        // empty array.
        float[] result = new float[vertices.size() * 2];
        for (int i = 0; i < vertices.size(); i++) {
            Vector2 v = vertices.get(i);
            result[i * 2] = v.x;
            result[i * 2 + 1] = v.y;
        }
        return result;
    }

    public boolean isCompleted(){
        return completed;
    }

    @Override
    public void setCompleted(boolean value){
        this.completed = value;
    }

    public void dispose(){

    }

    public Texture getCurrentTexture(){
        return texture;
    }
}
