package edu.nornedor.cis3152.towerofthetail.player;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.Assets;
import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.InputController;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.models.Player;
import edu.nornedor.cis3152.towerofthetail.physics.PhysicsController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

/**
 * The main controller for the player character.
 * <p>
 * Handles player input, physics state management, animation coordination, and
 * specific game mechanics like dashing, jumping, and scaling.
 */
public class PlayerController {
    /** Logic state and physical properties of the player. */
    private final Player player;

    /** Input handler. */
    private final InputController input;

    /** Physics system access for body creation. */
    private final PhysicsController physics;

    /** Visual representation logic. */
    private PlayerAnimator animator;

    /** Audio event controller. */
    private final SoundController soundController;

    /** Configuration constants. */
    private final Constants.PlayerController constants;

    /** Flag to track if the player body has been spawned in the world. */
    private boolean playerSpawned;

    /** Multiplier for dash duration, cooldown and speed. */
    private float dashScale = 1.0f;
    /** Multiplier for jump force. */
    private float jumpScale = 1.0f;
    /** Size scale factor for the sprite and fixtures. */
    private float playerScale = 1.0f;
    /** Stores the direction (-1 or 1) that the player was facing when starting a dash. */
    private float lockedDashDirection = 0;

    /**
     * Set once per update, to zero or to one hazard's damage, and read through
     * getHazardDamageThisUpdate.
     */
    private int hazardDamageThisUpdate;
    /**
     * Counts down from coyoteTime once the player leaves the ground, letting a jump still happen
     * shortly after walking off a ledge.
     */
    private float coyoteTimeRemaining;
    private boolean wasGroundedLastFrame;

    /**
     * Constructs the PlayerController.
     */
    public PlayerController(Constants.PlayerController constants, InputController input, PhysicsController physics, SoundController sound, Assets assets) {
        Constants.PlayerModel playerConstants = constants.playerModel;
        player = new Player(playerConstants);
        this.input = input;
        this.physics = physics;
        this.soundController = sound;
        this.animator = new PlayerAnimator(constants.playerAnimations, assets);
        this.constants = constants;
    }

    /**
     * Sets the facing direction manually.
     */
    public void setFacingLeft(boolean facingLeft){
        player.facingLeft = facingLeft;
    }

    /**
     * Main update loop for the player.
     * Coordinates movement, jumping, dashing, and timer updates.
     *
     * @param dt Time delta in seconds.
     */
    public void updatePlayer(float dt) {
        if (player.body == null) return;
        animator.update(dt);

        hazardDamageThisUpdate = 0;

        // Checked before the death and hurt returns so the ledge transition is not lost while
        // input is ignored.
        if (wasGroundedLastFrame && !player.isGrounded) {
            coyoteTimeRemaining = constants.playerModel.coyoteTime;
        }

        if (animator.isDead()) {
            // Horizontal motion is cancelled while dead but gravity still acts, so the body can
            // keep falling.
            player.body.setLinearVelocity(0, player.body.getLinearVelocity().y);
            wasGroundedLastFrame = player.isGrounded;

            return;
        }
        if (animator.isPlayingHurt()) {
            // Timers still tick during hurt so invincibility and cooldowns run out while input is
            // locked.
            tickTimers(dt);
            wasGroundedLastFrame = player.isGrounded;

            return;
        }
        handleMovement();
        handleJump();
        handleDash();
        tickTimers(dt);

        wasGroundedLastFrame = player.isGrounded;

        // Hazard damage counts only when onPlayerHit accepts the hit, so it is zero during
        // invincibility frames; the knockback direction is picked at random because the hazard's
        // side is not known here.
        hazardDamageThisUpdate = (player.hazardContactCount > 0) && onPlayerHit(MathUtils.randomBoolean() ? 1.0f : -1.0f, KnockbackType.STANDARD) ? player.currentHazardDamage : 0; // randomly assign knockback direction if hit by hazard

        soundController.updateFalling(player.body.getLinearVelocity().y, player.isGrounded);
        if (player.dropDownTimer > 0) {
            player.dropDownTimer -= dt;
        }
        if (input.isDownPressed()) {
            // Holding down keeps the timer refilled at 0.5 seconds, and waking the body lets a
            // resting player start to fall through a one-way platform.
            player.dropDownTimer = 0.5f;
            if (player.body != null) {
                player.body.setAwake(true);
            }
        }
    }

    /**
     * Gets the total damage taken from hazards during the current update tick.
     */
    public int getHazardDamageThisUpdate() {
        return hazardDamageThisUpdate;
    }

