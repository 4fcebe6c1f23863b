package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Affine2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Pool;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.graphics.Texture2D;
import edu.nornedor.gdiac.math.Path2;
import edu.nornedor.gdiac.math.PathFactory;
import edu.nornedor.gdiac.physics2.CapsuleObstacle;
import edu.nornedor.gdiac.physics2.ObstacleSprite;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Enemy class 
 * Enemy related data that isn't in ObstacleSprite.java
 * Ex:hp, state (chasing, attacking, random), path, etc.
 */
public class Enemy extends ObstacleSprite implements LightSource {

    /** Different states for each enemy */
    public enum EnemyState {
        WANDERING,
        CHASING,
        ATTACKING
    }
    /** Index Count */
    private static int indexCount = 0;
    /** Enemy index number */
    private int index;

    /** The initializing data (to avoid magic numbers) */
    private final JsonValue data;

    /** Enemy width */
    private float width;
    /** Enemy height */
    private float height;
    /** Enemy type */
    private String type;
    /** The factor to multiply by the input */
    private float force;
    /** Enemy's physics damping */
    private float damping;
    /** The maximum character speed */
    private float maxspeed;
    /** The shot cooldown limit */
    private int shotLimit;
    /** The light radius for enemy */
    private float lightRadius;
    /** The current horizontal movement of the enemy. Negative is left, positive is right, 0 is none */
    private float horizontalMovement;
    /** The current vertical movement of the enemy. Negative is down, positive is up, 0 is none */
    private float verticalMovement;
    /** The Outline of Sensor */
    private Path2 sensorOutline;
    /** The color of sensor for debug purpose */
    private Color sensorColor;
    /** The name of sensor */
    private String sensorName;

    /** Enemy HP */
    private int hp;
    /** Hit rate */
    public int enemyHitRate;
    /** Trap rate */
    public int trappedRate;
    /** Previous frame checkers for rates */
    private Boolean hitLastFrame;
    private Boolean trappedLastFrame;
    /** Current Rate status */
    private int framesTillNextAction;
    private int framesTillNextTrapped;
    /** Force Cache */
    private final Vector2 forceCache = new Vector2();
    /** Texture-Filpping Cache */
    private final Affine2 flipCache = new Affine2();
    /** The light position reflects at pixel cord */
    private Vector2 lightPosition = new Vector2();
    /** Status of Alive(Dead or Alive) */
    public Boolean alive = false;
    /** Position of player */
    public Vector2 playerPos;
    /** Track if enemy is currently in player's light radius */
    private boolean inPlayerLight = false;
    /** Targeting benches or not */
    private boolean targetingBench = false;
    /** Indicates if bomb has exploded */
    private boolean hasExploded = false;
    /** Indicates if enemy is in bomb light radius */
    private boolean inBombLight = false;
    /** Track which torch light sources the enemy is currently in */
    private int torchLightCount = 0;
    /** benchIsDead = true means the enemy can chase the player freely */
    public Boolean benchIsDead = false;
    /** Enemy state from EnemyState*/
    private EnemyState state = EnemyState.WANDERING;

    /** Enemy path-finding **/
    private List<Vector2> path;

    /** Whether the enemy was chasing in the previous frame */
    private boolean previousChasingState;

    private float chaseMultiplier;

    /** prepare timer for charging*/
    private float prepareTimer = 0f;

    /** preparing state for charging*/
    private enum ChargeState {
        IDLE, PREPARING, CHARGING, COOLDOWN
    }

    private Vector2 nextMoveTarget;

    /** The ID of the targeted trap (null if not targeting) */
    private String targetTrapId;

    /** Indicates if enemy is currently flashing after being hit */
    private boolean isFlashing = false;

    /** Timer for flashing effect */
    private float flashTimer = 0f;

    /** Duration of the flash effect in seconds */
    private float flashDuration = 0.2f;

    /** Accumulator for alternating flash effect */
    private float flashAccumulator = 0f;

    /** Whether the enemy is visible for flashing effect */
    private boolean visible = true;

    /** The player's current light radius when in light */
    private Float playerLightRadius;

    /** Charge state */
    private ChargeState chargeState = ChargeState.IDLE;
    private Vector2 chargeStart;
    private Vector2 chargeTarget;

    //textures
    /** movements for enemy */
    private boolean faceUp;
    private boolean faceDown;
    private boolean faceRight;
    private boolean faceLeft;
    private boolean lastFaceUp;
    private boolean lastFaceDown;
    private boolean lastFaceRight;
    private boolean lastFaceLeft;

    // Directional textures
    private TextureRegion upRegion;
    private TextureRegion downRegion;
    private TextureRegion leftRegion;
    private TextureRegion rightRegion;

    // Animations
    private Animation<TextureRegion> walkUp;
    private Animation<TextureRegion> walkDown;
    private Animation<TextureRegion> walkLeft;
    private Animation<TextureRegion> walkRight;
    private Animation<TextureRegion> idleUp;
    private Animation<TextureRegion> idleDown;
    private Animation<TextureRegion> idleLeft;
    private Animation<TextureRegion> idleRight;

    private float stateTime = 0f;
    private TextureRegion currentFrame;
    /** check if enemy state is walking */
    private boolean isWalking;

    // Attack animations
    private Animation<TextureRegion> attackUp;
    private Animation<TextureRegion> attackDown;
    private Animation<TextureRegion> attackLeft;
    private Animation<TextureRegion> attackRight;
    // Attacking
    private boolean isAttacking = false;
    private Vector2 attackTarget = null;
    private float attackAnimationTimer = 0f;
    private boolean hasDamagedPlayerInAttack = false;
    /** timer for attack cooldown */
    private float attackCooldownTimer = 0f;

    /** Callback for when enemy deals damage to player */
    public interface DamageCallback {
        void onEnemyDealDamage(Enemy enemy);
    }

    private DamageCallback damageCallback;

    /** The cooldown frames after a charge */
    private int cooldownFrames = 40; 
    /** The Count for Cooldown Frames */
    private int currentCooldown = 0;
    /** Whether enemy is currently escaping from light */
    private boolean escapingLight = false;
    /** Direction vector for light escape */
    private Vector2 escapeDirection = new Vector2();
    /** Timer for light escape behavior in seconds */
    private float escapeTimer = 0f;
    /** Duration to move away from light after being hit (in seconds) */
    private static final float ESCAPE_DURATION = 0.15f;
    /** Whether enemy is currently exploding */
    private boolean exploding = false;
    /** Direction vector for explosion knockback */
    private Vector2 explodingDirection = new Vector2();
    /** Timer for explosion knockback behavior in seconds */
    private float explodingTimer = 0f;
    /** Duration to move away from explosion (in seconds) */
    private static final float EXPLODING_DURATION = 0.02f;

    /** Cooldown timers for sound effects */
    private float walkSoundCooldown = 0f;
    private float attackSoundCooldown = 0f;
    private final float WALK_SOUND_COOLDOWN_DURATION = 3f;
    private final float ATTACK_SOUND_COOLDOWN_DURATION = 5f;
    
    /** Whether enemy can play walking sound */
    private boolean canPlayWalkSound = true;
    /** Whether enemy can play attacking sound */
    private boolean canPlayAttackSound = true;
    /** Initial delay before first walk sound */
    private float initialSoundDelay;

    /** The sound ID for walking sound */
    private long soundFxId = -1;
    /** The sound ID for attacking sound */
    private long attackSoundFxId = -1;
    /** The mesh width for the enemy (used in walking) */
    private float meshWidth;
    /** The mesh height for the enemy (used in walking) */
    private float meshHeight;

    /** The mesh width for the enemy (used in attacking) */
    private float attackingMeshWidth;
    /** The mesh height for the enemy (used in attacking) */
    private float attackingMeshHeight;
    /** Movement multiplier when in torch light */
    private final float IN_TORCH_SPEED_MULTIPLIER = 0.6f;

    /** Freeze timer and state tracking for weapon collisions */
    private float freezeTimer = 0f;
    private boolean isFrozen = false;
    private final float FREEZE_DURATION = 0.04f;
    private Vector2 storedVelocity = new Vector2();
    private Vector2 knockbackDirection = null;
    private float knockbackMagnitude = 0f;

    /** Death animation tracking */
    private boolean dying = false;
    private float deathDelay = 0.25f;

    /** Whether the enemy hit a wall while charging */
    private boolean hitWall = false; 

    private GameplayController gameplayController;

    public void setGameplayController(GameplayController controller) {
        this.gameplayController = controller;
    }

    public boolean isHitWall() {
        return hitWall;
    }

    public void setHitWall(boolean hitWall) {
        this.hitWall = hitWall;
    }

    public boolean isDying() {
        return dying;
    }

    public void setDying(boolean dying) {
        this.dying = dying;
    }

    /**
     * Set the sound effect ID for walking
     * @param id The sound effect ID
     */
    public void setSoundFxId(long id) {
        this.soundFxId = id;
    }

