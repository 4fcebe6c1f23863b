/*
 * Spawns, animates and draws the tutorial's non-player characters. The constructor builds one
 * looping idle animation for each NPC type whose definition names an atlas. loadNPCsFromMap reads
 * the npcSpawn objects from the map's Entities layer, collects each one's dialogue pages, and
 * gives each NPC a static sensor body. update advances each NPC's animation clock, and render
 * draws each animated NPC mirrored horizontally. An NPC whose isInteractable flag is set (set
 * outside this class) also gets a key prompt and an outline, and getInteractableNPC returns it.
 */
package edu.nornedor.cis3152.towerofthetail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.utils.Array;

import edu.nornedor.cis3152.towerofthetail.level.TowerMap;
import edu.nornedor.cis3152.towerofthetail.models.NPC;
import edu.nornedor.cis3152.towerofthetail.physics.PhysicsController;
import edu.nornedor.gdiac.graphics.SpriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NPCController {
    private final PhysicsController physics;
    private final HashMap<String, Constants.NPCDef> npcDefs;
    private final HashMap<String, Animation<TextureRegion>> animations;
    private final Array<NPC> activeNPCs;
    private final Texture keyPromptTexture;
    private final Constants.TutorialController constants;
    /**
     * This is the opacity passed to Silhouette when drawing the outline around an interactable
     * NPC.
     */
    private final float interactOutlineAlpha;

    public NPCController(PhysicsController physics, Assets assets, Constants.TutorialController tutorialConstants, float interactOutlineAlpha) {
        this.physics = physics;
        this.npcDefs = tutorialConstants.npcs;
        this.animations = new HashMap<>();
        this.activeNPCs = new Array<>();
        this.keyPromptTexture = assets.getTexture(tutorialConstants.keyPromptTexture);
        this.constants = tutorialConstants;
        this.interactOutlineAlpha = interactOutlineAlpha;

        if (npcDefs != null) {
            for (String type : npcDefs.keySet()) {
                Constants.NPCDef def = npcDefs.get(type);
                // A type without idleAnimationAtlas gets no animation, and render skips NPCs of
                // that type.
                if (def.idleAnimationAtlas != null) {
                    TextureAtlas atlas = assets.getTextureAtlas(def.idleAnimationAtlas);
                    // Use the first region's name as the animation's region name
                    String autoDetectedName = atlas.getRegions().get(0).name;
                    // findRegions collects every region sharing the first region's name, in index
                    // order, as the frames. LOOP lets stateTime grow without bound.
                    Animation<TextureRegion> anim = new Animation<>(def.idleFrameDuration, atlas.findRegions(autoDetectedName), Animation.PlayMode.LOOP);
                    animations.put(type, anim);
                }
            }
        }
    }

    public void loadNPCsFromMap(TowerMap map) {
        // The list is cleared before the early return, so a map without an Entities layer leaves
        // no NPCs from the previous map.
        activeNPCs.clear();
        MapLayer entityLayer = map.getLayers().get("Entities");
        if (entityLayer == null || npcDefs == null) return;

        // Map coordinates are in pixels and are divided by ppm into world units. For example, x =
        // 320 with ppm = 32 gives 10.
        float ppm = physics.getPPM();
        for (MapObject object : entityLayer.getObjects()) {
            if ("npcSpawn".equals(object.getName())) {
                String type = object.getProperties().get("type", String.class);
                float x = object.getProperties().get("x", Float.class) / ppm;
                float y = object.getProperties().get("y", Float.class) / ppm;
                
                List<String> pages = new ArrayList<>();
                String d1 = object.getProperties().get("dialogue", String.class);
                if (d1 != null) pages.add(d1);
                
                // Pages are read from "dialogue", then "dialogue2", "dialogue3" and so on,
                // stopping at the first missing number. Given dialogue, dialogue2 and dialogue4,
                // the NPC gets 2 pages.
                int p = 2;
                while (true) {
                    String dn = object.getProperties().get("dialogue" + p, String.class);
                    if (dn == null) break;
                    pages.add(dn);
                    p++;
                }
                String[] dialogues = pages.toArray(new String[0]);

                // Only a String property exactly equal to "true" unlocks the inventory. A missing
                // property counts as false.
                boolean unlocksInventory = "true".equals(object.getProperties().get("unlocksInventory", String.class));
                
                Constants.NPCDef def = npcDefs.get(type);
                // A spawn whose type has no definition is skipped, and no body is created for it.
                if (def != null) {
                    NPC npc = new NPC(type, def, dialogues, x, y, unlocksInventory);
                    spawnNPCSensor(npc);
                    activeNPCs.add(npc);
                }
            }
        }
    }

    private void spawnNPCSensor(NPC npc) {
        BodyDef bDef = new BodyDef();
        // A static sensor detects overlaps without pushing anything, so the NPC stays fixed and
        // does not block movement.
        bDef.type = BodyDef.BodyType.StaticBody;
        bDef.position.set(npc.spawnPos);
        Body body = physics.getWorld().createBody(bDef);

        CircleShape sensorShape = new CircleShape();
        sensorShape.setRadius(npc.def.interactionRange);
        
        FixtureDef fDef = new FixtureDef();
        fDef.shape = sensorShape;
        fDef.isSensor = true;
        // Sensor category 128, collides only with category 2
        fDef.filter.categoryBits = 128;
        // With this mask, the sensor reports contacts only with fixtures whose category bit 2 is
        // set.
        fDef.filter.maskBits = 2;
        
        Fixture fixture = body.createFixture(fDef);
        // The NPC is stored on both the fixture and the body, so contact code can reach it from
        // either.
        fixture.setUserData(npc);
        body.setUserData(npc);
        npc.body = body;
        // Box2D copies the shape into the fixture, so the native shape can be freed once the
        // fixture is created.
        sensorShape.dispose();
    }

    private void drawInteractSilhouetteOutline(SpriteBatch batch, TextureRegion frame, float x, float y, float width, float height) {
        Silhouette.drawFlippedTextureRegion(batch, frame, x, y, width, height, physics.getPPM(), interactOutlineAlpha);
    }

    public void update(float dt) {
        for (NPC npc : activeNPCs) {
            // stateTime only increases. The looping animation wraps it when a frame is picked.
            npc.stateTime += dt;
        }
    }

    public void render(SpriteBatch batch) {
        float ppm = physics.getPPM();
        for (NPC npc : activeNPCs) {
            Animation<TextureRegion> anim = animations.get(npc.type);
            if (anim == null) continue;

            TextureRegion frame = anim.getKeyFrame(npc.stateTime);
            // The NPC's size is stored in pixels. spawnPos is the center, so x and y become the
            // bottom-left corner of the drawn box.
            float width = npc.width / ppm;
            float height = npc.height / ppm;
            float x = npc.spawnPos.x - width / 2f;
            float y = npc.spawnPos.y - height / 2f;

            if (npc.isInteractable) {
                // Draw key prompt
                batch.draw(keyPromptTexture, x + width/2f - constants.keyPromptWidth / (2f * ppm), y + height, constants.keyPromptWidth / ppm, constants.keyPromptHeight / ppm);
                // The outline is drawn before the sprite, so the sprite is layered on top. The
                // prompt above is centered horizontally over the top edge.
                drawInteractSilhouetteOutline(batch, frame, x, y, width, height);
            }

            // Draw horizontally flipped
            batch.setColor(Color.WHITE);
            // The origin is shifted by +width and the width is negated, which mirrors the frame
            // within the same box.
            batch.draw(frame, x + width, y, -width, height);
        }
    }

    /**
     * Returns the first interactable NPC in spawn order, or null when none is interactable.
     */
    public NPC getInteractableNPC() {
        for (NPC npc : activeNPCs) {
            if (npc.isInteractable) return npc;
        }
        return null;
    }
}