    /**
     * Sets the time scale factor for dash duration/cooldown.
     */
    public void setDashScale(float scale) {
        this.dashScale = scale;
    }

    /**
     * Sets the force scale factor for jumping.
     */
    public void setJumpScale(float scale) {
        this.jumpScale = scale;
    }

    /**
     * Gets the X position in world units.
     */
    public float getPlayerX() {
        return player.body.getPosition().x;
    }

    /**
     * Gets the player model data object.
     */
    public Player getPlayer(){return player;}

    /**
     * Gets the Y position in world units.
     */
    public float getPlayerY() {
        return player.body.getPosition().y;
    }

    /**
     * Gets the logical height of the player.
     */
    public float getPlayerHeight() {
        return player.height;
    }

    /**
     * Handles horizontal movement physics.
     * Applies velocity directly based on input for responsive controls.
     */
    private void handleMovement() {
        float hInput = input.getHorizontal();
        Vector2 currentVel = player.body.getLinearVelocity();

        float speedMultiplier = player.isOnSlime ? 0.4f : 1.0f;
        float targetXVelocity = hInput * player.speed * speedMultiplier;

        player.body.setLinearVelocity(targetXVelocity, currentVel.y);

        // Negative input sets facingLeft to false; render and handleDash read the flag with this
        // same meaning.
        if (hInput < 0) {
            setFacingLeft(false);
        } else if (hInput > 0) {
            setFacingLeft(true);
        }
        if (hInput != 0f && player.isGrounded) {
            soundController.startRunning();
        } else {
            soundController.stopRunning();
        }

        // Prevent sliding when on solid ground and not moving
        if (player.isGrounded && hInput == 0 && !isDroppingDown()) {
            player.body.setLinearVelocity(0, 0);
            player.body.setGravityScale(0);
        } else {
            // Restore gravity when in the air, moving, or dropping down
            player.body.setGravityScale(1.0f);
        }
    }

    /**
     * Executes a jump if grounded or within coyote time.
     * Resets vertical velocity before applying impulse to ensure consistent jump height.
     */
    private void handleJump() {
        if (!input.isJumpPressed()) {
            return;
        }
        if (isDroppingDown()) {
            return;
        }
        if (!player.isGrounded && coyoteTimeRemaining <= 0f) {
            return;
        }
        Vector2 currentVel = player.body.getLinearVelocity();
        // Clearing vertical velocity first makes the jump height the same whether the player was
        // rising or falling at the time.
        player.body.setLinearVelocity(currentVel.x, 0f);

        float mass = player.body.getMass();
        // The impulse is scaled by mass, so jumpForce acts as a change in velocity and does not
        // depend on the body's size or density.
        float force = player.jumpForce * mass * jumpScale;

        player.body.applyLinearImpulse(new Vector2(0, force), player.body.getWorldCenter(), true);

        // Cleared here so a second jump press cannot use the same grounding before the contact
        // callbacks run again.
        player.isGrounded = false;
        coyoteTimeRemaining = 0f;
        soundController.playJump();

    }

    /**
     * Triggered when the player collides with the ground.
     */
    public void onPlayerLand(boolean isOneWayPlatform) {
        // Contact with a one-way platform while dropping through it is ignored, so the player does
        // not land on the floor it is leaving.
        if (isOneWayPlatform && isDroppingDown()) return;

        player.isGrounded = true;
        coyoteTimeRemaining = 0f;
        if (!isOneWayPlatform) {
            // Only solid ground ends a drop-down early; landing on another one-way platform lets
            // the drop continue.
            player.dropDownTimer = 0f;
        }
        soundController.onPlayerLand();
    }

    /**
     * Triggered when the player leaves a ground surface (e.g., walking off a ledge).
     */
    public void onPlayerLeaveGround() {
        player.isGrounded = false;
    }