    /**
     * Set the sound effect ID for attacking
     * @param id The sound effect ID
     */
    public void setAttackSoundFxId(long id) {
        this.attackSoundFxId = id;
    }

    /**
     * Get the sound effect ID for walking
     * @return The sound effect ID
     */
    public long getSoundFxId() {
        return soundFxId;
    }

    /**
     * Get the sound effect ID for attacking
     * @return The sound effect ID
     */
    public long getAttackSoundFxId() {
        return attackSoundFxId;
    }

    /**
     * Set the damage callback for this enemy
     * @param callback The callback to notify when enemy deals damage
     */
    public void setDamageCallback(DamageCallback callback) {
        this.damageCallback = callback;
    }
    /**
     * Set the attack target position for the enemy
     * @param target The position to attack towards
     */
    public void setAttackTarget(Vector2 target) {
        // The previous pooled copy is returned before being replaced. The caller's vector is
        // copied, never kept.
        if (this.attackTarget != null) {
            freeVector2(this.attackTarget);
        }
        if (target != null) {
            this.attackTarget = obtainVector2().set(target);
        } else {
            this.attackTarget = null;
        }
    }
    /**
     * Get the current attack target position
     * @return The position being attacked towards, or null if not attacking
     */
    public Vector2 getAttackTarget() {
        return attackTarget;
    }

    /**
     * Check if the enemy is currently attacking
     * @return true if the enemy is attacking
     */
    public boolean isAttacking() {
        return isAttacking;
    }

    /** 
     * Reset the index count
     */
    public static void resetIndexCount(){
        indexCount = 0;
    }   
    /**
     * Check if the enemy is alive
     * @return true if the enemy is alive
     */
    public boolean isAlive() {
        return alive;
    }
    /**
     * Get the index of the enemy
     * @return The index of the enemy
     */
    public int getIndex() {
        return index;
    }
    /**
     * Get the targeted trap ID
     * @return The ID of the targeted trap, or null if not targeting
     */
    public String getTargetTrapId() {
        return targetTrapId;
    }
    /**
     * Set the targeted trap ID
     * @param trapId The ID of the trap to target, or null to stop targeting
     */
    public void setTargetTrapId(String trapId) {
        this.targetTrapId = trapId;
    }
    /**
     * Get the current path of the enemy
     * @return The path of the enemy
     */
    public List<Vector2> getPath() {
        return path;
    }
    /**
     * Set the current path of the enemy
     * @param path The new path of the enemy
     */
    public void setPath(List<Vector2> path) {
        this.path = path;
    }
    /**
     * Get the previous chasing state of the enemy
     * @return The previous chasing state of the enemy
     */
    public boolean getPreviousChasingState() {
        return previousChasingState;
    }
    /**
     * Record the current chasing state of the enemy
     */
    public void recordCurrentChasingState() {
        // This stores whether the current state is CHASING, so the next frame can detect a change.
        previousChasingState = this.getState() == EnemyState.CHASING;
    }
    /**
     * Get the state of the enemy
     * @return The state of the enemy
     */
    public EnemyState getState() {
        return state;
    }
    /**
     * Set the state of the enemy
     * @param state The new state of the enemy
     */
    public void setState(EnemyState state) {
        this.state = state;
    }
    /**
     * Get the type of the enemy
     * @return The type of the enemy
     */
    public String getType() {
        return type;
    }
    /**
     * Set the player position for the enemy
     * @param pos the player's current position
     */
    public void setPlayerPos(Vector2 pos) {
        // The player position is copied into a pooled vector, so later changes to the caller's
        // vector do not move the target.
        if (this.playerPos != null) {
            freeVector2(this.playerPos);
        }
        if (pos != null) {
            this.playerPos = obtainVector2().set(pos);
        } else {
            this.playerPos = null;
        }
    }
    /**
     * Get the HP of the enemy
     * @return The HP of the enemy
     */
    public int getHp() { 
        return hp; 
    }
    /**
     * Check if the enemy is currently flashing after being hit
     * @return true if the enemy is flashing
     */
    public boolean getIsFlashing(){
        return isFlashing;
    }
    /**
     * Set the HP of the enemy
     * @param hp The new HP of the enemy
     */
    public void setHp(int hp) {
        this.hp = hp;
    }
    /**
     * Set the player's light radius for chasing behavior
     * @param radius The player's current light radius
     */
    public void setPlayerLightRadius(float radius) {
        this.playerLightRadius = radius;
    }
    /**
     * Get whether the enemy hit the player in the last frame
     * @return true if the enemy hit the player in the last frame
     */
    public Boolean getHitLastFrame() {
        return hitLastFrame;
    }
    /**
     * Set whether the enemy hit the player in the last frame
     * @param hitLastFrame true if the enemy hit the player in the last frame
     */
    public void setHitLastFrame(Boolean hitLastFrame) {
        this.hitLastFrame = hitLastFrame;
    }
    /**
     * Get whether the enemy was trapped in the last frame
     * @return true if the enemy was trapped in the last frame
     */
    public Boolean getTrappedLastFrame() {
        return trappedLastFrame;
    }
    /**
     * Set whether the enemy was trapped in the last frame
     * @param trappedLastFrame true if the enemy was trapped in the last frame
     */
    public void setTrappedLastFrame(Boolean trappedLastFrame) {
        this.trappedLastFrame = trappedLastFrame;
    }
    /**
     * Get the number of frames till the enemy can take action again
     * @return The number of frames till the enemy can take action again
     */
    public int getFramesTillNextAction() {
        return framesTillNextAction;
    }
    /**
     * Set the number of frames till the enemy can take action again
     * @param framesTillNextAction The number of frames till the enemy can take action again
     */
    public void setFramesTillNextAction(int framesTillNextAction){
        this.framesTillNextAction = framesTillNextAction;
    }
    /**
     * Get the number of frames till the enemy can be trapped again
     * @return The number of frames till the enemy can be trapped again
     */
    public int getFramesTillNextTrapped() {
        return framesTillNextTrapped;
    }
    /**
     * Set the number of frames till the enemy can be trapped again
     * @param framesTillNextTrapped The number of frames till the enemy can be trapped again
     */
    public void setFramesTillNextTrapped(int framesTillNextTrapped){
        this.framesTillNextTrapped = framesTillNextTrapped;
    }
    /**
     * Set the next move target for the enemy
     * @param target The target position to move towards
     */
    public void setNextMove(Vector2 target){
        if (this.nextMoveTarget != null) {
            freeVector2(this.nextMoveTarget);
        }
        // target must not be null; unlike the setters above, there is no null branch.
        this.nextMoveTarget = obtainVector2().set(target);
    }
    /**
     * Get the position of the enemy
     * @return The position of the enemy
     */
    public Vector2 getPosition(){
        // Each call takes a new vector from the pool; the caller holds it.
        return obtainVector2().set(obstacle.getX(), obstacle.getY());
    }
    /**
     * Get whether the enemy is in the player's light radius
     * @return true if the enemy is in the player's light radius
     */
    public boolean getInPlayerLight(){
        return inPlayerLight;
    }
    /**
     * Set whether the enemy is in the player's light radius
     * @param bool true if the enemy is in the player's light radius
     */
    public void setInPlayerLight(boolean bool){
        inPlayerLight = bool;
    }
    /**
     * Set whether the enemy is targeting a bench
     * @param targeting true if targeting a bench
     */
    public void setTargetingBench(boolean targeting) {
        this.targetingBench = targeting;
    }
    /**
     * Set whether the enemy is targeting a bench (same as setTargetingBench)
     * @param bool true if targeting a bench
     */
    public void getTargetingBench(boolean bool) {
        // This method sets the flag, exactly as setTargetingBench does.
        this.targetingBench = bool;
    }
    /**
     * Check if the enemy is currently exploding
     * @return true if the enemy is exploding
     */
    public boolean isExploding() {
        return exploding;
    }
    /**
     * Set the exploding state
     * @param exploding whether the enemy is exploding
     * @param direction direction vector pointing away from explosion center
     */
    public void setExploding(boolean exploding, Vector2 direction) {
        // The direction is copied into an owned vector. Passing null or false leaves the direction
        // and timer untouched.
        this.exploding = exploding;
        if (exploding && direction != null) {
            this.explodingDirection.set(direction);
            // Knockback from an explosion lasts 0.02 seconds, about one frame at 60 per second.
            this.explodingTimer = EXPLODING_DURATION;
        }
    }
    /**
     * Get the remaining time for explosion knockback behavior
     * @return the explosion timer in seconds
     */
    public float getExplodingTimer() {
        return explodingTimer;
    }
    /**
     * Update the exploding timer
     * @param dt delta time since last update
     */
    public void updateExplodingTimer(float dt) {
        if (exploding) {
            // Exploding clears itself once the timer runs out; the caller must advance it each
            // frame.
            explodingTimer -= dt;
            if (explodingTimer <= 0) {
                exploding = false;
            }
        }
    }
    /**
     * Check if the enemy is in bomb light radius
     * @return true if in bomb light radius
     */
    public boolean getInBombLight() {
        return inBombLight;
    }
    /**
     * Set whether the enemy is in bomb light radius
     * @param bool true if in bomb light radius
     */
    public void setInBombLight(boolean bool) {
        this.inBombLight = bool;
    }
    /**
     * Increment the torch light counter
     */
    public void enterTorchLight() {
        // A counter is used because torch lights can overlap; the enemy counts as lit until it has
        // left every one of them.
        this.torchLightCount++;
    }
    /**
     * Decrement the torch light counter
     */
    public void exitTorchLight() {
        // The count is clamped at zero, so an extra exit cannot leave it negative and hide a later
        // entry.
        this.torchLightCount = Math.max(0, this.torchLightCount - 1);
    }
    /**
     * Check if enemy is in any torch light
     * @return true if in at least one torch light
     */
    public boolean isInAnyTorchLight() {
        return this.torchLightCount > 0;
    }
    /**
     * Set whether the bench is dead
     * @param bool true if the bench is dead
     */
    public void setBenchIsDead(boolean bool){
        this.benchIsDead = bool;
    }
    /**
     * Set attack animation textures from atlas regions
     * @param atlas The texture atlas containing attack animations
     * @param upPrefix Up attack animation prefix (e.g., "attack_up")
     * @param downPrefix Down attack animation prefix
     * @param leftPrefix Left attack animation prefix
     * @param rightPrefix Right attack animation prefix
     * @param frameDuration Time per frame in seconds
     */
    public void setAttackTextures(TextureAtlas atlas, String upPrefix, String downPrefix, 
                                 String leftPrefix, String rightPrefix, float frameDuration) {
        Array<TextureAtlas.AtlasRegion> upFrames = atlas.findRegions(upPrefix);
        if (upFrames.size > 0) {
            attackUp = new Animation<TextureRegion>(frameDuration, upFrames);
        }
        Array<TextureAtlas.AtlasRegion> downFrames = atlas.findRegions(downPrefix);
        if (downFrames.size > 0) {
            attackDown = new Animation<TextureRegion>(frameDuration, downFrames);
        }
        Array<TextureAtlas.AtlasRegion> leftFrames = atlas.findRegions(leftPrefix);
        if (leftFrames.size > 0) {
            attackLeft = new Animation<TextureRegion>(frameDuration, leftFrames);
        }
        Array<TextureAtlas.AtlasRegion> rightFrames = atlas.findRegions(rightPrefix);
        if (rightFrames.size > 0) {
            attackRight = new Animation<TextureRegion>(frameDuration, rightFrames);
        }
    }

