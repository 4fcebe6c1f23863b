/*
 * Owns the level's enemies from spawn to draw: checkEnemiesSpawned copies the level's enemy list
 * once and gives each enemy a Box2D body, update steers those bodies each frame by movement type,
 * and renderSpiderWebs and render draw them. Enemies whose body is null are skipped by update,
 * render and the distance query, so enemies added through addEnemy after spawning only move or
 * draw if something else assigns them a body. The enemiesSpawned flag ties spawning to
 * clearEnemies: bodies are built once per level, and clearEnemies must run before the next level's
 * list is accepted.
 */
package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.models.Enemy;
import edu.nornedor.cis3152.towerofthetail.models.Player;
import edu.nornedor.cis3152.towerofthetail.pathfinding.PathfindingController;
import edu.nornedor.cis3152.towerofthetail.physics.PhysicsController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.HashMap;

/**
 * Handles spawning, updating and rendering enemies.
 */
public class EnemyController {

    /**
     * The list of active enemies in the world.
     */
    private final Array<Enemy> enemies;

    private final PhysicsController physics;
    private PathfindingController pathfinding;
    private final HashMap<String, Constants.EnemyDef> constants;
    private final Assets assets;
    /**
     * Looping animations keyed by enemy type, filled once in the constructor; types without an
     * animation atlas have no entry, and render falls back to their static texture.
     */
    private final HashMap<String, Animation<TextureRegion>> animations;
    /**
     * Guards checkEnemiesSpawned so repeated calls don't rebuild bodies; only clearEnemies resets
     * it.
     */
    private boolean enemiesSpawned;

    public EnemyController(HashMap<String, Constants.EnemyDef> constants,
                           PhysicsController physics,
                           PathfindingController pathfinding,
                           Assets assets) {
        this.constants = constants;
        this.physics = physics;
        this.enemies = new Array<>();
        this.enemiesSpawned = false;
        this.assets = assets;
        this.pathfinding = pathfinding;
        this.animations = new HashMap<>();
        for (String type : constants.keySet()) {
            Constants.EnemyDef def = constants.get(type);
            if (def.animationAtlas != null) {
                TextureAtlas atlas = assets.getTextureAtlas(def.animationAtlas);
                Array<TextureAtlas.AtlasRegion> allRegions = atlas.getRegions();
                // The first region's name is used as the animation name, and findRegions then
                // collects every region sharing that name as the frames, so each atlas is expected
                // to hold one named frame sequence.
                String autoDetectedName = allRegions.get(0).name;

                Animation<TextureRegion> anim = new Animation<>(
                    def.frameDuration,
                    atlas.findRegions(autoDetectedName),
                    Animation.PlayMode.LOOP
                );
                animations.put(type, anim);
            }
        }
    }

