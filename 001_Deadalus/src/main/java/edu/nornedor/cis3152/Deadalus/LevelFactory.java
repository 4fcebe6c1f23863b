/*
 * LevelFactory is the shared base for per-level tutorial scripts: it stores the asset directory
 * and controllers that subclasses drive, plus a map of named step flags. Subclasses seed the map,
 * advance it in update and clear it in reset.
 */
package edu.nornedor.cis3152.Deadalus;

import edu.nornedor.gdiac.assets.AssetDirectory;

import java.util.HashMap;
import java.util.Map;

public abstract class LevelFactory {
    /** Contains all the messages needed for the level and a boolean complete statement for each message*/
    protected Map<String, Boolean> complete;
    protected AssetDirectory directory;
    protected GameUIController uiController;
    protected InputController input;
    protected LevelLoader levelLoader;
    protected GameplayController gameplay;

    /**
     * Returns the boxed value, so a key that was never put yields null, and a caller's ! or &&
     * then throws NullPointerException; every key a subclass checks must be seeded first.
     */
    protected Boolean isComplete(String key){ return complete.get(key); };
    public LevelFactory(AssetDirectory directory, GameUIController uiController,
                        InputController input, LevelLoader levelLoader,
                        GameplayController gameplay){
        this.directory = directory;
        this.uiController = uiController;
        this.input = input;
        this.levelLoader = levelLoader;
        this.gameplay = gameplay;
        complete = new HashMap<>();
    }

    public abstract void update(Player avatar);
    public abstract void reset();
}
