/*
 * A static sensor trap that turns toward one Enemy target and picks one of eight direction sprites
 * to draw. Health serves as ammo: triggerTrap spends one, and at zero the state drops to 0 until
 * fixTrap refills it. Each update counts the shot cooldown down and rotates currentFacingDirection
 * toward the target at a capped rate. setTarget and update recompute the cardinal facing flags,
 * which draw and the getEffectiveFacing getters read. isAimedAtTarget compares the rotated vector
 * with the true bearing, and clearPathToTarget raycasts through the Box2D world for blocking
 * Surface bodies.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.ParserUtils;
import edu.nornedor.gdiac.graphics.SpriteBatch;
import edu.nornedor.gdiac.physics2.BoxObstacle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Ballista trap
 *
 * A ballista turns toward its target enemy and shoots at it. Each time it is triggered its ammo decreases,
 * and once the ammo runs out the ballista becomes inactive until it is fixed.
 */
public class Ballista extends Trap {
    private final JsonValue data;
    private final int startHealth;
    /**
     * Requested-fire flag; isShooting reports it only once the cooldown has reached zero.
     */
    private boolean isShooting = false;
    private final int shootCooldown;
    /**
     * Counted in update calls, not seconds, because update subtracts one per call regardless of
     * delta.
     */
    private int cooldown;
    private Enemy target;
    private Array<Torch> torches;

    /**
     * Up to two flags are true at once, one vertical and one horizontal, which selects a diagonal
     * sprite.
     */
    private boolean faceUp, faceDown, faceRight, faceLeft;
    /**
     * Last non-empty set of facing flags, used by draw when the current flags are all false and by
     * the getEffectiveFacing getters.
     */
    private boolean lastFaceUp, lastFaceDown, lastFaceRight, lastFaceLeft;
    private TextureRegion upRegion, downRegion, leftRegion, rightRegion;
    private TextureRegion upRightRegion, upLeftRegion, downRightRegion, downLeftRegion;

    private TextureRegion upRegionOutline, downRegionOutline, leftRegionOutline, rightRegionOutline;
    private TextureRegion upRightRegionOutline, upLeftRegionOutline, downRightRegionOutline, downLeftRegionOutline;

    private boolean useOutline = false;

    /**
     * Unit vector that update turns gradually; it starts pointing up as (0, 1).
     */
    private Vector2 currentFacingDirection = new Vector2(0, 1);
    private Vector2 targetFacingDirection = new Vector2(0, 1);
    /** Turning speed in radians per unit of delta time */
    private float rotationSpeed;

    public void setShooting(boolean b){
        this.isShooting = b;
    }

    public boolean isShooting(){
        // With the default cooldown of 30, a freshly built ballista reports false for its first 30
        // update calls even if the flag is set.
        return isShooting && cooldown <= 0;
    }

    public void addTorch(Torch torch){
        torches.add(torch);
    }
    public Array<Torch> getTorches(){
        return torches;
    }
    public boolean onCooldown(){
        return cooldown != 0;
    }

    public void putOnCooldown(){
        // Restarts the countdown; isShooting stays false until update has run shootCooldown more
        // times.
        this.cooldown = this.shootCooldown;
    }

    public Enemy getTarget(){
        return target;
    }

    public void setTarget(Enemy enemy){
        target = enemy;
        if (target != null) {
            // Flags are refreshed at once so the next draw shows the new bearing; a null target
            // leaves the previous flags in place.
            updateFacingDirections(target.getPosition());
        }
    }

    public boolean getEffectiveFacingRight(){
        return lastFaceRight;
    }
    public boolean getEffectiveFacingDown(){
        return lastFaceDown;
    }
    public boolean getEffectiveFacingLeft(){
        return lastFaceLeft;
    }
    public boolean getEffectiveFacingUp(){
        return lastFaceUp;
    }

    public boolean isUsingOutline(){
        return useOutline;
    }

    public void setUseOutline(boolean useOutline){
        this.useOutline = useOutline;
    }