    /**
     * Call every frame or once at level start: it does work only on the first call after
     * construction or clearEnemies, replacing the active list with levelEnemies and building each
     * enemy's body, fixtures, gravity setting and, for vertical movers, its travel limits.
     */
    public void checkEnemiesSpawned(Array<Enemy> levelEnemies) {
        if (!enemiesSpawned) {
            enemies.clear();
            enemies.addAll(levelEnemies);

            for (Enemy enemy : enemies) {
                BodyDef bDef = new BodyDef();
                FixtureDef fDef = new FixtureDef();
                World world = physics.getWorld();

                // 1. Create Body
                bDef.type = BodyDef.BodyType.DynamicBody;
                
                bDef.position.set(enemy.spawnPos);
                bDef.fixedRotation = true; // Prevent spinning
                Body body = world.createBody(bDef);

                // 2. Create Fixture (Collision Shape)
                float sizeW = enemy.width / ( physics.getPPM() * 2.0f);
                float sizeH = enemy.height / ( physics.getPPM() * 2.0f);
                boolean isFlying = "astar".equals(enemy.movementType)
                    || "hover".equals(enemy.movementType);

                if (isFlying) {
                    CircleShape circle = new CircleShape();
                    // The circle fits inside the smaller half-extent, scaled by hitboxScale; with
                    // the 1.0 by 0.75 example and scale 1 the radius is 0.75.
                    circle.setRadius(Math.min(sizeW, sizeH) * enemy.hitboxScale);
                    fDef.shape = circle;
                    fDef.density = 1.0f;
                    fDef.friction = 0.0f;
                    fDef.filter.categoryBits = 8;
                    fDef.filter.maskBits = 65;
                    body.createFixture(fDef);
                    // User data lets ray-cast callbacks and other code recognise this body as an
                    // Enemy; the ray casts below rely on it to ignore enemies.
                    body.setUserData(enemy);

                    // A second, sensor-only fixture of the same size carries its own category and
                    // mask, so it reports overlaps without pushing anything.
                    FixtureDef sensorDef = new FixtureDef();
                    CircleShape sensorShape = new CircleShape();
                    sensorShape.setRadius(Math.min(sizeW, sizeH) * enemy.hitboxScale);
                    sensorDef.shape = sensorShape;
                    sensorDef.isSensor = true;
                    sensorDef.filter.categoryBits = 16;
                    sensorDef.filter.maskBits = 4;
                    body.createFixture(sensorDef);

                    // Box2D copies shapes into fixtures, so the shape objects can be disposed
                    // right after createFixture.
                    sensorShape.dispose();
                    circle.dispose();
                } else {
                    PolygonShape shape = new PolygonShape();
                    shape.setAsBox(sizeW, sizeH);
                    fDef.shape = shape;
                    fDef.density = 1.0f;
                    fDef.friction = 0.0f; // Low friction so they don't stop
                    fDef.filter.categoryBits = 8;
                    fDef.filter.maskBits = 65;
                    body.createFixture(fDef);
                    body.setUserData(enemy);

                    // Sensor fixture with the same box as the body
                    FixtureDef sensorDef = new FixtureDef();
                    PolygonShape sensorShape = new PolygonShape();
                    sensorShape.setAsBox(sizeW, sizeH);
                    sensorDef.shape = sensorShape;
                    sensorDef.isSensor = true;
                    sensorDef.filter.categoryBits = 16;
                    sensorDef.filter.maskBits = 4;
                    body.createFixture(sensorDef);

                    sensorShape.dispose();
                    shape.dispose();
                }
                enemy.body = body;

                // Vertical and flying enemies ignore gravity
                if ("vertical".equals(enemy.movementType) || isFlying) {
                    body.setGravityScale(0.0f);
                }

                // Dynamically determine vertical travel limits by casting rays up and down
                if ("vertical".equals(enemy.movementType)) {
                    // The limits start at one half-height below and above the spawn point, so if a
                    // ray hits nothing within 50 units the enemy's range is just its own height.
                    float spriteHalfH = enemy.height / (physics.getPPM() * 2.0f);
                    Vector2 spawn = enemy.spawnPos;
                    float[] minCast = {spawn.y - spriteHalfH};
                    float[] maxCast = {spawn.y + spriteHalfH};

                    // Cast DOWN — only stop at solid geometry (not sensors or other enemies)
                    physics.getWorld().rayCast((fixture, point, normal, fraction) -> {
                        // Returning -1 tells Box2D to ignore this fixture and keep casting, so
                        // sensors and enemy bodies, including this enemy's own body, never set a
                        // limit.
                        if (fixture.isSensor()) return -1;
                        if (fixture.getBody().getUserData() instanceof Enemy) return -1;
                        // The limit is the hit point moved by half the sprite height, so the
                        // enemy's centre stops where its edge would touch the surface; returning
                        // fraction clips the ray, so the value left at the end comes from the
                        // nearest hit.
                        minCast[0] = point.y + spriteHalfH;
                        return fraction;
                    }, spawn, new Vector2(spawn.x, spawn.y - 50f));

                    // Cast UP — only stop at solid geometry (not sensors or other enemies)
                    physics.getWorld().rayCast((fixture, point, normal, fraction) -> {
                        if (fixture.isSensor()) return -1;
                        if (fixture.getBody().getUserData() instanceof Enemy) return -1;
                        maxCast[0] = point.y - spriteHalfH;
                        return fraction;
                    }, spawn, new Vector2(spawn.x, spawn.y + 50f));

                    // update does not read these limits; renderSpiderWebs uses them to size the
                    // web.
                    enemy.travelMinY = minCast[0];
                    enemy.travelMaxY = maxCast[0];
                }
            }
            enemiesSpawned = true;
        }
    }

