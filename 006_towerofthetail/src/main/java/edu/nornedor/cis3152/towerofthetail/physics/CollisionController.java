/*
 * Turns Box2D contact callbacks into game events, matching player fixtures by their fixture user
 * data and other parties by their body user data. The player hitbox drives the exit and NPC
 * interaction. The player hurtbox drives damage and knockback against spike, blaze and enemy
 * bodies. Item-vs-hazard contacts are kept in a map that beginContact fills and endContact
 * empties, and applyItemHazardBounces reads that map whenever it is called.
 * syncPlayerFootGroundState scans the world's contact list on its own to recompute grounded state
 * from the foot sensor, and preSolve makes "platform" fixtures one-way for the player hitbox. The
 * exit result waits in a field until pollExitWarning returns it and resets it.
 */
package edu.nornedor.cis3152.towerofthetail.physics;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.Constants;
import edu.nornedor.cis3152.towerofthetail.SoundController;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryController;
import edu.nornedor.cis3152.towerofthetail.inventory.InventoryLayoutMode;
import edu.nornedor.cis3152.towerofthetail.level.LevelController;
import edu.nornedor.cis3152.towerofthetail.models.CrumblingPlatform;
import edu.nornedor.cis3152.towerofthetail.models.Enemy;
import edu.nornedor.cis3152.towerofthetail.models.NPC;
import edu.nornedor.cis3152.towerofthetail.models.WorldItem;
import edu.nornedor.cis3152.towerofthetail.player.PlayerController;

import java.util.HashMap;

/**
 * Handles all Box2D collision events (contact start, end, pre-solve) and
 * item-hazard bounce logic.
 */
public class CollisionController implements ContactListener {

    // --- Dependencies ---
    private final PlayerController playerController;
    private final LevelController levelController;
    private final SoundController soundController;
    private final InventoryController inventoryController;

    // --- Collision constants ---
    private final Constants.CollisionController constants;

    // --- Item-hazard pair tracking for bounce physics ---
    private final HashMap<Body, Body> itemToHazard = new HashMap<>();
    /**
     * Vertical speed given to an item on each bounce, in Box2D velocity units; its sign comes from
     * which side of the hazard the item's center is on.
     */
    private static final float ITEM_BOUNCE_SPEED = 3.0f;

    // --- Exit portal gating: set when player touches exit without all trinkets ---
    /**
     * Missing-trinket count set when the player touches the exit without all trinkets.
     * Read and cleared via pollExitWarning().
     */
    private int exitWarningMissingCount = 0;

    // --- Scratch vector to avoid per-frame allocations ---
    private final Vector2 tempVec = new Vector2();

    // --- Tutorial level: exit is unconditionally blocked regardless of inventory ---
    private boolean isTutorialExitBlocked = false;

    public static final int NO_INVENTORY = -1;

    /**
     * inventoryController may be null, and every use of it below checks for that. With no
     * inventory, platforms never start crumbling, hazard hits deal no inventory damage or damage
     * sound, and the exit opens without a trinket check unless the tutorial block is set.
     */
    public CollisionController(PlayerController playerController,
                               LevelController levelController,
                               InventoryController inventoryController,
                               SoundController soundController,
                               Constants.CollisionController constants) {
        this.playerController = playerController;
        this.levelController = levelController;
        this.inventoryController = inventoryController;
        this.soundController = soundController;
        this.constants = constants;
    }