    /**
     * Creates a trap object with a certain damage at the given position
     *
     * @param units           Physics to pixel coversion
     * @param x               Initial x position in world coordinates
     * @param y               Initial y position in world coordinates
     */
    public Ballista(final float units, float x, float y, JsonValue data){
        super(x, y);

        this.data = data;
        // Health is the ammo count; the default of 1 allows one trigger before the trap goes
        // inactive.
        this.startHealth  = data.getInt("health", 1);
        this.damage = data.getInt("damage", 0);
        this.shootCooldown = data.getInt("cooldown", 30);
        this.rotationSpeed = data.getFloat("rotationSpeed", 3.0f);

        this.health = startHealth;

        // State 1 means armed; triggerTrap and removeAllAmmo set it to 0 when ammo runs out.
        this.state = 1;

        // "size" and "inner" have no defaults here, so the JSON must supply them; size is
        // multiplied by units to get the mesh size, while inner gives the body's width and height.
        float sizeScale = data.getFloat("size");
        float size = sizeScale * units;

        this.width = data.get("inner").getFloat(0);
        this.height = data.get("inner").getFloat(1);

        obstacle = new BoxObstacle(x, y, width, height);
        obstacle.setDensity(0);
        obstacle.setPhysicsUnits(units);
        obstacle.setBullet(false);
        obstacle.setGravityScale(0);
        obstacle.setUserData(this);
        obstacle.setBodyType(BodyDef.BodyType.StaticBody);
        // As a static sensor the body reports contacts but does not push anything.
        obstacle.setSensor(true);
        obstacle.setName("ballista");

        debug = ParserUtils.parseColor(data.get("debug"), Color.WHITE);

        // Create the demensions of the polygon
        this.mesh.set(-size/2.0f, -size/2.0f, size, size);

        target = null;
        // A new ballista starts on a full cooldown rather than ready to fire.
        cooldown = shootCooldown;
        torches = new Array<>();
    }

    @Override
    public TrapType getType(){
        return TrapType.BALLISTA;
    }

    @Override
    public String getCost(){
        return "ballistaCost";
    }

    @Override
    public String getFixCost(){
        return "ballistaFixCost";
    }

    /**
     * Triggers the trap if it is active
     */
    @Override
    public void triggerTrap() {
        // Inactive ballistas ignore triggers, so health cannot be decremented below zero here.
        if(state == 0){
            return;
        }
        // Example: with health 3, the third trigger brings health to 0 and sets state to 0.
        health--;
        if(health < 1){
            state = 0;
        }
    }

    @Override
    public void fixTrap(){
        // Refills ammo and re-arms whatever the current state.
        this.health = startHealth;
        this.state = 1;
    }

    public void removeAllAmmo(){
        if(state == 0){
            return;
        }
        this.health = 0;
        this.state = 0;
    }

    public void clearTorches(){
        this.torches.clear();
    }

    public void setDirectionalSprites(Texture texture){
        // The sheet is one row of nine equal columns; columns 0 to 7 map clockwise from up-right
        // through up, up-left, left, down-left, down, down-right to right.
        TextureRegion[][] regions = TextureRegion.split(texture,
            texture.getWidth() / 9,
            texture.getHeight());
        upRegion = regions[0][1];        // Up (w)
        upRightRegion = regions[0][0];   // Up-right (q)
        rightRegion = regions[0][7];     // Right (d)
        downRightRegion = regions[0][6]; // Down-right (e)
        downRegion = regions[0][5];      // Down (s)
        downLeftRegion = regions[0][4];  // Down-left (z)
        leftRegion = regions[0][3];      // Left (a)
        upLeftRegion = regions[0][2];
    }

    public void setDirectionalSpritesOutline(Texture texture){
        // The outline sheet must use the same column order as the plain sheet.
        TextureRegion[][] regions = TextureRegion.split(texture,
            texture.getWidth() / 9,
            texture.getHeight());
        upRegionOutline = regions[0][1];        // Up (w)
        upRightRegionOutline = regions[0][0];   // Up-right (q)
        rightRegionOutline = regions[0][7];     // Right (d)
        downRightRegionOutline = regions[0][6]; // Down-right (e)
        downRegionOutline = regions[0][5];      // Down (s)
        downLeftRegionOutline = regions[0][4];  // Down-left (z)
        leftRegionOutline = regions[0][3];      // Left (a)
        upLeftRegionOutline = regions[0][2];
    }