    /**
     * Applies knockback and starts invincibility frames if the player takes damage.
     *
     * @param dirX The direction of the knockback (-1 for left, 1 for right).
     * @return true if the hit was applied, false if the player was invincible.
     */
    public boolean onPlayerHit(float dirX, KnockbackType knockbackType) {
        if (player.iFramesRemaining > 0) return false;

        // Invincibility starts before knockback, so any further hit in the same step returns
        // false.
        player.iFramesRemaining = player.iFramesDuration;

        animator.triggerHurt();

        float mass = player.body.getMass();
        float forceX = 0;
        float forceY = 0;

        if (knockbackType == KnockbackType.BOBBLE) {
            player.body.setLinearVelocity(player.body.getLinearVelocity().x, 0);
            forceY = constants.playerModel.knockbackForceY * mass;
        } else if (knockbackType == KnockbackType.REVERSE_BOBBLE) {
            player.body.setLinearVelocity(player.body.getLinearVelocity().x, 0);
            forceY = -constants.playerModel.knockbackForceY * mass;
        } else {
            player.body.setLinearVelocity(0, 0);
            forceX = constants.playerModel.knockbackForceX * mass * dirX;
            // Standard knockback zeroes all velocity and lifts at 60% of the full vertical
            // knockback, giving a sideways arc.
            forceY = constants.playerModel.knockbackForceY * mass * 0.6f;
        }

        Vector2 impulse = new Vector2(forceX, forceY);
        player.body.applyLinearImpulse(impulse, player.body.getWorldCenter(), true);
        return true;
    }

    /**
     * Registers that the player has started touching a hazard.
     *
     * @param damage The damage amount dealt by the hazard.
     */
    public void onHazardContactStart(int damage) {
        player.hazardContactCount++;
        // With overlapping hazards the most recent one's damage is used for every hit.
        player.currentHazardDamage = damage;
    }

    /**
     * Registers that the player has stopped touching a hazard.
     */
    public void onHazardContactEnd() {
        // Clamped at zero so an end event without a matching start cannot make the count negative.
        player.hazardContactCount = Math.max(0, player.hazardContactCount - 1);
    }

    /**
     * Handles the dash ability.
     * Checks for input and cooldowns, and applies high velocity for a short duration.
     */
    private void handleDash() {
        if (input.isDashPressed() && player.dashCooldownRemaining <= 0) {
            float scale = dashScale;

            // dashScale stretches both the dash length and its cooldown, and speed further down,
            // by the same factor.
            player.dashActiveTime = player.dashDuration * scale;
            player.dashCooldownRemaining = player.dashCooldown * scale;

            // Lock in the direction: 1 if facing left (standard), -1 if facing right (flipped)
            lockedDashDirection = player.facingLeft ? 1.0f : -1.0f;

            soundController.playDash();
        }

        if (player.dashActiveTime > 0) {
            float scale = dashScale;
            float speed = player.dashSpeed * scale;

            // Use the locked direction instead of checking input.getHorizontal()
            player.body.setLinearVelocity(lockedDashDirection * speed, player.body.getLinearVelocity().y);

            // Sets a short invincibility floor of 0.05 seconds every tick of the dash without
            // cutting a longer one already running.
            player.iFramesRemaining = Math.max(player.iFramesRemaining, 0.05f);
        }
    }

    /**
     * Decrements all internal ability and status timers.
     *
     * @param dt Time delta.
     */
    private void tickTimers(float dt) {
        if (player.dashActiveTime > 0) {
            player.dashActiveTime = Math.max(0, player.dashActiveTime - dt);
        }
        if (player.dashCooldownRemaining > 0) {
            player.dashCooldownRemaining = Math.max(0, player.dashCooldownRemaining - dt);
        }
        if (player.iFramesRemaining > 0) {
            player.iFramesRemaining = Math.max(0, player.iFramesRemaining - dt);
        }
        if (coyoteTimeRemaining > 0) {
            coyoteTimeRemaining = Math.max(0, coyoteTimeRemaining - dt);
        }
    }

    /**
     * Spawns the physics body if it doesn't exist yet.
     *
     * @param pos The world position to spawn at.
     */
    public void checkSpawnPlayer(Vector2 pos) {
        if (!playerSpawned) {
            World world = physics.getWorld();
            BodyDef bDef = new BodyDef();
            bDef.type = BodyDef.BodyType.DynamicBody;
            bDef.position.set(pos);
            bDef.fixedRotation = true;
            Body body = world.createBody(bDef);
            body.setUserData("player");
            player.body = body;
            rebuildFixtures();
            playerSpawned = true;
        }
    }

