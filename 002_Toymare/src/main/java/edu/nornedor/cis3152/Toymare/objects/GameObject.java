package edu.nornedor.cis3152.Toymare.objects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.graphics.SpriteSheet;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

/**
 * Base class representing an object in the game.
 *
 * <p>This class can be extended to create specific types of game objects such as
 * {@link Obstacle}, {@link Elf}, and {@link Toy}. It provides basic functionality for
 * position, velocity, and drawing.</p>
 */
public abstract class GameObject extends ObstacleSprite {
    public static class SpecialProperties {
        private final int scoreBonus;
        private final float multiplier;
        private final float speedModifier;
        /**
         * Only cyan toys get a random score, 100 plus an offset from -25 to 25, so between 75 and
         * 125.
         */
        public static SpecialProperties getDefaultSpecialProperties(ColorType colorType) {
            int randomOffset = (int)(Math.random() * 51) - 25; // offset in [-25, 25]
            switch (colorType) {
                case CYAN_REGULAR:
                    return new SpecialProperties(100 + randomOffset, 1.0f, 1.0f); // Regular objects
                case YELLOW_EXTRA_POINTS:
                    return new SpecialProperties(300, 1.0f, 1.0f); // Extra points objects
                case PURPLE_EXTRA_MULTIPLIER:
                    return new SpecialProperties(100, 2.0f, 1.0f); // Extra multiplier objects
                default:
                    // Pink, rainbow and black fall through to zero bonus with neutral modifiers.
                    return new SpecialProperties(0, 1.0f, 1.0f); // Default properties
            }
        }
        public SpecialProperties(SpecialProperties x){
            this.scoreBonus = x.scoreBonus;
            this.multiplier = x.multiplier;
            this.speedModifier = x.speedModifier;
        }

        public SpecialProperties(int scoreBonus, float multiplier, float speedModifier) {
            this.scoreBonus = scoreBonus;
            this.multiplier = multiplier;
            this.speedModifier = speedModifier;
        }

        public int getScoreBonus() {
            return scoreBonus;
        }

        public float getMultiplier() {
            return multiplier;
        }

        public float getSpeedModifier() {
            return speedModifier;
        }
    }
    private SpecialProperties specialProperties;

    public void setSpecialProperties(SpecialProperties props) {
        this.specialProperties = props;
    }

    public SpecialProperties getSpecialProperties() {
        return specialProperties;
    }
    public static enum ObjectType {
        ELF,            // Player character
        TOY,            // Basic toy
        TRIANGLE,       // Triangle toy
        SQUARE,         // Square toy
        COMBINED,       // Combined toy
        BOMB,           // Bomb power-up
        OBSTACLE,       // Obstacles in the game
        SPAWNPOINT      // Spawn points for toys
    }
    public static enum EnemyState{
        SPAWN, MOVE, ATTACK_START, ATTACK, COMBINE, HELD, STUNNED, HIT, DEAD
    }
    public static enum ColorType {
        PINK_ERASER,           // Eraser toy
        CYAN_REGULAR,          // Regular toy
        YELLOW_EXTRA_POINTS,   // Object with extra points
        PURPLE_EXTRA_MULTIPLIER,// Object with extra multiplier
        RAINBOW,               // Special rainbow object
        BLACK_NEGATIVE_SLOW    // Object with negative effects
    }
    public ColorType colorType;
    public ColorType getColorType(){
        return colorType;
    }
    public void setColorType(ColorType colorType){
        // Setting a colour always replaces the special properties with new defaults, discarding
        // any custom ones.
        this.colorType = colorType;
        this.setSpecialProperties(SpecialProperties.getDefaultSpecialProperties(colorType));
    }
    private int existTime;
    public int getExistTime(){return existTime;}
    public void setExistTime(int x){existTime = x;}
    public enum MoveType {
        TOWARD_ELF, AWAY_FROM_ELF,THIS_IS_ELF
    }

    private MoveType moveType;

    private float moveAwayProbability; // Probability for the object to move away from the elf

    public MoveType getMoveType() {
        return moveType;
    }

    public void setMoveType(MoveType moveType) {
        this.moveType = moveType;
    }

    /**
     * Randomly determines whether the object moves toward or away from the elf.
     */

    public void resetMoveTypeRandom() {
        // Move away with probability moveAwayProbability, otherwise toward the elf
        if (Math.random() < moveAwayProbability) {
            setMoveType(MoveType.AWAY_FROM_ELF);
        } else {
            setMoveType(MoveType.TOWARD_ELF);
        }
        if(this instanceof CombinedToy){
            setMoveType(MoveType.TOWARD_ELF);
        }
    }

    public void resetMoveTypeRandom(float x){
        // The probability given here is stored and also used by later calls without an argument.
        this.moveAwayProbability = x;
        resetMoveTypeRandom();
    }
    /**
     * Represents the position of the object in 2D space.
     */
    protected Vector2 position;

    /**
     * Represents the velocity of the object in 2D space.
     */
    protected Vector2 velocity;
    protected boolean completed = false;

    protected int idx = 0;

    protected Vector2 origin;

    /**
     * Represents the object's bounding radius for collision detection.
     */
    protected float radius;

    protected SpriteSheet animator;

    protected Affine2 transform;

    protected JsonValue constants;

    protected EnemyState state;

    protected float attackDist;

