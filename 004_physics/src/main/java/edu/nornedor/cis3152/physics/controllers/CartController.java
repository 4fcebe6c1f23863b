/*
 * Drives the player's cart once per frame and builds it at construction, storing the new Cart in
 * the shared Container so every other step can reach it. update reads input, or keeps all of it at
 * zero while the camera intro runs, then steps in a fixed order through mounting, speed growth,
 * braking, particles, drift, tile power-ups, boost, movement, animation and afterimages. While
 * riding, motion lives in the controller's own velocity vector, which a traction factor bends
 * toward the body's facing. postUpdate compares that vector with the body's measured speed and
 * treats a large averaged gap as a crash.
 */
package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.WindowedMean;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.cis3152.physics.models.Cart;
import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.TileSystem;
import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.SpriteSheet;

public class CartController {
    private final JsonValue data;
    private final float minSpeed;
    private final float maxSpeed;
    private final float acceleration;
    private final float offCartSpeed;
    private final float originalTurnSpeed;
    private final float driftTurnSpeed;
    private final float speedBoost;
    private final float speedBoostDuration;

    /**
     * Seconds gathered toward the next kick frame while riding; updateFrame subtracts each frame's
     * duration rather than zeroing, so leftover time carries over.
     */
    private float frameTimer = 0f;
    private final float frameDuration = 0.1f;

    /**
     * Counts calls, not seconds: each call to updateFrame while riding uses up one tick of the
     * pause.
     */
    private int kickAnimationPauseTimer = 0;
    /**
     * Also counts calls rather than time, so the walking sheet moves one frame every 8th call
     * whatever dt is.
     */
    private float offCartFrameTimer = 0f;
    private final float crashFrameDuration = 0.1f;

    private final float spillSpeed;
    private final float crashSpeed;
    private final float speedAdjustFactor;
    private final float originalTraction;
    private final float iceTraction;
    private final float brakeForce;
    private final float afterimageInterval;
    private float afterImageTimer = 0f;
    /**
     * Seconds of boost left; applyPowerUp sets it from speed tiles and updateAfterImageEffect
     * drains it, so it also gates afterimage spawning and the boost speed.
     */
    private float speedBoostTimer;
    /**
     * Kept across frames while riding and written into the body each frame, so the body's own
     * velocity is overwritten rather than read back.
     */
    private Vector2 velocity = new Vector2();
    /**
     * Blend factor for steering: 1 turns velocity fully to the facing, smaller values keep
     * sideways slide; drift and ice tiles lower it and moveAndRotateCart clamps it to 0..1.
     */
    private float traction;

    public CartController(float units, JsonValue cartConstants, AssetDirectory directory, MapLayer objectLayer) {
        this.data = cartConstants;

        acceleration = data.getFloat("acceleration", 1);
        originalTurnSpeed = data.getFloat("turnSpeed", 3);
        offCartSpeed = data.getFloat("offCartSpeed", 2);
        speedBoostTimer = 0;
        speedBoost = data.getFloat("speedBoost", 7);
        speedBoostDuration = data.getFloat("speedBoostDuration", 0.7f);
        spillSpeed = data.getFloat("spillSpeed", 0.5f);
        crashSpeed = data.getFloat("crashSpeed", 3f);
        speedAdjustFactor = data.getFloat("speedAdjustFactor", 1f);
        originalTraction = data.getFloat("traction", 3);
        iceTraction = data.getFloat("iceTraction", 0.5f);
        brakeForce = data.getFloat("brakeForce", 0.97f);
        afterimageInterval = data.getFloat("afterimageInterval", 0.04f);
        driftTurnSpeed = data.getFloat("driftTurnSpeed", 4.5f);


        // Speed limits come from the map's object layer, falling back to 7 and 2 when the property
        // is absent.
        maxSpeed = objectLayer.getProperties().get("maxSpeed", 7.0f, Float.class);
        minSpeed = objectLayer.getProperties().get("minSpeed", 2.0f, Float.class);

        SpriteSheet cartKickSheet = directory.getEntry("cartKick.animation", SpriteSheet.class);
        SpriteSheet cartWalkSheet = directory.getEntry("cartWalk.animation", SpriteSheet.class);
        SpriteSheet windSheet1 = directory.getEntry("cartWind1.animation", SpriteSheet.class);
        SpriteSheet windSheet2 = directory.getEntry("cartWind2.animation", SpriteSheet.class);
        SpriteSheet cartCrashSheet = directory.getEntry("cartCrash.animation", SpriteSheet.class);
        SpriteSheet dizzySheet = directory.getEntry("cartDizzy.animation", SpriteSheet.class);
        SpriteSheet sparkSheet = directory.getEntry("cartSpark.animation", SpriteSheet.class);

        Texture cartTiltLeftTex = directory.getEntry("cartLeftTilt", Texture.class);
        Texture cartTiltRightTex = directory.getEntry("cartRightTilt", Texture.class);
        Texture cartTyreTex = directory.getEntry("tyre", Texture.class);
        Container.getInstance().cart = new Cart(units, data, cartTyreTex, cartKickSheet, cartWalkSheet, cartCrashSheet, cartTiltLeftTex, cartTiltRightTex, windSheet1, windSheet2, dizzySheet, sparkSheet, objectLayer, maxSpeed);
        Container.getInstance().obstacleSpriteManager.addSprite(Container.getInstance().cart);
        Container.getInstance().cart.loadCornerSmoke("particles/smoke.p", "particles/");
        Container.getInstance().cart.loadCornerSpark("particles/sparks2.p", "particles/");
    }