    public void setDirectionalTextures(Texture texture) {
        // Split texture into 4 separate regions (stacked vertically)
        TextureRegion[][] tmp = TextureRegion.split(
            texture, 
            texture.getWidth(), 
            texture.getHeight()/4
        );

        // The sheet is split into four equal rows, from top to bottom: down, left, up, right.
        downRegion = tmp[0][0];  // First row = down
        leftRegion = tmp[1][0];  // Second row = left
        upRegion = tmp[2][0];    // Third row = up
        rightRegion = tmp[3][0]; // Fourth row = right
        // Assign all idle animations to the same frame for wraith
        if ("wraith".equals(type)) {
            idleDown = new Animation<>(0.1f, downRegion);
            idleLeft = new Animation<>(0.1f, leftRegion);
            idleUp = new Animation<>(0.1f, upRegion);
            idleRight = new Animation<>(0.1f, rightRegion);
            // Walk animations use the same frames
            walkDown = new Animation<>(0.1f, downRegion);
            walkLeft = new Animation<>(0.1f, leftRegion);
            walkUp = new Animation<>(0.1f, upRegion);
            walkRight = new Animation<>(0.1f, rightRegion);
        }
    }

    public void resetDirections() {
        // The facing is stored only while moving; this is the direction used when the enemy stops.
        if(this.horizontalMovement != 0 || this.verticalMovement != 0) {   
            this.isWalking = true;
            this.lastFaceUp = this.faceUp;
            this.lastFaceDown = this.faceDown;
            this.lastFaceRight = this.faceRight;
            this.lastFaceLeft = this.faceLeft;
        }
        // A zero movement on an axis clears that axis's facing, leaving the other axis's facing in
        // place.
        if (this.horizontalMovement == 0) {
            this.faceRight = false;
            this.faceLeft = false;
        }
        if (this.verticalMovement == 0) {
            this.faceUp = false;
            this.faceDown = false;
        }
        //reset
        if (this.horizontalMovement == 0 && this.verticalMovement == 0) {
            this.isWalking = false;
        }
    }
    /**
     * Get the horizontal movement of the enemy.
     * @return The horizontal movement of the enemy.
     */
    public float getHorizontalMovement() {
        return horizontalMovement;
    }
    /**
     * Set the horizontal movement of the enemy.
     * @param value The new horizontal movement of the enemy.
     */
    public void setHorizontalMovement(float value) {
        this.horizontalMovement = value;
        // Zero leaves the horizontal facing unchanged; resetDirections clears it.
        if(this.horizontalMovement < 0) {
            this.faceRight = false;
            this.faceLeft = true;
        } else if(this.horizontalMovement > 0) {
            this.faceRight = true;
            this.faceLeft = false;
        }
    }
    /**
     * Get the vertical movement of the enemy.
     * @return The vertical movement of the enemy.
     */
    public float getVerticalMovement() {
        return verticalMovement;
    }
    /**
     * Set the vertical movement of the enemy.
     * @param value The new vertical movement of the enemy.
     */
    public void setVerticalMovement(float value) {
        this.verticalMovement = value;
        // Zero leaves the vertical facing unchanged; resetDirections clears it.
        if(this.verticalMovement < 0 ) {
            this.faceUp = false;
            this.faceDown = true;
        } else if(this.verticalMovement > 0) {
            this.faceUp = true;
            this.faceDown = false;
        }
    }
    /**
     * Check if the enemy is currently moving.
     * @return True if the enemy is moving, false otherwise.
     */
    public boolean isMoving() {
        return this.verticalMovement!= 0 || (this.horizontalMovement != 0);
    }
    /**
     * Get the width of the enemy
     * @return The width of the enemy
     */
    public float getWidth() {
        return width;
    }
    /**
     * Get the height of the enemy
     * @return The height of the enemy
     */
    public float getHeight() {
        return height;
    }
    /**
     * Get the force of the enemy
     * @return The force of the enemy
     */
    public float getForce() {
        return force;
    }
    /**
     * Get the damping of the enemy
     * @return The damping of the enemy
     */
    public float getDamping() {
        return damping;
    }
    /**
     * Get the max speed of the enemy
     * @return The max speed of the enemy
     */
    public float getMaxSpeed() {
        return maxspeed;
    }
    /**
     * Get the sensor name of the enemy
     * @return The sensor name of the enemy
     */
    public String getSensorName() { 
        return sensorName; 
    }
    /**
     * Get whether the enemy is facing right
     * @return true if the enemy is facing right
     */
    public boolean isFacingRight() {
        return faceRight;
    }
    /**
     * Get whether the enemy is escaping from a light
     * @return true if the enemy is escaping from a light
     */
    public boolean isEscapingLight() {
        return escapingLight;
    }
    /**
     * Set whether the enemy is escaping from a light and set the direction vector for escape
     * @param escaping true if the enemy should escape from light
     * @param direction direction vector pointing away from the light source
     */
    public void setEscapingLight(boolean escaping, Vector2 direction) {
        this.escapingLight = escaping;
        if (escaping && direction != null) {
            this.escapeDirection.set(direction);
            // The escape lasts 0.15 seconds from the last call that set it.
            this.escapeTimer = ESCAPE_DURATION;
        }
    }
    /**
     * Get the escape direction vector
     * @return the direction vector pointing away from the light source
     */
    public Vector2 getEscapeDirection() {
        return escapeDirection;
    }
    /**
     * Get the remaining time for light escape behavior
     * @return the escape timer in seconds
     */
    public float getEscapeTimer() {
        return escapeTimer;
    }
    /**
     * Update the escape timer and reset escaping state when timer expires
     * @param dt delta time since last update
     */
    public void updateEscapeTimer(float dt) {
        if (escapingLight) {
            escapeTimer -= dt;
            // Escaping clears itself once the timer runs out; the caller must advance it each
            // frame.
            if (escapeTimer <= 0) {
                escapingLight = false;
            }
        }
    }
    /**
     * Create a new enemy with a JSON value
     * @param units the units conversion factor
     * @param data the JSON value containing the enemy data
     * @param x the x-coordinate of the enemy's position
     * @param y the y-coordinate of the enemy's position
     * @param enemytype the type of enemy
     * @param obstacleName name of the enemy
     * @param speedcap the speed cap for the enemy
     * @param enemyhp the HP of the enemy
     * @param hitRate the hit rate of the enemy
     * @param trapRate the trap rate of the enemy
     * @param chaseMultiplier the speed multiplier while chasing
     */
    public Enemy(float units, JsonValue data,
                 float x, float y, String enemytype, String obstacleName, Float speedcap, int enemyhp, int hitRate, int trapRate, float chaseMultiplier) {
        // The data file
        this.data = data;
        //Enemy Related Initialized
        JsonValue debugInfo = data.get("debug");
        // The size from JSON is in physics units and becomes the width and height. Multiplied by
        // units, it gives the pixel size used for the drawn mesh.
        float s = data.getFloat("size");
        float size = s * units;

        // Default values
        float aspectRatio = 0.55f;
        float attackingAspectRatio = 0.55f;
        float scaleMultiplier = 1.0f;
        float attackScaleMultiplier = 1.0f;

        // Set type-specific values
        switch (enemytype) {
            case "skeleton":
                aspectRatio = 0.55f;
                attackingAspectRatio = 0.6875f; 
                scaleMultiplier = 0.8f;
                attackScaleMultiplier = 1.2f;
                break;
            case "armored":
                aspectRatio = 0.85714286f;
                attackingAspectRatio = 0.85714286f;
                scaleMultiplier = 1.3f;
                attackScaleMultiplier = 1.3f;
                break;
            case "minotaur":
                aspectRatio = 0.80769230769f;
                attackingAspectRatio = 1.36666666667f;
                scaleMultiplier = 1.3f;
                attackScaleMultiplier = 2.538095238f;
                break;
            case "wraith":
                aspectRatio = 0.72727272727f;
                attackingAspectRatio = 0.72727272727f;
                break;
        }

        // Compute the dimensions from the JSON.
        this.width  = s;
        this.height = s;

        // Create the physics obstacle.
        obstacle = new CapsuleObstacle(x, y, width/2.5f, height/2.0f);
        ((CapsuleObstacle)obstacle).setTolerance(debugInfo.getFloat("tolerance", 0.5f));


        obstacle.setDensity(data.getFloat("density", 0));
        obstacle.setFriction(data.getFloat("friction", 0));
        obstacle.setRestitution(data.getFloat("restitution", 0));
        obstacle.setFixedRotation(true);
        obstacle.setPhysicsUnits( units );
        obstacle.setUserData(this);
        obstacle.setName(obstacleName);


        // Create the fixture (Parse from JSON but with fallback defaults)
        this.debug       = ParserUtils.parseColor(debugInfo.get("avatar"), Color.WHITE);
        this.sensorColor = ParserUtils.parseColor(debugInfo.get("sensor"), Color.WHITE);

        lightRadius = data.getFloat("light radius", 0);
        maxspeed = speedcap;
        damping = data.getFloat("damping", 0);
        force = data.getFloat("force", 0);
        shotLimit = data.getInt("shot_cool", 0);
        //enemy index
        index = indexCount;
        indexCount++;

        // Parse bits from enemy
        short collideBits   = CollisionController.bitStringToShort(data.getString("collide"));
        short excludeBits   = CollisionController.bitStringToComplement(data.getString("exclude"));

        // Wraiths ignore the collide and exclude strings from JSON and always use these fixed
        // masks.
        if ("wraith".equals(enemytype)) {
            collideBits = CollisionController.bitStringToShort("00010");
            excludeBits = CollisionController.bitStringToComplement("10011");
        }

        Filter filter = new Filter();
        filter.categoryBits = collideBits;
        filter.maskBits = excludeBits;
        obstacle.setFilterData(filter);

        this.type = enemytype;


        // Worked example with size 1 and units 64, for a skeleton: the walk mesh is 51.2 wide and
        // 64/0.55*0.8 ≈ 93.1 tall. The attack mesh is 76.8 wide and 64/0.6875*1.2 ≈ 111.7 tall.
        this.meshWidth = size * scaleMultiplier;
        this.meshHeight = size / aspectRatio * scaleMultiplier;
        this.attackingMeshWidth = size * attackScaleMultiplier;
        this.attackingMeshHeight = size / attackingAspectRatio * attackScaleMultiplier;

        // The mesh is centered horizontally and starts at one seventh of its height below the body
        // origin. Most of the sprite therefore sits above the physics center. The same formula is
        // repeated in getCurrentRegion.
        this.mesh.set(-meshWidth/2.0f, -meshHeight/7.0f, meshWidth, meshHeight);

        //hp
        this.hp = enemyhp;

        this.alive = true;

        this.hitLastFrame = false;
        this.enemyHitRate = hitRate;
        this.trappedRate = trapRate;
        this.trappedLastFrame = false;
        this.framesTillNextTrapped = 0;
        this.framesTillNextAction = 0;
        this.chaseMultiplier = chaseMultiplier;

        // Add random delay between 0-3 seconds
        this.initialSoundDelay = (float)(Math.random() * 3.0);
        // Walking sound starts disabled; update enables it once the random delay has elapsed.
        this.canPlayWalkSound = false;
        this.walkSoundCooldown = initialSoundDelay;
    }