    /**
     * Adds to the active list without creating a body.
     */
    public void addEnemy(Enemy enemy) {
        enemies.add(enemy);
    }

    /**
     * Checks if the player's AABB overlaps any slime snail trail segment.
     */
    public void checkSlimeOverlap(Player player) {
        // With no body there is no position, and isOnSlime is left at its previous value.
        if (player.body == null) {
            return;
        }
        float px = player.body.getPosition().x;
        float py = player.body.getPosition().y;
        float pHalfW = player.width / (physics.getPPM() * 2f);
        float pHalfH = player.height / (physics.getPPM() * 2f);

        boolean onSlime = false;
        for (Enemy enemy : enemies) {
            if (!"slimeSnail".equals(enemy.type) || enemy.trailPositions.isEmpty()) {
                continue;
            }
            // Each trail segment is a box 1.5 times the snail's width wide and 0.9 of its height
            // tall, with its bottom at the snail's feet when the point was recorded; for a 64 px
            // snail at PPM 32 that is 3.0 wide and 1.8 tall.
            float trailHalfW = (enemy.width / physics.getPPM() * 1.5f) / 2f;
            float trailH = (enemy.height / physics.getPPM()) * 0.9f;
            for (int i = 0; i < enemy.trailPositions.size; i++) {
                Vector2 tp = enemy.trailPositions.get(i);
                float trailLeft = tp.x - trailHalfW;
                float trailRight = tp.x + trailHalfW;
                float trailBottom = tp.y - (enemy.height / (physics.getPPM() * 2f));
                float trailTop = trailBottom + trailH;
                // The strict comparisons mean boxes that only touch at an edge don't count as
                // overlapping.
                if (px + pHalfW > trailLeft && px - pHalfW < trailRight
                        && py + pHalfH > trailBottom && py - pHalfH < trailTop) {
                    onSlime = true;
                    break;
                }
            }
            if (onSlime) {
                break;
            }
        }
        // Written on every call with a body, so the flag turns false as soon as no segment
        // overlaps, including when there are no snails.
        player.isOnSlime = onSlime;
    }

    /**
     * Returns the world-space distance from (px, py) to the nearest enemy of the given type.
     * Returns Float.MAX_VALUE if no enemies of that type are active.
     */
    public float getNearestEnemyOfTypeDistance(String type, float px, float py) {
        float nearest = Float.MAX_VALUE;
        for (Enemy enemy : enemies) {
            if (enemy.body == null) {
                continue;
            }
            if (type.equals(enemy.type)) {
                float dx = enemy.body.getPosition().x - px;
                float dy = enemy.body.getPosition().y - py;
                // Straight-line distance from body centres, with no regard to walls between.
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                if (dist < nearest) {
                    nearest = dist;
                }
            }
        }
        return nearest;
    }

    /**
     * Bodies already created are not destroyed here; the list is emptied and the next
     * checkEnemiesSpawned call rebuilds everything.
     */
    public void clearEnemies() {
        enemies.clear();
        enemiesSpawned = false;
    }

    public void setPathfindingController(PathfindingController pathfinding) {
        this.pathfinding = pathfinding;
    }

