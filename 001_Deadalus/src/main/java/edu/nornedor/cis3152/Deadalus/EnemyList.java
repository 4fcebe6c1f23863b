package edu.nornedor.cis3152.Deadalus;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.JsonValue;

import edu.nornedor.gdiac.assets.AssetDirectory;
import edu.nornedor.gdiac.graphics.obj.ModelRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;

/**
 * A list of all the enemies in play.
 *
 */
public class EnemyList implements Iterable<Enemy>{

    /** Primary 3D object of the enemy */
    private ModelRef enemyModel;
    /** The model associated with the fireball */
    private ModelRef fireModel;
    /** Private list of enemies */
    private ArrayList<Enemy> enemies = new ArrayList<>();
    /** Private list of spawns */
    private HashMap<String, EnemySpawn> spawns = new HashMap<>();
    /** Number of tiles in the y-direction. Used for coordinate transformation. */
    private int tilesY;
    /**
     * Used to test walkability and convert between grid and world coordinates when placing spawned
     * enemies.
     */
    private final LevelLoader levelLoader;

    /**
     * Creates an enemy storage device.
     */
    public EnemyList(JsonValue constants, JsonValue levelConstants, JsonValue spawnConstants, AssetDirectory directory, float units, LevelLoader levelLoader) {
        this.levelLoader = levelLoader;
        this.tilesY = levelConstants.getInt("height");
        JsonValue spawnsJson = spawnConstants.get("objects");

        // Objects sharing a type string share one EnemySpawn; objects without properties add a
        // spawn tile, objects with properties add a wave.
        for(int i = 0; i < spawnsJson.size; i++) {
            String type = spawnsJson.get(i).getString("type");
            boolean wave = spawnsJson.get(i).has("properties");
            EnemySpawn spawn;
            if(spawns.containsKey(type)) {
                spawn = spawns.get(type);
            } else {
                spawn = new EnemySpawn(constants, directory, units);
                spawns.put(type, spawn);
            }
            // Tiled x is a pixel offset; the added 1 makes columns 1-based so gridToWorld's minus
            // half lands on the tile center.
            int xTile = 1 + spawnsJson.get(i).getInt("x") / levelConstants.getInt("tilewidth");
            int yTile = spawnsJson.get(i).getInt("y") / levelConstants.getInt("tileheight");
            Vector2 worldLocation = gridToWorld(xTile, yTile);
            if(!wave) {
                spawn.addTile(worldLocation.x, worldLocation.y);
            } else if(wave) {
                spawn.addWave(spawnsJson.get(i).get("properties"));
            }
        }
    }

    /**
     * Returns the list of enemies in play
     */
    public ArrayList<Enemy> getEnemies() {
        return enemies;
    }


    /**
     * Returns the number of living enemies plus the enemies still left to spawn.
     */
    public int getEnemiesCount() {
        // Counts living enemies plus every amount still queued in unfinished waves, so the count
        // reaches zero only once all waves are spent.
        int enemiesActive = 0;
        for(Enemy s: this) {
            if(s.alive) enemiesActive++;
        }
        Object[] spawnNums = spawns.keySet().toArray();
        for(int i = 0; i < spawnNums.length; i++) {
            EnemySpawn currentSpawn = spawns.get(spawnNums[i]);
            enemiesActive += currentSpawn.enemiesLeft();
        }
        return enemiesActive;
    }

    /**
     * Algorithm generated for the enemy spawn rate.
     */
    private float generateNoise(float fx) {
        // Degree-10 polynomial in fx; at fx = 0 it returns 0.
        float noise = (float) (188768 * Math.pow(fx, 10));
        noise -= (float) (874256 * Math.pow(fx, 9));
        noise += (float) (1701310 * Math.pow(fx, 8));
        noise -= (float) (1804590 * Math.pow(fx, 7));
        noise += (float) (1130570 * Math.pow(fx, 6));
        noise -= (float) (422548 * Math.pow(fx, 5));
        noise += (float) (89882.7 * Math.pow(fx, 4));
        noise -= (float) (9425.33 * Math.pow(fx, 3));
        noise += (float) (276.413 * fx * fx);
        noise += (float) (14.3214 * fx);
        return noise;
    }


    /**
     * Returns the current wave number
     */
    public int getCurrentWaveNumber() {
        // Reads the wave number from whichever spawn the map yields first; returns 0 once every
        // spawn has been removed.
        Object[] spawnNums = spawns.keySet().toArray();
        if (spawnNums.length > 0) {
            return spawns.get(spawnNums[0]).getCurrentWave();
        }
        return 0;
    }