    /**
     * Returns the position of the light source for the enemy
     *
     * @return the position of the light source
     */
    @Override
    public Vector2 getLightPosition() {
        return lightPosition;
    }

    /**
     * Returns the light radius of the enemy
     *
     * @return the light radius of the enemy
     */
    @Override
    public float getLightRadius() {
        return lightRadius;
    }

    /**
     * Returns the color of the enemy's light
     *
     * @return the enemy's light
     */
    @Override
    public Color getLightColor() {
        // Enemy light is always white.
        return Color.WHITE;
    }

    /**
     * Create the enemy sensor
     * @param sensorName The name of the sensor
     */
    public void createSensor(String sensorName) {
        Vector2 sensorCenter = new Vector2(0, 0);
        FixtureDef sensorDef = new FixtureDef();
        sensorDef.density    = data.getFloat("density", 0);
        sensorDef.isSensor   = true;

        // Get JSON data for sizing the sensor
        JsonValue sensorjv = data.get("sensor");
        float w = sensorjv.getFloat("shrink", 0)*width;
        sensorjv.getFloat("height", 0);

        // Create a sensor shape smaller than the enemy
        CircleShape sensorShape = new CircleShape();
        // The sensor radius is fixed at 0.3 of the width. For example, width 1 gives radius 0.3.
        // The shrink and height values read above do not affect the shape.
        float sensorRadius = width * 0.3f;
        sensorShape.setRadius(sensorRadius);
        sensorShape.setPosition(sensorCenter);

        sensorDef.shape = sensorShape;

        // Attach the sensor to the enemy's body
        Body body = obstacle.getBody();
        Fixture sensorFixture = body.createFixture(sensorDef);
        // The sensor fixture is tagged with the given name so contact handling can tell it apart
        // from the capsule fixtures.
        sensorFixture.setUserData(sensorName);

        // Generate the outline for debugging
        float u = obstacle.getPhysicsUnits(); 
        PathFactory factory = new PathFactory();
        sensorOutline = new Path2();
        // The outline is built in pixels by scaling the physics center and radius by the physics
        // units. It is drawn in drawDebug.
        factory.makeCircle(sensorCenter.x * u, sensorCenter.y * u, sensorRadius * u, sensorOutline);
    }
    
    /**
     * Returns true if the enemy can play a walking sound
     *
     * @return true if the enemy can play a walking sound
     */
    public boolean canPlayWalkSound() {
        // This check consumes the permission: a true result starts the 3 second cooldown. Call it
        // only when the sound will actually play.
        if (canPlayWalkSound) {
            canPlayWalkSound = false;
            walkSoundCooldown = WALK_SOUND_COOLDOWN_DURATION;
            return true;
        }
        return false;
    }

    /**
     * Returns true if the enemy can play an attacking sound
     *
     * @return true if the enemy can play an attacking sound
     */
    public boolean canPlayAttackSound() {
        // This check consumes the permission in the same way as the walk sound, but with a 5
        // second cooldown.
        if (canPlayAttackSound) {
            canPlayAttackSound = false;
            attackSoundCooldown = ATTACK_SOUND_COOLDOWN_DURATION;
            return true;
        }
        return false;
    }
    /**
     * Applies a force to the enemy based on its current movement.
     */
    public void applyForce() {
        // Inactive bodies receive no forces.
        if (!obstacle.isActive()) {
            return;
        }

        // Get the direction of the enemy.
        Vector2 pos  = obstacle.getPosition();
        float  velX = obstacle.getVX();
        Body body = obstacle.getBody();

        // Damping in X direction when not moving horizontally.
        if (getHorizontalMovement() == 0) {
            // Damping acts only on the x axis, and only when there is no horizontal input.
            // Vertical speed is never damped here.
            forceCache.set(-getDamping() * velX, 0);
            body.applyForce(forceCache,pos,true);
        }

        // Velocity too high, clamp it.
        if (Math.abs(velX) >= getMaxSpeed()) {
            obstacle.setVX(Math.signum(velX) * getMaxSpeed());
        } else {
            forceCache.set(getHorizontalMovement(), getVerticalMovement());
            body.applyForce(forceCache,pos,true);
        }
    }