    /**
     * Removes old fixtures and creates new ones based on the current scale and dimensions.
     */
    private void rebuildFixtures() {
        Array<Fixture> fixtures = player.body.getFixtureList();
        // The fixture list is read again after each destroy, so index 0 is always the next fixture
        // left.
        while (fixtures.size > 0) {
            player.body.destroyFixture(fixtures.get(0));
        }

        // hitbox
        float moveWidth = (player.width * constants.playerModel.hitboxWidthScale * playerScale) / (physics.getPPM() * 2.0f);
        float moveHeight = (player.height * playerScale) / (physics.getPPM() * 2.0f);
        // Half height minus radius is the straight middle of the capsule; if it is almost zero,
        // one circle is used on its own.
        float coreHalfHeight = moveHeight - moveWidth;

        // A single circle collides only with category 1, while the capsule also collides with
        // category 128.
        if (coreHalfHeight <= 0.01f) {
            CircleShape circleShape = new CircleShape();
            circleShape.setRadius(moveWidth);
            FixtureDef moveDef = new FixtureDef();
            moveDef.shape = circleShape;
            moveDef.density = 1.0f;
            moveDef.friction = 0.0f;
            moveDef.filter.categoryBits = 2;
            moveDef.filter.maskBits = 1;
            player.body.createFixture(moveDef).setUserData("player_hitbox");
            circleShape.dispose();
            addFootSensor(moveWidth, moveWidth);
        } else {
            createCapsule(moveWidth, coreHalfHeight);
            addFootSensor(moveWidth, coreHalfHeight + moveWidth);
        }

        // Create hurtbox
        PolygonShape hurtShape = new PolygonShape();
        float hurtWidth = (player.width * constants.playerModel.hurtboxWidthScale * playerScale) / (physics.getPPM() * 2.0f);
        float originalHurtHeight = (player.height * playerScale) / (physics.getPPM() * 2.0f);
        float hurtHeight = originalHurtHeight * constants.playerModel.hurtboxHeightScale;
        // The shortened hurtbox is moved down so its bottom edge stays at the body's feet.
        Vector2 hurtOffset = new Vector2(0, -(originalHurtHeight - hurtHeight));
        hurtShape.setAsBox(hurtWidth, hurtHeight, hurtOffset, 0);
        FixtureDef hurtDef = new FixtureDef();
        hurtDef.shape = hurtShape;
        hurtDef.isSensor = true;
        hurtDef.filter.categoryBits = 4;
        hurtDef.filter.maskBits = (short) (16 | 32);
        Fixture hurtFixture = player.body.createFixture(hurtDef);
        hurtFixture.setUserData("player_hurtbox");
        hurtShape.dispose();
    }

    /**
     * Helper to create a composite capsule shape for the player's physics body.
     */
    private void createCapsule(float radius, float coreHalfHeight) {
        float tinyShrinkAmount = 0.02f;
        // The box core is slightly narrower than the caps so its corners do not reach past the
        // rounded sides; it never drops below 0.001.
        float coreHalfWidth = Math.max(0.001f, radius - tinyShrinkAmount);

        PolygonShape coreShape = new PolygonShape();
        coreShape.setAsBox(coreHalfWidth, coreHalfHeight);

        CircleShape topCap = new CircleShape();
        topCap.setRadius(radius);
        topCap.setPosition(new Vector2(0, coreHalfHeight));

        CircleShape bottomCap = new CircleShape();
        bottomCap.setRadius(radius);
        bottomCap.setPosition(new Vector2(0, -coreHalfHeight));

        FixtureDef moveDef = new FixtureDef();
        moveDef.density = 1.0f;
        moveDef.friction = 0.0f;
        moveDef.filter.categoryBits = 2;
        moveDef.filter.maskBits = (short) (1 | 128);

        moveDef.shape = coreShape;
        player.body.createFixture(moveDef).setUserData("player_hitbox");
        moveDef.shape = topCap;
        player.body.createFixture(moveDef).setUserData("player_hitbox");
        moveDef.shape = bottomCap;
        player.body.createFixture(moveDef).setUserData("player_hitbox");

        coreShape.dispose();
        topCap.dispose();
        bottomCap.dispose();
    }

    /**
     * Adds a sensor fixture at the bottom of the player to detect ground contacts
     * independent of the main collision body.
     */
    private void addFootSensor(float playerRadius, float bottomOffset) {
        PolygonShape footShape = new PolygonShape();
        float footWidth = playerRadius * 0.85f;
        float footHeight = 0.05f;
        // The sensor is centred on the lowest point of the shape, so half of it reaches below the
        // body.
        Vector2 footPos = new Vector2(0, -bottomOffset);
        footShape.setAsBox(footWidth, footHeight, footPos, 0);
        FixtureDef footDef = new FixtureDef();
        footDef.shape = footShape;
        footDef.isSensor = true;
        footDef.filter.categoryBits = 2;
        footDef.filter.maskBits = 1;
        player.body.createFixture(footDef).setUserData("player_foot_sensor");
        footShape.dispose();
    }