    public void update(float dt) {
        InputController input = InputController.getInstance();
        float horizontal = 0.0f;
        float vertical = 0.0f;
        float brake = 0f;
        boolean driftPressed = false;
        boolean hopOnPressed = false;
        // During the intro every input stays zero, so the steps below still run but the cart
        // receives no steering, braking or hop-on.
        if (!Container.getInstance().cameraController.isIntroActive()) {
            horizontal = input.getHorizontal();
            vertical = input.getVertical();
            brake = input.getBrakePower();
            driftPressed = input.didDrift();
            hopOnPressed = input.didHopOn();
        }

        // Process actions in object model
        Cart cart = Container.getInstance().cart;
        Body cartBody = cart.getObstacle().getBody();

        // The physics body may not exist yet, so all movement and effects are skipped until it
        // does.
        if (cartBody == null) {
            return;
        }

        handleCartMounting(cart, cartBody, hopOnPressed);
        updateBaseSpeed(dt, cart);
        handleBrakingLogic(dt, cart, brake);
        updateParticles(dt, cart, brake != 0f, driftPressed);
        // Order matters here: applyPowerUp runs after the drift step so an ice tile's traction
        // replaces the drift or default value, and updateBoostSpeed runs after it so a speed tile
        // boosts in the same frame.
        float turnSpeed = handleDriftEffect(dt, cart, driftPressed, horizontal);
        applyPowerUp(dt);
        updateBoostSpeed(cart);
        moveAndRotateCart(dt, cart, cartBody, horizontal, vertical, turnSpeed);
        handleSpriteAnimation(dt, cart, horizontal, vertical);
        updateAfterImageEffect(dt, cart);

        // Update the trail, afterimages and tyre tracks
        cart.updateTrail(dt);
        cart.updateAfterImages(dt);
        cart.updateTyreTracks(dt);

    }

    private void updateFrame(float dt, Cart cart, float speed, boolean onCart) {
        if (cart.getCrashed()) {
            // If crashed, play the crash animation
            cart.crashFrameTimer += dt;
            if (cart.crashFrameTimer >= crashFrameDuration) {
                cart.crashFrameTimer -= crashFrameDuration;
                cart.incrementAnimationSheet(false);
            }
        } else if (onCart) {
            if (kickAnimationPauseTimer > 0) {
                kickAnimationPauseTimer--;
                return; // pause at frame 1 for 5 ticks
            }

            // Compute a speed-adjusted frame duration
            float speedFrameDuration = Math.max(frameDuration / (speed + 1f), 0.1f); // avoid /0 and cap
            frameTimer += dt;

            if (frameTimer >= speedFrameDuration) {
                frameTimer -= speedFrameDuration;
                cart.incrementAnimationSheet(true);
            }

            // Checked after the increment, so landing on the first frame starts a 5-call hold
            // before the sheet moves on.
            if (cart.isOnFirstFrame()) {
                kickAnimationPauseTimer = 5; // start pause
            }
        } else {
            offCartFrameTimer += 1f;
            if (offCartFrameTimer >= 8f) {
                offCartFrameTimer = 0f;
                cart.incrementAnimationSheet(false);
            }
        }
    }

    private void resetSpriteSheet(Cart cart) {
        frameTimer = 0f;
        cart.setTiltDirection(Cart.TiltDirection.NONE);
        cart.resetAnimationSheet(cart.isOnCart());
    }

    /**
     * Moving mean of the last 5 gaps between the controller's intended speed and the body's actual
     * speed; one bad frame alone does not trigger a crash.
     */
    WindowedMean speedDiffs = new WindowedMean(5);