    /**
     * Trigger a flash effect for when enemy is hit by light
     */
    public void triggerFlash() {
        isFlashing = true;
        // The flash lasts flashDuration (0.2 s). The sprite starts hidden, and update makes it
        // visible again when the timer expires.
        flashTimer = flashDuration;
        flashAccumulator = 0f;
        visible = false;
    }

    private void dealDamageIfInRange() {
        if (playerPos == null) return;
        // The reach is measured from the centers at the moment of impact: 1.25 for skeleton, 1.35
        // for armored, 1.45 for minotaur, and 1.0 otherwise.
        float attackRange = 1.0f;
        if ("skeleton".equals(type)) {
            attackRange = 1.25f;
        } else if ("armored".equals(type)) {
            attackRange = 1.35f;
        } else if ("minotaur".equals(type)) {
            attackRange = 1.45f;
        }
        
        // Recalculate distance at the exact moment of impact
        float distToPlayer = this.getPosition().dst(playerPos);
        if (distToPlayer <= attackRange) {
            // Damage is only reported through the callback; without one set, an attack in range
            // has no effect.
            if (damageCallback != null) damageCallback.onEnemyDealDamage(this);
        }
    }

    /**
     * Updates the enemy's state, movement, and animation state.
     * @param dt delta time since last update
     */
    @Override
    public void update(float dt) {
        this.resetDirections();
        this.updateAnimations(dt);
        stateTime += dt;
        
        // While frozen, nothing after this block runs: no state change, no movement, no timers, no
        // death countdown and no super.update. Only facing reset and animation frames still
        // advance.
        if (isFrozen) {
            freezeTimer -= dt;
            if (freezeTimer <= 0) {
                endFreeze();
            }
            return; 
        }

        // Attack state update (only if attack animation exists)
        if (isAttacking) {
            attackAnimationTimer += dt;
            
            // Safety check: ensure we have a valid animation
            if (attackUp == null) {
                isAttacking = false;
                attackAnimationTimer = 0f;
                return;
            }

            // Standardize frame logic
            int totalFrames = attackUp.getKeyFrames().length;
            // The damage frame is 70% of the way through the up-attack animation, rounded. For
            // example, 10 frames gives frame 7 and 6 frames gives frame 4. The up animation sets
            // the timing for every direction, so all four attack strips should have the same frame
            // count.
            int dmgFrame = Math.round(totalFrames * 0.70f); 
            int currentFrame = attackUp.getKeyFrameIndex(attackAnimationTimer);

            // Safety Logic: Only deal damage if we haven't already AND hit the frame
            if (!hasDamagedPlayerInAttack) {
                if (currentFrame == dmgFrame) {
                    dealDamageIfInRange();
                    // This flag is set even when the player is out of range, so each swing gets
                    // exactly one chance to deal damage, at the damage frame.
                    hasDamagedPlayerInAttack = true;
                }
            }

            int lastFrame = totalFrames - 1;
            // The attack ends when the animation reaches its last frame, not when it completes a
            // loop. The 0.5 second cooldown then keeps the check below from starting a new swing
            // right away.
            if (currentFrame == lastFrame) {
                isAttacking = false;
                this.attackCooldownTimer = 0.5f; 
                if (this.state == EnemyState.ATTACKING) {
                    this.setState(EnemyState.CHASING);
                }
            }
        }

        // The state is decided from light and bench status only when no attack is running or
        // queued. This keeps an attack from being cut short by a CHASING or WANDERING change.
        if (!isAttacking && state != EnemyState.ATTACKING) {
            if (inPlayerLight || benchIsDead) {
                this.setState(EnemyState.CHASING);
            } else {
                this.setState(EnemyState.WANDERING);
            }
        }

        if (Objects.equals(type, "skeleton")) {
            updateMovementSkeleton(dt);
        }

        if (Objects.equals(type, "armored")) {
            updateMovementArmored(dt);
        }

        if (Objects.equals(type, "minotaur")) {
            updateMovementMinotaur(dt);
        }

        if (Objects.equals(type, "wraith")) {
            updateMovementWraith(dt);
        }

        // An attack starts only once a movement routine has set ATTACKING and the cooldown has run
        // out. The facing is then snapped to the dominant axis toward the player. For example, an
        // offset of (0.8, 0.6) faces right.
        if (state == EnemyState.ATTACKING && !isAttacking && attackCooldownTimer <= 0f) {
            isAttacking = true;
            attackAnimationTimer = 0f;
            hasDamagedPlayerInAttack = false;
            
            // Lock in facing direction immediately
            if (playerPos != null) {
                Vector2 intent = playerPos.cpy().sub(this.getPosition()).nor();
                if (Math.abs(intent.x) > Math.abs(intent.y)) {
                    this.setHorizontalMovement(intent.x > 0 ? 1 : -1);
                    this.setVerticalMovement(0);
                } else {
                    this.setVerticalMovement(intent.y > 0 ? 1 : -1);
                    this.setHorizontalMovement(0);
                }
            }
        }

        if (!isAttacking) {
            if (this.nextMoveTarget != null) {
                Vector2 vel = this.obstacle.getBody().getLinearVelocity();
                Vector2 intent = this.nextMoveTarget.cpy().sub(this.getPosition()).nor();
                // The facing follows the actual velocity only when the body is moving at least
                // loosely toward the next path target. The dot product compares velocity against a
                // unit vector, so this means a forward speed above 0.25. Sideways drift and
                // pushback do not turn the sprite.
                if (vel.dot(intent) > 0.25f) {
                    this.setHorizontalMovement(vel.x);
                    this.setVerticalMovement(vel.y);
                }
            }
        } else if (isAttacking && playerPos != null) {
            // Keep facing the player while attacking
            if (Math.abs(playerPos.x - this.getPosition().x) > Math.abs(playerPos.y - this.getPosition().y)) {
                this.setHorizontalMovement(playerPos.x > this.getPosition().x ? 1 : -1);
            } else {
                this.setVerticalMovement(playerPos.y > this.getPosition().y ? 1 : -1);
            }
        }
        

        // The cooldown is counted in seconds, but the action and trap counters below are counted
        // in update calls. At 60 updates per second, a value of 30 lasts half a second.
        if (attackCooldownTimer > 0f) attackCooldownTimer -= dt;
        if (framesTillNextAction > 0) framesTillNextAction--;
        if (framesTillNextTrapped > 0) framesTillNextTrapped--;

        if (isFlashing) {
            flashTimer -= dt;
            flashAccumulator += dt;
            if (flashTimer <= 0f) {
                isFlashing = false;
                visible = true;
            }
        }

        // Update sound cooldown timers
        if (!canPlayWalkSound) {
            walkSoundCooldown -= dt;
            if (walkSoundCooldown <= 0f) {
                canPlayWalkSound = true;
                walkSoundCooldown = 0f;
            }
        }
        if (!canPlayAttackSound) {
            attackSoundCooldown -= dt;
            if (attackSoundCooldown <= 0f) {
                canPlayAttackSound = true;
                attackSoundCooldown = 0f;
            }
        }

        if (dying) {
            deathDelay -= dt;

            // Once dying, the category bits are cleared every frame. Other fixtures no longer
            // register this enemy by category while the death delay of 0.25 s runs out. Only then
            // does alive become false.
            short collideBits   = CollisionController.bitStringToShort("00000");
            short excludeBits   = CollisionController.bitStringToComplement("10011");

            Filter filter = new Filter();
            filter.categoryBits = collideBits;
            filter.maskBits = excludeBits;
            obstacle.setFilterData(filter);
            if (deathDelay <= 0) {
                alive = false;
            }
        }

        super.update(dt);
    }

    public void freeze() {
        this.isFrozen = true;
        this.freezeTimer = FREEZE_DURATION;
        if (this.getObstacle() != null && this.getObstacle().getBody() != null) {
            // The velocity before the freeze is saved and restored by endFreeze, unless a
            // knockback is pending.
            storedVelocity.set(this.getObstacle().getBody().getLinearVelocity());
            this.getObstacle().getBody().setLinearVelocity(0, 0);
        }
    }

    public void freezeWithKnockback(Vector2 damageSource, float magnitude) {
        this.isFrozen = true;
        this.freezeTimer = FREEZE_DURATION;

        if (this.getObstacle() != null && this.getObstacle().getBody() != null) {
            Body body = this.getObstacle().getBody();
            storedVelocity.set(body.getLinearVelocity());

            Vector2 enemyPos = body.getPosition();
            // The knockback is a unit vector pointing from the damage source to the enemy. It is
            // applied only when the freeze ends.
            knockbackDirection = new Vector2(
                enemyPos.x - damageSource.x,
                enemyPos.y - damageSource.y
            ).nor();

            knockbackMagnitude = magnitude;

            body.setLinearVelocity(0, 0);
        }
    }