    protected int attackframe,walkframe;

    protected boolean isStatic;


    private float waveOffset;
    private int pickCount;
    public void incrPickCount(){
        pickCount ++;
    }

    public int getPickCount(){
        return pickCount;
    }
    public void setidx(int x){
        idx = x;
    }

    public int getidx(){return idx;}

    public void setAttackframe(int x){attackframe = x;}
    public int getAttackframe(){return attackframe;}
    public void setWalkframe(int walkframe) {this.walkframe = walkframe;}
    public int getWalkframe(){return walkframe;}

    /**
     * Set the spritesheet for this game object.
     *
     * <p>This method is an override of the setter provided by ObstacleSprite.</p>
     */
    @Override
    public void setSpriteSheet(SpriteSheet sheet) {
        this.animator = sheet;
        // The radius comes from half the region height only; width is ignored. The origin is the
        // region centre.
        radius = animator.getRegionHeight() / 2.0f;

        this.origin = new Vector2(animator.getRegionWidth() / 2.0f, animator.getRegionHeight() / 2.0f);
    }

    /**
     * Return the spritesheet for this game object.
     * <p>This method is an override of the getter provided by ObstacleSprite.</p>
     */
    @Override
    public SpriteSheet getSpriteSheet() {
        return animator;
    }

    public void setPosition(Vector2 position) {
        this.position = position;
    }

    public Vector2 getPosition() {
        return position;
    }
    public float getWaveOffset(){
        return waveOffset;
    }
    /**
     * Gets the x-coordinate of the object's position.
     *
     * @return the x-coordinate of the position
     */
    public float getX() { return position.x; }

    /**
     * Sets the x-coordinate of the object.
     *
     * @param value the new x-coordinate value
     */
    public void setX(float value) { position.x = value; }

    /**
     * Gets the y-coordinate of the object's position.
     *
     * @return the y-coordinate of the position
     */
    public float getY() { return position.y; }

    /**
     * Sets the y-coordinate of the object.
     *
     * @param value the new y-coordinate value
     */
    public void setY(float value) { position.y = value; }

    public Vector2 getVelocity() {
        return velocity;
    }

    /**
     * Gets the x-component of the object's velocity.
     *
     * @return the x-velocity of the object
     */
    public float getVX() { return velocity.x; }

    /**
     * Sets the x-component of the object's velocity.
     *
     * @param value the new x-velocity of the object
     */
    public void setVX(float value) { velocity.x = value; }

    /**
     * Gets the y-component of the object's velocity.
     *
     * @return the y-velocity of the object
     */
    public float getVY() { return velocity.y; }

    /**
     * Sets the y-component of the object's velocity.
     *
     * @param value the new y-velocity of the object
     */
    public void setVY(float value) { velocity.y = value; }

    public void setCompleted(boolean a){ completed = a; }

    public void setThrown(){
        // Being thrown is the STUNNED state, so getThrown reports any stun, not only throws.
        setState(EnemyState.STUNNED);
    }
    public boolean getThrown(){
        return getState() == EnemyState.STUNNED;
    }

    /**
     * Returns the radius of the object for collision detection.
     *
     * @return the radius of the object.
     */
    public float getRadius() {
        return radius;
    }

    /**
     * Returns the type of the game object.
     */
    public abstract ObjectType getType();

    public EnemyState getState(){
        return state;
    }

    public void setState(EnemyState newState){
        this.state = newState;
    }

    public void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }

    /**
     * Creates a new GameObject at the specified position with zero velocity.
     *
     * @param x the initial x-coordinate of the object
     * @param y the initial y-coordinate of the object
     */
    public GameObject(float x, float y) {
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 1");
        this.position = new Vector2(x, y);
        this.existTime = 0;
        this.velocity = new Vector2(0, 0);
        this.radius = 0.0f;
        this.transform = new Affine2();
        this.origin = new Vector2(0, 0);
        this.state = EnemyState.SPAWN;
        this.attackDist = 0;
        this.pickCount = 0;
        this.moveAwayProbability = 0.5f;
        // The wave offset is a random phase between 0 and 3.14, so objects do not bob in step.
        this.waveOffset = (float)(Math.random() * 3.14);
        // Objects start static with zero velocity and the SPAWN state.
        this.isStatic = true;
        System.out.println("TEXTUREManaged texture count: " + Texture.getNumManagedTextures() + " \uff01\uff01\uff01\uff01\uff01\uff01\uff01\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014 2");
    }

    /**
     * Updates the object's position based on its velocity.
     */
    @Override
    public void update(float delta) {
        // Velocity is added once per update and delta is not used, so speed is measured per frame.
        position.add(velocity);
    }


    public void move(Vector2 delta) {
        position.add(delta);
    }

    public float getAttackDist(){
        return attackDist;
    }

    @Override
    public void draw(edu.nornedor.gdiac.graphics.SpriteBatch batch) {
        // The origin is set to the sprite centre, so position marks the centre of the drawn
        // sprite; there is no rotation and a scale of 1.
        edu.nornedor.gdiac.graphics.SpriteBatch.computeTransform(transform, origin.x, origin.y, position.x, position.y, 0, 1, 1);
        batch.setColor(Color.WHITE);
        batch.draw(animator, transform);
    }



    protected void draw(SpriteBatch batch){
        /** no op */
    }

}