    /**
     * Re-evaluates whether the player is grounded from current world contacts. Box2D does not
     * re-fire {@link #beginContact} for pairs that were already touching, so without this the
     * player can remain "not grounded" after landing on the ground or entering a platform
     * from the side.
     */
    public void syncPlayerFootGroundState(World world) {
        // Before the player body exists there is nothing to evaluate, so grounded state is left as
        // it is.
        var playerBody = playerController.getPlayer().body;
        if (playerBody == null) {
            return;
        }
        // Finds the foot sensor by its fixture user data. If the body has no such fixture, the
        // method returns and grounded state is unchanged.
        Fixture footFixture = null;
        for (Fixture f : playerBody.getFixtureList()) {
            if ("player_foot_sensor".equals(f.getUserData())) {
                footFixture = f;
                break;
            }
        }
        if (footFixture == null) {
            return;
        }
        boolean anySupport = false;
        boolean anyOneWaySupport = false;
        boolean anySolidSupport = false;  // any static support other than one-way platforms
        Array<Contact> contacts = world.getContactList();
        // Walks every contact in the world and keeps only those where the foot sensor is one of
        // the two fixtures. Either side is checked because the fixture order in a contact is not
        // fixed.
        for (int i = 0; i < contacts.size; i++) {
            Contact contact = contacts.get(i);
            if (!contact.isEnabled() || !contact.isTouching()) {
                continue;
            }
            Fixture a = contact.getFixtureA();
            Fixture b = contact.getFixtureB();
            Fixture other;
            if (a == footFixture) {
                other = b;
            } else if (b == footFixture) {
                other = a;
            } else {
                continue;
            }

            Body otherBody = other.getBody();
            Object otherUserData = otherBody.getUserData();
            
            // Check if we should count this as standing support
            boolean stands = countsAsStandingSupport(footFixture, other, contact, playerBody);
            
            // If it's a crumbling platform and we're standing on it, start crumbling
            if (stands && otherBody.getType() == BodyDef.BodyType.StaticBody && !other.isSensor()) {
                if (otherUserData instanceof CrumblingPlatform cp) {
                    boolean isLarge = inventoryController != null && inventoryController.getLayoutMode() == InventoryLayoutMode.LARGE;
                    if (isLarge && !cp.isCrumbling && !cp.isBroken) {
                        cp.isCrumbling = true;
                        cp.timer = cp.crumbleDuration;
                    }
                }
            }
            
            // A support counts as one-way when its fixture user data is "platform"; any other
            // standing support counts as solid.
            if (stands) {
                anySupport = true;
                if ("platform".equals(other.getUserData())) {
                    anyOneWaySupport = true;
                } else {
                    anySolidSupport = true;
                }
            }
        }
        // The land and leave callbacks fire only when grounded state changes, so calling this
        // every step does not re-trigger them. Example: if the foot touches a one-way platform and
        // a solid block in the same pass, landAsOneWay is false and the landing counts as solid.
        boolean wasGrounded = playerController.getPlayer().isGrounded;
        if (anySupport) {
            if (!wasGrounded) {
                // Landing counts as one-way only when no solid support counted in this pass.
                boolean landAsOneWay = anyOneWaySupport && !anySolidSupport;
                playerController.onPlayerLand(landAsOneWay);
            }
        } else if (wasGrounded) {
            playerController.onPlayerLeaveGround();
        }
    }

    /**
     * Decides whether one foot contact holds the player up. The other fixture must be a static
     * non-sensor, and it must not be a one-way platform while the player is dropping down. Then,
     * if the manifold has points, the contact normal must point mostly upward. If it has no
     * points, the foot's bottom must lie in a narrow band around the other fixture's top.
     */
    private boolean countsAsStandingSupport(Fixture footFixture, Fixture otherFixture, Contact contact, Body playerBody) {
        var otherBody = otherFixture.getBody();
        if (otherBody.getType() != BodyDef.BodyType.StaticBody || otherFixture.isSensor()) {
            return false;
        }
        if ("platform".equals(otherFixture.getUserData()) && playerController.isDroppingDown()) {
            return false;
        }
        if (!contact.isTouching() || !contact.isEnabled()) {
            return false;
        }
        var manifold = contact.getWorldManifold();
        // A unit normal with y above 0.35 belongs to a surface tilted less than about 69 degrees
        // from horizontal, since cos 69.5° ≈ 0.35.
        if (manifold.getNumberOfContactPoints() > 0) {
            // Box2D ground normal points from static body toward player
            return manifold.getNormal().y > 0.35f;
        }
        float vy = playerBody.getLinearVelocity().y;
        // On surfaces, vy is ~0 or negative (including walking on a slanted platform).
        // Only require clearly rising before we stop using vertical fallback.
        if (vy > 0.35f) {
            return false;
        }
        float footBottom = getFixtureWorldBottomY(footFixture);
        float otherTop = getFixtureWorldTopY(otherFixture);
        // Shapes that are neither polygon nor circle yield NaN, so they never count as support
        // through this fallback.
        if (!Float.isFinite(footBottom) || !Float.isFinite(otherTop)) {
            return false;
        }
        // The foot bottom may sit up to 0.12 below or 0.15 above the other fixture's top. Example:
        // a top at y 2.0 accepts foot bottoms from 1.88 to 2.15.
        return footBottom >= otherTop - 0.12f && footBottom <= otherTop + 0.15f;
    }