    private void endFreeze() {
        this.isFrozen = false;
        this.freezeTimer = 0f;

        if (this.getObstacle() != null && this.getObstacle().getBody() != null) {
            if (knockbackDirection == null) {
                // Normal flash effect: restore velocity
                this.getObstacle().getBody().setLinearVelocity(storedVelocity);
            } else {
                // Knockback effect applied immediately upon unfreeze
                Body body = this.getObstacle().getBody();
                // The impulse is magnitude times mass, so the speed changes by exactly the
                // magnitude, whatever the mass.
                body.applyLinearImpulse(
                    knockbackDirection.cpy().scl(knockbackMagnitude * body.getMass()),
                    body.getWorldCenter(),
                    true
                );
                knockbackDirection = null;
                knockbackMagnitude = 0f;
            }
        }
    }

    public TextureRegion getCurrentRegion() {
        // Determine effective directions (use current if moving, else last)
        boolean usingAttackTexture = false;
        // Any current facing flag counts as moving; otherwise the facing from the last moving
        // frame is used, so an idle enemy keeps its direction.
        boolean isMoving = (faceUp || faceDown || faceRight || faceLeft);
        boolean effectiveFaceUp = isMoving ? faceUp : lastFaceUp;
        boolean effectiveFaceDown = isMoving ? faceDown : lastFaceDown;
        boolean effectiveFaceRight = isMoving ? faceRight : lastFaceRight;
        boolean effectiveFaceLeft = isMoving ? faceLeft : lastFaceLeft;

        TextureRegion region;
        if (isAttacking || state == EnemyState.ATTACKING) {
            usingAttackTexture = isAttacking;
            // Use effective directions for attack animation
            if (effectiveFaceUp && (!effectiveFaceLeft && !effectiveFaceRight || Math.abs(verticalMovement) > Math.abs(horizontalMovement))) { 
                // When attack frames are missing for a direction, the static directional region is
                // shown instead.
                region = (isAttacking && attackUp != null) ? attackUp.getKeyFrame(attackAnimationTimer, false) : upRegion; 
            } else if (effectiveFaceDown && (!effectiveFaceLeft && !effectiveFaceRight || Math.abs(verticalMovement) > Math.abs(horizontalMovement))) { 
                region = (isAttacking && attackDown != null) ? attackDown.getKeyFrame(attackAnimationTimer, false) : downRegion; 
            } else if (effectiveFaceLeft) { 
                region = (isAttacking && attackLeft != null) ? attackLeft.getKeyFrame(attackAnimationTimer, false) : leftRegion; 
            } else if (effectiveFaceRight) { 
                region = (isAttacking && attackRight != null) ? attackRight.getKeyFrame(attackAnimationTimer, false) : rightRegion; 
            } else { 
                region = (isAttacking && attackDown != null) ? attackDown.getKeyFrame(attackAnimationTimer, false) : downRegion; 
            }
        } else {
            // Use effective directions for idle/walk animation
            if (effectiveFaceUp && (!effectiveFaceLeft && !effectiveFaceRight || Math.abs(verticalMovement) > Math.abs(horizontalMovement))) { 
                region = upRegion; 
            } else if (effectiveFaceDown && (!effectiveFaceLeft && !effectiveFaceRight || Math.abs(verticalMovement) > Math.abs(horizontalMovement))) { 
                region = downRegion; 
            } else if (effectiveFaceLeft) { 
                region = leftRegion; 
            } else if (effectiveFaceRight) { 
                region = rightRegion; 
            } else { 
                region = downRegion; 
            }
        }
        // Set mesh size based on current texture only if attacking
        if (usingAttackTexture) {
            // The attack texture uses the larger attack mesh. Minotaurs always use it, even when
            // not attacking.
            this.mesh.set(-attackingMeshWidth/2.0f, -attackingMeshHeight/7.0f, attackingMeshWidth, attackingMeshHeight);
        } else if ("minotaur".equals(type)) {
            // Always use attack mesh dimensions for minotaur
            this.mesh.set(-attackingMeshWidth/2.0f, -attackingMeshHeight/7.0f, attackingMeshWidth, attackingMeshHeight);
        } else {
            this.mesh.set(-meshWidth/2.0f, -meshHeight/7.0f, meshWidth, meshHeight);
        }
        return region;
    }

    private void updateAnimations(float delta) {
        stateTime += delta;
        
        // Update animations based on current movement
        if (isWalking) {
            // A direction's region is refreshed when it is either the current or the last facing.
            // The regions hold the frame to draw, not a fixed texture.
            if (faceUp || lastFaceUp) upRegion = walkUp.getKeyFrame(stateTime, true);
            if (faceDown || lastFaceDown) downRegion = walkDown.getKeyFrame(stateTime, true);
            if (faceLeft || lastFaceLeft) leftRegion = walkLeft.getKeyFrame(stateTime, true);
            if (faceRight || lastFaceRight) rightRegion = walkRight.getKeyFrame(stateTime, true);
        } else {
            if (faceUp || lastFaceUp) upRegion = idleUp.getKeyFrame(stateTime, true);
            if (faceDown || lastFaceDown) downRegion = idleDown.getKeyFrame(stateTime, true);
            if (faceLeft || lastFaceLeft) leftRegion = idleLeft.getKeyFrame(stateTime, true);
            if (faceRight || lastFaceRight) rightRegion = idleRight.getKeyFrame(stateTime, true);
        }
    }

    public void setDirectionalAnimations(TextureAtlas walkAtlas, 
        String prefix, 
        float frameDuration) {
        
        Array<TextureAtlas.AtlasRegion> downFrames = walkAtlas.findRegions(prefix + "_down");
            if (downFrames.size > 0) {
            walkDown = new Animation<>(frameDuration, downFrames);
            downRegion = downFrames.first();
            // The idle animation is the first walk frame held alone.
            idleDown = new Animation<>(frameDuration, downRegion); // Use first frame as idle
        }
        
        Array<TextureAtlas.AtlasRegion> leftFrames = walkAtlas.findRegions(prefix + "_left");
        if (leftFrames.size > 0) {
            // Left and right walk cycles play at half speed, each frame lasting twice
            // frameDuration.
            walkLeft = new Animation<>(frameDuration * 2, leftFrames);
            leftRegion = leftFrames.first();
            idleLeft = new Animation<>(frameDuration, leftRegion);
        }
        
        Array<TextureAtlas.AtlasRegion> upFrames = walkAtlas.findRegions(prefix + "_up");
        if (upFrames.size > 0) {
            walkUp = new Animation<>(frameDuration, upFrames);
            upRegion = upFrames.first();
            idleUp = new Animation<>(frameDuration, upRegion);
        }
        
        Array<TextureAtlas.AtlasRegion> rightFrames = walkAtlas.findRegions(prefix + "_right");
        if (rightFrames.size > 0) {
            walkRight = new Animation<>(frameDuration * 2, rightFrames);
            rightRegion = rightFrames.first();
            idleRight = new Animation<>(frameDuration, rightRegion);
        }
    }

    @Override    
    public void draw( SpriteBatch batch ) {
        // Get the current region based on facing direction and attack state
        TextureRegion region = this.getCurrentRegion();
        // When no directional region exists, drawing falls back to the ObstacleSprite default.
        if (region != null) {
            // Always use the current region for the mesh (avoid ghosting)
            batch.setTextureRegion(region);
            if (obstacle != null && mesh != null) {
                float x = obstacle.getX();
                float y = obstacle.getY();
                float a = obstacle.getAngle();
                float u = obstacle.getPhysicsUnits();
                transform.idt();
                // The body angle is in radians, and the transform expects degrees.
                transform.preRotate( (float)(a *180.0f/Math.PI) );
                transform.preTranslate( x*u,y*u );
                batch.drawMesh( mesh,transform,false );
                // The texture is cleared so later untextured draws do not reuse this sprite's
                // texture.
                batch.setTexture(null);
            }
        } else {
            super.draw(batch);
        }
    }

    /**
     * Override the drawDebug method to draw the enemy's outline.
     *
     * @param batch The SpriteBatch to draw with.
     */
    @Override
    public void drawDebug(SpriteBatch batch) {
         super.drawDebug(batch);

        if (sensorOutline != null) {
            // The blank texture makes the outline draw as a solid colour.
            batch.setTexture(Texture2D.getBlank());
            batch.setColor(sensorColor);

            Vector2 p  = obstacle.getPosition();
            float a = obstacle.getAngle();
            float u = obstacle.getPhysicsUnits();
            transform.idt();
            transform.preRotate( (float)(a *180.0f/Math.PI) );
            transform.preTranslate( p.x*u,p.y*u );
            batch.outline(sensorOutline, transform);
        }
    }
    // Pools for Vector2
    private static final Pool<Vector2> VECTOR_POOL = new Pool<Vector2>(32) {
        @Override
        protected Vector2 newObject() {
            return new Vector2();
        }
    };
    private static Vector2 obtainVector2() {
        return VECTOR_POOL.obtain();
    }
    private static void freeVector2(Vector2 v) {
        // Null is ignored, so callers can free optional fields without checking.
        if (v != null) VECTOR_POOL.free(v);
    }