    /**
     * Sets the visual scale of the player and rebuilds physics fixtures to match.
     *
     * @param scale The new visual scale factor.
     */
    public void setPlayerScale(float scale) {
        if (playerScale == scale) return;
        float oldScale = playerScale;
        playerScale = scale;
        if (player.body != null) {
            boolean wasGrounded = player.isGrounded;
            // The body moves up by half the change in height, so the feet stay where they were
            // after resizing.
            float yOffset = (player.height * (scale - oldScale)) / (physics.getPPM() * 2.0f);
            Vector2 pos = player.body.getPosition();
            player.body.setTransform(pos.x, pos.y + yOffset, player.body.getAngle());
            rebuildFixtures();
            // Grounding is restored because fixtures rebuilt under the body can fire contact-end
            // events that would otherwise clear it.
            player.isGrounded = wasGrounded;
        }
    }

    /**
     * Renders the player sprite.
     * <p>
     * Selects the correct animation frame based on the current state (grounded, airborne, dashing, hurt).
     * Handles sprite flipping based on facing direction.
     * </p>
     */
    public void render(SpriteBatch batch) {
        if (player.body == null) return;

        Body body = player.body;
        float scaledWidth = (player.width * playerScale) / physics.getPPM();
        float scaledHeight = (player.height * playerScale) / physics.getPPM();
        float pixelX = body.getPosition().x - scaledWidth / 2f;
        float pixelY = body.getPosition().y - scaledHeight / 2f;

        boolean isMoving = Math.abs(body.getLinearVelocity().x) > 0.1f;
        boolean isDashing = player.dashActiveTime > 0;
        float verticalVelocity = body.getLinearVelocity().y;

        // Determine visual grounded state:
        // If dropping down and currently moving downwards, use falling animation instead of grounded idle
        boolean visuallyGrounded = player.isGrounded;
        // While dropping through a platform the grounded flag can still be set, so the fall is
        // shown by vertical velocity instead.
        if (visuallyGrounded && isDroppingDown() && verticalVelocity < -0.1f) {
            visuallyGrounded = false;
        }

        TextureRegion currentFrame = animator.getFrame(visuallyGrounded, isMoving, verticalVelocity, isDashing);

        if (player.facingLeft) {
            // A negative width with a shifted x mirrors the frame without needing a second set of
            // regions.
            batch.draw(currentFrame, pixelX + scaledWidth, pixelY, -scaledWidth, scaledHeight);
        } else {
            batch.draw(currentFrame, pixelX, pixelY, scaledWidth, scaledHeight);
        }
    }

    /**
     * Replaces the current animator with a new one built from the given animation set.
     */
    public void swapAnimations(Constants.PlayerAnimations newAnims, Assets assets) {
        // The new animator starts out idle and not dead, so any running hurt, pickup or death
        // state is dropped.
        this.animator = new PlayerAnimator(newAnims, assets);
    }

    /**
     * Triggers the pickup animation state.
     */
    public void playPickupAnimation() {
        animator.triggerPickup();
    }

    /**
     * Resets the player spawning state and animation flags.
     */
    public void markPlayerRespawn() {
        // Only the spawn flag is cleared here; the next checkSpawnPlayer makes a new body and
        // fixtures.
        playerSpawned = false;
        animator.resetDeath();
    }

    /**
     * Checks if the player is moving in any direction.
     *
     * @return true if velocity is significant, false otherwise.
     */
    public boolean isMoving() {
        if (player.body == null) return false;
        Vector2 vel = player.body.getLinearVelocity();
        return Math.abs(vel.x) > 0.1f || Math.abs(vel.y) > 0.1f;
    }

    /**
     * Increments the trinket counter.
     */
    public void addTrinket() { player.trinketsCollected++;}

    /**
     * Gets the total trinkets collected.
     */
    public int trinketsCollected() { return player.trinketsCollected;}

    /**
     * Checks if the player is currently ignoring one-way platforms.
     * @return true if dropping down through a floor.
     */
    public boolean isDroppingDown() {
        return player.dropDownTimer > 0;
    }

    public void playDeathAnimation() {animator.triggerDeath();}

    public boolean isDead(){
        return animator.isDead();
    }

    public boolean isDeathAnimationFinished() {
        return animator.isDeathFinished();
    }

    /**
     * Defines the type of physical reaction when hurt.
     */
    public enum KnockbackType {
        /** Launches the player upwards. */
        BOBBLE,
        /** Launches the player downwards. */
        REVERSE_BOBBLE,
        /** Launches the player horizontally away from the threat. */
        STANDARD
    }
}