    private void updateFacingDirections(Vector2 targetPos) {
        if (target == null) return;
        Vector2 ballistaPos = new Vector2(obstacle.getX(), obstacle.getY());
        Vector2 direction = new Vector2(targetPos).sub(ballistaPos);

        // nor() normalizes direction in place, so the 0.4 checks below compare unit components. A
        // target at the exact ballista position leaves a zero vector, which falls through to
        // faceDown.
        targetFacingDirection = direction.nor();

        // Reset all
        faceRight = faceLeft = faceDown = faceUp = false;

        // Ties where |x| equals |y| go to the vertical branch.
        if (Math.abs(direction.x) > Math.abs(direction.y)) {
            // facing horizontal direction
            if (direction.x > 0) {
                faceRight = true;
            } else {
                faceLeft = true;
            }
        } else {
            // vertical
            if (direction.y > 0) {
                faceUp = true;
            } else {
                faceDown = true;
            }
        }

        // secondary diagonal check - if nearly diagonal, show both as well
        if (faceRight || faceLeft) {
            // On a unit vector, |y| > 0.4 means more than about 23.6 degrees off the horizontal.
            // Example: (0.8, 0.6) sets right and up, giving the up-right sprite; (0.95, 0.31) sets
            // right only.
            if (Math.abs(direction.y) > 0.4f) {
                if (direction.y > 0) {
                    faceUp = true;
                } else {
                    faceDown = true;
                }
            }
        } else if (Math.abs(direction.x) > 0.4f) {
            if (direction.x > 0) {
                faceRight = true;
            } else {
                faceLeft = true;
            }
        }

        // Records the new flags as the last known facing for draw and the getters.
        if(faceUp || faceDown || faceLeft || faceRight){
            lastFaceUp = faceUp;
            lastFaceDown = faceDown;
            lastFaceLeft = faceLeft;
            lastFaceRight = faceRight;
        }
    }

    public void resetDirections(){
        // When no flag is set the last flags are kept, so the sprite holds its previous direction.
        if(!faceUp && !faceDown && !faceRight && !faceLeft){

        }else{
            lastFaceUp = faceUp;
            lastFaceDown = faceDown;
            lastFaceRight = faceRight;
            lastFaceLeft = faceLeft;
        }
    }

    @Override
    public void update(float delta){

        if(cooldown > 0){
            cooldown--;
        }

        // A dead or missing target freezes both the facing vector and the flags.
        if (target != null && target.alive) {
            updateFacingDirections(target.getPosition());

            Vector2 currentDir = new Vector2(currentFacingDirection);
            Vector2 targetDir = new Vector2(targetFacingDirection);

            float currentAngle = (float)Math.atan2(currentDir.y, currentDir.x);
            float targetAngle = (float)Math.atan2(targetDir.y, targetDir.x);

            // Wraps the difference into the shortest turn. Example: current 170 degrees and target
            // -170 degrees give -340 degrees, which becomes +20 degrees, a short counterclockwise
            // turn.
            float angleDiff = targetAngle - currentAngle;
            if (angleDiff > Math.PI) angleDiff -= 2 * Math.PI;
            if (angleDiff < -Math.PI) angleDiff += 2 * Math.PI;

            // Example: rotationSpeed 3 and delta 1/60 give 0.05 radians, about 2.9 degrees, per
            // update.
            float rotationStep = rotationSpeed * delta;

            // Snapping when within one step keeps the vector from overshooting and oscillating
            // around the target.
            if (Math.abs(angleDiff) <= rotationStep) {
                currentFacingDirection.set(targetFacingDirection);
            } else {
                // Rebuilding from cos and sin keeps the facing vector at unit length.
                float newAngle = currentAngle + Math.signum(angleDiff) * rotationStep;
                currentFacingDirection.set(
                    (float)Math.cos(newAngle),
                    (float)Math.sin(newAngle)
                );
            }
        }

        resetDirections();
    }

