/*
 * Loads the tutorial images for one level and draws them. The constructor reads the level's
 * "tutorial" entries from the JSON constants, looks up each entry's name as a texture asset, and
 * stores it with its x/y position; draw then renders every stored texture at that position.
 */
package edu.nornedor.cis3152.physics.models;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for displaying tutorial images on the map.
 */

public class Tutorial {
    /**
     * Keyed by asset name, so a repeated name in the JSON keeps only the last entry.
     */
    private final Map<String, TutorialImage> images;

    private static class TutorialImage {
        Texture texture;
        Vector2 position;
        
        TutorialImage(Texture texture, Vector2 position) {
            this.texture = texture;
            this.position = position;
        }
    }

    public Tutorial(AssetDirectory directory, JsonValue constants, int level) {
        images = new HashMap<>();

        // For example, level 3 reads the constants under levels.level3.
        String levelName = "level" + level;
        JsonValue levelConstants = constants.get("levels").get(levelName);
        if (levelConstants == null || !levelConstants.has("tutorial")) return;

        JsonValue tutorialData = levelConstants.get("tutorial");
        
        // Each entry names a texture asset and gives its position
        for (JsonValue entry = tutorialData.child; entry != null; entry = entry.next) {
            String key = entry.name;
            Texture texture = directory.getEntry(key, Texture.class);
            // Entries with no matching texture are skipped; a missing x or y defaults to 0.
            if (texture != null) {
                float x = entry.getFloat("x", 0f);
                float y = entry.getFloat("y", 0f);
                Vector2 position = new Vector2(x, y);
                images.put(key, new TutorialImage(texture, position));
            }
        }
    }

    public void draw(Batch batch) {
        if (images.isEmpty()) return;

        // Iteration order follows the HashMap, not the JSON order. The caller must have begun the
        // batch.
        for (TutorialImage image : images.values()) {
            batch.draw(image.texture, image.position.x, image.position.y);
        }
        
    }
}
