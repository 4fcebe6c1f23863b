/*
 * Turns wave data into enemies for a group of spawn locations: addTile collects world positions,
 * and addWave parses a wave's name/value properties into parallel type and count lists keyed by
 * wave number. Each call to updateSpawn advances a per-wave timer and calls spawn, which creates
 * up to one enemy per location from a random remaining type, with stats from the JSON constants
 * and textures attached. A wave is retired only when its counts are empty and its timer has run
 * out. Once none remain, the spawner reports done.
 */
package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class EnemySpawn {

    /** A map contains all possible waves */

    private HashMap<Integer, Wave> waves;
    /**
     * World positions from addTile; spawn creates at most one enemy at each of these on every
     * call.
     */
    private ArrayList<Vector2> locations;
    /**
     * Buffer returned by updateSpawn; it is cleared at the start of each call, so a caller must
     * copy its contents before calling again.
     */
    private ArrayList<Enemy> spawnedEnemies;
    /**
     * Seconds left before the current wave may be retired; loaded from the wave's wait value and
     * reduced by dt.
     */
    private float wait = 0;
    /**
     * Key of the wave being spawned; starts at 1 and goes up by one per retired wave, so wave
     * numbers must run consecutively from 1.
     */
    private int currWave = 1;
    private boolean wavesDone = false;
    /**
     * Only the first wave's timer is loaded lazily; later timers are loaded when the previous wave
     * is retired.
     */
    private boolean waveStarted = false;
    JsonValue constants;
    AssetDirectory directory;
    float units;
    // Enemy textures and animation atlases
    private Texture skeletonTexture;
    private Texture armoredTexture;
    private Texture minotaurTexture;
    private Texture wraithTexture;
    private TextureAtlas skeletonAttackAtlas;
    private TextureAtlas skeletonWalkAtlas;
    private TextureAtlas armoredAtlas;
    private TextureAtlas armoredWalkAtlas;
    private TextureAtlas minotaurAtlas;
    private TextureAtlas minotaurWalkAtlas;

    // ------------------------------ Constructor ------------------------------ //

    public EnemySpawn(JsonValue constants, AssetDirectory directory, float units) {
        waves = new HashMap<>();
        locations = new ArrayList<>();
        spawnedEnemies = new ArrayList<>();
        this.constants = constants;
        this.directory = directory;
        this.units = units;

        // Load textures
        this.skeletonTexture = directory.getEntry("platform-skeleton-v", Texture.class);
        // Nearest filtering samples texels without smoothing when the texture is scaled.
        skeletonTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        this.armoredTexture = directory.getEntry("platform-armored-v", Texture.class);
        armoredTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        this.minotaurTexture = directory.getEntry("platform-minotaur-v", Texture.class);
        minotaurTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        this.wraithTexture = directory.getEntry("platform-wraith-v", Texture.class);
        wraithTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);

        // Load atlases
        skeletonAttackAtlas = new TextureAtlas(Gdx.files.internal("platform/skeleton-attack-animation.atlas"));
        // These atlases are built here from internal files rather than taken from the directory,
        // and dispose releases them.
        skeletonWalkAtlas = new TextureAtlas(Gdx.files.internal("platform/skeleton-walk-animation.atlas"));
        armoredAtlas = new TextureAtlas(Gdx.files.internal("platform/armored-attack-animation.atlas"));
        armoredWalkAtlas = new TextureAtlas(Gdx.files.internal("platform/armored-walk-animation.atlas"));
        minotaurAtlas = new TextureAtlas(Gdx.files.internal("platform/minotaur-attack-animation.atlas"));
        minotaurWalkAtlas = new TextureAtlas(Gdx.files.internal("platform/minotaur-walk-animation.atlas"));
    }

    /**
     * Adds a tile to the spawn location of the enemies.
     */
    public void addTile(float x, float y) {
        locations.add(new Vector2(x, y));
    }

    /**
     * Add a series of waves that this spawn tile is in charge of keeping track of.
     */
    public void addWave(JsonValue waveInfo) {
        String currInfo;
        int currNum;
        Wave currWave = new Wave();
        // A wave with no wave_num entry is stored under -1, which updateSpawn never reaches
        // because it counts up from 1; a repeated wave_num replaces the earlier wave.
        int waveNum = -1;

        for(int i = 0; i < waveInfo.size; i++) {
            currInfo = waveInfo.get(i).getString("name");
            currNum = waveInfo.get(i).getInt("value");
            // Every property other than wait and wave_num is taken as an enemy type and its count,
            // so entries skeleton 3, wait 10, wave_num 2 give types [skeleton], counts [3] and
            // wait 10, stored as wave 2.
            if(currInfo.equals("wait")) {
                currWave.setWait(currNum);
            } else if(currInfo.equals("wave_num")) {
                waveNum = currNum;
            } else {
                currWave.values.add(currNum);
                currWave.types.add(currInfo);
            }
        }
        // Drops zero or negative counts while keeping both lists index-aligned; i-- re-checks the
        // element that shifted into the removed slot.
        for (int i = 0; i < currWave.values.size(); i++) {
            if (currWave.values.get(i) <= 0) {
                currWave.values.remove(i);
                currWave.types.remove(i);
                i--;
            }
        }
        waves.put(waveNum, currWave);
    }

    public int getCurrentWave() {
        return currWave;
    }


    /**
     * Advances the wave timer and spawns the enemies of the current wave.
     */
    public ArrayList<Enemy> updateSpawn(float dt) {
        // Clearing first means a finished spawner, or a call with nothing left to place, returns
        // an empty list.
        spawnedEnemies.clear();
        if(wavesDone) {
            return spawnedEnemies;
        }
        // Precondition: a wave keyed currWave must exist, so wave 1 must have been added before
        // the first call.
        Wave current = waves.get(currWave);
        if(!waveStarted) {
            wait = current.wait;
            waveStarted = true;
        }
        // The timer only gates retiring the wave. With wait 5, two skeletons and two locations,
        // both spawn on the first call. After about 5 seconds of dt the empty wave is removed and
        // currWave becomes 2.
        if(wait <= 0) {
            if(current.values.isEmpty()) {
                waves.remove(currWave);
                currWave += 1;
                if(waves.size() == 0) {
                    wavesDone = true;
                } else {
                    // Loads the next wave's timer; a wave without a wait value keeps -1, so it is
                    // retired as soon as it is empty.
                    wait = waves.get(currWave).wait;
                }

            } else {
                wait += 0.0f;
            }
        } else {
            wait-=dt;
        }
        // spawn runs on every call while waves remain, whether or not the timer has expired.
        if(!wavesDone) {
            spawn();
        }
        return spawnedEnemies;
    }


    /**
     * Spawn the enemies according to each wave (for each location).
     */
    private void spawn() {

        // Each location draws its type independently from whatever counts remain at that moment.
        Random rand = new Random();
        for (Vector2 loc : locations) {
            Wave current = waves.get(currWave);
            // Once the wave's counts run out, the remaining locations get nothing this call.
            if (current.values.size() == 0) break;
            int index = rand.nextInt(current.values.size());
            // addWave and the removal below keep every stored count positive, so this loop
            // normally removes nothing.
            while (current.values.get(index) <= 0) {
                current.values.remove(index);
                current.types.remove(index);
            }
            String enemyName = current.types.get(index);
            int enemyAmount = current.values.get(index);

            // Create obstacle for specific enemy type
            String obstacleName = enemyName + "enemy";

            // Stats for the enemy type
            JsonValue enemyConstants = constants.get("enemy");
            // Speed, health and hit rate come from the entry named by the type; the trapped rate
            // and chase multiplier are shared by all types under "enemies".
            Float enemySpeed = constants.get(enemyName).getFloat("speed");
            int enemyHP = constants.get(enemyName).getInt("health");

            int enemyHitRate = constants.get(enemyName).getInt("hitRate");
            int enemyTrappedRate = constants.get("enemies").getInt("enemyTrappedRate");
            // Read as an int and widened to float.
            float chaseMultiplier = constants.get("enemies").getInt("chaseMultiplier");

            // Create enemy with loc position
            float x = loc.x;
            float y = loc.y;

            // Create enemy with location
            Enemy enemy = new Enemy(units, enemyConstants, x, y, enemyName, obstacleName, enemySpeed, enemyHP, enemyHitRate, enemyTrappedRate, chaseMultiplier);

            // Set specific texture with their respective scale
            switch(enemyName) {
                // Attack and walk animations are attached only for skeleton, armored and minotaur;
                // wraith gets just its directional texture, and other types get none.
                case "skeleton":
                    enemy.setDirectionalTextures(skeletonTexture);
                    enemy.setAttackTextures(skeletonAttackAtlas, "skeleton_attack_up", "skeleton_attack_down", "skeleton_attack_left", "skeleton_attack_right", 0.19f);
                    enemy.setDirectionalAnimations(skeletonWalkAtlas, "skeleton_walk", 0.3f);
                    break;
                case "armored":
                    enemy.setDirectionalTextures(armoredTexture);
                    enemy.setAttackTextures(armoredAtlas, "armored_attack_up", "armored_attack_down", "armored_attack_left", "armored_attack_right", 0.17f);
                    enemy.setDirectionalAnimations(armoredWalkAtlas, "armored_walk", 0.2f);
                    break;
                case "minotaur":
                    enemy.setDirectionalTextures(minotaurTexture);
                    enemy.setAttackTextures(minotaurAtlas, "minotaur_attack_up", "minotaur_attack_down", "minotaur_attack_left", "minotaur_attack_right", 0.2f);
                    enemy.setDirectionalAnimations(minotaurWalkAtlas, "minotaur_walk", 0.4f);
                    break;
                case "wraith":
                    enemy.setDirectionalTextures(wraithTexture);
                    break;
                default:
                    // No additional texture setup needed
                    break;
            }

            // Add to respective lists
            spawnedEnemies.add(enemy);

            // Decrements the count in place; at zero both parallel entries are removed so later
            // picks only see types with enemies left.
            current.values.set(index, enemyAmount -= 1);
            if (current.values.get(index) <= 0) {
                // remove respective wave indexed arrays
                current.values.remove(index);
                current.types.remove(index);
            }
        }
    }

    /**
     * Returns the number of enemies still left to spawn across all waves.
     */
    public int enemiesLeft() {
        // Sums counts over every stored wave, current and future; retired waves are gone from the
        // map and emptied ones add zero.
        Object[] waveNums = waves.keySet().toArray();
        int total = 0;
        for(int i = 0; i < waveNums.length; i++) {
            Wave wave = waves.get(waveNums[i]);
            for(int num : wave.values) {
                total += num;
            }
        }
        return total;
    }

    /**
     * Very specific class what contains a wave's info.
     */
    private class Wave {
        // These both hold respective information
        ArrayList<String> types;
        /**
         * types.get(i) names the enemy and values.get(i) is how many of it remain to spawn.
         */
        ArrayList<Integer> values;
        /**
         * -1 marks no wait given, which counts as already expired.
         */
        private int wait = -1;

        Wave() {
            values = new ArrayList<>();
            types = new ArrayList<>();
        }

        private void setWait(int wait) {
            this.wait = wait;
        }

        private void addEnemyType(String type, int value) {
            this.types.add(type);
            this.values.add(value);
        }
    }
    /**
     * True once the last wave has been emptied and retired; from then on updateSpawn returns an
     * empty list.
     */
    public boolean isWavesDone() {
        return wavesDone;
    }

    public void speedWait() {
        wait -= 0;
    }
    /**
     * Dispose of all enemy textures and animation atlases to free up memory.
     */
    public void dispose() {
        // Releases the four textures and the six atlases loaded in the constructor.
        if (skeletonTexture != null) skeletonTexture.dispose();
        if (armoredTexture != null) armoredTexture.dispose();
        if (minotaurTexture != null) minotaurTexture.dispose();
        if (wraithTexture != null) wraithTexture.dispose();
        if (skeletonAttackAtlas != null) skeletonAttackAtlas.dispose();
        if (skeletonWalkAtlas != null) skeletonWalkAtlas.dispose();
        if (armoredAtlas != null) armoredAtlas.dispose();
        if (armoredWalkAtlas != null) armoredWalkAtlas.dispose();
        if (minotaurAtlas != null) minotaurAtlas.dispose();
        if (minotaurWalkAtlas != null) minotaurWalkAtlas.dispose();
    }
}