    @Override
    public void draw(SpriteBatch batch) {
        // preRotate and preTranslate compose onto the existing matrix, so it is reset first each
        // frame.
        transform.idt();

        if(isAlive()) {
            // The sprite follows the discrete flags, not currentFacingDirection, so the picture
            // jumps to the target's sector while the aim vector is still turning.
            boolean isDirectional = faceUp || faceDown || faceRight || faceLeft;
            boolean effectiveUp = isDirectional ? faceUp : lastFaceUp;
            boolean effectiveDown = isDirectional ? faceDown : lastFaceDown;
            boolean effectiveRight = isDirectional ? faceRight : lastFaceRight;
            boolean effectiveLeft = isDirectional ? faceLeft : lastFaceLeft;

            TextureRegion region;

            if (useOutline) {
                // Pure directions are tested first; a diagonal is reached only when two flags are
                // set. Example: up and right fail the first four tests and select up-right.
                if (effectiveUp && !effectiveRight && !effectiveLeft) {
                    region = upRegionOutline;
                } else if (effectiveRight && !effectiveUp && !effectiveDown) {
                    region = rightRegionOutline;
                } else if (effectiveDown && !effectiveRight && !effectiveLeft) {
                    region = downRegionOutline;
                } else if (effectiveLeft && !effectiveUp && !effectiveDown) {
                    region = leftRegionOutline;
                } else if (effectiveUp && effectiveRight) {
                    region = upRightRegionOutline;
                } else if (effectiveDown && effectiveRight) {
                    region = downRightRegionOutline;
                } else if (effectiveUp && effectiveLeft) {
                    region = upLeftRegionOutline;
                } else if (effectiveDown && effectiveLeft) {
                    region = downLeftRegionOutline;
                } else {
                    // A ballista that has never had a target has every flag false and is drawn
                    // facing down.
                    region = downRegionOutline; // Default fallback
                }
            } else {
                if (effectiveUp && !effectiveRight && !effectiveLeft) {
                    region = upRegion;
                } else if (effectiveRight && !effectiveUp && !effectiveDown) {
                    region = rightRegion;
                } else if (effectiveDown && !effectiveRight && !effectiveLeft) {
                    region = downRegion;
                } else if (effectiveLeft && !effectiveUp && !effectiveDown) {
                    region = leftRegion;
                } else if (effectiveUp && effectiveRight) {
                    region = upRightRegion;
                } else if (effectiveDown && effectiveRight) {
                    region = downRightRegion;
                } else if (effectiveUp && effectiveLeft) {
                    region = upLeftRegion;
                } else if (effectiveDown && effectiveLeft) {
                    region = downLeftRegion;
                } else {
                    // Same fallback as the outline branch.
                    region = downRegion;
                }
            }

            batch.setTextureRegion(region);
        } else {
            TextureRegion deadTextureRegion = new TextureRegion(dead);
            batch.setTextureRegion(deadTextureRegion);
        }

        if (obstacle != null && mesh != null) {
            float x = obstacle.getX();
            float y = obstacle.getY();
            float angle = obstacle.getAngle();
            float physicsUnits = obstacle.getPhysicsUnits();

            // Only rotation and translation, no flipping
            transform.preRotate((float)(angle * 180 / Math.PI));
            // Rotating before translating turns the mesh about its own center; multiplying by
            // physicsUnits converts the body position to pixels.
            transform.preTranslate(x * physicsUnits, y * physicsUnits);

            // Draw the mesh
            batch.drawMesh(mesh, transform, false);
            // Clears the texture so later draws on this batch do not reuse the ballista sprite.
            batch.setTexture(null);
        }
    }

    public Vector2 getFacingDirection() {
        // Returns a copy so callers cannot alter the rotation state.
        return new Vector2(currentFacingDirection);
    }

    public boolean isAimedAtTarget() {
        if (target == null) return false;

        Vector2 ballistaPos = new Vector2(obstacle.getX(), obstacle.getY());
        Vector2 targetPos = target.getPosition();
        Vector2 targetDirection = new Vector2(targetPos).sub(ballistaPos).nor();

        float dotProduct = currentFacingDirection.dot(targetDirection);

        // A dot product above 0.9 between unit vectors means the aim is within about 25.8 degrees
        // of the target. A coincident target normalizes to zero and yields false.
        return dotProduct > 0.9f;
    }

    public boolean clearPathToTarget() {
        if (target == null) return false;

        Vector2 ballistaPos = new Vector2(obstacle.getX(), obstacle.getY());
        Vector2 targetPos = target.getPosition();

        World world = obstacle.getBody().getWorld();
        // The lambda cannot assign a local variable, so the hit flag lives in a mutable holder.
        AtomicBoolean hitObstacle = new AtomicBoolean(false);

        // Surface bodies block the shot except Workbench; other fixtures are passed over.
        RayCastCallback callback = (fixture, point, normal, fraction) -> {
            if(fixture.getBody().getUserData() instanceof Surface &&
                !(fixture.getBody().getUserData() instanceof Workbench)) {
                hitObstacle.set(true);
                // In Box2D raycasts, returning 0 ends the cast at once and returning 1 continues
                // without shortening the ray.
                return 0;
            }
            return 1;
        };

        // No ray is cast when both points coincide, so the path is then reported clear.
        if(ballistaPos.dst2(targetPos) > 0.000001f){
            world.rayCast(callback, ballistaPos, targetPos);
        }

        return !hitObstacle.get();
    }
}