    /**
     * Updates enemy logic (movement, behavior).
     * @param playerX The player's x-coord (for AI logic)
     * @param playerY The player's y-coord (for AI logic)
     */
    public void update(float dt, float playerX, float playerY) {
        // Handle Movement
        for (Enemy enemy : enemies) {
            if (enemy.body == null) continue;
            enemy.stateTime += dt;

            // Record trail positions for slime snails
            if ("slimeSnail".equals(enemy.type)) {
                // A trail point is dropped every 0.6 widths of nominal travel, based on speed * dt
                // rather than measured movement; for a 64 px snail at PPM 32 the spacing is 1.2,
                // so speed 3 over dt 0.5 adds 1.5, drops one point and carries 0.3 forward.
                float TRAIL_SPACING = (enemy.width / physics.getPPM()) * 0.6f;
                enemy.distanceSinceLastTrail += enemy.speed * dt;
                // The loop can add several points in one long frame, all at the current position.
                while (enemy.distanceSinceLastTrail >= TRAIL_SPACING) {
                    enemy.distanceSinceLastTrail -= TRAIL_SPACING;
                    // The list is capped at 12 points and kept oldest first, which render relies
                    // on for its fade.
                    if (enemy.trailPositions.size >= 12) {
                        // Remove the oldest (first) trail segment to keep buffer size small
                        enemy.trailPositions.removeIndex(0);
                    }
                    enemy.trailPositions.add(new Vector2(enemy.body.getPosition()));
                }
            }

            // simple AI: Horizontal combined with ray-cast edge detection to prevent walking off ground.
            // Hover enemies also bounce horizontally, without edge detection.
            if ("horizontal".equals(enemy.movementType)
                    || "hover".equals(enemy.movementType)) {
                float dir = enemy.facingLeft ? -1 : 1;
                float currentVX = enemy.body.getLinearVelocity().x;
                // A near-zero horizontal speed is taken as running into a wall, because the
                // velocity set last frame was cut by a collision.
                boolean wallHit = Math.abs(currentVX) < 0.1f;

                boolean cliffAhead = false;
                if ("horizontal".equals(enemy.movementType)) {
                    float halfW = enemy.width / (physics.getPPM() * 2f);
                    float halfH = enemy.height / (physics.getPPM() * 2f);
                    Vector2 pos = enemy.body.getPosition();

                    // Cast ray one step ahead at feet level, looking downward
                    float probeX = pos.x + dir * (halfW + (halfW * 0.25f));
                    float startY = pos.y - halfH + 0.05f;
                    float endY = startY - halfH - 0.1f;

                    final boolean[] groundHit = {false};
                    physics.getWorld().rayCast((fixture, point, normal, fraction) -> {
                        if (fixture.isSensor()) return -1;
                        if (fixture.getBody().getUserData() instanceof Enemy) return -1;
                        groundHit[0] = true;
                        // Returning 0 ends the cast at the first solid hit, since one hit is
                        // enough to show there is ground.
                        return 0;
                    }, new Vector2(probeX, startY), new Vector2(probeX, endY));

                    cliffAhead = !groundHit[0];
                }

                if (wallHit || cliffAhead) {
                    enemy.facingLeft = !enemy.facingLeft;
                    dir = enemy.facingLeft ? -1 : 1;
                }

                // Vertical velocity is forced to 0, so horizontal and hover enemies keep their
                // current height while they bounce.
                enemy.body.setLinearVelocity(dir * enemy.speed, 0);
            } 
            else if ("vertical".equals(enemy.movementType)) {
                // Read actual physics velocity to detect ceiling/floor stalls
                float dir = enemy.movingUp ? 1.0f : -1.0f;
                float currentVY = enemy.body.getLinearVelocity().y;
                
                // A stalled vertical speed means the enemy hit a ceiling or floor, so it reverses;
                // the horizontal component is kept as the physics left it.
                if (Math.abs(currentVY) < 0.1f) {
                    enemy.movingUp = !enemy.movingUp;
                    dir = enemy.movingUp ? 1.0f : -1.0f;
                }
                
                enemy.body.setLinearVelocity(enemy.body.getLinearVelocity().x, dir * enemy.speed);
            }
            else if ("astar".equals(enemy.movementType)) {
                // Pathing enemies stay frozen until a PathfindingController is set, either in the
                // constructor or through setPathfindingController.
                if (pathfinding == null) {
                    continue;
                }
                Vector2 enemyPos = enemy.body.getPosition();
                Vector2 target = new Vector2(playerX, playerY);

                // Aim slightly above the player's position (three quarters of a tile)
                float targetOffsetRatio = 0.75f;
                // The path target is raised by three quarters of a tile above the player, while
                // the chase-range test below still uses the unraised position.
                float currentOffset = pathfinding.tileHeightInWorld() * targetOffsetRatio;
                Vector2 adjustedTarget = new Vector2(playerX, playerY + currentOffset);

                float dx, dy;

                // Chases only while within the type's searchDistance of the player; otherwise it
                // paths back to its spawn point. This throws if the type has no entry in
                // constants.
                if (enemyPos.dst(target) < constants.get(enemy.type).searchDistance) {
                    Vector2 next = pathfinding.getNextStepWorldCenter(enemyPos, adjustedTarget);
                    // A null step means no route was found, so the enemy halts rather than keeping
                    // its old velocity.
                    if (next == null) {
                        enemy.body.setLinearVelocity(0f, 0f);
                        continue;
                    }
                    dx = next.x - enemyPos.x;
                    dy = next.y - enemyPos.y;
                    float len = (float) Math.sqrt(dx * dx + dy * dy);
                    // When the next step is within 0.01 of the current position the direction
                    // can't be normalised, so the previous velocity is kept.
                    if (len > 0.01f) {
                        enemy.body.setLinearVelocity((dx / len) * enemy.speed, (dy / len) * enemy.speed);
                        enemy.facingLeft = dx > 0;
                    }
                } else {
                    // Within 0.1 of spawn the enemy counts as home and stops, which keeps it from
                    // jittering around the exact point.
                    if (enemyPos.dst(enemy.spawnPos) > 0.1f) {
                        Vector2 next = pathfinding.getNextStepWorldCenter(enemyPos, enemy.spawnPos);
                        if (next == null) {
                            enemy.body.setLinearVelocity(0f, 0f);
                            continue;
                        }
                        dx = next.x - enemyPos.x;
                        dy = next.y - enemyPos.y;
                        float len = (float) Math.sqrt(dx * dx + dy * dy);
                        if (len > 0.01f) {
                            enemy.body.setLinearVelocity((dx / len) * enemy.speed, (dy / len) * enemy.speed);
                            enemy.facingLeft = dx > 0;
                        }
                    } else {
                        enemy.body.setLinearVelocity(0f, 0f);
                    }
                }
            }
        }
    }