    public void postUpdate(float dt) {
        Cart cart = Container.getInstance().cart;
        if (!cart.isOnCart()) {
            return;
        }

        // Pulls the intended speed toward what the body really did, minus boost; with velocity
        // length 6, actual 2, boost 0, dt 0.016 and factor 1 the result is 6 + (2 - 6) * 0.016 =
        // 5.936, so a blocked cart slows gradually.
        float adjustedSpeed = MathUtils.lerp(
            velocity.len(),
            cart.getActualSpeed() - cart.getBoostSpeed(),
            dt * speedAdjustFactor
        );

        // Keep the adjusted speed at or above the minimum speed
        adjustedSpeed = Math.max(adjustedSpeed, minSpeed);

        velocity.clamp(0, adjustedSpeed);

        // Positive when the body moves slower than intended, as after striking something; each
        // postUpdate call adds one sample.
        float speedDiff = velocity.len() - cart.getActualSpeed();
        speedDiffs.addValue(speedDiff);
        float avgSpeedDiff = speedDiffs.getMean();

        // No crash check until 5 samples have been gathered since creation or the last clear.
        if (!speedDiffs.hasEnoughData()) {
            return;
        }

        if (avgSpeedDiff > crashSpeed) {
            Container.getInstance().groceryCollection.spillGroceries(1f);
        }

        // Clearing the window makes the next crash wait for 5 fresh samples, and the shake
        // strength grows with the averaged gap.
        if (avgSpeedDiff > crashSpeed) {
            speedDiffs.clear();
            Container.getInstance().cart.setOnCart(false);
            Container.getInstance().cameraController.startScreenShake(avgSpeedDiff);
            Container.getInstance().scoreKeeper.incrementCrash();
            Container.getInstance().cart.setCrashed(true);
        }
    }

    private void handleCartMounting(Cart cart, Body cartBody, boolean hopOn) {
        if (hopOn && !cart.isOnCart()) {
            cart.setOnCart(true);
            cart.setBaseSpeed(minSpeed, maxSpeed);

            float currentAngle = cartBody.getAngle();
            // Forward is the body's local +y axis: angle 0 gives (0, 1), so mounting starts the
            // cart at minSpeed in the direction it faces.
            float forwardAngle = currentAngle + (float) Math.PI / 2;
            Vector2 forward = new Vector2((float) Math.cos(forwardAngle), (float) Math.sin(forwardAngle));
            velocity = forward.scl(minSpeed);
        }
    }

    private void updateBaseSpeed(float dt, Cart cart) {
        if (cart.isOnCart()) {
            Container.getInstance().scoreKeeper.continueOnCartStreak(dt);
            // Base speed rises by acceleration per second while riding, with maxSpeed passed along
            // as the limit.
            cart.setBaseSpeed(cart.getBaseSpeed() + dt * acceleration, maxSpeed);
        }
    }

    private void handleBrakingLogic(float dt, Cart cart, float brake) {
        if (brake > 0 && cart.isOnCart()) {
            // Braking below minSpeed dismounts instead of slowing further, unless the latest
            // recorded speed gap is already at or above crashSpeed.
            if (cart.getActualSpeed() < minSpeed) {
                // If the speed is too low, get off the cart
                // Only if record speed is less than crash speed
                if (speedDiffs.getLatest() < crashSpeed) {
                    cart.setOnCart(false);
                }
                SoundFXController.getInstance().stopBrake();
                return;
            }
            // Slows the base speed by brake * brakeForce per second, e.g. full brake 1 and force
            // 0.97 removes 0.97 units each second.
            cart.setBaseSpeed(cart.getBaseSpeed() - dt * brake * brakeForce, maxSpeed);
            cart.startSmokeEffects(brake);
            SoundFXController.getInstance().playBrake();
        } else {
            SoundFXController.getInstance().stopBrake();
        }
    }

    private void updateParticles(float dt, Cart cart, boolean brakePressed, boolean driftPressed) {
        // Each smoke or spark effect may be null, and a null one is skipped; smoke keeps updating
        // so existing particles finish after braking stops.
        if (cart.frontLeftSmoke != null)
            cart.frontLeftSmoke.update(dt);

        if (cart.frontRightSmoke != null)
            cart.frontRightSmoke.update(dt);

        if (cart.backLeftSmoke != null)
            cart.backLeftSmoke.update(dt);

        if (cart.backRightSmoke != null)
            cart.backRightSmoke.update(dt);

        if (cart.frontLeftSpark != null)
            cart.frontLeftSpark.update(dt);

        if (cart.frontRightSpark != null)
            cart.frontRightSpark.update(dt);

        if (cart.backLeftSpark != null)
            cart.backLeftSpark.update(dt);

        if (cart.backRightSpark != null)
            cart.backRightSpark.update(dt);

        if (!brakePressed)
            cart.stopSmokeEffects();
    }