    /**
     * Moves the Armored enemy to next computed tile.
     * Applies force to the enemy to move it towards the target position.
     *
     * @param deltaTime The time since the last update.
     */
    public void updateMovementArmored(float deltaTime) {
        if (nextMoveTarget == null) return;
        
        // If the enemy is attacking, stay still.
        if (this.isAttacking()) {
            this.obstacle.getBody().setLinearVelocity(Vector2.Zero);
            return;
        }
        
        Vector2 currentPos = obtainVector2().set(obstacle.getX(), obstacle.getY());
        Vector2 direction = obtainVector2().set(nextMoveTarget).sub(currentPos).nor();
        
        float moveSpeed = getMaxSpeed();
        
        // Apply speed modifiers
        if (this.getState() == EnemyState.CHASING) {
            // Modifiers multiply together. For example, max 2 while chasing with multiplier 1.5,
            // bench dead and in torch light gives 2*1.5*1.3*0.6 = 2.34.
            moveSpeed *= this.chaseMultiplier;
        }
        if (this.benchIsDead) {
            moveSpeed *= 1.3f;
        }
        if (isInAnyTorchLight()) {
            moveSpeed *= IN_TORCH_SPEED_MULTIPLIER;
        }
        
        final float stoppingDistance = 0.925f;
        // playerPos must be set before this runs; the armored and skeleton routines do not check
        // it for null. Within 0.925 units the enemy stops and queues an attack.
        if (currentPos.dst2(this.playerPos) < stoppingDistance * stoppingDistance) {
            // Close enough to attack: stop movement and trigger attack state.
            this.setState(EnemyState.ATTACKING);
            this.obstacle.getBody().setLinearVelocity(Vector2.Zero);
            freeVector2(currentPos);
            freeVector2(direction);
            return;
        }
        
        // Ensure movement state is set as CHASING if not already attacking.
        if (this.getState() == EnemyState.ATTACKING) {
            this.setState(EnemyState.CHASING);
        }
        
        // Get current velocity and apply smooth movement
        Vector2 velocity = this.obstacle.getBody().getLinearVelocity();
        Vector2 desiredVelocity = obtainVector2().set(direction).scl(moveSpeed);
        
        // Apply damping when approaching player
        if (currentPos.dst2(this.playerPos) < stoppingDistance * 2 * (stoppingDistance * 2)) {
            desiredVelocity.scl(0.4f);
        }
        
        // Calculate force needed to reach desired velocity
        Vector2 forceNeeded = obtainVector2().set(desiredVelocity).sub(velocity).scl(obstacle.getBody().getMass());
        
        // Apply forces to the body
        this.obstacle.getBody().applyForceToCenter(forceNeeded.scl(0.4f), true);
        
        // Safety limit for max speed
        if (velocity.len2() > moveSpeed * moveSpeed) {
            this.obstacle.getBody().setLinearVelocity(velocity.nor().scl(moveSpeed));
        }
        // Every vector taken from the pool is returned on each exit path, including the early
        // return above.
        freeVector2(currentPos);
        freeVector2(direction);
        freeVector2(desiredVelocity);
        freeVector2(forceNeeded);
    }