    /**
     * Returns the highest world-space y of the fixture. For a polygon it takes the maximum over
     * every vertex after the body transform, so rotation is accounted for; for a circle it is the
     * transformed center plus the radius. tempVec is reused as scratch space.
     */
    private float getFixtureWorldTopY(Fixture fixture) {
        var shape = fixture.getShape();
        var body = fixture.getBody();
        if (shape.getType() == Shape.Type.Polygon) {
            var poly = (PolygonShape) shape;
            int n = poly.getVertexCount();
            float maxY = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < n; i++) {
                poly.getVertex(i, tempVec);
                maxY = Math.max(maxY, body.getWorldPoint(tempVec).y);
            }
            return maxY;
        }
        if (shape.getType() == Shape.Type.Circle) {
            var circle = (CircleShape) shape;
            tempVec.set(circle.getPosition());
            Vector2 center = body.getWorldPoint(tempVec);
            return center.y + circle.getRadius();
        }
        // NaN marks an unsupported shape type so the caller can reject it.
        return Float.NaN;
    }

    /**
     * Mirror of getFixtureWorldTopY: the lowest world-space vertex y, or the circle's center minus
     * its radius, and NaN for other shapes.
     */
    private float getFixtureWorldBottomY(Fixture fixture) {
        var shape = fixture.getShape();
        var body = fixture.getBody();
        if (shape.getType() == Shape.Type.Polygon) {
            var poly = (PolygonShape) shape;
            int n = poly.getVertexCount();
            float minY = Float.POSITIVE_INFINITY;
            for (int i = 0; i < n; i++) {
                poly.getVertex(i, tempVec);
                minY = Math.min(minY, body.getWorldPoint(tempVec).y);
            }
            return minY;
        }
        if (shape.getType() == Shape.Type.Circle) {
            var circle = (CircleShape) shape;
            tempVec.set(circle.getPosition());
            Vector2 center = body.getWorldPoint(tempVec);
            return center.y - circle.getRadius();
        }
        return Float.NaN;
    }

    /**
     * Runs when two fixtures start touching. Hitbox, hurtbox and item-hazard handling are checked
     * independently, so a single contact can trigger more than one of them.
     */
    @Override
    public void beginContact(Contact contact) {
        Fixture fixA = contact.getFixtureA();
        Fixture fixB = contact.getFixtureB();

        Object fixDataA = fixA.getUserData();
        Object fixDataB = fixB.getUserData();

        boolean isAHitbox = "player_hitbox".equals(fixDataA);
        boolean isBHitbox = "player_hitbox".equals(fixDataB);
        boolean isAHurtbox = "player_hurtbox".equals(fixDataA);
        boolean isBHurtbox = "player_hurtbox".equals(fixDataB);

        Fixture playerHitbox = isAHitbox ? fixA : (isBHitbox ? fixB : null);
        Fixture playerHurtbox = isAHurtbox ? fixA : (isBHurtbox ? fixB : null);

        // --- Player and other body interactions ---

        if (playerHitbox != null) {
            Fixture otherFixture = isAHitbox ? fixB : fixA;
            Body otherBody = otherFixture.getBody();
            Object otherUserData = otherBody.getUserData();
            // The exit has three outcomes. The tutorial block stores -1. Missing trinkets store
            // the missing count for pollExitWarning. Otherwise the exit sound plays, the next
            // level is loaded and a player respawn is marked.
            if ("exit".equals(otherBody.getUserData())) {
                // Tutorial level: exit is unconditionally blocked
                if (isTutorialExitBlocked) {
                    exitWarningMissingCount = -1;
                } else if (inventoryController != null && !inventoryController.hasAllTrinketsInInventory()) {
                    exitWarningMissingCount = inventoryController.missingTrinketCount();
                } else {
                    soundController.playExit();
                    levelController.loadNextLevel();
                    playerController.markPlayerRespawn();
                }
            }
            
            // NPC Interaction detection for the UI/Inputs
            if (otherUserData instanceof NPC npc) {
                npc.isInteractable = true;
            }
        }

        // --- Player hurtbox vs Hazards or Enemies ---
        if (playerHurtbox != null) {
            Fixture otherFixture = isAHurtbox ? fixB : fixA;
            Body otherBody = otherFixture.getBody();
            Object otherUserData = otherBody.getUserData();

            if ("spikeHazard".equals(otherUserData)) {
                handleHazardCollision(playerHurtbox, otherBody, constants.spikeHazardDamage);
            }

            if ("blazeHazard".equals(otherUserData)) {
                // Blaze damage comes from the hazards table when it has a "blazeHazard" entry, and
                // falls back to 1 otherwise.
                int blazeDamage = constants.hazards.get("blazeHazard") != null
                        ? constants.hazards.get("blazeHazard").damage
                        : 1;
                handleHazardCollision(playerHurtbox, otherBody, blazeDamage);
            }

            if (otherUserData instanceof Enemy enemy) {
                handleHazardCollision(playerHurtbox, otherBody, enemy.getDamageValue());
            }
        }

        // --- Item-hazard contact tracking for bounce physics ---
        Object bodyDataA = fixA.getBody().getUserData();
        Object bodyDataB = fixB.getBody().getUserData();

        boolean isAItem = bodyDataA instanceof WorldItem;
        boolean isBItem = bodyDataB instanceof WorldItem;

        // The map is keyed by the item body, so it holds one hazard per item. Touching a second
        // hazard replaces the first in the map.
        if ((isAItem && isHazardBody(bodyDataB)) || (isBItem && isHazardBody(bodyDataA))) {
            Body itemBody = isAItem ? fixA.getBody() : fixB.getBody();
            Body hazardBody = isAItem ? fixB.getBody() : fixA.getBody();
            itemToHazard.put(itemBody, hazardBody);
        }
    }

    /**
     * Starts hazard contact, then picks a knockback style from the player's vertical velocity:
     * below -0.1 gives BOBBLE, above 0.1 gives REVERSE_BOBBLE, and anything in between gives
     * STANDARD. The horizontal direction points away from the hazard's center; for example, a
     * player at x 3 and a hazard at x 5 gives dirX -1.
     */
    private void handleHazardCollision(Fixture playerHurtbox, Body hazardBody, int damage) {
        playerController.onHazardContactStart(damage);
        Body playerBody = playerHurtbox.getBody();
        var playerVel = playerBody.getLinearVelocity();
        PlayerController.KnockbackType type;
        if (playerVel.y < -0.1f) type = PlayerController.KnockbackType.BOBBLE;
        else if (playerVel.y > 0.1f) type = PlayerController.KnockbackType.REVERSE_BOBBLE;
        else type = PlayerController.KnockbackType.STANDARD;

        float dirX = Math.signum(playerBody.getPosition().x - hazardBody.getPosition().x);
        // When the two centers line up exactly, a random side is chosen so the knockback direction
        // is never zero.
        if (dirX == 0) dirX = MathUtils.randomBoolean() ? 1.0f : -1.0f;

        // Inventory damage and the damage sound happen only when onPlayerHit returns true and an
        // inventory exists.
        if (playerController.onPlayerHit(dirX, type)) {
            if (inventoryController != null) {
                inventoryController.takeDamage(damage);
                soundController.playDamage();
            }
        }
    }

    /**
     * Only spike and blaze bodies count here, so enemies never produce item bounces.
     */
    private static boolean isHazardBody(Object userData) {
        return "spikeHazard".equals(userData) || "blazeHazard".equals(userData);
    }

    /**
     * Mirrors beginContact on separation. A hitbox leaving an NPC clears its interactable flag, a
     * hurtbox leaving any spike, blaze or enemy body calls onHazardContactEnd, and matching
     * item-hazard pairs are dropped.
     */
    @Override
    public void endContact(Contact contact) {
        Fixture fixA = contact.getFixtureA();
        Fixture fixB = contact.getFixtureB();

        Object fixDataA = fixA.getUserData();
        Object fixDataB = fixB.getUserData();

        boolean isAHitbox = "player_hitbox".equals(fixDataA);
        boolean isBHitbox = "player_hitbox".equals(fixDataB);
        boolean isAHurtbox = "player_hurtbox".equals(fixDataA);
        boolean isBHurtbox = "player_hurtbox".equals(fixDataB);

        Fixture playerHitbox = isAHitbox ? fixA : (isBHitbox ? fixB : null);
        Fixture playerHurtbox = isAHurtbox ? fixA : (isBHurtbox ? fixB : null);

        if (playerHitbox != null) {
            Fixture otherFixture = isAHitbox ? fixB : fixA;
            Body otherBody = otherFixture.getBody();
            Object otherUserData = otherBody.getUserData();
            
            if (otherUserData instanceof NPC npc) {
                npc.isInteractable = false;
            }
        }

        if (playerHurtbox != null) {
            Fixture otherFixture = isAHurtbox ? fixB : fixA;
            Body otherBody = otherFixture.getBody();
            Object otherUserData = otherBody.getUserData();

            if ("spikeHazard".equals(otherUserData) || "blazeHazard".equals(otherUserData)
                    || otherUserData instanceof Enemy) {
                playerController.onHazardContactEnd();
            }
        }

        // Remove item-hazard tracking
        Object bodyDataA = fixA.getBody().getUserData();
        Object bodyDataB = fixB.getBody().getUserData();

        boolean isAItem = bodyDataA instanceof WorldItem;
        boolean isBItem = bodyDataB instanceof WorldItem;

        if ((isAItem && isHazardBody(bodyDataB)) || (isBItem && isHazardBody(bodyDataA))) {
            Body itemBody = isAItem ? fixA.getBody() : fixB.getBody();
            Body hazardBody = isAItem ? fixB.getBody() : fixA.getBody();
            // The pair is removed only if the map still points at this hazard. Otherwise, leaving
            // an older hazard would erase the newer pair recorded for the same item.
            if (itemToHazard.get(itemBody) == hazardBody) {
                itemToHazard.remove(itemBody);
            }
        }
    }

    /**
     * Applies bounce velocities to items currently touching hazards so they
     * bounce away instead of sinking/sticking.
     */
    public void applyItemHazardBounces() {
        // Pairs stay in the map for as long as they touch, so every call re-checks them. Velocity
        // is overridden only when the item is not already moving away faster than 0.5.
        for (var entry : itemToHazard.entrySet()) {
            Body itemBody = entry.getKey();
            Body hazardBody = entry.getValue();

            var vel = itemBody.getLinearVelocity();
            // An item at or above the hazard's center bounces up; an item below it bounces down.
            float bounceDir = itemBody.getPosition().y >= hazardBody.getPosition().y ? 1.0f : -1.0f;
            // Example: an item above the hazard with vy 0.2 counts as moving toward it and is set
            // to vy 3.0, while one with vy 1.0 is left alone.
            boolean movingToward = bounceDir > 0
                    ? vel.y <= 0.5f
                    : vel.y >= -0.5f;

            if (movingToward) {
                float newVx = vel.x;
                // A horizontal speed under 0.5 is replaced by a random 1 or -1, so the item also
                // moves sideways instead of bouncing straight up and down in place.
                if (Math.abs(newVx) < 0.5f) {
                    newVx = MathUtils.randomBoolean() ? 1.0f : -1.0f;
                }
                itemBody.setLinearVelocity(newVx, bounceDir * ITEM_BOUNCE_SPEED);
            }
        }
    }

    /**
     * Returns and clears the exit warning count set during the last collision step.
     * Returns 0 if no exit warning is pending, ≥1 if the player tried to exit
     * with that many trinkets missing, -1 when the tutorial exit is blocked.
     */
    public int pollExitWarning() {
        int result = exitWarningMissingCount;
        exitWarningMissingCount = 0;
        return result;
    }

    /**
     * Runs before Box2D resolves a touching contact and makes "platform" fixtures one-way for the
     * player hitbox. Box2D re-enables contacts every step, so each setEnabled(false) only affects
     * the current step.
     */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        Fixture fixA = contact.getFixtureA();
        Fixture fixB = contact.getFixtureB();

        Object fixDataA = fixA.getUserData();
        Object fixDataB = fixB.getUserData();

        boolean isAPlayer = "player_hitbox".equals(fixDataA);
        boolean isBPlayer = "player_hitbox".equals(fixDataB);
        boolean isAPlatform = "platform".equals(fixDataA);
        boolean isBPlatform = "platform".equals(fixDataB);

        if ((isAPlayer && isBPlatform) || (isBPlayer && isAPlatform)) {
            Fixture playerFix = isAPlayer ? fixA : fixB;
            Body playerBody = playerFix.getBody();
            
            // 1. Disable collision if the player is moving upwards (prevents "bouncing" off the bottom)
            // A small threshold (0.05f) prevents being disabled while walking on a flat platform surface.
            if (playerBody.getLinearVelocity().y > 0.05f) {
                contact.setEnabled(false);
                return;
            }
            
            // 2. Disable collision if the player is actively trying to drop down
            if (playerController.isDroppingDown()) {
                contact.setEnabled(false);
                return;
            }

            // 3. Support Precision: Disable collision if the player's feet are below the platform's top.
            // We use a small buffer (0.05f) to allow the player to "rest" on the surface.
            Fixture platformFix = isAPlatform ? fixA : fixB;
            float playerHalfHeight = 0;
            float platformHalfHeight = 0;
            
            // The half-height is read as the absolute y of vertex 0, which equals the half-height
            // when the shape is a box centered on its body. Non-polygon shapes keep 0.
            if (playerFix.getShape().getType() == Shape.Type.Polygon) {
                PolygonShape playerShape = (PolygonShape) playerFix.getShape();
                playerShape.getVertex(0, tempVec);
                playerHalfHeight = Math.abs(tempVec.y);
            }
            
            if (platformFix.getShape().getType() == Shape.Type.Polygon) {
                PolygonShape platformShape = (PolygonShape) platformFix.getShape();
                platformShape.getVertex(0, tempVec);
                platformHalfHeight = Math.abs(tempVec.y);
            }

            // Example: a player body at y 3.0 with half-height 0.5 has its bottom at 2.5. A
            // platform at 2.3 with half-height 0.1 has its top at 2.4. Since 2.5 is not below
            // 2.35, the contact stays enabled.
            float playerBottom = playerBody.getPosition().y - playerHalfHeight;
            float platformTop = platformFix.getBody().getPosition().y + platformHalfHeight;
            
            if (playerBottom < platformTop - 0.05f) {
                contact.setEnabled(false);
            }
        }
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
        // Not used
    }

    /**
     * When true, touching the exit only sets the -1 warning, whatever the inventory holds.
     */
    public void setTutorialExitBlocked(boolean blocked) {
        this.isTutorialExitBlocked = blocked;
    }
}