    private void handleSpriteAnimation(float dt, Cart cart, float horizontal, float vertical) {
        float speed = cart.getActualSpeed();
        boolean hasInput = horizontal != 0 || vertical != 0;

        // Walking frames advance only while input is held off the cart; crashed carts go through
        // the crash branch of updateFrame below instead.
        if (!cart.isOnCart() && hasInput && !cart.getCrashed()) {
            updateFrame(dt, cart, speed, false);
        }

        // Update tilt animation
        if (horizontal > 0) // left
            cart.setTiltDirection(Cart.TiltDirection.LEFT);
        else if (horizontal < 0) // right
            cart.setTiltDirection(Cart.TiltDirection.RIGHT);
        else
            cart.setTiltDirection(Cart.TiltDirection.NONE);

        if (cart.isOnCart() || cart.getCrashed())
            updateFrame(dt, cart, speed, true);
    }

    /**
     * While boost time remains, an afterimage of the current sheet appears every
     * afterimageInterval seconds; this decrement is also what ends the boost.
     */
    private void updateAfterImageEffect(float dt, Cart cart) {
        if (speedBoostTimer > 0) {
            speedBoostTimer -= dt;
            afterImageTimer -= dt;

            if (afterImageTimer <= 0f) {
                cart.spawnAfterImage(cart.getSpriteSheet());
                afterImageTimer = afterimageInterval;
            }
        }
    }

    private float handleDriftEffect(float dt, Cart cart, boolean driftPressed, float horizontal) {
        // Drift needs riding, the drift input and speed above minSpeed; traction then becomes dt *
        // originalTraction, e.g. 1/60 * 3 = 0.05, so velocity swings only 5% toward the facing
        // each frame.
        boolean shouldDriftSpark = cart.isOnCart() && driftPressed && cart.getActualSpeed() > minSpeed;
        if (shouldDriftSpark) {
            // Drift with reduced traction and a faster turn
            traction = dt * originalTraction;
            return driftTurnSpeed;
        }

        traction = 1f;
        return originalTurnSpeed;
    }

    private void updateBoostSpeed(Cart cart) {
        // Boost is only refreshed while riding, so after dismounting the cart keeps whatever boost
        // value it last had.
        if (cart.isOnCart()) {
            if (speedBoostTimer > 0) {
                cart.setBoostSpeed(speedBoost);
            } else {
                cart.setBoostSpeed(0);
            }
        }
    }

    private void moveAndRotateCart(float dt, Cart cart, Body body, float horizontal, float vertical, float turnSpeed) {
        float currentAngle = body.getAngle();
        float forwardAngle = currentAngle + (float) Math.PI / 2;
        Vector2 forward = new Vector2((float) Math.cos(forwardAngle), (float) Math.sin(forwardAngle));

        if (!cart.isOnCart()) {
            // On foot there is no momentum: the body moves straight along its facing at vertical *
            // offCartSpeed each frame.
            forward.scl(vertical * offCartSpeed);
            body.setLinearVelocity(forward);
        }

        if (cart.isOnCart()) {
            traction = MathUtils.clamp(traction, 0f, 1f);
            // scl changes forward in place, so the later forward.nor() restores it to unit length
            // before the traction blend.
            velocity.add(forward.scl(dt * cart.getBaseSpeed()));
            velocity.scl(1f);
            // Clamp the velocity to the cart's speed range
            velocity.clamp(0, cart.getBaseSpeed());

            // Blend between the current velocity and the forward direction based on traction
            velocity = velocity.cpy().nor().lerp(forward.nor(), traction).scl(velocity.len() + cart.getBoostSpeed());
            body.setLinearVelocity(velocity);
        }

        // The sign makes positive horizontal input turn clockwise, at the drift or normal turn
        // speed chosen earlier.
        body.setAngularVelocity(-horizontal * turnSpeed);
    }

    private void applyPowerUp(float dt) {
        Cart cart = Container.getInstance().cart;
        Vector2 pos = cart.getObstacle().getPosition();
        TileSystem tileSystem = Container.getInstance().tileSystem;
        // Finds the tile under the cart's physics position; outside the map or on a tile with no
        // power-up nothing changes.
        int tileX = tileSystem.phys2Tile(pos.x);
        int tileY = tileSystem.phys2Tile(pos.y);

        if (!tileSystem.inBounds(tileX, tileY)) {
            return;
        }

        // The power-up grid is indexed row first, so y comes before x.
        if (tileSystem.powerupMap[tileY][tileX] == null) {
            return;
        }

        TileSystem.TileData tileData = tileSystem.getPowerUpTileData(tileX, tileY);

        if (tileData.getPowerUpType() == TileSystem.PowerUpType.ICE) {
            traction = dt * iceTraction;
        } else if (tileData.getPowerUpType() == TileSystem.PowerUpType.SPEED) {
            if (cart.isOnCart()) {
                // Standing on a speed tile refreshes the full duration every frame while riding,
                // so the boost lasts speedBoostDuration after leaving the tile.
                speedBoostTimer = speedBoostDuration;
                SoundFXController.getInstance().playSpeedBoost();
            }
        }
    }
}