    /**
     * Updates the skeleton's movement.
     * @param deltaTime The time since the last update.
     */
    public void updateMovementSkeleton(float deltaTime) {
        if (nextMoveTarget == null) return;
        
        if (this.isAttacking()) {
            this.obstacle.getBody().setLinearVelocity(Vector2.Zero);
            return;
        }
        
        Vector2 currentPos = obtainVector2().set(obstacle.getX(), obstacle.getY());
        Vector2 direction = obtainVector2().set(nextMoveTarget).sub(currentPos).nor();
        float moveSpeed = getMaxSpeed();

        // Apply modifiers
        if (this.getState() == EnemyState.CHASING) {
            moveSpeed *= this.chaseMultiplier;
        }
        if (this.benchIsDead) {
            moveSpeed *= 1.3f;
        }
        if (isInAnyTorchLight()) {
            moveSpeed *= IN_TORCH_SPEED_MULTIPLIER;
        }

        final float stoppingDistance = 0.9f;
        // Skeletons stop and attack within 0.9 units, slightly closer than armored enemies.
        if (currentPos.dst2(this.playerPos) < stoppingDistance * stoppingDistance) {
            this.setState(EnemyState.ATTACKING);
            this.obstacle.getBody().setLinearVelocity(Vector2.Zero);
            
            freeVector2(currentPos);
            freeVector2(direction);
            return;
        }
        
        if (this.getState() == EnemyState.ATTACKING) {
            this.setState(EnemyState.CHASING);
        }
        
        // A near-zero direction means the enemy is at the target; no force is applied that frame.
        if (direction.isZero(0.1f)) {
            freeVector2(currentPos);
            freeVector2(direction);
            return;
        }
        // Unlike the armored enemy, the skeleton pushes with a constant force of moveSpeed in the
        // target direction. The speed cap below stops it from accelerating without bound.
        forceCache.set(direction.scl(moveSpeed));
        this.obstacle.getBody().applyForceToCenter(forceCache, true);

        Vector2 velocity = this.obstacle.getBody().getLinearVelocity();
        if (velocity.len2() > moveSpeed * moveSpeed) {
            this.obstacle.getBody().setLinearVelocity(velocity.nor().scl(moveSpeed));
        }
        freeVector2(currentPos);
        freeVector2(direction);
    }
    /**
     * Moves the Minotaur enemy. Charges in a straight line when chasing and has a prepare timer before charging.
     * - States:
     *   IDLE: casts a ray toward the player to find a charge target
     *   PREPARING: 0.6sec timer for player to get out of its charge path
     *   CHARGING: charges toward the point where the ray hit a surface
     *   COOLDOWN: the frames before it can charge again
     * @param deltaTime time since last update
     */
    public void updateMovementMinotaur(float deltaTime) {
        if (nextMoveTarget == null) return;
        // A fresh vector is used here instead of the pool, so charge state can keep copies across
        // frames without returning them.
        Vector2 currentPos = new Vector2(obstacle.getX(), obstacle.getY());
        final float stoppingDistance = 1.4f;
        // The minotaur attacks within 1.4 units, whatever its charge state.
        if (playerPos != null && currentPos.dst2(playerPos) < stoppingDistance * stoppingDistance) {
            this.setState(EnemyState.ATTACKING);
            return;
        }
        if (this.getState() == EnemyState.ATTACKING) {
            this.setState(EnemyState.CHASING);
        }

        boolean chasingPlayer = false;
        if (playerPos != null && playerLightRadius != null) {
            // A charge is considered only while the minotaur is in the player's light and within
            // the player's light radius. Leaving either drops it back to IDLE through the else
            // branch.
            chasingPlayer = inPlayerLight && currentPos.dst2(playerPos) <= (playerLightRadius * playerLightRadius);
        }

        if (chasingPlayer) {
            switch (chargeState) {
                case IDLE:
                    chargeStart = currentPos.cpy();
                    Vector2 dir = playerPos.cpy().sub(currentPos).nor();
                    float MAX_DASH = 12.0f;
                    final AtomicBoolean hitObstacle = new AtomicBoolean(false);
                    final AtomicReference<Vector2> hitPoint = new AtomicReference<>();
                    // Returning 0 ends the ray cast at this Surface hit; returning 1 ignores the
                    // fixture and continues. Box2D does not report fixtures in order of distance.
                    RayCastCallback callback = (fixture, point, normal, fraction) -> {
                        Object userData = fixture.getBody().getUserData();
                        if (userData instanceof Surface) {
                            hitPoint.set(new Vector2(point));
                            hitObstacle.set(true);
                            return 0;
                        }
                        return 1;
                    };
                    World world = obstacle.getBody().getWorld();
                    // The cast is skipped for a zero-length ray; Box2D ray casts need distinct
                    // endpoints.
                    if (chargeStart.dst2(chargeStart.cpy().add(dir.cpy().scl(MAX_DASH))) > 1e-6f) {
                        world.rayCast(callback, chargeStart, chargeStart.cpy().add(dir.cpy().scl(MAX_DASH)));
                    }
                    // A charge is armed only when a Surface lies within the 12-unit dash. With no
                    // hit, the minotaur stays IDLE and tries again next frame.
                    if (hitObstacle.get()) {
                        if (hitObstacle.get()) {
                            chargeTarget = hitPoint.get();
                        } else {
                            chargeTarget = chargeStart.cpy().add(dir.scl(MAX_DASH));
                        }
                        chargeState = ChargeState.PREPARING;
                        // The 0.6 second pause holds the minotaur still, with its facing locked
                        // toward the player, before it charges.
                        prepareTimer = 0.6f;
                        obstacle.getBody().setLinearVelocity(Vector2.Zero);
                        // Set facing direction for animation
                        if (Math.abs(dir.x) > Math.abs(dir.y)) {
                            setHorizontalMovement(dir.x > 0 ? 1 : -1);
                            setVerticalMovement(0);
                        } else {
                            setVerticalMovement(dir.y > 0 ? 1 : -1);
                            setHorizontalMovement(0);
                        }
                        // No animation in PREPARING
                    }
                    break;
                case PREPARING:
                    prepareTimer -= deltaTime;
                    obstacle.getBody().setLinearVelocity(Vector2.Zero);
                    // Randomly spawn dust around the Minotaur
                    if (Math.random() < 0.5) {
                        // Dust spawns on about half of the preparing frames. Each puff is offset
                        // within ±0.25 in x and ±0.05 in y around the body.
                        gameplayController.spawnDust(this.getPosition().x + (-0.25f + (float)Math.random()*0.5f), this.getPosition().y + (-0.05f + (float)Math.random()*0.1f), false);
                    }
                    if (prepareTimer <= 0f) {
                        chargeState = ChargeState.CHARGING;
                        // Leave a cloud of dust along the charge path
                        for (int i = 0; i < 6; i++) {
                            // Spawn dust along the path
                            Vector2 dustPos = this.getPosition();
                            Vector2 chargeDir = chargeTarget.cpy().sub(this.getPosition()).nor();
                            // Six dust puffs are laid along the charge direction at 0.025 unit
                            // steps, up to 0.125 units, each jittered by ±0.1.
                            gameplayController.spawnDust(
                                dustPos.x + chargeDir.x * 0.2f * i / 8f + (-0.1f + (float)Math.random()*0.2f),
                                dustPos.y + chargeDir.y * 0.2f * i / 8f + (-0.1f + (float)Math.random()*0.2f),
                                false
                            );
                        }
                        // The charge also starts the attack animation, so the damage frame check
                        // in update applies during the charge.
                        this.setState(EnemyState.ATTACKING);
                        this.isAttacking = true;
                        this.attackAnimationTimer = 0f;
                        this.hasDamagedPlayerInAttack = false;
                    }
                    break;
                case CHARGING:
                    Vector2 toTarget = chargeTarget.cpy().sub(currentPos);
                    final float STOP_THRESHOLD = 0.02f;
                    // The charge ends within about 0.14 units of the target, since the test
                    // compares squared length against 0.02.
                    if (toTarget.len2() < STOP_THRESHOLD) {
                        obstacle.getBody().setLinearVelocity(Vector2.Zero);
                        chargeState = ChargeState.COOLDOWN;
                        // The cooldown is counted in update calls: 40 of them, with the minotaur
                        // held still.
                        currentCooldown = cooldownFrames;
                    } else {
                        Vector2 direction = toTarget.nor();
                        // Charge speed is 1.7 times max speed, or 1.02 times in torch light. The
                        // force uses a 0.7 gain, snappier than the 0.4 used when walking.
                        float moveSpeed = getMaxSpeed() * 1.7f;
                        if(isInAnyTorchLight()) {
                            moveSpeed *= IN_TORCH_SPEED_MULTIPLIER;
                        }
                        Vector2 velocity = obstacle.getBody().getLinearVelocity();
                        Vector2 desiredVelocity = direction.scl(moveSpeed);
                        Vector2 forceNeeded = desiredVelocity.sub(velocity).scl(obstacle.getBody().getMass());
                        obstacle.getBody().applyForceToCenter(forceNeeded.scl(0.7f), true);
                        if (velocity.len2() > moveSpeed * moveSpeed) {
                            obstacle.getBody().setLinearVelocity(velocity.nor().scl(moveSpeed));
                        }
                    }
                    break;
                case COOLDOWN:
                    obstacle.getBody().setLinearVelocity(Vector2.Zero);
                    currentCooldown--;
                    if (currentCooldown <= 0) {
                        chargeState = ChargeState.IDLE;
                    }
                    break;
            }
        } else {
            chargeState = ChargeState.IDLE;
            Vector2 direction = nextMoveTarget.cpy().sub(currentPos).nor();
            // Outside a charge, the minotaur walks at 7.5% of max speed before the other
            // modifiers.
            float moveSpeed = getMaxSpeed() * 0.075f;
            if (isInAnyTorchLight()) {
                moveSpeed *= IN_TORCH_SPEED_MULTIPLIER;
            }
            if (this.getState() == EnemyState.CHASING) {
                moveSpeed *= this.chaseMultiplier;
            }
            if (this.benchIsDead) {
                moveSpeed *= 1.3f;
            }
            Vector2 velocity = obstacle.getBody().getLinearVelocity();
            Vector2 desiredVelocity = direction.scl(moveSpeed);
            if (playerPos != null && currentPos.dst2(playerPos) < stoppingDistance * 2 * (stoppingDistance * 2)) {
                desiredVelocity.scl(0.4f);
            }
            Vector2 forceNeeded = desiredVelocity.sub(velocity).scl(obstacle.getBody().getMass());
            obstacle.getBody().applyForceToCenter(forceNeeded.scl(0.4f), true);
            if (velocity.len2() > moveSpeed * moveSpeed) {
                obstacle.getBody().setLinearVelocity(velocity.nor().scl(moveSpeed));
            }
        }
    }
    /**
     * Updates the wraith's movement using smooth physics-based movement.
     * @param deltaTime The time since the last update.
     */
    public void updateMovementWraith(float deltaTime) {
        if (nextMoveTarget == null) return;
        
        Vector2 currentPos = new Vector2(obstacle.getX(), obstacle.getY());
        Vector2 direction = nextMoveTarget.cpy().sub(currentPos).nor();
        float moveSpeed = getMaxSpeed();
        
        // Apply physics-based smooth movement using forces
        Vector2 velocity = obstacle.getBody().getLinearVelocity();
        // Wraiths ignore chasing, bench and torch modifiers and always aim for max speed, with a
        // force gain of 0.8.
        Vector2 desiredVelocity = direction.scl(moveSpeed);
        Vector2 forceNeeded = desiredVelocity.sub(velocity).scl(obstacle.getBody().getMass());
        
        // Apply the force to get smooth acceleration
        float smoothingFactor = 0.8f;
        obstacle.getBody().applyForceToCenter(forceNeeded.scl(smoothingFactor), true);
        
        // Safety check for maximum speed
        if (velocity.len2() > moveSpeed * moveSpeed) {
            obstacle.getBody().setLinearVelocity(velocity.nor().scl(moveSpeed));
        }
    }

    public void resetCharge() {
        // This only acts during a charge. It stops the body, returns to IDLE and records the wall
        // hit.
        if (chargeState == ChargeState.CHARGING) {
            obstacle.setLinearVelocity(Vector2.Zero);
            chargeState = ChargeState.IDLE;
            hitWall = true;
        }
    }

    public void dispose() {
        // Mark as not alive
        alive = false;
        
        // Clear references
        walkUp = null;
        walkDown = null;
        walkLeft = null;
        walkRight = null;
        idleUp = null;
        idleDown = null;
        idleLeft = null;
        idleRight = null;
        attackUp = null;
        attackDown = null;
        attackLeft = null;
        attackRight = null;
        upRegion = null;
        downRegion = null;
        leftRegion = null;
        rightRegion = null;
        currentFrame = null;
        path = null;
        nextMoveTarget = null;
        chargeStart = null;
        chargeTarget = null;
        attackTarget = null;
        playerPos = null;
        knockbackDirection = null;
        damageCallback = null;
        this.gameplayController = null;
        
        // Dispose of physics body
        if (obstacle != null && obstacle.getBody() != null) {
            Array<Fixture> fixxtures = obstacle.getBody().getFixtureList();
            // Each destroyFixture call removes the first entry from the body's fixture list, so
            // the loop ends once the list is empty.
            while (fixxtures.size > 0) {
                obstacle.getBody().destroyFixture(fixxtures.first());
            }
        }

        if (path != null) {
            for (Vector2 v : path) {
                freeVector2(v);
            }
            path = null;
        }
        if (nextMoveTarget != null) { freeVector2(nextMoveTarget); nextMoveTarget = null; }
        if (chargeStart != null) { freeVector2(chargeStart); chargeStart = null; }
        if (chargeTarget != null) { freeVector2(chargeTarget); chargeTarget = null; }
        if (attackTarget != null) { freeVector2(attackTarget); attackTarget = null; }
        if (playerPos != null) { freeVector2(playerPos); playerPos = null; }
        if (knockbackDirection != null) { freeVector2(knockbackDirection); knockbackDirection = null; }
        if (escapeDirection != null) { freeVector2(escapeDirection); escapeDirection = null; }
        if (explodingDirection != null) { freeVector2(explodingDirection); explodingDirection = null; }
    }
}