    /**
     * Renders spider webs as textures spanning the enemy's vertical travel range.
     * Tiles the web texture vertically if the travel range exceeds one texture height.
     */
    public void renderSpiderWebs(SpriteBatch batch) {
        for (Enemy enemy : enemies) {
            if (enemy.body == null) continue;
            if (!"spider".equals(enemy.type))            continue;
            if (enemy.webTextureFile == null)             continue;
            // Only vertical movers get travel limits in checkEnemiesSpawned; for others both stay
            // at their defaults and this check skips them.
            if (enemy.travelMaxY <= enemy.travelMinY)    continue;

            Texture webTex = assets.getTexture(enemy.webTextureFile);
            if (webTex == null) continue;

            float widthPixels  = enemy.width  / physics.getPPM();
            float heightPixels = enemy.height / physics.getPPM();

            // The web strip is a tenth of the enemy's width and tiled in pieces 0.95 of its
            // height, centred on the body's x.
            float drawWidth = widthPixels * 0.1f;
            float drawHeight = heightPixels * 0.95f;

            float drawX = enemy.body.getPosition().x - drawWidth / 2.0f;

            batch.setColor(0.75f, 0.75f, 0.75f, 0.65f);
            
            // Tiling starts half a piece below travelMinY and runs until it passes half a piece
            // above travelMaxY, so the last piece may reach a little beyond that.
            float startY = enemy.travelMinY - (drawHeight / 2.0f);
            float endY = enemy.travelMaxY + (drawHeight / 2.0f);
            
            for (float currentY = startY; currentY < endY; currentY += drawHeight) {
                batch.draw(webTex, drawX, currentY, drawWidth, drawHeight);
            }

            // The batch tint is reset after each spider so the grey, translucent colour doesn't
            // carry into later draws.
            batch.setColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Draws all enemies.
     * Also draws the slime trail behind slime snails.
     */
    public void render(SpriteBatch batch) {
        for (Enemy enemy : enemies) {
            if (enemy.body == null) continue;

            float widthPixels = enemy.width / physics.getPPM();
            float heightPixels = enemy.height / physics.getPPM();
            float physicsHeight = enemy.height / physics.getPPM();
            float centerX = enemy.body.getPosition().x;
            float drawX = centerX - (widthPixels / 2.0f);
            // Slime snails and dust bunnies are drawn 2 px lower than their body's bottom edge.
            float drawY = enemy.body.getPosition().y - (physicsHeight / 2.0f) - (("slimeSnail".equals(enemy.type) || "dustBunny".equals(enemy.type)) ? (2f / physics.getPPM()) : 0f);

            // --- Draw slime trail for slime snails ---
            if ("slimeSnail".equals(enemy.type) && !enemy.trailPositions.isEmpty()) {
                // Snails without their own trail texture reuse their body texture for the trail.
                Texture trailTex = enemy.trailTextureFile != null
                        ? assets.getTexture(enemy.trailTextureFile)
                        : assets.getTexture(enemy.textureFile);
                if (trailTex != null) {
                    float TRAIL_WIDTH_MULT = 1.5f;
                    float TRAIL_HEIGHT_MULT = 0.9f;
                    float TRAIL_Y_OFFSET_PX = 52f;
                    float trailWidthPx  = widthPixels  * TRAIL_WIDTH_MULT;
                    float trailHeightPx = heightPixels * TRAIL_HEIGHT_MULT;
                    float FADE_END = 0.25f;
                    for (int i = 0; i < enemy.trailPositions.size; i++) {
                        // Index 0 is the oldest point, so the trail fades in from its tail: with
                        // 12 points the first has t = 1/12 and alpha 0.25, and every point from t
                        // = 0.25 on reaches the 0.75 cap.
                        float t = (float)(i + 1) / (float)enemy.trailPositions.size;
                        float alpha = Math.min(1f, t / FADE_END) * 0.75f;
                        Vector2 tp = enemy.trailPositions.get(i);
                        float tpDrawX = tp.x - (trailWidthPx  / 2f);
                        // Trail pieces are shifted 52 px below the snail's bottom edge, which
                        // checkSlimeOverlap's boxes do not apply.
                        float tpDrawY = tp.y - (physicsHeight / 2f) - (TRAIL_Y_OFFSET_PX / physics.getPPM());
                        batch.setColor(1f, 1f, 1f, alpha);
                        batch.draw(trailTex, tpDrawX, tpDrawY, trailWidthPx, trailHeightPx);
                    }
                    batch.setColor(1f, 1f, 1f, 1f);
                }
            }

            Animation<TextureRegion> anim = animations.get(enemy.type);

            // Flip if the sprite's on-disk orientation doesn't match current movement direction
            boolean needsFlip = enemy.facingLeft != enemy.nativelyFacesLeft;

            if (anim != null) {
                TextureRegion currentFrame = anim.getKeyFrame(enemy.stateTime);
                if (needsFlip) {
                    // A negative width makes the batch mirror the image, so the draw starts at the
                    // right edge to cover the same area.
                    batch.draw(currentFrame, drawX + widthPixels, drawY,
                               -widthPixels, heightPixels);
                } else {
                    batch.draw(currentFrame, drawX, drawY, widthPixels, heightPixels);
                }
            } else {
                Texture tex = assets.getTexture(enemy.textureFile);
                if (needsFlip) {
                    batch.draw(tex, drawX + widthPixels, drawY, -widthPixels, heightPixels);
                } else {
                    batch.draw(tex, drawX, drawY, widthPixels, heightPixels);
                }
            }
        }
    }
}