    /**
     * Returns an iterator for the enemies
     */
    @Override
    public Iterator<Enemy> iterator() {
        return new EnemyIterator();
    }

    /**
     * Inner class representing the enemy iterator.
     */
    private class EnemyIterator implements Iterator<Enemy> {
        /** The current position in the iteration */
        private int pos;
        /**
         * Creates an iterator for this enemy container
         */
        public EnemyIterator() {
            pos = 0;
        }

        /**
         * Returns true if there are more elements to iterate over
         *
         * @return true if there are more elements to iterate over
         */
        @Override
        public boolean hasNext() {
            return pos < enemies.size();
        }

        /**
         * Returns the next element in the iteration
         *
         * @return the next element in the iteration
         */
        @Override
        public Enemy next() {
            if (pos >= enemies.size()) {
                throw new NoSuchElementException();
            }

            return enemies.get(pos++);
        }
    }


    /**
     * Converts a Tiled (x,y) tile position to world coordinates.
     *
     * @param col the tile x-index
     * @param row the tile y-index
     * @return the world position as a Vector2
     */
    private Vector2 gridToWorld(int col, int row) {
        // Flips the y axis: row 0 maps to tilesY + 0.5 and column 1 maps to x 0.5.
        float worldX = col - .5f;
        float worldY = tilesY - row + .5f;
        return new Vector2(worldX, worldY);
    }

    /**
     * Returns the desired spawn position if it is valid, otherwise a nearby valid one
     */
    private Vector2 getValidSpawnPosition(Vector2 desiredPosition, Vector2 playerPosition, ArrayList<Enemy> existingEnemies) {
        // A position is rejected if it is within half a unit of the player or any existing enemy,
        // or on an unwalkable tile.
        float minSafeDistance = 0.5f;

        boolean isValid = playerPosition.dst(desiredPosition) >= minSafeDistance;

        if (isValid) {
            for (Enemy enemy : existingEnemies) {
                if (enemy.getObstacle().getPosition().dst(desiredPosition) < minSafeDistance) {
                    isValid = false;
                    break;
                }
            }
        }

        Vector2 gridPos = levelLoader.worldToGrid(desiredPosition.x, desiredPosition.y);
        int row = (int) gridPos.y;
        int col = (int) gridPos.x;

        if (!levelLoader.isWalkable(row, col)) {
            isValid = false;
        }

        // If the position is valid, return it
        if (isValid) {
            return desiredPosition;
        }

        // If not valid, use BFS to find a nearby valid position
        return findValidPositionBFS(desiredPosition, playerPosition, existingEnemies, minSafeDistance);
    }

    /**
     * Uses BFS to find a valid spawn position.
     */
    private Vector2 findValidPositionBFS(Vector2 startPos, Vector2 playerPosition, ArrayList<Enemy> existingEnemies, float minSafeDistance) {
        // Grid positions are deduplicated by their integer "col,row" string, since Vector2 values
        // are floats.
        Queue<Vector2> queue = new LinkedList<>();
        Set<String> visited = new HashSet<>();

        // Convert the start position to grid coordinates
        Vector2 gridStartPos = levelLoader.worldToGrid(startPos.x, startPos.y);

        // Start BFS from the spawn point's grid coordinates
        queue.add(gridStartPos);
        visited.add(positionToString(gridStartPos));

        // Eight neighbours, diagonals included, so the search expands in square rings.
        int[][] directions = {
            {0, 1}, {1, 0}, {0, -1}, {-1, 0},
            {1, 1}, {1, -1}, {-1, 1}, {-1, -1}
        };

        // Depth counting limits the search to four rings (depth 0 to 3) around the start tile
        // before falling back.
        int depth = 0;
        int nodesAtCurrentDepth = 1;
        int nodesAtNextDepth = 0;

        // Check for valid spawn location in BFS
        while (!queue.isEmpty() && depth <= 3) {
            Vector2 current = queue.poll();
            nodesAtCurrentDepth--;

            // Convert current grid position back to world coordinates
            Vector2 worldPos = levelLoader.gridToWorld((int) current.y, (int) current.x);

            // Check if current position is a valid spawn spot
            boolean valid = levelLoader.isWalkable((int) current.y, (int) current.x);
            if (playerPosition.dst(worldPos) < minSafeDistance) valid = false;
            if (valid) {
                for (Enemy enemy : existingEnemies) {
                    if (enemy.getObstacle().getPosition().dst(worldPos) < minSafeDistance) {
                        valid = false;
                        break;
                    }
                }
            }

            if (valid) return worldPos; // Return world position if valid

            // Add neighboring positions to the queue for BFS
            for (int[] dir : directions) {
                int newRow = (int) current.y + dir[0];
                int newCol = (int) current.x + dir[1];

                Vector2 neighbor = new Vector2(newCol, newRow);
                String neighborStr = positionToString(neighbor);

                // Only walkable neighbours enter the queue; the start tile is checked for
                // walkability when it is polled.
                if (!visited.contains(neighborStr) && levelLoader.isWalkable(newRow, newCol)) {
                    queue.add(neighbor);
                    visited.add(neighborStr);
                    nodesAtNextDepth++;
                }
            }

            // Move to the next depth level in the BFS
            if (nodesAtCurrentDepth == 0) {
                depth++;
                nodesAtCurrentDepth = nodesAtNextDepth;
                nodesAtNextDepth = 0;
            }
        }

        // Runs when no tile within the depth limit is valid, including when the queue empties
        // early.
        return findRandomWalkableTile(playerPosition, minSafeDistance, startPos);
    }

