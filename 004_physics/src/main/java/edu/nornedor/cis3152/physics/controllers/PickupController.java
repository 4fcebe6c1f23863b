package edu.nornedor.cis3152.physics.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool.PooledEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import edu.nornedor.cis3152.physics.models.Container;
import edu.nornedor.cis3152.physics.models.FlyingGrocery;
import edu.nornedor.cis3152.physics.models.Grocery;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Owns the pooled particle effects and flying grocery icons shown when items are picked up or a
 * level ends, and updates and draws them each frame.
 */
public class PickupController {
    private final ParticleEffectPool pickupPool;
    private final ParticleEffectPool confettiPool;
    /**
     * Every effect here was obtained from one of the two pools and must be freed back to it once
     * complete, in update.
     */
    private final List<ParticleEffectPool.PooledEffect> active = new ArrayList<>();
    private final List<FlyingGrocery> flyers = new ArrayList<>();

    public PickupController(String effectFile, String imageDir) {
        // Load base ParticleEffect for pickups
        ParticleEffect sparkTemplate = new ParticleEffect();
        sparkTemplate.load(Gdx.files.internal(effectFile), Gdx.files.internal(imageDir));
        // Keeps up to 10 idle effects ready at first and at most 50 pooled, so repeated pickups
        // reuse effects instead of reloading the template.
        pickupPool = new ParticleEffectPool(sparkTemplate, 10, 50);

        // Load base ParticleEffect for confetti
        ParticleEffect confettiTemplate = new ParticleEffect();
        // Confetti always loads from the fixed "particles" folder; only the pickup effect takes
        // its paths from the constructor.
        confettiTemplate.load(Gdx.files.internal("particles/confetti.p"), Gdx.files.internal("particles"));
        confettiPool = new ParticleEffectPool(confettiTemplate, 2, 10);
    }

    /**
     * Spawn a flying grocery icon which animates from world position to the HUD grocery list slot.
     */
    public void spawnPickup(float x, float y, Grocery.GroceryType type) {
        // 1. Do the sparkle effect at the pickup location
        PooledEffect e = pickupPool.obtain();
        e.setPosition(x, y);
        e.start();
        active.add(e);

        // 2. Get the grocery texture
        TextureRegion region = Container.getInstance().groceryCollection.getTextureForType(type);

        // 3. Compute the target HUD slot in screen coordinates
        OrthographicCamera cam = Container.getInstance().cameraController.getCamera();
        float iconW = region.getRegionWidth();
        float iconH = region.getRegionHeight();
        // The target is the bottom-left corner of the view plus 20 units of padding, offset by
        // half the icon so the icon's center lands there. With the camera at (400, 300), a 800x600
        // viewport and a 32x32 icon, this gives (36, 36) before projection. Camera zoom is not
        // applied here.
        Vector3 screenPos = new Vector3(
                cam.position.x - cam.viewportWidth / 2 + 20 + iconW / 2, // left + padding + half icon
                cam.position.y - cam.viewportHeight / 2 + 20 + iconH / 2, // bottom + padding + half icon
                0
        );
        // FlyingGrocery gets a start point in world coordinates but a target in screen pixels, so
        // the two points are in different spaces.
        cam.project(screenPos); // Converts world coords to screen coords

        // 4. Add flying grocery
        flyers.add(new FlyingGrocery(region, x, y, screenPos.x, screenPos.y));
    }


    public void spawnConfettiFromSides() {
        OrthographicCamera cam = Container.getInstance().cameraController.getCamera();

        // Unlike the HUD math above, this width includes zoom, so the sides stay at the visible
        // edges when zoomed.
        float halfW = cam.viewportWidth * cam.zoom / 2;
        float centerY = cam.position.y;
        float leftX = cam.position.x - halfW;
        float rightX = cam.position.x + halfW;

        // Right side → shoot to the left
        spawnConfettiWithAngle(rightX, centerY, 160, 200); // tight arc leftward

        // Left side → shoot to the right
        spawnConfettiWithAngle(leftX, centerY, -20, 20); // tight arc rightward
    }

    public void spawnConfettiFromGroceryList() {
        OrthographicCamera cam = Container.getInstance().cameraController.getCamera();

        // This uses the same left padding of 20 as the pickup target, but it sits 100 units above
        // the bottom edge and ignores zoom.
        float groceryX = cam.position.x - cam.viewportWidth / 2 + 20;
        float groceryY = cam.position.y - cam.viewportHeight / 2 + 100;

        float groceryWidth = 178;  // Approximate width of the grocery list

        float leftX = groceryX;
        float rightX = groceryX + groceryWidth;
        float confettiY = groceryY;

        float centerX = (leftX + rightX) / 2f;
        // A range around 90 degrees aims the confetti straight up from the middle of the list.
        spawnConfettiArc(centerX, confettiY, 70, 110); // Tight upward arc
    }

    private void spawnConfettiArc(float x, float y, float angleMin, float angleMax) {
        PooledEffect e = confettiPool.obtain();
        e.setPosition(x, y);

        // Emitters are pooled with the effect, so these overrides carry over to the next confetti
        // drawn from the pool.
        Iterator iterator = e.getEmitters().iterator();
        while (iterator.hasNext()) {
            ParticleEmitter emitter = (ParticleEmitter) iterator.next();
            emitter.getAngle().setLow(angleMin, angleMax);
            emitter.getAngle().setHigh(angleMin, angleMax);
            emitter.getVelocity().setLow(-150, -200);
            emitter.getVelocity().setHigh(2090, 2500);
            // Life values are in milliseconds, so particles live one to two seconds.
            emitter.getLife().setLow(1000f);
            emitter.getLife().setHigh(2000f);
            emitter.getGravity().setLow(50f);
            emitter.getGravity().setHigh(700f);
        }
        e.start();
        active.add(e);
    }

    private void spawnConfettiWithAngle(float x, float y, float angleMin, float angleMax) {
        PooledEffect e = confettiPool.obtain();
        e.setPosition(x, y);

        Iterator iterator = e.getEmitters().iterator();
        while (iterator.hasNext()) {
            ParticleEmitter emitter = (ParticleEmitter) iterator.next();
            // Both the low and high angle ranges are set here, so nothing left by the template
            // or an earlier spawnConfettiArc call on this pooled effect changes the direction.
            emitter.getAngle().setLow(angleMin, angleMax); // restrict nozzle shape
            emitter.getAngle().setHigh(angleMin, angleMax);
        }

        e.start();
        active.add(e);
    }


    public void update(float dt) {
        // Particle emitters
        Iterator<PooledEffect> it = active.iterator();
        while (it.hasNext()) {
            PooledEffect e = it.next();
            e.update(dt);
            // Completed effects go back to their pool and leave the list in the same pass, through
            // the iterator so removal is safe.
            if (e.isComplete()) {
                e.free();
                it.remove();
            }
        }
        // Flying groceries
        Iterator<FlyingGrocery> fit = flyers.iterator();
        while (fit.hasNext()) {
            FlyingGrocery fg = fit.next();
            fg.update(dt);
            // Finished flyers are just dropped; they hold no pooled resources.
            if (fg.done) {
                fit.remove();
            }
        }
    }

    public void draw(SpriteBatch batch) {
        // Particles are drawn first so the flying icons appear over them.
        for (PooledEffect e : active) {
            e.draw(batch);
        }
        for (FlyingGrocery fg : flyers) {
            fg.draw(batch);
        }
    }
}