    /**
     * Finds a random walkable tile for fallback behavior.
     */
    private Vector2 findRandomWalkableTile(Vector2 playerPosition, float minSafeDistance, Vector2 startPos) {
        // Ten random tries check only the player distance, not other enemies.
        for (int attempts = 0; attempts < 10; attempts++) {
            int randomRow = (int) (Math.random() * levelLoader.getTilesY());
            int randomCol = (int) (Math.random() * levelLoader.getTilesX());

            if (levelLoader.isWalkable(randomRow, randomCol)) {
                Vector2 worldPos = levelLoader.gridToWorld(randomRow, randomCol);

                // Ensure this position is sufficiently far from the player
                if (playerPosition.dst(worldPos) >= minSafeDistance) {
                    return worldPos;
                }
            }
        }

        // If no random tile is found, return the first walkable tile
        for (int row = 0; row < levelLoader.getTilesY(); row++) {
            for (int col = 0; col < levelLoader.getTilesX(); col++) {
                if (levelLoader.isWalkable(row, col)) {
                    return levelLoader.gridToWorld(row, col);
                }
            }
        }

        return startPos; // Fallback to spawn point if no walkable tile is found
    }

    /**
     * Helper method to convert a position to a string for easy comparison in the visited set.
     */
    private String positionToString(Vector2 pos) {
        return (int) pos.x + "," + (int) pos.y;
    }

    /**
     * Remove a single enemy from the list. This method scans the list sequentially until
     * it finds the enemy, and then it removes it.
     *
     * @param  enemy	the enemy to remove
     * @param  identity whether to use pointer equality
     *
     * @return whether the enemy was found and removed
     */
    public boolean removeValue(Enemy enemy, boolean identity) {
        // Identity mode removes the first entry that is the same object; otherwise removal uses
        // equals.
        if (identity) {
            for (int i = 0; i < enemies.size(); i++) {
                if (enemies.get(i) == enemy) {
                    enemies.remove(i);
                    return true;
                }
            }
            return false;
        } else {
            return enemies.remove(enemy);
        }
    }

    /**
     * Returns the number of enemies in this list.
     */
    public int size() {
        return enemies.size();
    }

    /**
     * Update the state of the spawns and enemies in that it runs a wave.
     *
     * @param dt			    Number of seconds since last animation frame
     */
    public ArrayList<Enemy> updateSpawns(float dt, Vector2 playerPosition) {
        ArrayList<Enemy> newEnemies = new ArrayList<>();
        Object[] spawnNums = spawns.keySet().toArray();

        if(enemies.size() == 0) {
            for(int i = 0; i < spawnNums.length; i++) {
                EnemySpawn spawn = spawns.get(spawnNums[i]);
            }
        }
        // Every new enemy is moved to a valid position before being added, so later enemies in the
        // same frame avoid earlier ones.
        for(int i = 0; i < spawnNums.length; i++) {
            ArrayList<Enemy> currentSpawnEnemies = spawns.get(spawnNums[i]).updateSpawn(dt);

            for (Enemy enemy : currentSpawnEnemies) {
                Vector2 currentPos = enemy.getObstacle().getPosition();
                Vector2 validPos = getValidSpawnPosition(currentPos, playerPosition, enemies);
                enemy.getObstacle().setPosition(validPos);
                newEnemies.add(enemy);
                enemies.add(enemy);
            }

            // Finished spawns are dropped from the map, which also removes them from the counts in
            // getEnemiesCount.
            if (spawns.get(spawnNums[i]).isWavesDone()) {
                spawns.remove(spawnNums[i]);
            }
        }
        return newEnemies;
    }
}
